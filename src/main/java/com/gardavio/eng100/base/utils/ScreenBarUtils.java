/*
 * Detects a screen notch with vendor-specific checks. Each reflective check returns false when the
 * vendor class or method is absent or the call throws.
 */
package com.gardavio.eng100.base.utils;

import android.content.Context;

/**
 * 各厂商的刘海屏检测
 */
public class ScreenBarUtils {

    public static boolean hasOppoNotch(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean hasVivoNotch(Context context) {
        try {
            Class<?> feature = context.getClassLoader().loadClass("android.util.FtFeature");
            // Invokes the static method with the class as receiver, which reflection ignores for
            // static methods, passing the flag value as shown.
            return (Boolean) feature.getMethod("isFeatureSupport", int.class).invoke(feature, 0x00000020);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasHuaweiNotch(Context context) {
        try {
            Class<?> util = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            return (Boolean) util.getMethod("hasNotchInScreen").invoke(util);
        } catch (Exception e) {
            return false;
        }
    }
}
