/*
 * Validates mobile numbers and passwords with whole-string regex matches after rejecting null or
 * empty input.
 */
package com.gardavio.eng100.base.utils;

import android.text.TextUtils;

/**
 * 输入格式校验
 */
public class PatternUtils {

    /**
     * 11 位手机号，1 开头
     */
    public static boolean isMobile(String mobile) {
        // matches needs the whole string to fit, so 13800138000 passes and a 12-digit number
        // fails.
        return !TextUtils.isEmpty(mobile) && mobile.matches("1\\d{10}");
    }

    /**
     * 6-16 位字母或数字
     */
    public static boolean isPassword(String password) {
        return !TextUtils.isEmpty(password) && password.matches("[A-Za-z0-9]{6,16}");
    }
}
