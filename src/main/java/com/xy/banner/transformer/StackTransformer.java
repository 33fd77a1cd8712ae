/*
 * Stacks each incoming page under the current one.
 */
package com.xy.banner.transformer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * 页面切换效果：栈
 */
public class StackTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(@NonNull View page, float position) {
        // A right-side page is shifted back by its full offset so it stays in place beneath. A
        // left-side page slides out normally.
        page.setTranslationX(position < 0 ? 0f : -page.getWidth() * position);
    }
}
