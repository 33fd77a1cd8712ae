/*
 * A NestedScrollView that moves one page at a time instead of following the finger. Move events
 * are only measured and reported. On release, a drag longer than swipeThreshold, started at an
 * offset that is a multiple of pageHeight, triggers a smoothScrollTo one pageHeight up or down.
 * currentPage counts those moves between 0 and pageCount - 1. Touch is switched off during the
 * snap and switched back on by onScrollChanged, and a ScrollChangeListener, when one is set, hears
 * each move and release.
 */
package com.gardavio.eng100.game;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.gyf.immersionbar.ImmersionBar;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.ScreenUtils;

public class GameGalleryScrollview extends NestedScrollView {

    private ScrollChangeListener scrollListener;

    //保存当前页和总页数
    private int currentPage = 0, pageCount = 4, pageHeight;

    /**
     * 向上滑动为false
     * 向下滑动为true
     */
    private boolean swipingDown = false;

    /**
     * 当前是否是可触摸的状态
     * 翻页滑动时为false
     * 当滑动到整页时为true
     */
    private boolean touchEnabled = true;

    private boolean pendingFlag = false;

    /**
     * 保存滑动后，手指滑动的位置
     */
    private float downY = 0, moveY = 0;

    /**
     * 改变页面的最小距离
     */
    private float swipeThreshold = 50;

    /**
     * scrollY mirrors the last vertical offset passed to onScrollChanged, and the touch code reads
     * this copy.
     */
    private int scrollY = 0, screenHeight;

    public GameGalleryScrollview(@NonNull Context context) {
        super(context);
    }

    public GameGalleryScrollview(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GameGalleryScrollview(@NonNull Context context, @Nullable AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // pageHeight is the sum of the status bar and navigation bar heights, recomputed on every
        // measure. It is used as a divisor, so it must be nonzero, and the context must be an
        // Activity for the cast below.
        int statusBarHeight = ScreenUtils.getStatusBarHeight(getContext());
        int navHeight = ImmersionBar.getNavigationBarHeight((Activity) getContext());
        pageHeight = statusBarHeight + navHeight;
        screenHeight = ScreenUtils.getScreenHeight(getContext());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean result = false;

        // While a snap runs, every event is ignored and false is returned, so the gesture is not
        // consumed.
        if(touchEnabled) {

            switch (ev.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // Raw screen Y, so the measured distance does not shift as the content
                    // scrolls.
                    downY = ev.getRawY();
                    break;

                // Move events never reach the base class, so dragging does not scroll the content;
                // they only update moveY and swipingDown, and a positive moveY means the finger
                // went down the screen.
                case MotionEvent.ACTION_MOVE:

                    //上一个控件把ACTION_DOWN给申请掉了（我们这里都有使用downY）所以需要重置
                    if(downY <= 0)
                        downY = ev.getRawY();
                    float mY = ev.getRawY();
                    moveY = mY - downY;

                    if(moveY > 0) swipingDown = true;
                    else if(moveY < 0) swipingDown = false;

                    //不为0时刷新，这里你可以直接提示向上、向下滑动使用
                    if(moveY != 0 && scrollListener != null) {
                        scrollListener.onScrollRefresh(swipingDown, false, moveY, scrollY, currentPage);
                    }

                    LevelLogger.info("MotionEvent.ACTION_MOVE",
                            "downY:" + downY + ",moveY:" + moveY + ",mY:" + mY+
                                    ",scrollY:" + scrollY+",currentPager:"+currentPage);
                    return false;

                case MotionEvent.ACTION_UP:

                    LevelLogger.info("MotionEvent.ACTION_UP","downY:" + downY + ",moveY:" + moveY+
                            ",scrollY:"+scrollY+",currentPager:"+currentPage);

                    // Every release is reported with a zero distance, whether or not a page change
                    // follows.
                    if(scrollListener != null) scrollListener.onScrollRefresh(false, true, 0, scrollY, currentPage);

                    //大于滑动敏感值的同时，整数页高度才会触发（防别的页面乱滑动的问题）
                    if(Math.abs(moveY) > swipeThreshold && scrollY % pageHeight == 0){

                        LevelLogger.info("一整个屏：scrollY:"+scrollY+",moveY:"+moveY);
                        // 向上滑动
                        if (scrollY > 0 && moveY > 0) {
                            // Finger moved down at an offset above 0, so the view scrolls one page
                            // toward the top: with pageHeight 200, scrollY 400 and moveY 80 the
                            // target is 200, and currentPage rises if it is below pageCount - 1.
                            if(currentPage < pageCount -1) {
                                currentPage++;
                                swipingDown = true;
                                // Touch stays off until onScrollChanged lands on a multiple of
                                // pageHeight or the content end.
                                touchEnabled = false;
                                // Posted, so the scroll starts after this event is handled;
                                // scrollY is read when the runnable runs.
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 滚动下一页
                                        smoothScrollTo(0, scrollY - pageHeight);
                                    }
                                });
                            }

                        }
                        // 向下滑动
                        else if (moveY < 0) {
                            LevelLogger.info("滚动起来：scrollY:"+scrollY+",moveY:"+moveY);
                            // Finger moved up, so the view scrolls one page toward the bottom, and
                            // only when currentPage is above 0.
                            swipingDown = false;
                            if(currentPage > 0) {
                                currentPage--;
                                touchEnabled = false;
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 滚动上一页
                                        smoothScrollTo(0, scrollY + pageHeight);
                                    }
                                });
                            }
                        }

                    }
                    // With downY back at 0, the next MOVE restarts from its own position when its
                    // DOWN went to another view.
                    moveY = downY = 0;
                    return false;
            }

            // Only DOWN and actions not listed above, such as cancel, reach the base class.
            result = super.onTouchEvent(ev);
        }
        return result;
    }

    /**
     * <p>注释：重写onScrollChanged方法判断滑动值
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        LevelLogger.info("onScrollChanged","l:"+l+",t:"+t+",old:"+oldt);
        //拿到滚动的值，只在t（y轴上滚动的值）
        scrollY = t;
        LevelLogger.info("滚动值：t:"+scrollY);
        //翻页时触摸已关闭，只有当scrollY为pageHeight的整数倍或滚到底时才重新开启触摸反馈
        //如果当前的scrollY为整数倍，可以正常触发事件
        if(scrollY % pageHeight == 0 || !canScrollVertically(1)) {
            // A snap lands on a multiple, or at the content end when it is clamped there.
            // Other scrolls leave touch as it is.
            touchEnabled = true;
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * A single listener is held; a new call replaces it, and null stops the reports.
     */
    public void setOnScrollChangeRefresh(ScrollChangeListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * On move, the first argument is swipingDown, the second false and the third moveY; on release
     * they are false, true and 0. The last two arguments are the stored scrollY and currentPage.
     */
    public interface ScrollChangeListener {
        void onScrollRefresh(boolean toUp, boolean isUp, float currentYPos,
                             float scrollY, int currentPager);
    }
}
