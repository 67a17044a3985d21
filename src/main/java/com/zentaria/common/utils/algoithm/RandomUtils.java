/*
 * Builds string tokens from the current time in millis: an MD5Utils hash of the source plus that
 * time, or a random int followed by the time.
 */
package com.zentaria.common.utils.algoithm;

import com.zentaria.baselib.utils.MD5Utils;

import java.util.Random;

public class RandomUtils {
    public static String hashWithTimestamp(String source) {
        return MD5Utils.getStringMd5(source + System.currentTimeMillis());
    }

    public static String generateRandomToken() {
        return new Random().nextInt() + "" + System.currentTimeMillis();
    }
}
