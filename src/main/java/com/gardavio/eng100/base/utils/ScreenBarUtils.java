package com.gardavio.eng100.base.utils;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Tells whether the screen has a notch (cut-out), through each maker's own published check. Any
 * other device, or a failed check, counts as no notch.
 */
public class ScreenBarUtils {

    public static boolean hasOppoNotch(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean hasVivoNotch(Context context) {
        // 0x20 asks FtFeature for the notch.
        return callBoolean(context, "android.util.FtFeature", "isFeatureSupport", 0x20);
    }

    public static boolean hasHuaweiNotch(Context context) {
        return callBoolean(context, "com.huawei.android.util.HwNotchSizeUtil", "hasNotchInScreen", null);
    }

    private static boolean callBoolean(Context context, String className, String methodName, Integer arg) {
        try {
            Class<?> clazz = context.getClassLoader().loadClass(className);
            Method method = arg == null ? clazz.getMethod(methodName) : clazz.getMethod(methodName, int.class);
            Object result = arg == null ? method.invoke(clazz) : method.invoke(clazz, arg);
            return Boolean.TRUE.equals(result);
        } catch (Exception e) {
            return false;
        }
    }
}
