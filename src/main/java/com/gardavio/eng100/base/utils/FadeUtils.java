/*
 * Fades a view in by forwarding to AnimalUtils.AnimalAlpha.
 */
package com.gardavio.eng100.base.utils;

import android.view.View;

/**
 * 渐显动画，交给 AnimalUtils
 */
public class FadeUtils {

    public static void fadeIn(View view) {
        AnimalUtils.AnimalAlpha(view);
    }
}
