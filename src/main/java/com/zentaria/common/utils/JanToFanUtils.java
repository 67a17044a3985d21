/*
 * Static wrappers over the shared JChineseConvertor: fanToJan forwards to toSimplified, while
 * janToFan and convert forward to toTraditional.
 */
package com.zentaria.common.utils;

import com.zentaria.common.JChineseConvertor;

import java.io.IOException;

public class JanToFanUtils {

    public  static String toSimplified(String traditional){
        // Starts as the input, so an IOException while loading the table returns the text
        // unconverted. A damaged-table RuntimeException is not caught and propagates.
        String simplified = traditional;
        try {
            simplified = JChineseConvertor.getInstance().toSimplified(traditional);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  simplified;
    }

    public static String fanToJan(String traditional) {
        return toSimplified(traditional);
    }

    public static String janToFan(String simplified) {
        return toTraditional(simplified);
    }

    public static String convert(String simplified) {
        return toTraditional(simplified);
    }

    public static String toTraditional(String simplified){
        // Same fallback as toSimplified: an IOException leaves the input unchanged.
        String traditional = simplified;
        try {
            traditional = JChineseConvertor.getInstance().toTraditional(simplified);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return traditional;
    }
}
