package com.gardavio.eng100.base.utils;

import android.view.Gravity;
import android.widget.Toast;

/**
 * 提示文本，主线程上显示
 */
public class ToastUtils {

    public static void showShortToast(String text) {
        show(text, Toast.LENGTH_SHORT, false);
    }

    public static void showToast(String text) {
        show(text, Toast.LENGTH_LONG, false);
    }

    public static void show(String text) {
        showShortToast(text);
    }

    public static void showCenteredToast(String text) {
        show(text, Toast.LENGTH_SHORT, true);
    }

    private static void show(final String text, final int duration, final boolean centered) {
        AndroidUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(AndroidUtils.getAppContext(), text, duration);
                if (centered) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        });
    }
}
