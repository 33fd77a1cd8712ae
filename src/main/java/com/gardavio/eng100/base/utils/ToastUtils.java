/*
 * Shows short or long toasts from any thread by posting them to the main thread, or shows a
 * centered toast straight away on the calling thread and returns it so the caller can cancel it.
 */
package com.gardavio.eng100.base.utils;

import android.view.Gravity;
import android.widget.Toast;

/**
 * 提示文本，主线程上显示
 */
public class ToastUtils {

    public static void showShortToast(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void show(String text) {
        showShortToast(text);
    }

    /**
     * 居中显示，在调用线程（主线程）上创建并返回 Toast，调用方可以取消它
     */
    public static Toast showCenteredToast(String text) {
        // Toast.makeText needs a Looper on the current thread, so unlike show this must not be
        // called from a worker thread.
        Toast toast = Toast.makeText(AndroidUtils.getAppContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return toast;
    }

    private static void show(final String text, final int duration) {
        // Posting to the UI thread lets background callers use showShortToast and showToast.
        AndroidUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AndroidUtils.getAppContext(), text, duration).show();
            }
        });
    }
}
