/*
 * Wraps AES256Cipher.encrypt, taking the key first, and decodes Base64 into a platform-charset
 * string.
 */
package com.zentaria.common.utils.algoithm;

import android.util.Base64;

public class EncodeUtils {
    public static String encryptAes(String key, String text) throws Exception {
        return AES256Cipher.encrypt(text, key);
    }

    public static String decodeBase64(String text) {
        return new String(Base64.decode(text, Base64.DEFAULT));
    }
}
