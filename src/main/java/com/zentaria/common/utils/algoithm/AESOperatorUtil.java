/*
 * Encrypts and decrypts files, strings and images with AES/CBC/PKCS5Padding, using key and IV
 * strings held in a lazily created shared instance. Each method builds a fresh Cipher from
 * secretKey and ivString, so changing those fields affects only later calls; decryptStringWithKey
 * alone takes its key and IV as arguments. The file methods stream through a CipherInputStream
 * into a new file. The in-memory decryptors buffer the whole plaintext before returning it as a
 * stream, bitmap or string.
 */
package com.zentaria.common.utils.algoithm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESOperatorUtil {

    /**
     * Key and IV are turned into bytes per call; the key must come to 16, 24 or 32 bytes and the
     * IV to exactly 16, or init throws.
     */
    public String secretKey ;
    public String ivString ;
    public String bsecretKey ;
    public String bivString ;
    public String backupKey ;
    public String backupIv ;
    public static AESOperatorUtil instance;

    public AESOperatorUtil(){
        secretKey = "YOUR_SECRET_KEY1";
        ivString = "YOUR_IV_16_BYTES";
        bsecretKey = "YOUR_SECRET_KEY2";
        bivString = "YOUR_IV_16BYTES2";
        backupKey = bsecretKey;
        backupIv = bivString;
    }

    /**
     * Lazily creates the shared instance on first use.
     */
    public static AESOperatorUtil getInstance(){
        if (instance == null) {
            instance = new AESOperatorUtil();
        }
        return instance;
    }

    /**
     * Throws NullPointerException with a message when the source is missing, and deletes any
     * existing destination first. Output is padded up to the next multiple of 16 bytes, so a
     * 100-byte file becomes 112 bytes.
     */
    public void encryptFile(File srcFile,File dstFile) throws Exception{
        if(!srcFile.exists()){
            throw new NullPointerException("文件不存在");
        }
        if(dstFile.exists()){
            dstFile.delete();
        }
        byte[] keys = secretKey.getBytes();
        SecretKeySpec key = new SecretKeySpec(keys, "AES");
        final Cipher encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        encryptCipher.init(Cipher.ENCRYPT_MODE, key,
                new IvParameterSpec(ivString.getBytes()));
        FileInputStream in= new FileInputStream(srcFile);
        final FileOutputStream out = new FileOutputStream(dstFile,true);
        // The buffer size only sets the read chunk; CipherInputStream handles block alignment
        // itself.
        byte[] buf = new byte[1024*512-16];
        CipherInputStream cin = new CipherInputStream(in, encryptCipher);
        int ch;
        while ((ch = cin.read(buf)) != -1) {
            out.write(buf, 0, ch);
            out.flush();
        }
        out.close();
        in.close();
    }

    /**
     * Uses the same key and IV as the file methods; the plaintext is UTF-8 and the result is
     * Base64 with line wrapping.
     */
    public String encryptString(String str) throws Exception{
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] keys = secretKey.getBytes();
        SecretKeySpec k = new SecretKeySpec(keys, "AES");
        cipher.init(Cipher.ENCRYPT_MODE, k,
                new IvParameterSpec(ivString.getBytes()));
        return Base64.encodeToString(cipher.doFinal(str.getBytes(StandardCharsets.UTF_8)),Base64.DEFAULT);
    }

    /**
     * Mirror of encryptFile in DECRYPT_MODE; it needs the same key and IV that produced the file.
     */
    public void decryptFile(File srcFile,File dstFile) throws Exception{
        if(!srcFile.exists()){
            throw new NullPointerException("文件不存在");
        }
        if(dstFile.exists()){
            dstFile.delete();
        }
        byte[] keys = secretKey.getBytes();
        SecretKeySpec key = new SecretKeySpec(keys, "AES");
        final Cipher encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        encryptCipher.init(Cipher.DECRYPT_MODE, key,
                new IvParameterSpec(ivString.getBytes()));
        FileInputStream in= new FileInputStream(srcFile);
        final FileOutputStream out = new FileOutputStream(dstFile,true);
        byte[] buf = new byte[1024*512+16];
        CipherInputStream cin = new CipherInputStream(in, encryptCipher);
        int ch;
        while ((ch = cin.read(buf)) != -1) {
            out.write(buf, 0, ch);
            out.flush();
        }
        out.close();
        in.close();
    }


    /**
     * Decrypts the whole file into memory and returns it as a ByteArrayInputStream; there is no
     * existence check, so a missing file fails with FileNotFoundException.
     */
    public InputStream decryptToStream(String path) throws Exception {
        File srcFile = new File(path);
        byte[] keys = secretKey.getBytes();
        SecretKeySpec key = new SecretKeySpec(keys, "AES");
        final Cipher encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        encryptCipher.init(Cipher.DECRYPT_MODE, key,
                new IvParameterSpec(ivString.getBytes()));
        FileInputStream in= new FileInputStream(srcFile);
        CipherInputStream cin = new CipherInputStream(in, encryptCipher);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buf = new byte[100];
        int ch ;
        // Any read result below 1 ends the loop.
        while (true){
            if((ch = cin.read(buf,0,100))>0){
                outputStream.write(buf,0,ch);
            }else{
                break;
            }
        }
        return new ByteArrayInputStream(outputStream.toByteArray());
    }

    /**
     * Performs the same in-memory decrypt as decryptToStream, then decodes the bytes with
     * BitmapFactory, which returns null when they are not a supported image.
     */
    public Bitmap decryptToBitmap(File srcFile) throws Exception{
        if(!srcFile.exists()){
            throw new NullPointerException("文件不存在");
        }
        byte[] keys = secretKey.getBytes();
        SecretKeySpec key = new SecretKeySpec(keys, "AES");
        final Cipher encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        encryptCipher.init(Cipher.DECRYPT_MODE, key,
                new IvParameterSpec(ivString.getBytes()));
        FileInputStream in= new FileInputStream(srcFile);
        CipherInputStream cin = new CipherInputStream(in, encryptCipher);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buf = new byte[100];
        int ch ;
        while (true){
            if((ch = cin.read(buf,0,100))>0){
                outputStream.write(buf,0,ch);
            }else{
                break;
            }
        }
        InputStream inputStream;
        try{
            inputStream = new ByteArrayInputStream(outputStream.toByteArray());
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        return bitmap;
    }


    /**
     * Expects Base64 ciphertext made with the same key and IV, such as encryptString output.
     * Returns null on any failure, including bad Base64, a wrong key or bad padding. The key is
     * read as US-ASCII here, which matches the other methods for ASCII keys.
     */
    public String decryptString(String encryptString){
        String result;
        try{
            byte[] keys = secretKey.getBytes(StandardCharsets.US_ASCII);
            SecretKeySpec key = new SecretKeySpec(keys, "AES");
            final Cipher encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            encryptCipher.init(Cipher.DECRYPT_MODE, key,
                    new IvParameterSpec(ivString.getBytes()));
            byte[] encrypted = Base64.decode(encryptString,Base64.DEFAULT);
            byte[] decrypted = encryptCipher.doFinal(encrypted);
            result = new String(decrypted,StandardCharsets.UTF_8);
        }catch (Exception e){
            return null;
        }
        return result;
    }

    /**
     * Works like decryptString but with a key and IV supplied by the caller; any failure,
     * including a null argument, returns null.
     */
    public String decryptStringWithKey(String encryptString, String key, String iv){
        String result;
        try{
            byte[] keys = key.getBytes(StandardCharsets.US_ASCII);
            SecretKeySpec keySpec = new SecretKeySpec(keys, "AES");
            final Cipher encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            encryptCipher.init(Cipher.DECRYPT_MODE, keySpec,
                    new IvParameterSpec(iv.getBytes()));
            byte[] encrypted = Base64.decode(encryptString,Base64.NO_WRAP);
            byte[] decrypted = encryptCipher.doFinal(encrypted);
            result = new String(decrypted,StandardCharsets.UTF_8);
        }catch (Exception e){
            return null;
        }
        return result;
    }
}
