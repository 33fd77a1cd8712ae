/*
 * Turns ViewPager into a pager that is swiped vertically. The constructor installs a page
 * transformer that cancels the horizontal slide and shifts each page by its height instead. The
 * touch overrides rescale and swap each event's x and y, so ViewPager's horizontal drag logic
 * follows vertical finger movement. setAdapter wraps a PageAdapterBase in a PagerAdapter that
 * forwards every call, and an observer on the wrapped pages passes change notifications on to the
 * wrapper.
 */
package com.gardavio.eng100.game;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Pager turned by vertical swipes, showing the pages of a PageAdapterBase. The pages are laid out
 * by ViewPager; a transformer stacks them vertically and touches are read with x and y swapped.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(@NonNull Context context) {
        this(context, null);
    }

    public VerticalViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewPager draws its edge glows at the left and right edges, which would not match
        // vertical paging, so they are turned off.
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // Cancels the horizontal slide and moves the page by its height instead.
                page.setTranslationX(page.getWidth() * -position);
                // Example: on a 1080x1920 page at position 1, translationX is -1080, which cancels
                // the offset ViewPager gives the page, and translationY is 1920, so the next page
                // sits directly below the current one.
                page.setTranslationY(page.getHeight() * position);
            }
        });
    }

    public void setAdapter(final PageAdapterBase pages) {
        final PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.getCount();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return pages.isViewFromObject(view, object);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                return pages.instantiateItem(container, position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                pages.destroyItem(container, position, object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                return pages.getItemPosition(object);
            }
        };
        // ViewPager observes only the wrapper, so without this forwarding the changes reported by
        // pages would never reach it.
        pages.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                adapter.notifyDataSetChanged();
            }
        });
        super.setAdapter(adapter);
    }

    /**
     * Maps a vertical move to the horizontal one ViewPager understands.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Both coordinates are scaled by the ratio of the sides, so a full-height drag becomes a
        // full-width drag. Example: on a 1080x1920 view, a touch at (0, 1920) maps to
        // (1920/1920*1080, 0/1080*1920) = (1080, 0).
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // The event is changed in place, so it is swapped back before returning, and children that
        // receive it when it is not intercepted see the real point. A second swap restores the
        // first exactly: (x, y) goes to (y/h*w, x/w*h) and back to (x, y).
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
