/*
 * A list row that slides its content sideways to reveal a menu child, by using its own scroll
 * offset. The content fills the row at x 0, and the menu is laid out just outside the right or
 * left edge, so scrolling by the menu width brings it into view. Touches are taken once a drag
 * passes touch slop and is more horizontal than vertical. The drag is clamped between closed and
 * fully open, and on release the row opens if more than half the menu shows and closes otherwise.
 * Animated settles run through a Scroller and computeScroll, with start callbacks on open or close
 * and end callbacks when motion stops.
 */
package com.gardavio.eng100.word.view.slidelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 可横向滑动出操作菜单的列表条目：第一个子控件为内容，第二个为菜单
 */
public class SlideItemLayout extends ViewGroup {

    /** 绑定时条目所处的状态 */
    public enum SlidingType {Open, Close}

    /** 菜单所在的一侧 */
    public enum SlideDirection {Left, Right}

    /**
     * Right places the menu past the right edge and makes the open scroll positive; Left mirrors
     * both.
     */
    private SlideDirection direction = SlideDirection.Right;
    private SlidingItemListener listener;
    private final Scroller scroller;
    private final int touchSlop;
    /**
     * downX and downY anchor the slop and direction tests from the press; lastX is the previous
     * move position, used for incremental scrolling.
     */
    private float downX, downY, lastX;
    private boolean dragging;
    /**
     * The target state, set as soon as an open or close begins rather than when its animation
     * ends.
     */
    private boolean opened;

    public SlideItemLayout(Context context) {
        this(context, null);
    }

    public SlideItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSlidingType(SlidingType type) {
        // Aborting any running settle first stops computeScroll from moving the row after this
        // jump, which fires no callbacks.
        scroller.forceFinished(true);
        opened = type == SlidingType.Open;
        scrollTo(opened ? openX() : 0, 0);
    }

    public void setSlideDirection(SlideDirection direction) {
        this.direction = direction;
        requestLayout();
    }

    public void setOnSlidingItemListener(SlidingItemListener listener) {
        this.listener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        if (listener != null) listener.onOpening(this);
        opened = true;
        smoothScrollTo(openX());
    }

    public void close() {
        if (listener != null) listener.onClosing(this);
        opened = false;
        smoothScrollTo(0);
    }

    private int menuWidth() {
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    private int openX() {
        // Example: a 120 px menu gives an open scroll of 120 on the Right side and -120 on the
        // Left.
        return direction == SlideDirection.Right ? menuWidth() : -menuWidth();
    }

    private void smoothScrollTo(int x) {
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0);
        // invalidate triggers a draw pass, which calls computeScroll to advance the animation.
        invalidate();
        // When there is nothing to move, the scroll is applied at once so the end callback still
        // fires; otherwise computeScroll finishes the job.
        if (scroller.getDuration() == 0 || x == getScrollX()) {
            scroller.forceFinished(true);
            scrollTo(x, 0);
            notifyEnd();
        }
    }

    private void notifyEnd() {
        if (listener == null) return;
        if (opened) listener.onOpened(this);
        else listener.onClosed(this);
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's current x and asks for another frame. The end
        // callback fires on the frame where the scroller reports finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
            if (scroller.isFinished()) notifyEnd();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // The content child is forced to exactly the row width, and the menu may take up to
            // the row width according to its own layout width. The row height is that of the
            // tallest child, resolved against the parent's spec.
            int childWidth = i == 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0, lp.width);
            child.measure(childWidth, getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (getChildCount() > 0) getChildAt(0).layout(0, 0, width, height);
        if (getChildCount() > 1) {
            int menuWidth = menuWidth();
            // Example: in a 400 px row, a 120 px Right menu occupies x 400 to 520, off screen
            // until scrolled.
            int left = direction == SlideDirection.Right ? width : -menuWidth;
            getChildAt(1).layout(left, 0, left + menuWidth, height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // Vertical drags are left to the list. Once a horizontal drag is taken, the parent
                // is asked not to intercept, so the list cannot steal the gesture.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent; plain taps still reach the
        // children.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // Claims the gesture when no child handled the press, so later moves arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises the scroll by the distance travelled since the
                // last move.
                int x = getScrollX() + (int) (lastX - ev.getX());
                int open = openX();
                // Clamps between 0 and the open offset, whatever its sign. With open 120, a
                // candidate of 150 becomes 120 and -20 becomes 0; with open -120, the range is
                // -120 to 0.
                scrollTo(Math.max(Math.min(0, open), Math.min(Math.max(0, open), x)), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // With a 120 px menu, a scroll of 70 px opens the row (140 > 120) and 50 px closes
                // it. A row that is closed and at rest gets no close call, so a plain tap fires no
                // callbacks.
                if (Math.abs(getScrollX()) * 2 > menuWidth()) open();
                else if (opened || getScrollX() != 0) close();
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
