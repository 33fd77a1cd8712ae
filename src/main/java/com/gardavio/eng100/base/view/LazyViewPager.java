/*
 * ViewPager subclass with only constructors, so the offscreen page limit stays at ViewPager's
 * default.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * 懒加载 ViewPager：只预加载相邻页面（ViewPager 的最小预加载数 1）
 */
public class LazyViewPager extends ViewPager {

    public LazyViewPager(Context context) {
        super(context);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
