/*
 * ListView that follows each gesture in raw screen coordinates to tell a tap from a scroll, and on
 * a tap lets a TouchListener claim the ACTION_UP. Down records the start point and marks a
 * possible click. Each move clears that mark and stores the distance from the start, and up
 * consults the listener only for short gestures. Events the listener does not consume fall through
 * to normal ListView handling.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class TouchListView extends ListView {
    private             float         downX        =0f;
    private             float         downY        =0f;
    private             float         moveX        =0f;
    private             float         moveY        =0f;
    private             boolean       clicked      =false;
    private TouchListener touchListener;


    public TouchListView(Context context) {
        super(context);
    }

    public TouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reset so distances left from the previous gesture cannot count toward this one.
                moveX = 0f;
                moveY = 0f;
                clicked = true;
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                clicked = false;
                moveX = Math.abs(ev.getRawX() - downX);
                moveY = Math.abs(ev.getRawY() - downY);
                break;
            // && binds before ||, so the test reads "both distances under 50 px, or no move at
            // all". A down at 100,200 with a last move at 130,240 gives 30 and 40, which still
            // counts as a tap. Only the last move event is measured, not the farthest.
            case MotionEvent.ACTION_UP:
                //解决滚动和点击的事件问题
                if (moveX < 50 && moveY < 50 || clicked) {
                    if (touchListener != null) {
                        // Returning true ends handling here, and the ListView never sees this
                        // ACTION_UP.
                        if (touchListener.onTouchVisible(ev)) return true;
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 设置tochListView的监听事件
     */
    public void setOnTouchVisibleListener(TouchListener dl) {
        touchListener = dl;
    }

    public interface TouchListener {
        /**
         * 此接口能够消化事件，没有做事件分发
         */
        boolean onTouchVisible(MotionEvent ev);
    }
}
