// Stand-in for com.lzy.okgo.utils.HttpUtils of the OkGo/OkServer libraries (not served here): runs code on the main thread.
package com.lzy.okgo.utils;

import android.os.Handler;
import android.os.Looper;

public class HttpUtils {
    private static volatile Handler mainHandler;

    /** Posts the runnable to the main thread's queue. */
    public static void runOnUiThread(Runnable runnable) {
        if (mainHandler == null) {
            synchronized (HttpUtils.class) {
                if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }
}
