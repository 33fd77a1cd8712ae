/*
 * Older names for text helpers, each forwarding to TextFormatUtils. getCurrentTime and
 * currentDateTime are exact aliases, and so are generateUuid and getUUID.
 */
package com.gardavio.eng100.base.utils;

/**
 * 旧名称：URL 编码与时间文本，交给 TextFormatUtils
 */
public class StringUtils {

    public static String decode(String text) {
        return TextFormatUtils.decodeUrl(text);
    }

    public static String encoder(String text) {
        return TextFormatUtils.encodeUrl(text);
    }

    public static String getCurrentTime() {
        return TextFormatUtils.currentDateTime();
    }

    public static String currentDateTime() {
        return TextFormatUtils.currentDateTime();
    }

    public static String generateUuid() {
        return TextFormatUtils.generateUuid();
    }

    public static String getUUID() {
        return TextFormatUtils.generateUuid();
    }

    public static String full2Half(String text) {
        return TextFormatUtils.toHalfWidth(text);
    }

    /**
     * 全角转半角并去掉首尾空白
     */
    public static String normalizeText(String text) {
        // Null passes through as null. The trim runs on the converted half-width text.
        return text == null ? null : TextFormatUtils.toHalfWidth(text).trim();
    }

    public static String parseDecimal(String value) {
        return TextFormatUtils.formatScore(value);
    }
}
