/*
 * ViewPager whose swipe gestures can be switched off; with setCanScroll(false) touch events go to
 * its children and setCurrentItem still changes pages.
 */
package com.gardavio.eng100.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭手势滑动的懒加载 ViewPager，setCanScroll(false) 后只能由代码翻页
 */
public class LazyMixedViewPager extends LazyViewPager {

    private boolean canScroll = true;

    public LazyMixedViewPager(Context context) {
        super(context);
    }

    public LazyMixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When false, the pager never intercepts, so child views keep the gesture.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false drops the touch, so drags cannot move the page.
        return canScroll && super.onTouchEvent(ev);
    }
}
