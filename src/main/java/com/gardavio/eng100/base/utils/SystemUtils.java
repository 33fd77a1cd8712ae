/*
 * Collects device, build, display, memory and app-version details, checks for a su binary, and can
 * lift hidden API restrictions. Most values come straight from Build or from the application
 * context held by AndroidUtils, while the app version and device ID come through AppUtils.
 */
package com.gardavio.eng100.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 设备与系统信息
 */
public class SystemUtils {

    /**
     * 解除 Android 9 起对隐藏 API 的反射限制
     */
    public static void enableHiddenApi() {
        // Below Android 9 there is no hidden API restriction to lift.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            // Calling forName and getDeclaredMethod reflectively through Class makes the lookups
            // of VMRuntime and its methods come from the platform.
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Class<?> vmRuntime = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntime, "getRuntime", null);
            Method setExemptions = (Method) getDeclaredMethod.invoke(vmRuntime, "setHiddenApiExemptions", new Class[]{String[].class});
            // The exemption list holds the prefix L, which starts every class type signature, so
            // it matches all members. Any failure is only logged.
            setExemptions.invoke(getRuntime.invoke(null), new Object[]{new String[]{"L"}});
        } catch (Throwable e) {
            LevelLogger.error("enableHiddenApi: " + e);
        }
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 品牌、型号与系统版本
     */
    public static String getDeviceInfo() {
        // For example: Brand Model Android 13.
        return Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    public static String getVersion() {
        PackageInfo info = AppUtils.getPackageInfo();
        // A null PackageInfo gives null here and unknown from getVersionNameOrUnknown.
        return info == null ? null : info.versionName;
    }

    public static String getVersionNameOrUnknown() {
        String version = getVersion();
        return version == null ? "unknown" : version;
    }

    /**
     * 设备号：应用内保存的唯一 ID
     */
    public static String getIMEI() {
        // Returns AppUtils.getUPID, not a telephony identifier.
        return AppUtils.getUPID();
    }

    public static String getDisplayMetrics() {
        DisplayMetrics metrics = AndroidUtils.getAppContext().getResources().getDisplayMetrics();
        // For example: 1080x2340 440dpi.
        return metrics.widthPixels + "x" + metrics.heightPixels + " " + metrics.densityDpi + "dpi";
    }

    public static ActivityManager.MemoryInfo getSystemMemoryInfo() {
        ActivityManager manager = (ActivityManager) AndroidUtils.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info;
    }

    public static String formateFileSize(long size) {
        return Formatter.formatFileSize(AndroidUtils.getAppContext(), size);
    }

    public static boolean isRoot() {
        // Returns true as soon as any of the three listed directories holds a file named su. No
        // other location is checked.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
