/*
 * Draws distinct random integers from an inclusive range, and strips redundant trailing zeros from
 * decimal text. uniqueRandomList copies the set filled by fillUniqueRandoms into a list, and
 * formatPlainDecimal runs the text through BigDecimal before passing it to trimDecimalZeros.
 */
package com.gardavio.eng100.base.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 数值运算
 *
 */
public class NumberUtils {
    /**
     * 生成随机数
     *
     * @param maxRange 范围下限（含）
     * @param minRange 范围上限（含）
     * @param count    数量
     * @param set      不重复数据集合
     */
    public static void fillUniqueRandoms(int maxRange, int minRange, int count, HashSet<Integer> set) {
        // maxRange is the lower bound and minRange the upper. A reversed range, or a count larger
        // than the range's size, returns without drawing.
        if (count > (minRange - maxRange + 1) || minRange < maxRange) {
            return;
        }
        for (int i = set.size(); i < count; i++) {
            // Each draw is uniform over [maxRange, minRange]: for bounds 1 and 6, Math.random()
            // times 6 plus 1 yields 1 to 6.
            int num = (int) (Math.random() * (minRange - maxRange + 1)) + maxRange;
            set.add(num);
        }
        int setSize = set.size();
        //set的size不等于要去的唯一随机数的size，则进递归
        if (setSize < count) {
            // Only the shortfall is drawn again, until the set holds count numbers.
            fillUniqueRandoms(maxRange, minRange, count, set);
        }
    }

    public static List<Integer> uniqueRandomList(int maxRange, int minRange, int count) {
        HashSet<Integer> set = new HashSet<Integer>();
        fillUniqueRandoms(maxRange, minRange, count, set);
        Iterator it = set.iterator();
        // The list follows the set's iteration order, not the order of drawing; an invalid range
        // gives an empty list.
        List<Integer> list = new ArrayList<>();
        while (it.hasNext()) {
            list.add((Integer) it.next());
        }

        return list;
    }

    /**
     * 格式化数值，去除小数点后面多余的零
     *
     * @param value 数值文本
     * @return 格式化后的文本
     */
    public static String formatPlainDecimal(String value) {
        String result = null;
        // A non-numeric value makes the BigDecimal constructor throw NumberFormatException.
        BigDecimal decimal = new BigDecimal(value);
        value = decimal.toString();
        result = trimDecimalZeros(value);
        return result;
    }

    /**
     * 去除小数点后面多余的零
     *
     * @param str 数值文本
     * @return 处理后的文本，空文本时为null
     */
    public static String trimDecimalZeros(String str) {
        String result = null;
        if (str.isEmpty()) {
            result = null;
        } else if (str.indexOf(".") > 0) {
            str = str.replaceAll("0+?$", "");//去掉后面无用的零
            str = str.replaceAll("[.]$", "");//如小数点后面全是零则去掉小数点
            result = str;
        } else {
            result = str;
        }
        return result;
    }

}
