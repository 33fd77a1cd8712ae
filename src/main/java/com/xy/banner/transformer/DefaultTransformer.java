/*
 * Keeps the pager's plain slide and adds no effect.
 */
package com.xy.banner.transformer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * 页面切换效果：默认：平移，不加效果
 */
public class DefaultTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(@NonNull View page, float position) {
        // Only sets alpha to full, so a page faded earlier is drawn opaque again.
        page.setAlpha(1f);
    }
}
