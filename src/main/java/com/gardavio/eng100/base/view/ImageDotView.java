/*
 * Draws the image as AppCompatImageView does and, when the dot flag is on, paints a filled circle
 * over its top-right corner. All three constructors set the same defaults: a 10 px radius, a color
 * from a resource, and the dot off. The setters only store values, and hideDot is the only method
 * here that also asks for a redraw. After setShowDot, setDotRadius or setDotColor, the caller must
 * invalidate the view for the change to show.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.utils.AndroidUtils;

public class ImageDotView extends AppCompatImageView {

    /**
     * Radius in pixels, also used as the distance of the circle's center from the top and right
     * edges, so the dot touches both edges.
     */
    private int         dotRadius;
    private int         dotColor;
    private boolean     showDot;

    public ImageDotView(Context context) {
        super(context);
        dotRadius = 10;
        dotColor = AndroidUtils.getColor(R.color.line_border_red_color);
        showDot = false;
    }

    public ImageDotView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        dotRadius = 10;
        dotColor = AndroidUtils.getColor(R.color.line_border_red_color);
        showDot = false;
    }

    public ImageDotView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dotRadius = 10;
        dotColor = AndroidUtils.getColor(R.color.line_border_red_color);
        showDot = false;
    }

    public int getDotRadius() {
        return dotRadius;
    }

    public void setDotRadius(int dotRadius) {
        this.dotRadius = dotRadius;
    }

    public int getDotColor() {
        return dotColor;
    }

    public void setDotColor(int dotColor) {
        this.dotColor = dotColor;
    }

    public boolean isShowDot() {
        return showDot;
    }

    public void setShowDot(boolean showDot) {
        this.showDot = showDot;
    }

    public void hideDot(){
        showDot = false;
        // 重绘
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so the dot lands on top of it.
        super.onDraw(canvas);
        // 判断显示小点
        if (showDot) {
            Paint dotPaint = new Paint();
            dotPaint.setColor(dotColor);
            dotPaint.setAntiAlias(true);
            dotPaint.setStrokeCap(Paint.Cap.ROUND);
            dotPaint.setStrokeJoin(Paint.Join.ROUND);
            dotPaint.setStyle(Paint.Style.FILL);
            dotPaint.setStrokeWidth(2f);
            // The center is at (measuredWidth - r, r). With a width of 100 and a radius of 10, the
            // circle spans x 80..100 and y 0..20, touching the top and right edges.
            canvas.drawCircle(getMeasuredWidth()- dotRadius, dotRadius, dotRadius, dotPaint);
        }
    }
}
