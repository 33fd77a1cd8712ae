/*
 * Reports screen size and status bar height, and switches an activity to sticky immersive full
 * screen.
 */
package com.gardavio.eng100.base.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * 屏幕尺寸与沉浸式
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        // Sizes come from the resources' display metrics in pixels and follow the current
        // orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return AndroidUtils.getStatusBarHeight(context);
    }

    /**
     * 隐藏状态栏与导航栏，内容铺满全屏
     */
    public static void setImmersiveMode(Context context) {
        // A context that is not an Activity is ignored. IMMERSIVE_STICKY lets the bars reappear
        // briefly on a swipe and then hide again. The LAYOUT flags lay content out as if the bars
        // were absent.
        if (context instanceof Activity) {
            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
