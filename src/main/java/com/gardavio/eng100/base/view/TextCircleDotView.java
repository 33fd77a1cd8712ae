/*
 * Text view that draws an oval inside its measured bounds in one of two modes. Mode 0 clears its
 * text and strokes a dashed outline; any other value fills the oval and sets a solid circle
 * background drawable. setMode stores the mode and invalidates, so the next onDraw uses it.
 * Measuring replaces the usual text-based size with the suggested minimum, or with the size the
 * parent offers under AT_MOST or EXACTLY.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.utils.AndroidUtils;

/**
 * 带虚线圆圈或实心圆形背景的文字控件
 */
public class TextCircleDotView extends AppCompatTextView {
    /**
     * One value serves as the dash length, the gap length and the oval's inset, with half of it
     * taken from each edge.
     */
    private float dashSize = AndroidUtils.getDimensionPixelSize(R.dimen.x1);
    private Paint paint;
    private RectF rect;
    // 0 表示虚线 ，1表示实线
    private int mode = 0;

    public TextCircleDotView(Context context) {
        super(context);
        initPaint();
    }

    public TextCircleDotView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TextCircleDotView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void setMode(int mode){
        this.mode = mode;
        invalidate();
    }

    /**
     * The paint and rect are created once here and reconfigured on every draw; both onDraw
     * branches overwrite the colour set here.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(AndroidUtils.getColor(R.color.text_color_ccc));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(2f);
        rect = new RectF();
    }

    /**
     * super.onMeasure still runs so TextView measures its own state, then its result is replaced
     * using the static resolveSize below.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(
                resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**
     * Being static with the same signature, it hides View.resolveSize for calls in this class.
     * Under AT_MOST it returns the parent's full size rather than the smaller value, so a view
     * wanting 40 px in a 300 px AT_MOST slot measures 300.
     */
    public static int resolveSize(int size, int measureSpec) {
        int result = size;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case View.MeasureSpec.UNSPECIFIED:
                // No constraint from the parent: keep the given size.
                result = size;
                break;
            case View.MeasureSpec.AT_MOST:
                // Take the full size offered by the parent.
                result = specSize;
                break;
            case View.MeasureSpec.EXACTLY:
                // No choice. Do what we are told.
                result = specSize;
                break;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mode == 0){
            setText("");
            setBackgroundColor(AndroidUtils.getColor(R.color.translate));
            // The four equal intervals alternate dash and gap of dashSize each, and phase 1 shifts
            // where the pattern starts along the path.
            DashPathEffect effect = new DashPathEffect(new float[]{dashSize, dashSize, dashSize, dashSize}, 1);
            paint.setPathEffect(effect);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(AndroidUtils.getColor(R.color.text_color_bbb));
            // Insetting by half the dash size keeps the stroke inside the view: for a 100 by 100
            // view with dashSize 2, the oval spans from 1,1 to 99,99.
            rect.left = dashSize / 2;
            rect.top = dashSize / 2;
            rect.right = getMeasuredWidth() - dashSize / 2;
            rect.bottom = getMeasuredHeight() - dashSize / 2;
            canvas.drawOval(rect, paint);
        }else{
            // Clears the dash effect left by mode 0, because the paint is shared between draws.
            paint.setStyle(Paint.Style.FILL);
            paint.setPathEffect(null);
            paint.setColor(AndroidUtils.getColor(R.color.translate));
            rect.left = dashSize / 2;
            rect.top = dashSize / 2;
            rect.right = getMeasuredWidth() - dashSize / 2;
            rect.bottom = getMeasuredHeight() - dashSize / 2;
            canvas.drawOval(rect, paint);
            // View draws the background before onDraw runs, so this drawable shows from the next
            // frame onward.
            setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_solid_circle_grey_bg));
        }

    }
}
