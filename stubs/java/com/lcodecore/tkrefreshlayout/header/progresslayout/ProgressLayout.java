// Stand-in for com.lcodecore.tkrefreshlayout (TwinklingRefreshLayout, not served here): the
// refresh header, a plain view drawing a turning arc in the scheme colour while it is shown.
package com.lcodecore.tkrefreshlayout.header.progresslayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain View that draws a 270-degree arc turning with elapsed time. Unlike the library's header,
 * it does not follow how far the user pulls.
 */
public class ProgressLayout extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int[] colors = {0xFF2196F3};

    public ProgressLayout(Context context) {
        this(context, null);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setColorSchemeColors(int... colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 4f;
        if (r <= 0) {
            return;
        }
        long t = SystemClock.uptimeMillis();
        paint.setColor(colors[(int) (t / 1000 % colors.length)]);
        oval.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        canvas.drawArc(oval, (t / 3) % 360, 270, false, paint);
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
