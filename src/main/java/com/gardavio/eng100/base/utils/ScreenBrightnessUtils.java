/*
 * Reads the system brightness setting and sets the brightness of one activity window only.
 */
package com.gardavio.eng100.base.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 屏幕亮度：系统亮度与当前窗口亮度（0-255）
 */
public class ScreenBrightnessUtils {

    public static int getSystemBrightness(Context context) {
        // Returns 125 when the setting cannot be read.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);
    }

    public static void setWindowBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Clamped to 0-255 and then scaled to the 0-1 window range: 128 becomes about 0.5 and 300
        // becomes 1.0.
        params.screenBrightness = Math.max(0, Math.min(255, brightness)) / 255f;
        activity.getWindow().setAttributes(params);
    }
}
