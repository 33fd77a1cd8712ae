/*
 * Text helpers for URL-encoded server text, dates, durations, numbers and character width. Most
 * methods are one-line hand-offs to DateTimeHelper, NumberFormatUtils or NumberUtils, while URL
 * coding, width conversion, letter checks, UUIDs and star signs are worked out here. No state is
 * shared, so the methods can be called in any order from any thread.
 */
package com.gardavio.eng100.base.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * 文本格式化：URL 编码、日期、时长、数字、全角半角
 */
public class TextFormatUtils {

    /**
     * URL 解码（UTF-8），空文本原样返回
     */
    public static String decodeUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        try {
            // URLDecoder also turns each '+' into a space, so a literal plus must arrive as %2B.
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed escape such as a lone '%' throws IllegalArgumentException; the raw text
            // is shown then instead of failing.
            return text;
        }
    }

    /**
     * URL 编码（UTF-8），空文本原样返回
     */
    public static String encodeUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        try {
            // Spaces become '+' and non-ASCII characters become UTF-8 percent escapes, which
            // decodeUrl reverses.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * 题目文本：服务器发来的是 URL 编码的文本
     */
    public static String format(String text) {
        // Question text from the server is decoded here, with the same fallbacks as decodeUrl.
        return decodeUrl(text);
    }

    public static String currentDateTime() {
        return DateTimeHelper.currentDateTime();
    }

    public static String getCurrentDateTime() {
        // Same result as currentDateTime, under a second name.
        return currentDateTime();
    }

    public static String currentDate() {
        return DateTimeHelper.currentDate();
    }

    public static String formatChineseDate(String date) {
        return DateTimeHelper.formatChineseDate(date);
    }

    public static String formatDate(String date, String pattern) {
        return DateTimeHelper.reformatDate(date, pattern);
    }

    /**
     * 最多两位小数
     */
    public static String formatDecimal(String value) {
        return NumberFormatUtils.formatNumericString(value);
    }

    /**
     * 去掉小数点后多余的零
     */
    public static String formatScore(String value) {
        return NumberUtils.formatPlainDecimal(value);
    }

    /**
     * 毫秒时长，mm:ss.SSS
     */
    public static String formatDuration(long millis) {
        return DateTimeHelper.formatMinuteSecondMillis(millis);
    }

    /**
     * 毫秒时长，m:ss
     */
    public static String formatShortDuration(long millis) {
        return DateTimeHelper.formatMinuteSecond(millis);
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public static boolean isLetters(String text) {
        // Accepts only ASCII letters, whitespace, apostrophes and hyphens; the '+' makes an empty
        // string false, and null is false.
        return text != null && text.matches("[a-zA-Z\\s'-]+");
    }

    public static String toChineseNumber(int number) {
        return NumberFormatUtils.toChineseNumerals(number);
    }

    /**
     * 全角字符转半角
     */
    public static String toHalfWidth(String text) {
        if (text == null) {
            return null;
        }
        // Changes are made in a copy of the characters, so the caller's string is not modified.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The ideographic space U+3000 lies outside the block below, so it is mapped on its
            // own.
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
                // Full-width U+FF01..U+FF5E sits 0xFEE0 above ASCII 0x21..0x7E, e.g. 'Ａ' U+FF21
                // minus 0xFEE0 gives 'A' U+0041; other characters are left as they are.
                chars[i] = (char) (chars[i] - 0xFEE0);
            }
        }
        return new String(chars);
    }

    /**
     * 星座
     */
    public static String getConstellation(int month, int day) {
        // The name list has 13 entries: the last repeats the first so late-December dates wrap
        // around to it.
        String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        // firstDays[m - 1] is the day in month m on which the next sign begins.
        int[] firstDays = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        // month must be 1..12 or the array index throws. Example: month 1, day 19 gives names[0]
        // since 19 < 20; day 20 gives names[1]; month 12, day 22 gives names[12].
        return day < firstDays[month - 1] ? names[month - 1] : names[month];
    }
}
