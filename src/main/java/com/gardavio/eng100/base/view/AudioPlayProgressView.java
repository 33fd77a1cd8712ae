/*
 * Draws a square, circular progress ring for audio playback. It paints a filled disc and a full
 * track ring, then on top either a progress arc sized by current/max or, in spin mode, a fixed
 * 60-degree arc that turns once per second. The status field picks the mode, and setStatus tears
 * down any spin animator before starting a new one. Window attach and detach restart or stop that
 * animator. animateProgress drives current from zero to a target, redrawing and notifying the
 * listener once per distinct integer value.
 */
package com.gardavio.eng100.base.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.utils.AndroidUtils;

public class AudioPlayProgressView extends View {

    /** 刻度线开始的位置：上、下、左、右 4个位置 */
    private int startLocation = 2;

    private Paint progressPaint;

    private Paint trackPaint;

    /**
     * Created on each animateProgress call; cancelAnimation cancels it, and so does every new run.
     */
    private ValueAnimator progressAnimator;

    /**
     * Non-null only while spin mode is animating; stopSpin cancels and nulls it, and
     * onAttachedToWindow relies on that null to know a restart is needed.
     */
    private ValueAnimator spinAnimator;

    private Paint fillPaint;

    /** 开始角度 */
    private float startAngle;

    /** 进度条的宽度 */
    private int borderWidth;

    /** 进度条背景颜色 */
    @ColorInt
    private int backgroundColor = Color.parseColor("#ffffff");

    /** 跑马灯效果 */
    private int spinAngle;

    /**
     * 1 draws the progress arc from current/max; any other value draws the rotating spin arc.
     */
    private int status = 1;

    /** 跑马灯圆弧的角度 */
    private int sweepAngle = 60;

    /**
     * Last value passed on by the progress animator; starting at -1 means the first animated
     * value, 0, differs and is reported.
     */
    private int lastProgress = -1;

    private int current; // 当前进度

    private int max = 100; // 最大进度

    /** 进度颜色 */
    @ColorInt
    private int progressColor = Color.parseColor("#ffa800");

    /** 轨道颜色 */
    @ColorInt
    private int trackColor = Color.parseColor("#eaecf0");

    @ColorInt
    private int highlightColor = Color.parseColor("#00ff00");

    private AnimProgressListener progressListener;

    public AudioPlayProgressView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public AudioPlayProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public AudioPlayProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    /**
     * 初始化View属性和Paint
     *
     * @param context
     * @param attrs
     */
    private void initAttrs(Context context, AttributeSet attrs) {

        // 获取自定义属性
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AudioPlayProgressView);
        // Defaults to 2 when the attribute is absent. In the chain below, 1 to 4 map to start
        // angles -180, -90, 0 and 90 degrees, with 0 on the positive x axis and angles growing
        // clockwise; any other value leaves startAngle at 0.
        startLocation = ta.getInt(R.styleable.AudioPlayProgressView_location_start, 2);
        borderWidth = ta.getDimensionPixelSize(R.styleable.AudioPlayProgressView_progress_border_width, AndroidUtils.getDimensionPixelSize(R.dimen.x5));
        ta.recycle();

        // paint
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(borderWidth);
        // Fill style paints the inner disc in backgroundColor, while the two stroke paints below
        // share borderWidth so the track and progress arcs overlap exactly.
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(backgroundColor);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(borderWidth);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(borderWidth);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        //  开始角度，绘制的时候是基于 顺时针的，正X轴方向为0
        if(startLocation == 1){
            startAngle = -180;
        }else if(startLocation == 2){
            startAngle = -90;
        }else if(startLocation == 3){
            startAngle = 0;
        }else if(startLocation == 4){
            startAngle = 90;
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        // Cancels any running spin first, so switching modes or setting spin mode twice never
        // leaves two animators writing spinAngle.
        stopSpin();

        if (status == 1){
            // Re-applying current only triggers a redraw of the progress arc.
            setCurrent(current);
        }else{
            startSpin();
        }
    }

    /**
     * 设置背景色
     *
     * @param bgColor
     */
    public void setDefaultBackgroundColor(int bgColor) {
        this.backgroundColor = bgColor;
        fillPaint.setColor(backgroundColor);
        postInvalidate();
    }

    /**
     * 设置进度颜色
     *
     * @param color
     */
    public void setmProgressColor(int color) {
        this.progressColor = color;
        progressPaint.setColor(progressColor);
        postInvalidate();

    }

    /**
     * 设置进度条背景色
     *
     * @param bgColor
     */
    public void setProgressColor(int bgColor) {
        this.trackColor = bgColor;
        trackPaint.setColor(trackColor);
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Uses the smaller of the two spec sizes for both sides, e.g. 300x200 becomes 200x200; the
        // spec mode is not consulted.
        int size = widthSize < heightSize ? widthSize : heightSize;
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the stroke inside the view: with borderWidth 10 on a
        // 200 px view the oval spans 5 to 195.
        RectF oval = new RectF(borderWidth / 2F, borderWidth / 2F, getWidth() - borderWidth / 2F, getHeight() - borderWidth / 2F);
        canvas.drawArc(oval, 0, 360, false, fillPaint);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // Example: current 25 with max 100 gives 25*360/100 = 90 degrees, a quarter ring from
        // startAngle; the float divisor keeps the fraction from being truncated.
        if(status == 1){
            // 进度的基本规律是：进度对总长度的占比  等于 当前数值在总数值的占比
            float realSweepAngle = current * 360 / (1F* max);
            // 从开始角度顺时针绘制
            canvas.drawArc(oval, startAngle, realSweepAngle, false, progressPaint);
        }else{
            // 此处实现的跑马灯效果是，圆弧的起始位置在不断转动，长度固定
            canvas.drawArc(oval, spinAngle, sweepAngle, false, progressPaint);
        }
    }

    /**
     * Sets the value current is measured against; nothing is redrawn here, so the change shows on
     * the next invalidate.
     */
    public void setDuring(int max) {
        this.max = max;
    }

    public int getCurrent() {
        return current;
    }

    /**
     * Accepts any int without clamping; postInvalidate lets the animator callbacks and other
     * threads call this.
     */
    public void setCurrent(int progress) {
        this.current = progress;
        postInvalidate();
    }

    private void startSpin(){
        // Counts 0 to 360 over 1000 ms, repeating forever on a linear curve, so the 60-degree arc
        // turns one clockwise circle per second at steady speed.
        spinAnimator = ValueAnimator.ofInt(0, 360).setDuration(1000);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int value = (Integer) animator.getAnimatedValue();
                spinAngle = value;
                postInvalidate();
            }
        });
        spinAnimator.start();
    }

    /**
     * Removing listeners and nulling the field drops the callback that keeps invalidating this
     * view.
     */
    private void stopSpin(){
        if (spinAnimator != null) {
            spinAnimator.cancel();
            spinAnimator.removeAllUpdateListeners();
            spinAnimator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching nulls the spin animator, so reattaching in spin mode rebuilds it; the null
        // check avoids a duplicate when setStatus already started one.
        if (status != 1 && spinAnimator == null) {
            startSpin();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopSpin();
        super.onDetachedFromWindow();
    }

    /**
     * Description:动画改变进度条
     */
    public void animateProgress(final int animToProgress, int duration) {
        // Stops an earlier run first so two animators never write current at once.
        cancelAnimation();
        // Always starts from 0 rather than the current value, and the target is not clamped to
        // max.
        progressAnimator = ValueAnimator.ofInt(0, animToProgress);
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (Integer) (animation.getAnimatedValue());
                // ofInt can yield the same integer on consecutive frames; this check redraws and
                // notifies only when the value changes, not once per frame.
                if (lastProgress != progress) {
                    lastProgress = progress;
                    setCurrent(progress);
                    if (progressListener != null) {
                        progressListener.onProgress(progress);
                    }
                }
            }
        });
        progressAnimator.start();
    }

    public void setOnAnimProgressListener(AnimProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Cancelling leaves current at the last value the animator set.
     */
    public void cancelAnimation() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to nearest: 3 dp at density 1.5 gives
     * 4.5 + 0.5 = 5 px.
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Called only from animateProgress, after current has been updated and a redraw requested.
     */
    public interface AnimProgressListener {
        void onProgress(int progress);
    }
}
