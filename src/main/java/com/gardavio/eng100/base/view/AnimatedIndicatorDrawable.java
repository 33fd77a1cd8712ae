package com.gardavio.eng100.base.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("NullableProblems")
public abstract class AnimatedIndicatorDrawable extends Drawable implements Animatable {
    /**
     * Shared placeholder. It is never mutated, because setBoundsInts replaces the reference
     * instead.
     */
    private static final Rect EMPTY_BOUNDS = new Rect();

    /**
     * the paint used to draw the indicator
     */
    private Paint paint;

    /**
     * the animators used by the indicator
     */
    private ArrayList<ValueAnimator> animators;

    /**
     * this hash map is used to preserve the update listeners
     * we need to add every update listener to its coresponding animator in start()
     * and to remove them in stop()
     */
    private HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> updateListeners;

    /**
     * createAnimators runs at most once. A null result makes start() a no-op from then on.
     */
    private boolean animatorsCreated;

    /**
     * Only stored and returned; the paint's alpha is not changed by setAlpha.
     */
    private int alpha;


    protected Rect bounds;

    public AnimatedIndicatorDrawable() {
        updateListeners = new HashMap<>();
        alpha = 255;
        bounds = EMPTY_BOUNDS;
        paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    /**
     * Returns color of progressbar.
     */
    public int getColor() {
        return paint.getColor();
    }


    /**
     * Sets color of progressbar.
     */
    public void setColor(int color) {
        paint.setColor(color);
    }


    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }


    @Override
    public int getAlpha() {
        return alpha;
    }


    @Override
    public void setColorFilter(ColorFilter cf) {
        //do nothing
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    //overrides from Drawable

    @Override
    public void draw(Canvas canvas) {
        drawFrame(canvas, paint);
    }

    @Override
    public void start() {
        ensureAnimators();
        // Repeated start() calls do nothing while the first animator is started.
        if (animators == null || isAnimatorStarted()) {
            return;
        }
        startAnimators();

        invalidateSelf();
    }

    /**
     * Listeners are attached again on every start because cancelAnimators strips them all. The map
     * keeps them between runs.
     */
    private void startAnimators() {
        for (int i = 0, size = animators.size(); i < size; i++) {
            ValueAnimator animator = animators.get(i);
            ValueAnimator.AnimatorUpdateListener updateListener = updateListeners.get(animator);
            if (updateListener != null) {
                animator.addUpdateListener(updateListener);
            }
            animator.start();
        }
    }


    private void cancelAnimators() {
        if (animators != null) {
            for (ValueAnimator animator : animators) {
                if (animator != null && animator.isStarted()) {
                    // Listeners are removed before end(), so drawing keeps the last delivered
                    // values, not the end values.
                    animator.removeAllUpdateListeners();
                    animator.end();
                }
            }
        }
    }

    private void ensureAnimators() {
        if (!animatorsCreated) {
            animators = createAnimators();
            animatorsCreated = true;
        }
    }

    @Override
    public void stop() {
        cancelAnimators();
    }


    /**
     * @return true if the first animator has been started
     */
    private boolean isAnimatorStarted() {
        // Only the first animator decides. An empty list reports false.
        for (ValueAnimator animator : animators) {
            return animator.isStarted();
        }
        return false;
    }

    @Override
    public boolean isRunning() {
        if (animators == null) {
            return false;
        }
        for (ValueAnimator animator : animators) {
            return animator.isRunning();
        }
        return false;
    }
    //overrides from Drawable /END

    //animation stuff

    /**
     * this method will be called in the start() method of the drawable
     * in order to enable the possibility for the user to add update listeners to the animators
     * the method is to be used in conjuction with putUpdateListener()
     *
     * @return an ArrayList with the animators the indicator uses
     */
    public abstract ArrayList<ValueAnimator> createAnimators();

    /**
     * Registers a listener which will be added to the animator when the indicator starts.
     *
     * @param objectAnimator the animator to add the listener to
     * @param updateListener the listener which will be added to the animator
     */
    public void putUpdateListener(ValueAnimator objectAnimator, ValueAnimator.AnimatorUpdateListener updateListener) {
        updateListeners.put(objectAnimator, updateListener);
    }

    //drawing stuff

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateBounds(bounds);
    }

    /**
     * Handles onBoundsChange() of the indicator.
     *
     * @param bounds the bounds used by the drawable
     */
    public void updateBounds(Rect bounds) {
        setBoundsInts(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    /**
     * Sets bounds of the indicator.
     */
    public void setBoundsInts(int left, int top, int right, int bottom) {
        // A new Rect each time, so a Rect returned earlier by getBoundsRect is not updated.
        bounds = new Rect(left, top, right, bottom);
    }

    public void refresh() {
        invalidateSelf();
    }

    /**
     * Returns bounds of indicator rectangle.
     */
    public Rect getBoundsRect() {
        return bounds;
    }

    public int getBoundsWidth() {
        return bounds.width();
    }

    public int getBoundsHeight() {
        return bounds.height();
    }

    public int getCenterX() {
        return bounds.centerX();
    }

    public int getCenterY() {
        return bounds.centerY();
    }

    public float getExactCenterX() {
        return bounds.exactCenterX();
    }

    public float getExactCenterY() {
        return bounds.exactCenterY();
    }

    public abstract void drawFrame(Canvas canvas, Paint paint);
}
