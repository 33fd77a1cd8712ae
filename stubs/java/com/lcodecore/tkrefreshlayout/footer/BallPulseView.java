// Stand-in for com.lcodecore.tkrefreshlayout (TwinklingRefreshLayout, not served here): the
// load-more footer, a plain view drawing three pulsing balls while it is shown.
package com.lcodecore.tkrefreshlayout.footer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class BallPulseView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor = 0xFFEEEEEE;
    private int animatingColor = 0xFFE75946;

    public BallPulseView(Context context) {
        this(context, null);
    }

    public BallPulseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets both the resting and the animating colour. */
    public void setIndicatorColor(int color) {
        normalColor = color;
        animatingColor = color;
        invalidate();
    }

    public void setNormalColor(int color) {
        normalColor = color;
        invalidate();
    }

    public void setAnimatingColor(int color) {
        animatingColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getHeight() / 6f, 4 * getResources().getDisplayMetrics().density);
        if (r <= 0) {
            return;
        }
        boolean shown = isShown();
        long t = SystemClock.uptimeMillis();
        paint.setColor(shown ? animatingColor : normalColor);
        for (int i = 0; i < 3; i++) {
            // each ball scales between 0.5 and 1, a little behind the one before it
            double phase = ((t + i * 120) % 750) / 750.0 * 2 * Math.PI;
            float scale = shown ? (float) (0.75 + 0.25 * Math.sin(phase)) : 1f;
            canvas.drawCircle(getWidth() / 2f + (i - 1) * r * 3, getHeight() / 2f, r * scale, paint);
        }
        if (shown) {
            postInvalidateOnAnimation();
        }
    }
}
