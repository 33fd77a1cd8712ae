/*
 * URL-encodes and decodes text and gives the current date-time text, each by forwarding unchanged
 * to TextFormatUtils.
 */
package com.gardavio.eng100.base.utils;

/**
 * 文本的 URL 编码与解码，交给 TextFormatUtils
 */
public class StringEncodeUtils {

    public static String decode(String text) {
        return TextFormatUtils.decodeUrl(text);
    }

    public static String encode(String text) {
        return TextFormatUtils.encodeUrl(text);
    }

    public static String currentDateTime() {
        return TextFormatUtils.currentDateTime();
    }
}
