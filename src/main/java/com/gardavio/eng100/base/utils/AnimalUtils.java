/*
 * Fades the given view in, raising its alpha from 0 to 1 over 300 ms.
 */
package com.gardavio.eng100.base.utils;

import android.animation.ObjectAnimator;
import android.view.View;

public class AnimalUtils {

    public static void AnimalAlpha(View mMaskAnimal) {
        ObjectAnimator.ofFloat(mMaskAnimal, "Alpha", 0,1).setDuration(300).start();
    }
}
