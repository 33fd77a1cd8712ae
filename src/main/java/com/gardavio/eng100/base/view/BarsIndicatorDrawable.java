/*
 * Draws five rounded vertical bars and pulses each bar's height on its own looping animator, with
 * staggered start delays so the shrink passes from left to right; each update listener writes one
 * entry of the shared scale array and requests a redraw.
 */
package com.gardavio.eng100.base.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

public class BarsIndicatorDrawable extends AnimatedIndicatorDrawable {

    public final static float DEFAULT_SCALE = 1.0f;
    float[] barScales = new float[]{DEFAULT_SCALE, DEFAULT_SCALE, DEFAULT_SCALE, DEFAULT_SCALE, DEFAULT_SCALE};

    @Override
    public void drawFrame(Canvas canvas, Paint paint) {
        // Both divisions are integer divisions. Each bar is one item wide with a one-item gap, so
        // a width of 110 gives itemWidth 10 and bar centres at 15, 35, 55, 75 and 95.
        float itemWidth = getBoundsWidth()/11;
        float centerY = getBoundsHeight()/2;
        for (int i = 0; i < barScales.length; i++) {
            canvas.save();
            canvas.translate((i*2+2)*itemWidth-itemWidth/2f,centerY);
            canvas.scale(1, barScales[i]);
            canvas.drawRoundRect(new RectF(-itemWidth/2f,-getBoundsHeight()/2.5f,itemWidth/2f,getBoundsHeight()/2.5f), 5, 5, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        long[] delays = new long[]{50, 150, 250, 350, 450};
        for (int i = 0; i < barScales.length; i++) {
            // Each cycle runs 1 to 0.4 and back to 1 in 300 ms, and the bars start 100 ms apart.
            ValueAnimator scalerycan = ValueAnimator.ofFloat(1.0f, 0.4f, 1f);
            scalerycan.setDuration(300);
            scalerycan.setRepeatCount(ValueAnimator.INFINITE);
            scalerycan.setStartDelay(delays[i]);
            final int barIndex = i;
            putUpdateListener(scalerycan, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    barScales[barIndex] = (float) animation.getAnimatedValue();
                    refresh();
                }
            });
            animators.add(scalerycan);
        }
        return  animators;
    }
}
