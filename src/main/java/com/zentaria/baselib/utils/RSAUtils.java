/*
 * generateKeyStore makes a fresh 2048-bit pair, getPublicKeyBase64 exports its public half, and
 * decryptString opens the reply with the private half. The same KeyStore must therefore be kept
 * from key generation until the reply is decrypted.
 */
package com.zentaria.baselib.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * Per-request RSA key pair: the public half goes out as base64 (X.509), the reply comes back
 * RSA/ECB/PKCS1Padding-encrypted and base64-encoded.
 */
public class RSAUtils {

    /**
     * With PKCS#1 v1.5 padding, a 2048-bit key holds at most 245 plaintext bytes per 256-byte
     * block, and the single doFinal call handles one block only.
     */
    public static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * Pairs the two keys so the private half travels with the request that published the public
     * half.
     */
    public static class KeyStore {
        public PublicKey publicKey;
        public PrivateKey privateKey;

        public KeyStore(PublicKey publicKey, PrivateKey privateKey) {
            this.publicKey = publicKey;
            this.privateKey = privateKey;
        }
    }

    public static KeyStore generateKeyStore() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        return new KeyStore(pair.getPublic(), pair.getPrivate());
    }

    public static String getPublicKeyBase64(KeyStore keyStore) throws Exception {
        // getEncoded gives the X.509 DER form, and NO_WRAP keeps it on one line for sending.
        return Base64.encodeToString(keyStore.publicKey.getEncoded(), Base64.NO_WRAP);
    }

    /**
     * Returns null when there is no key or nothing to decrypt, or when decryption fails.
     */
    public static String decryptString(KeyStore keyStore, String encrypted) {
        if (keyStore == null || TextUtils.isEmpty(encrypted)) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keyStore.privateKey);
            // DEFAULT decoding accepts input that has line breaks in it.
            byte[] plain = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
