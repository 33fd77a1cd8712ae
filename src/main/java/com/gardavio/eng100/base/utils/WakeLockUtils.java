/*
 * Takes and releases the screen-on lock through PowerManagerUtils; each action has two names with
 * identical effect.
 */
package com.gardavio.eng100.base.utils;

import android.content.Context;

/**
 * 屏幕常亮锁，交给 PowerManagerUtils
 */
public class WakeLockUtils {

    public static void acquireWakeLock(Context context) {
        // Acquiring maps to PowerManagerUtils.resume, which receives the context.
        PowerManagerUtils.resume(context);
    }

    public static void acquire(Context context) {
        PowerManagerUtils.resume(context);
    }

    public static void releaseWakeLock() {
        PowerManagerUtils.release();
    }

    public static void release() {
        PowerManagerUtils.release();
    }
}
