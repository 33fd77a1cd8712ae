/*
 * Draws a loading spinner of two opposite quarter arcs that turn while started. start shows the
 * view and triggers the first draw. Each onDraw then schedules the next one, and stop hides the
 * view so that onDraw stops rescheduling.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 旋转加载圈：两段圆弧绕中心旋转，start 开始，stop 停止并隐藏
 */
public class RotateLoading extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Gates the redraw loop: onDraw returns early and posts nothing once this is false.
     */
    private boolean started;
    /**
     * Current start angle of the first arc in degrees, kept within 0 to 359.
     */
    private int angle;

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF20CB89);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Stroke width is 4 dp converted to pixels, for example 8 px at density 2.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void start() {
        started = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void stop() {
        started = false;
        // No invalidate is needed here, because the next pending onDraw sees started false and
        // ends the loop.
        setVisibility(INVISIBLE);
    }

    public boolean isStart() {
        return started;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            return;
        }
        float inset = paint.getStrokeWidth();
        // Insets the arc bounds by the stroke width so that the thick stroke is not cut off at the
        // view edges.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 90, false, paint);
        // The second arc starts 180 degrees after the first, so the two 90-degree arcs sit
        // opposite each other.
        canvas.drawArc(bounds, angle + 180, 90, false, paint);
        // Advancing 10 degrees per frame gives 36 frames per turn, about 0.58 s at the 16 ms delay
        // below.
        angle = (angle + 10) % 360;
        postInvalidateDelayed(16);
    }
}
