/*
 * A circular progress view: it fills a clipped circle with a sine-edged wave whose height follows
 * a 0-to-1 water level, then draws a large centre title and a smaller lower title. The wave phase
 * comes from an endless one-second linear animator whose updates invalidate the view, so the wave
 * moves one full view width per second. onDraw reads the level, phase, texts and colours fresh on
 * every frame. The animator is created on the first start, reused afterwards, and cancelled when
 * the view leaves the window.
 */
package com.gardavio.eng100.word.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 圆形水波进度：水位随进度上升，中间和底部各显示一行文字
 */
public class WaveLoadingView extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path clipPath = new Path();
    /**
     * Kept within 0 to 1 by setWaterLevelRatio: 0 is empty and 1 is full.
     */
    private float waterLevelRatio;
    /**
     * Phase in cycles, added to the wave angle; 0.25 shifts the wave by a quarter of the view
     * width.
     */
    private float waveShift;
    private String centerTitle = "";
    private String bottomTitle = "";
    private int centerTitleColor = Color.WHITE;
    private int bottomTitleColor = Color.WHITE;
    private ValueAnimator waveAnimator;

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(0xFF1E88E5);
        wavePaint.setColor(0xFF64B5F6);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param progress 0~100
     */
    public void setProgressValue(float progress) {
        // Progress 45 gives a ratio of 0.45; values outside 0 to 100 are clamped by the ratio
        // setter.
        setWaterLevelRatio(progress / 100f);
    }

    public void setWaterLevelRatio(float ratio) {
        waterLevelRatio = Math.max(0f, Math.min(1f, ratio));
        invalidate();
    }

    public void setCenterTitle(String title) {
        updateCenterTitle(title, true);
    }

    /**
     * @param redraw true redraws at once, false leaves it to the next frame
     */
    public void updateCenterTitle(String title, boolean redraw) {
        centerTitle = title;
        if (redraw) invalidate();
    }

    public void setCenterTitleColor(int color) {
        centerTitleColor = color;
        invalidate();
    }

    public void setBottomTitle(String title) {
        updateBottomTitle(title, true);
    }

    public void updateBottomTitle(String title, boolean redraw) {
        bottomTitle = title;
        if (redraw) invalidate();
    }

    public void setBottomTitleColor(int color) {
        bottomTitleColor = color;
        invalidate();
    }

    public void startWaveAnimation() {
        // Lazy creation lets repeated calls reuse one animator, instead of adding another update
        // listener each time.
        if (waveAnimator == null) {
            waveAnimator = ValueAnimator.ofFloat(0f, 1f);
            waveAnimator.setDuration(1000);
            waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
            waveAnimator.setInterpolator(new LinearInterpolator());
            waveAnimator.addUpdateListener(animation -> {
                waveShift = (float) animation.getAnimatedValue();
                invalidate();
            });
        }
        // The running check keeps a repeated start from jumping the phase back to 0.
        if (!waveAnimator.isRunning()) {
            waveAnimator.start();
        }
    }

    public void cancelWaveAnimation() {
        if (waveAnimator != null) {
            waveAnimator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops the endless animator from invalidating the view after it is
        // detached.
        cancelWaveAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius comes from the shorter side so the circle fits; the wave and the text
        // positions use the full width and height.
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2f;
        canvas.drawCircle(w / 2f, h / 2f, r, circlePaint);
        clipPath.reset();
        clipPath.addCircle(w / 2f, h / 2f, r, Path.Direction.CW);
        canvas.save();
        // Clipping to the circle turns the rectangular wave fill into water inside the circle.
        canvas.clipPath(clipPath);
        // The level is measured down from the top: a ratio of 0.25 in a view 200 px high puts the
        // surface at y = 150.
        float level = h - h * waterLevelRatio;
        // The wave is flat when empty or full, so no crest pokes past the edge. Otherwise it
        // swings by a thirtieth of the height, e.g. ±10 px in a view 300 px high.
        float amplitude = waterLevelRatio > 0f && waterLevelRatio < 1f ? h / 30f : 0f;
        wavePath.reset();
        wavePath.moveTo(0, h);
        // Points are placed every 4 px. x / w is a fraction of the width, so one sine period spans
        // the view, and the path closes along the bottom edge.
        for (int x = 0; x <= w; x += 4) {
            double angle = 2 * Math.PI * (x / w + waveShift);
            wavePath.lineTo(x, level + (float) (amplitude * Math.sin(angle)));
        }
        wavePath.lineTo(w, h);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();
        // Text scales with the radius. For r = 90, the centre text is size 30 with its baseline 10
        // px below the middle, and the lower text is size 18 with its baseline 54 px below the
        // middle.
        textPaint.setTextSize(r / 3f);
        textPaint.setColor(centerTitleColor);
        canvas.drawText(centerTitle, w / 2f, h / 2f + r / 9f, textPaint);
        textPaint.setTextSize(r / 5f);
        textPaint.setColor(bottomTitleColor);
        canvas.drawText(bottomTitle, w / 2f, h / 2f + r * 0.6f, textPaint);
    }
}
