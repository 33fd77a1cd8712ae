/*
 * Computes MD5 digests of either a string's UTF-8 bytes or a file's contents, both returned as 32
 * lowercase hex characters. On failure each overload prints the stack trace, and then the string
 * form returns an empty string while the file form returns null.
 */
package com.gardavio.eng100.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * MD5加密工具类
 *
 */
public class Md5Utils {

    private Md5Utils() {
    }

    /**
     * MD5加密算法
     *
     * @param data 数据
     * @return 小写十六进制摘要，出错时为空字符串
     */
    public static String md5(String data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // 若是出现中文或者其它字符，则需要进行encode
            messageDigest.update(data.getBytes("UTF-8"));
            byte[] m = messageDigest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte mb : m) {
                // %02X pads each byte to two uppercase hex digits, so 0x0A becomes "0A";
                // toLowerCase then gives the lowercase 32-character result.
                sb.append(String.format("%02X", mb));
            }
            return sb.toString().toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * MD5加密算法
     *
     * @param file 文件
     * @return 小写十六进制摘要，出错时为null
     */
    public static String md5(File file) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            InputStream dataIn = new FileInputStream(file);
            try {
                // Every read through this stream also feeds the bytes into messageDigest, so the
                // loop only has to drain the file in 4096-byte chunks.
                DigestInputStream digestInputStream = new DigestInputStream(dataIn, messageDigest);
                byte[] buffer = new byte[4096];
                while (digestInputStream.read(buffer) > -1) {
                    // Empty loop body: reading updates the digest
                }
                messageDigest = digestInputStream.getMessageDigest();
                digestInputStream.close();
            } finally {
                // Closing in finally releases the file handle even when a read throws.
                dataIn.close();
            }
            byte[] m = messageDigest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte mb : m) {
                sb.append(String.format("%02X", mb));
            }
            return sb.toString().toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
