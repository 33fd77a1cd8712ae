/*
 * Draws an oval background with a row of thick, round-capped vertical bars whose heights move like
 * a wave. onLayout creates pointerCount bars with random heights and computes the baseline and bar
 * spacing, and onDraw paints them. While running, WaveRunnable on a background thread rewrites
 * every bar height each speed milliseconds and sends a message to the main-thread Handler, which
 * calls invalidate. The pointers list is the lock shared by onLayout and that thread. startWave
 * and stopWave control the thread through the running flag and an interrupt.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.utils.AndroidUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VoicePlayingView extends View {

    private List<Pointer> pointers;
    private Paint paint;
    private Paint backgroundPaint;
    private int pointerColor = Color.RED;
    private int backgroundColor = Color.RED;
    /**
     * Stays 0 with the context-only constructor, which skips readAttributes, so onLayout then
     * creates no bars.
     */
    private int pointerCount;
    private float pointerWidth;
    private float pointerHeight;
    private float baseline;
    private float spacing;
    private float offsetX;
    /**
     * Sleep in milliseconds between wave updates, 40 by default.
     */
    private int speed;
    private Thread animThread;
    private boolean running = false;
    /**
     * The WaveRunnable is held weakly, so startWave can reuse it if it has not been collected or
     * cleared by stopWave.
     */
    private WeakReference<WaveRunnable> wave = null;

    /**
     * Bound to the looper of the thread that builds the view; any message it receives triggers a
     * redraw, so the wave thread never touches the view directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            invalidate();
        }
    };

    public VoicePlayingView(Context context) {
        super(context);
        initPaints();
    }

    public VoicePlayingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public VoicePlayingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(@Nullable AttributeSet attrs) {
        final TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.VoicePlayingView);
        pointerColor = attributes.getColor(R.styleable.VoicePlayingView_pointer_color, Color.RED);
        backgroundColor = attributes.getColor(R.styleable.VoicePlayingView_viewBackground, Color.RED);
        pointerCount = attributes.getInt(R.styleable.VoicePlayingView_pointer_num, 4);
        pointerWidth = attributes.getDimensionPixelSize(R.styleable.VoicePlayingView_pointer_width, AndroidUtils.dpToPx(5));
        pointerHeight = attributes.getDimensionPixelSize(R.styleable.VoicePlayingView_pointer_height, AndroidUtils.dpToPx(5));
        speed = attributes.getInt(R.styleable.VoicePlayingView_pointer_speed, 40);
        attributes.recycle();
        initPaints();

    }

    private void initPaints() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(pointerColor);
        paint.setStrokeWidth(pointerWidth);
        // Each bar is one line stroked pointerWidth wide with round caps, so its ends are rounded.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        pointers = new ArrayList<>();
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setStrokeJoin(Paint.Join.ROUND);
        backgroundPaint.setStrokeWidth(1f);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bars grow upward from the bottom of the content area.
        baseline = getHeight() - getPaddingBottom();
        float height;
        Random random = new Random();
        synchronized (pointers) {
            pointers.clear();
            for (int i = 0; i < pointerCount; i++) {
                // nextInt(10) + 1 ranges from 1 to 10, giving 10% to 100% of the content height;
                // for example, a 100 px content height and nextInt of 3 give 0.1 * 4 * 100 = 40
                // px.
                height = (float) (0.1 * (random.nextInt(10) + 1) * (getHeight() - getPaddingBottom() - getPaddingTop()));
                pointers.add(new Pointer(height));
            }
        }
        // The width left after all the bars is split evenly into gaps between them; for example,
        // 100 px, no padding and 4 bars of 10 px give (100 - 40) / 3 = 20 px.
        spacing = (getWidth() - getPaddingLeft() - getPaddingRight() - pointerWidth * pointerCount)
                / (pointerCount - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF backgroundRect = new RectF();
        backgroundRect.left = 0;
        backgroundRect.top = 0;
        backgroundRect.right = getWidth();
        backgroundRect.bottom = getHeight();
        canvas.drawOval(backgroundRect, backgroundPaint);
        offsetX = getPaddingLeft() + 0;
        for (int i = 0; i < pointers.size(); i++) {
            // Each line is drawn at the bar's centre x, from the baseline up by its height;
            // continuing the example, the centres fall at 5, 35, 65 and 95.
            canvas.drawLine(offsetX + pointerWidth / 2, baseline - pointers.get(i).getHeight(),
                    offsetX + pointerWidth / 2, baseline, paint);
            offsetX = offsetX + pointerWidth + spacing;
        }
    }

    public class Pointer {
        private float height;

        public Pointer(float height) {
            this.height = height;
        }

        public float getHeight() {
            return height;
        }

        public void setHeight(float height) {
            this.height = height;
        }
    }

    /**
     * Sets each height to |sin(i + degrees)| times the content height, so neighbouring bars are
     * one radian apart in phase; at degrees 0, bar 0 is flat and bar 1 is about 0.84 of full
     * height.
     */
    public class WaveRunnable implements Runnable {

        @Override
        public void run() {
            float degrees = 0;
            while (degrees < Integer.MAX_VALUE) {
                try {
                    synchronized (pointers) {
                        for (int i = 0; i < pointers.size(); i++) {
                            float sin = (float) Math.abs(Math.sin(i + degrees));
                            pointers.get(i)
                                    .setHeight(sin * (baseline - getPaddingTop()));
                        }
                    }
                    Thread.sleep(speed);
                    // When not running, heights are still recomputed but the phase is frozen and
                    // no redraw is requested.
                    if (running) {
                        handler.sendEmptyMessage(0);
                        degrees += 0.1;
                    }
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 开始波形动画
     */
    public void startWave() {
        // A new thread is created when none is running. stopWave ends the current thread.
        if (!running) {
            // A thread is only created when none is held; a cleared or collected runnable is
            // replaced with a new one.
            if (animThread == null) {
                WaveRunnable runnable = wave != null ? wave.get() : null;
                if (runnable == null) {
                    runnable = new VoicePlayingView.WaveRunnable();
                    wave = new WeakReference<>(runnable);
                }
                animThread = new Thread(runnable);
                animThread.start();
            }
            running = true;
        }
    }

    /**
     * 停止波形动画
     */
    public void stopWave() {
        try {
            running = false;
            // Drops redraw messages that are still queued so that no stale frames are drawn after
            // stopping.
            if (handler != null) handler.removeCallbacksAndMessages(null);
            if (animThread != null) animThread.interrupt();
            animThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != wave) {
                // Clearing the reference makes the next startWave build a fresh runnable.
                wave.clear();
                wave = null;
            }
        }
        // Redraws once with the heights last written.
        invalidate();
    }
}
