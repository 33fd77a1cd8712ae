/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding. On encryption, the text
 * is UTF-8 encoded, encrypted, Base64-encoded without line wraps, then URL-encoded. decryptString
 * undoes only the Base64 and cipher steps, so URL-encoded input must be decoded before it is
 * passed in. The key and IV are the UTF-8 bytes of the given strings, defaulting to the class
 * constants.
 */
package com.gardavio.eng100.base.utils;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DESUtils {
    private static String KEY = "YOUR_KEY";
    private static String PY = "YOUR_IV_";
    private static String DES_TYPE = "DES";
    private static String DES_MODE = "DES/CBC/PKCS5Padding";

    public static byte[] decryptBASE64(String key) throws Exception {
        return Base64.decode(key,Base64.NO_WRAP);
    }

    public static String encryptBASE64(byte[] bytes) throws Exception {
        return Base64.encodeToString(bytes,Base64.NO_WRAP);
    }

    /**
     * DESKeySpec reads the first 8 bytes of the key and throws InvalidKeyException when fewer are
     * supplied.
     */
    private static Key toKey(byte[] key,String desType) throws Exception {
        SecretKey secretKey;
        DESKeySpec dks = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(desType);
        secretKey = keyFactory.generateSecret(dks);
        return secretKey;
    }

    public static byte[] decrypt(byte[] data, String key,String py,String desType,String desMode) throws Exception {

        Key k = toKey(key.getBytes("UTF-8"),desType);
        Cipher cipher = Cipher.getInstance(desMode);
        // CBC needs an 8-byte IV, the DES block size; an IV string of any other UTF-8 length makes
        // init throw.
        IvParameterSpec iv = new IvParameterSpec(py.getBytes("UTF-8"));
        cipher.init(Cipher.DECRYPT_MODE, k, iv);
        return cipher.doFinal(data);
    }

    public static byte[] encrypt(String data, String key,String py,String desType,String desMode) throws Exception {

        Key k = toKey(key.getBytes("UTF-8"),desType);
        Cipher cipher = Cipher.getInstance(desMode);
        IvParameterSpec iv = new IvParameterSpec(py.getBytes("UTF-8"));
        cipher.init(Cipher.ENCRYPT_MODE, k,iv);
        return cipher.doFinal(data.getBytes("UTF-8"));
    }

    /**
     * An empty return means failure, because successful output is never empty: even an empty input
     * pads to one 8-byte block.
     */
    public static String encryptString(String str){
        String resultStr="";
        try {
            byte[]enc = encrypt(str,KEY,PY,DES_TYPE,DES_MODE);
            resultStr = encryptBASE64(enc);
            LogUtils.i(resultStr);
            // URL-encoding turns Base64's +, / and = into percent escapes so the result can go in
            // a query string.
            return URLEncoder.encode(resultStr,"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            resultStr = "";
        }
        return resultStr;
    }

    public static String encryptString(String str,String key,String py){
        String resultStr="";
        try {
            byte[]enc = encrypt(str,key,py,DES_TYPE,DES_MODE);
            resultStr = encryptBASE64(enc);
            return URLEncoder.encode(resultStr,"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            resultStr = "";
        }
        return resultStr;
    }

    /**
     * Failures are printed and yield an empty string. A wrong key, IV or padding usually surfaces
     * here as BadPaddingException.
     */
    public static String decryptString(String str){
        String resultStr="";
        try {
            byte[] dec = decryptBASE64(str);
            byte[] dnc = decrypt(dec,KEY,PY,DES_TYPE,DES_MODE);
            resultStr = new String(dnc,"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultStr;
    }
}
