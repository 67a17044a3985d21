/*
 * Decrypts a whole file into memory with AES in CBC mode and PKCS5 padding, through one shared
 * instance. The key and IV are the bytes of the key and iv fields in the platform default charset.
 */
package com.artifex.mupdf.viewer.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESOperatorUtil {

    public String key = "AES_KEY_16_BYTES";
    public String iv = "AES_IV_16_BYTES!";
    public static AESOperatorUtil instance;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static AESOperatorUtil getInstance(){
        if(instance==null)
            instance = new AESOperatorUtil();
        return instance;
    }

    public byte[] decryptFile(File input){
        try{
            byte[] keyb = key.getBytes();
            SecretKeySpec skey = new SecretKeySpec(keyb, "AES");
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(iv.getBytes()));

            FileInputStream fis = new FileInputStream(input);
            // Reads in chunks of 512 KiB plus 16 bytes, and the output stream grows to hold the
            // whole plaintext.
            byte[] buff = new byte[1024 * 512 + 16];
            ByteArrayOutputStream fos = new ByteArrayOutputStream();
            CipherInputStream cis = new CipherInputStream(fis, c);
            for(;;) {
                int flag = cis.read(buff);
                if(flag == -1) {
                    break;
                }
                fos.write(buff,0,flag);
            }
            fis.close();
            fos.close();
            return fos.toByteArray();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }


}
