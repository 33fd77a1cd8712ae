/*
 * Custom view that fills a shape bounded by a quadratic Bézier arc. onSizeChanged turns the size,
 * arcHeight and controlHeight into start, end and control points; for BOTTOM it also adds a top
 * rectangle and a vertical gradient. onDraw adds the curve to the path and fills it. The
 * orientation, control-height and colour setters only store their value and invalidate, so the
 * geometry changes at the next onSizeChanged.
 */
package com.gardavio.eng100.word.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/**
 * 用于绘制圆弧形状
 */
public class ArcView extends View {

    private Paint paint;
    private ORIENTATION orientation = ORIENTATION.TOP;
    private LinearGradient gradient;
    /**
     * Distance from the edge to the arc's straight chord; controlHeight places the control point
     * that far past the chord, toward the edge.
     */
    private int arcHeight = 100;
    private int backgroundColor;
    private int controlHeight = 100;
    private Path path = new Path();
    private PointF startPoint;
    private PointF endPoint;
    private PointF controlPoint;
    /**
     * Last size seen by onSizeChanged, reused by setmArcHeight and setGradientColors; both are 0
     * before the first layout.
     */
    private int viewWidth;
    private int viewHeight;
    private int startColor;
    private int endColor;

    public ArcView(Context context) {
        super(context);
        initDefaults();
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    /**
     * Overrides View's setter without calling super. The colour is kept for the arc fill and
     * copied to the paint here and in onSizeChanged.
     */
    @Override
    public void setBackgroundColor(@ColorInt int backgroundColor) {
        this.backgroundColor = backgroundColor;
        this.paint.setColor(this.backgroundColor);
        invalidate();
    }

    public int getmControlHeight() {
        return controlHeight;
    }

    /**
     * Only redraws; the control point takes up this value at the next onSizeChanged or
     * setmArcHeight call.
     */
    public void setmControlHeight(int controlHeight) {
        this.controlHeight = controlHeight;
        invalidate();
    }

    public ArcView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initDefaults();
    }

    /**
     * 初始化默认参数
     */
    private void initDefaults(){
        this.paint = new Paint();

        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth(1);

        // 默认风格是填充
        this.paint.setStyle(Paint.Style.FILL);
        // 默认背景色为红色
        this.backgroundColor = Color.parseColor("#FF0000");

        startPoint = new PointF(0, 0);
        endPoint = new PointF(0, 0);
        controlPoint = new PointF(0, 0);

        // With equal start and end colours, the default BOTTOM gradient is a flat fill.
        startColor = Color.parseColor("#fff000");
        endColor = Color.parseColor("#fff000");
    }

    public ArcView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initDefaults();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ArcView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initDefaults();
    }

    public int getmArcHeight() {
        return arcHeight;
    }

    public void setmArcHeight(int arcHeight) {
        this.arcHeight = arcHeight;
        // Rebuilds the points from the stored size, so the new height shows without a layout pass.
        onSizeChanged(viewWidth, viewHeight, viewWidth, viewHeight);
    }

    /**
     * 渐变色的开始色彩
     *
     * @return 返回开始颜色
     */
    public int getmStartColor() {
        return startColor;
    }

    public void setmStartColor(int startColor) {
        this.startColor = startColor;
        invalidate();
    }

    public int getmEndColor() {
        return endColor;
    }

    public void setmEndColor(int endColor) {
        this.endColor = endColor;
        invalidate();
    }

    public ORIENTATION getOrientation() {
        return this.orientation;
    }


    public void setOrientation(ORIENTATION orientation) {
        this.orientation = orientation;
        invalidate();
    }

    public void setGradientColors(@ColorInt int startColor, @ColorInt int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        // A later BOTTOM onSizeChanged replaces this shader with a new one built from the same
        // colours.
        this.gradient = new LinearGradient(viewWidth / 2, 0, viewWidth / 2, viewHeight, this.startColor, this.endColor, Shader.TileMode.MIRROR);
        this.paint.setShader(this.gradient);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);

        viewWidth = w;
        viewHeight = h;
        this.path.reset();
        // Once a shader is set, the fill uses the gradient rather than this colour.
        this.paint.setColor(this.backgroundColor);

        if (this.orientation == ORIENTATION.BOTTOM) {
            this.path.moveTo(0, 0);
            // E.g. with h 300 and arcHeight 100, the rectangle ends at y 200 and the curve below
            // it dips to y 250.
            this.path.addRect(0, 0, viewWidth, viewHeight - arcHeight, Path.Direction.CCW);
            startPoint.x = 0;
            startPoint.y = viewHeight - arcHeight;
            endPoint.x = viewWidth;
            endPoint.y = viewHeight - arcHeight;
            // Integer division, then a 50 px shift left, so the curve's deepest point lands 25 px
            // left of centre.
            controlPoint.x = viewWidth / 2 - 50;
            controlPoint.y = viewHeight - arcHeight + controlHeight;
            gradient = new LinearGradient(viewWidth / 2, 0, viewWidth / 2, viewHeight, startColor, endColor, Shader.TileMode.MIRROR);
            this.paint.setShader(gradient);
        } else if (this.orientation == ORIENTATION.TOP) {
            startPoint.x = 0;
            // This branch adds no rectangle or shader. With both heights at 100, a chord at y 100
            // and a control point at y 0 give an arc peaking at y 50.
            startPoint.y = arcHeight;
            endPoint.x = viewWidth;
            endPoint.y = arcHeight;
            controlPoint.x = viewWidth / 2.f;
            controlPoint.y = arcHeight - controlHeight;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // Filling closes the curve back to its start, so the area between the chord and the arc is
        // painted.
        this.path.moveTo(startPoint.x, startPoint.y);
        this.path.quadTo(controlPoint.x, controlPoint.y, endPoint.x, endPoint.y);
        canvas.drawPath(path, paint);
    }

    // 弧形的位置,上下左右
    public enum ORIENTATION {
        TOP,
        BOTTOM,
        LEFT,
        RIGHT
    }
}
