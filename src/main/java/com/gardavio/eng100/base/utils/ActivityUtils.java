/*
 * Static checks of app and screen state: whether this process is foreground, aliases for that
 * check, whether an activity is gone, and whether the keyguard is locked.
 */
package com.gardavio.eng100.base.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;

import java.util.List;

/**
 * 应用前后台与界面状态
 */
public class ActivityUtils {

    /**
     * @return 本应用进程在前台时返回true
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager and a null process list are treated alike, both giving false.
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Finds this process by its pid among the running processes.
            if (process.pid == android.os.Process.myPid()) {
                // Only IMPORTANCE_FOREGROUND counts, so a lower importance, such as a process that
                // is only visible or runs a foreground service, gives false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // If this process is not in the list at all, it is reported as not foreground.
        return false;
    }

    public static boolean isForeground(Context context) {
        return isAppForeground(context);
    }

    /**
     * True whenever the foreground check fails, including when the process list is unavailable;
     * isBackground is the same check.
     */
    public static boolean isAppBackground(Context context) {
        return !isAppForeground(context);
    }

    public static boolean isBackground(Context context) {
        return !isAppForeground(context);
    }

    public static boolean isActivityFinishing(Activity activity) {
        // A null activity counts as finishing, so callers can use this as a single guard before
        // touching the activity.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Reports the keyguard state only; a missing KeyguardManager gives false.
        return manager != null && manager.isKeyguardLocked();
    }
}
