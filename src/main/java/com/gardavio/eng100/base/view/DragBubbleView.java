/*
 * View that fills a circle of one fixed color, centered, with a diameter equal to its shorter
 * side.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 红色圆点提示气泡
 */
public class DragBubbleView extends View {

    /**
     * Anti-aliased so the circle's edge is smooth.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DragBubbleView(Context context) {
        this(context, null);
    }

    public DragBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFF44336);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 40x30 view gets radius 15 centered at (20,15).
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
