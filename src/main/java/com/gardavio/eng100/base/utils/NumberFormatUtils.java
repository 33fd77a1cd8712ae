/*
 * Converts between numeric text and numbers: default-locale parsing that floors to an integer,
 * DecimalFormat output with up to two decimals or none, and spelling a positive int in Chinese
 * numerals. All methods are static and independent of each other. The two parse methods catch
 * ParseException and return a fallback value, while formatNumericString lets a
 * NumberFormatException escape.
 */
package com.gardavio.eng100.base.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

/**
 * 数据格式化（用于格式化数据类型，将字符类型转换为数值类型等）
 */

public class NumberFormatUtils {

    /**
     * 数据格式化
     * 字符转换为整型，去掉小数点部分：12.83% >> 12
     *
     * @param text 数值文本
     * @return 整数文本，解析失败时为空字符串
     */
    public static String parseFloorString(String text) {
        String result = "";
        NumberFormat format = NumberFormat.getNumberInstance();
        try {
            // parse() reads the longest numeric prefix and ignores the rest, so "12.83%" gives
            // 12.83 and floor gives 12. Floor rounds negatives down, so "-3.5" gives -4, and
            // separators follow the default locale.
            Number number = format.parse(text);
            result = String.valueOf((int) Math.floor(number.doubleValue()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 数据格式化
     * 字符转换为整型，去掉小数点部分：12.83% >> 12
     *
     * @param text 数值文本
     * @return 整数，解析失败时为0
     */
    public static int parseFloorInt(String text) {
        int result = 0;
        NumberFormat format = NumberFormat.getNumberInstance();
        try {
            Number number = format.parse(text);
            result = (int) Math.floor(number.doubleValue());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 保留两位小数
     *
     * @param doubleValue 数值
     * @return 格式化后的文本
     */
    public static String formatTwoDecimals(double doubleValue) {
        // Keeps at most two decimals, drops trailing zeros and rounds half-even: 3.14159 gives
        // "3.14" and 1.0 gives "1".
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(doubleValue);
    }

    /**
     * 保留两位小数
     *
     * @param doubleValueString 数值文本
     * @return 格式化后的文本，空文本时为"0"
     */
    public static String formatNumericString(String doubleValueString) {
        String result = "0";

        if (TextUtils.isEmpty(doubleValueString) == false) {
            DecimalFormat format = new DecimalFormat("#.##");
            double doubleValue = Double.valueOf(doubleValueString).doubleValue();
            result = format.format(doubleValue);
        }

        return result;
    }

    /**
     * 格式化为整数
     *
     * @param number 数值
     * @return 格式化后的文本
     */
    public static String formatWholeNumber(double number) {
        // Rounds half-even to a whole number: 2.5 gives "2" and 3.5 gives "4".
        DecimalFormat df = new DecimalFormat("#");
        return df.format(number);
    }

    /**
     * 阿拉伯数字转化为中文
     *
     * @param num 数字
     * @return 中文数字
     */
    public static String toChineseNumerals(int num) {
        String[] chineseDigits = new String[]{"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        String[] unit = new String[]{"", "十", "百", "千", "万", "十", "百", "千", "亿", "十", "百", "千"};
        String chinese = "";
        int unitPos = 0;
        // Prepends each digit with its place unit, starting from the lowest digit, so 1005 first
        // becomes "一千零百零十五". A num of zero or less skips the loop and returns an empty string.
        while (num > 0) {
            chinese = chineseDigits[num % 10] + unit[unitPos] + chinese;
            num = num / 10;
            unitPos++;
        }
        // Collapses runs of zeros: "一千零百零十五" becomes "一千零零五" and then "一千零五"; a trailing zero, as
        // in 20, is removed.
        String result = chinese
                .replaceAll("零[千百十]", "零")
                .replaceAll("零+万", "万")
                .replaceAll("零+亿", "亿")
                .replaceAll("亿万", "亿零")
                .replaceAll("零+", "零")
                .replaceAll("零$", "");      //去掉结尾的零
        return result;
    }
}
