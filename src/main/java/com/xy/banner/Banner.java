/*
 * Shows a list of items as swipeable pages. setImages and the other fluent setters only record
 * settings. start applies them: it installs a new adapter, rebuilds the dot row, shows or hides
 * the page counter and schedules the auto-play task. Each page view comes from the image loader,
 * or is a center-cropped ImageView when the loader gives none. The loader draws the list item into
 * it, and a click reports the page index to the listener. One main-thread Handler drives
 * auto-play. start and onDetachedFromWindow cancel its pending post, so a repeated start does not
 * stack a second chain.
 */
package com.xy.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.xy.banner.listener.OnBannerListener;
import com.xy.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：ViewPager 显示 setImages 的列表，每页由 ImageLoaderInterface 创建并加载，
 * 可自动轮播，底部显示圆点（样式 1）或页码（样式 2）指示器。
 */
public class Banner extends FrameLayout {

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final TextView numIndicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> images = new ArrayList<>();
    private ImageLoaderInterface imageLoader;
    private OnBannerListener listener;
    /**
     * Interval in ms between automatic page turns. It is also the wait before the first turn after
     * start.
     */
    private int delayTime = 2000;
    private boolean autoPlay = true;
    /**
     * 0 hides both indicators, 1 shows one dot per item, 2 shows the "n/total" counter.
     */
    private int bannerStyle = 1;
    /**
     * Horizontal part of the dot row's gravity; start ORs it with BOTTOM.
     */
    private int indicatorGravity = Gravity.CENTER_HORIZONTAL;

    /**
     * Advances one page and reposts itself after delayTime ms. The modulo wraps the last page to
     * the first: with 3 images, item 2 goes to (2+1)%3 = 0. With fewer than two images, or once
     * autoPlay is false, it neither advances nor reposts, so the cycle ends until start posts it
     * again.
     */
    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            int count = images.size();
            if (count > 1 && autoPlay) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
                handler.postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children are added as pager, dots, counter, so both indicators are drawn over the pages.
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        numIndicator = new TextView(context);
        numIndicator.setTextColor(Color.WHITE);
        numIndicator.setBackgroundColor(0x66000000);
        addView(numIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        // Keeps dots and counter in step with swipes as well as with auto-play turns, since both
        // change the selected page.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
    }

    /**
     * Copies the items into the banner's own list, and a null list empties it. Pages are built
     * from the new list only after start installs a fresh adapter.
     */
    public Banner setImages(List<?> imageUrls) {
        images.clear();
        if (imageUrls != null) {
            images.addAll(imageUrls);
        }
        return this;
    }

    /**
     * Builds the transformer through its no-argument constructor. If that throws, the stack trace
     * is printed and the pager keeps its earlier transformer. The true flag has ViewPager draw
     * pages from last to first.
     */
    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            viewPager.setPageTransformer(true, transformer.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * @param gravity Gravity 的水平取值，0 为居中
     */
    public Banner setIndicatorGravity(int gravity) {
        indicatorGravity = gravity == 0 ? Gravity.CENTER_HORIZONTAL : gravity;
        return this;
    }

    /**
     * playTask reads the field each time it reposts, so a running cycle uses the new interval from
     * its next tick on.
     */
    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    /**
     * @param bannerStyle 0 无指示器，1 圆点，2 页码
     */
    public Banner setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        return this;
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    /**
     * Turning this off ends a running cycle at its next tick, because playTask checks the flag
     * before advancing.
     */
    public Banner setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 按当前设置显示列表并开始轮播
     */
    public Banner start() {
        // Cancels any pending tick first, so only the post made below stays scheduled.
        handler.removeCallbacks(playTask);
        // A new adapter makes the pager build its pages from the current list and count.
        viewPager.setAdapter(new BannerPagerAdapter());
        ((LayoutParams) indicator.getLayoutParams()).gravity = Gravity.BOTTOM | indicatorGravity;
        indicator.removeAllViews();
        // Dot size is 6dp in pixels. At density 3 that is 18 px, with 9 px side margins and 18 px
        // above and below.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        // The style check in the loop condition leaves the row empty for any style but 1, so
        // showIndicator then has no dots to colour.
        for (int i = 0; bannerStyle == 1 && i < images.size(); i++) {
            View dot = new View(getContext());
            // Each dot gets its own drawable, so showIndicator can recolour one without touching
            // the others.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, size, size / 2, size);
            indicator.addView(dot, params);
        }
        // The counter shows only for style 2 and only when there is at least one item.
        numIndicator.setVisibility(bannerStyle == 2 && !images.isEmpty() ? VISIBLE : GONE);
        // Marks item 0 as current in both indicators.
        showIndicator(0);
        // The first turn comes delayTime ms after start. With fewer than two items, that post runs
        // once and stops.
        if (autoPlay) {
            handler.postDelayed(playTask, delayTime);
        }
        return this;
    }

    /**
     * Colours the dot at position white and the rest translucent white. The counter shows the
     * 1-based position over the list size, so position 0 of 4 reads "1/4".
     */
    private void showIndicator(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ((GradientDrawable) indicator.getChildAt(i).getBackground()).setColor(i == position ? Color.WHITE : 0x88FFFFFF);
        }
        numIndicator.setText((position + 1) + "/" + images.size());
    }

    /**
     * Removes the pending tick so the handler stops turning pages of a detached banner.
     */
    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(playTask);
        super.onDetachedFromWindow();
    }

    /**
     * getCount reads the live list. After setImages changes the list, start installs a new
     * adapter, so the pager receives the new count together with new pages.
     */
    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // The loader may supply the page view. A null from it, or no loader at all, falls back
            // to a center-cropped ImageView.
            View page = imageLoader != null ? imageLoader.createImageView(getContext()) : null;
            if (page == null) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                page = imageView;
            }
            // Without a loader the fallback ImageView stays empty, because only the loader draws
            // an item.
            if (imageLoader != null) {
                imageLoader.displayImage(getContext(), images.get(position), page);
            }
            // The listener is read at click time, so one set after start still receives clicks.
            // position is this page's index in the list.
            page.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onBannerClick(position);
                }
            });
            // The page view is also the key object. isViewFromObject matches it by identity and
            // destroyItem removes it.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
