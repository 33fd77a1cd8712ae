/*
 * Decides at intercept time whether a drag belongs to this NestedScrollView or to its children.
 * Movement is summed from ACTION_DOWN. Once either axis reaches 10 px, a mostly horizontal drag is
 * left to the children, and a vertical one is intercepted only if setNeedScroll(true) was called.
 * Below that threshold, and for other actions, NestedScrollView's own logic decides.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

public class MixedScrollView extends NestedScrollView {

    /**
     * Not read by the intercept logic, which uses a fixed 10 px threshold.
     */
    private int touchSlop = 20;
    private float lastX;
    private float lastY;
    private float totalDx;
    private float totalDy;
    private boolean needScroll;

    public MixedScrollView(@NonNull Context context) {
        super(context);
    }

    public MixedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MixedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = e.getX();
                lastY = e.getY();
                // Totals reset on each new gesture so earlier drags don't count.
                totalDy = 0;
                totalDx = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float thisX = e.getX();
                float thisY = e.getY();
                // Absolute per-event deltas are summed, so back-and-forth motion still adds up.
                float dX = Math.abs(thisX - lastX);
                float dY = Math.abs(thisY - lastY);
                totalDx += dX;
                totalDy += dY;
                // 滑动误差值
                if (totalDx >= 10 || totalDy >= 10) {
                    // The reference point moves only once the threshold is crossed. Below it, each
                    // delta is measured from the down point, so moves of 3 and then 6 px from down
                    // add 3 and 6, for a total of 9.
                    lastX = thisX;
                    lastY = thisY;
                    // 横向滑动
                    if (totalDx > totalDy) {
                        return false;
                    } else {
                        // return true 拦截处理 false 直接返回 不做拦截交给子View处理
                        return needScroll;
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    public void setNeedScroll(boolean needScroll) {
        this.needScroll = needScroll;
    }
}
