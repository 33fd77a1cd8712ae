package com.gardavio.eng100.base.utils;

/**
 * DES 加密，交给 DESUtils
 */
public class DesCryptoUtils {

    /**
     * 用默认密钥和向量做 DES/CBC 加密，返回 URL 编码的 Base64 文本
     */
    public static String encryptUrlWithDefaultKey(String text) {
        return DESUtils.encryptString(text);
    }
}
