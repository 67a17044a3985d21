/*
 * Encrypts a UTF-8 string with AES/CBC/PKCS5Padding, using the raw UTF-8 bytes of the key string
 * and a fixed shared IV, and returns the ciphertext as Base64.
 */
package com.zentaria.common.utils.algoithm;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256Cipher {

    /**
     * 16 bytes, the AES block size that CBC needs for its IV; the array is public and mutable, so
     * any change affects every later call.
     */
    public static byte[] iv = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};


    public static String encrypt(String data, String key) throws UnsupportedEncodingException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        byte[] textBytes = data.getBytes(StandardCharsets.UTF_8);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        // The key's UTF-8 byte length must be 16, 24 or 32 bytes, selecting AES-128, -192 or -256;
        // any other length makes init throw InvalidKeyException.
        SecretKeySpec newKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);
        // Base64.DEFAULT wraps lines and ends with a newline, so whoever decodes this must accept
        // line breaks.
        return Base64.encodeToString(cipher.doFinal(textBytes), Base64.DEFAULT);
    }


}
