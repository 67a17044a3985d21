/*
 * Encrypts strings to uppercase hex and decrypts them back with AES/CBC/PKCS5Padding from the "BC"
 * provider, deriving the key from a string and using the same bytes as the IV. encryptString
 * passes UTF-8 bytes through toAesKeyBytes, encryptBytes and bytesToHex. decryptHexString reverses
 * this with hexToBytes and decryptBytes, then decodes UTF-8 into a char array that it blanks after
 * copying. Failures are printed and become null.
 */
package com.zentaria.common.utils.algoithm;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {
    /**
     * Keys shorter than 16 characters are zero-padded to 16 bytes, so "abc" gives 16 bytes, and
     * longer keys pass through unchanged. A null key gives null. Because the same bytes also serve
     * as the IV, only 16-byte results work in encryptBytes and decryptBytes.
     */
    public static byte[] toAesKeyBytes(String key) throws UnsupportedEncodingException {
        byte[] keyBytes = null;
        if (key != null) {
            keyBytes = key.getBytes("UTF-8");
            int len = key.length();
            if (len < 16) {
                byte[] newBytes = new byte[16];
                System.arraycopy(keyBytes, 0, newBytes, 0, keyBytes.length);
                keyBytes = newBytes;
            }
        }
        return keyBytes;
    }

    /**
     * Writes two uppercase hex digits per byte, so 0x0A, 0xFF gives "0AFF"; an empty array gives
     * "".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Reads pairs of hex digits in either case, and a trailing odd digit is ignored, so "0aF"
     * gives the single byte 0x0A. Null or anything shorter than 2 characters gives an empty array,
     * and a non-hex pair throws NumberFormatException.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] result;
        if (hex != null && hex.length() >= 2) {
            String textToDecode = hex.toLowerCase();
            int size = textToDecode.length() / 2;
            result = new byte[size];

            for(int i = 0; i < size; ++i) {
                int lowIndex = i * 2;
                int highIndex = lowIndex + 2;
                String byteStr = textToDecode.substring(lowIndex, highIndex);
                result[i] = (byte)(Integer.parseInt(byteStr, 16) & 255);
            }

            return result;
        } else {
            result = new byte[0];
            return result;
        }
    }

    /**
     * The key also serves as the IV, so it must be 16 bytes. A provider registered as "BC" is
     * required, and any failure returns null; decryptBytes follows the same rules.
     */
    public static byte[] encryptBytes(byte[] data, byte[] key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(key));
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] decryptBytes(byte[] data, byte[] key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(key));
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String encryptString(String data, String key) {
        try {
            byte[] sourceBytes = data.getBytes("UTF-8");
            byte[] bytes = encryptBytes(sourceBytes, toAesKeyBytes(key));
            if (bytes != null) {
                return bytesToHex(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decryptHexString(String arr, String key) {
        char[] output = null;
        try {
            byte[] bytes = decryptBytes(hexToBytes(arr), toAesKeyBytes(key));
            if (bytes != null) {
                ByteBuffer buffer = ByteBuffer.wrap(bytes);
                CharBuffer decoded = Charset.forName("UTF-8").decode(buffer);
                // Only the first limit() chars are copied from the decoder's array, and that array
                // is then blanked.
                output = Arrays.copyOf(decoded.array(), decoded.limit());
                Arrays.fill(decoded.array(), ' ');
            }
            // charsToString copies the chars before the finally block blanks output, so the
            // returned String keeps its content.
            return charsToString(output);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                Arrays.fill(output, ' ');
            }
        }
        return null;
    }

    /**
     * Returns null for null input; otherwise returns a String with the same chars.
     */
    public static String charsToString(char[] chars) {
        if (chars == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (char c : chars) {
            builder.append(c);
        }
        return builder.toString();
    }
}
