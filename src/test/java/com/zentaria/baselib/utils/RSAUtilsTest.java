/*
 * Checks RSAUtils's key exchange end to end: it makes a key store, plays the server by encrypting
 * a secret with the exported public key through the standard JDK classes, and expects
 * decryptString to recover it; a second test pins that missing inputs yield null.
 */
package com.zentaria.baselib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RSAUtilsTest {

    @Test
    public void serverEncryptedPasswordDecryptsWithTheSentKey() throws Exception {
        RSAUtils.KeyStore keyStore = RSAUtils.generateKeyStore();
        // kpe is the public key as Base64 of its X.509 encoding, which is the form
        // X509EncodedKeySpec parses back below.
        String kpe = RSAUtils.getPublicKeyBase64(keyStore);

        // what the server does with the "kpe" header to answer in "tot"
        PublicKey publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(kpe)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // The reply tot is Base64 text, so decryptString has to undo Base64 and then PKCS#1
        // padding with the key store's private key.
        String tot = Base64.getEncoder().encodeToString(cipher.doFinal("xmpp-secret".getBytes(StandardCharsets.UTF_8)));

        assertEquals("xmpp-secret", RSAUtils.decryptString(keyStore, tot));
    }

    @Test
    public void missingKeyOrHeaderGivesNull() throws Exception {
        // A null key store or a null reply gives null rather than an exception.
        assertNull(RSAUtils.decryptString(null, "abc"));
        assertNull(RSAUtils.decryptString(RSAUtils.generateKeyStore(), null));
    }
}
