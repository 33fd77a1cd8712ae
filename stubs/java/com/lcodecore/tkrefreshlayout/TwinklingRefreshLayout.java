// Stand-in for com.lcodecore.tkrefreshlayout (TwinklingRefreshLayout, not served here): a
// FrameLayout around one scrolling child. Pulling down at the top past the header height calls
// onRefresh, pulling up at the bottom past the footer height (or, with auto load-more, scrolling to
// the bottom) calls onLoadMore; finishRefreshing/finishLoadmore move the content back.
package com.lcodecore.tkrefreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.lcodecore.tkrefreshlayout.footer.BallPulseView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

/**
 * A FrameLayout stub that moves its first child other than the header and footer by translationY
 * as the finger drags (half the finger distance, capped at maxPull) and slides the header or
 * footer in with it. Its sizes are fixed at a 60dp header, a 50dp footer and a 120dp maximum pull,
 * while the library lets its header and footer heights be set, including from layout attributes.
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private static final float DRAG_RATE = 0.5f;

    private final int headHeight;
    private final int bottomHeight;
    private final int maxPull;
    private final int touchSlop;

    private View headerView;
    private View bottomView;
    private RefreshListenerAdapter listener;

    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean enableOverScroll = true;
    private boolean autoLoadMore;
    private boolean keepIView = true;

    private boolean refreshing;
    private boolean loading;
    private float offset;
    private float downY;
    private float lastY;
    private boolean dragging;
    private boolean pullDown;
    private boolean wasAtBottom;
    private ValueAnimator animator;

    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    View content = getContent();
                    boolean atBottom = content != null && content.canScrollVertically(-1)
                            && !content.canScrollVertically(1);
                    // only on reaching the bottom, not on every later scroll elsewhere in the window
                    if (atBottom && !wasAtBottom && autoLoadMore && enableLoadmore && !loading && !refreshing) {
                        startLoadMore();
                    }
                    wasAtBottom = atBottom;
                }
            };

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    /**
     * Here attrs only reaches FrameLayout. The library also reads its enable flags and sizes (the
     * tr_ attributes) from it, so values set in XML have no effect on this stub.
     */
    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        headHeight = (int) (60 * density);
        bottomHeight = (int) (50 * density);
        maxPull = (int) (120 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setHeaderView(new ProgressLayout(context));
        setBottomView(new BallPulseView(context));
    }

    public void setHeaderView(View view) {
        removeView(headerView);
        headerView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, headHeight, Gravity.TOP));
        applyOffset(offset);
    }

    public void setBottomView(View view) {
        removeView(bottomView);
        bottomView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, bottomHeight, Gravity.BOTTOM));
        applyOffset(offset);
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    /** Lets the content bounce when pulled even where refresh / load-more is off. */
    public void setEnableOverScroll(boolean enable) {
        enableOverScroll = enable;
    }

    /** Starts load-more as soon as the content is scrolled to its bottom. */
    public void setAutoLoadMore(boolean auto) {
        autoLoadMore = auto;
    }

    /** Whether the header / footer stays in view while the refresh / load-more runs. */
    public void setEnableKeepIView(boolean keep) {
        keepIView = keep;
    }

    public void finishRefreshing() {
        boolean was = refreshing;
        refreshing = false;
        if (offset > 0) {
            animateTo(0);
        }
        if (was && listener != null) {
            listener.onFinishRefresh();
        }
    }

    /**
     * Unlike the library, whose listener is told through onFinishLoadMore when load-more ends,
     * this stub calls no listener here.
     */
    public void finishLoadmore() {
        loading = false;
        if (offset < 0) {
            animateTo(0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /** The scrolling child: the first child that is not the header or footer. */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != bottomView) {
                return child;
            }
        }
        return null;
    }

    private boolean canPullDown() {
        View content = getContent();
        return (enableRefresh || enableOverScroll) && (content == null || !content.canScrollVertically(-1));
    }

    private boolean canPullUp() {
        View content = getContent();
        return (enableLoadmore || enableOverScroll) && (content == null || !content.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfPulled(ev.getY());
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                return enableRefresh || enableLoadmore || enableOverScroll;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !startDragIfPulled(ev.getY())) {
                    return true;
                }
                float next = offset + (ev.getY() - lastY) * DRAG_RATE;
                lastY = ev.getY();
                // a drag stays on the side where it started
                next = pullDown ? Math.max(0, Math.min(maxPull, next)) : Math.min(0, Math.max(-maxPull, next));
                applyOffset(next);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private boolean startDragIfPulled(float y) {
        if (refreshing || loading) {
            return false;
        }
        float dy = y - downY;
        if ((dy > touchSlop && canPullDown()) || (dy < -touchSlop && canPullUp())) {
            dragging = true;
            pullDown = dy > 0;
            lastY = y;
        }
        return dragging;
    }

    private void release() {
        if (offset >= headHeight && enableRefresh) {
            refreshing = true;
            animateTo(keepIView ? headHeight : 0);
            if (listener != null) {
                listener.onRefresh(this);
            }
        } else if (offset <= -bottomHeight && enableLoadmore) {
            startLoadMore();
        } else {
            // Only a released pull-up reports a cancel here. The library also calls
            // onRefreshCanceled when a pull-down is released short of the header height.
            if (offset < 0 && enableLoadmore && listener != null) {
                listener.onLoadmoreCanceled();
            }
            animateTo(0);
        }
    }

    private void startLoadMore() {
        loading = true;
        animateTo(keepIView ? -bottomHeight : 0);
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** Moves the content by {@code value} px and slides the header (value > 0) or footer (< 0) in. */
    private void applyOffset(float value) {
        offset = value;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(value);
        }
        if (headerView != null) {
            headerView.setTranslationY(value - headHeight);
            headerView.setVisibility(value > 0 ? VISIBLE : INVISIBLE);
        }
        if (bottomView != null) {
            bottomView.setTranslationY(bottomHeight + value);
            bottomView.setVisibility(value < 0 ? VISIBLE : INVISIBLE);
        }
    }
}
