/*
 * Custom view that draws a moving wave as a stroked outline. onSizeChanged puts the waterline at
 * half height, sets the wavelength to a quarter of the width and picks a wave count. onDraw chains
 * two quadratic segments per wavelength and closes the shape along the bottom edge. startAnimation
 * slides the wave by up to one wavelength per cycle and redraws on each frame.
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

import com.gardavio.eng100.base.utils.LevelLogger;

/**
 * 基于贝塞尔曲线的水球
 */
public class BesselRoundView extends View {

    // 画笔
    private Paint paint;
    // 路径
    private Path path;
    // 水球的颜色
    private int lineColor = Color.RED;
    // 波浪个数
    private int waveCount = 4;
    // 波浪ABCD点纵坐标偏离中心线位置的占比
    private float waveOffSet = 0.06f;
    // 波长
    private float wavelength;
    // 波浪移动偏移量
    private float offset = 0;
    // 水面高度
    private float centerY;
    // 视图高度
    private float viewHeight;
    // 视图宽度
    private float viewWidth;
    // 动画
    private ValueAnimator animator;
    // 动画时长
    private int duration = 1000;


    public BesselRoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public BesselRoundView(Context context) {
        this(context,null);
    }

    /**
     * Passes defStyleAttr 0 to the three-argument constructor, which is the one that calls
     * initPaint.
     */
    public BesselRoundView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(lineColor);//画笔颜色
        paint.setStyle(Paint.Style.STROKE);//画笔策略
        path = new Path();
    }

    /**
     * 开始动画
     */
    public void startAnimation() {
        // Cancels any running animator first, so repeated calls do not stack two update loops.
        stopAnimation();
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Offset runs from 0 toward one wavelength every second; the pattern repeats each
                // wavelength, so the jump back to 0 is not visible.
                offset = (float) animation.getAnimatedValue() * wavelength;
                // 每次波浪移动一个波长的距离就相当于完成了一次循环
                LevelLogger.info(""+offset);
                postInvalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
        // Integer division: h 301 gives a waterline at 150.
        centerY = h / 2;
        wavelength = viewWidth / 4;
        // E.g. for 400 by 400, wavelength is 100; 400/100 + 1.5 = 5.5, which rounds to 6 and
        // doubles to 12.
        waveCount = Math.round(Math.max(h, w) / wavelength + 1.5f) * 2;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        //将画笔移动到左侧屏幕外的位置
        path.moveTo(-wavelength + offset, centerY);
        //波动范围需要覆盖旁边的空白
        for (int i = 0; i < waveCount; i++) {
            // 两段二次贝塞尔曲线对应的 X 坐标
            float x1 = -wavelength * 3 / 4 + i * wavelength + offset;
            // Pass i spans one wavelength ending at i*wavelength + offset. x1 and x3 are control x
            // positions, and x2 and x4 are where the curve meets the waterline.
            float x2 = -wavelength * 2 / 4 + i * wavelength + offset;
            float x3 = -wavelength * 1 / 4 + i * wavelength + offset;
            float x4 = i * wavelength + offset;
            //控制点的y坐标
            float y1 = centerY - waveOffSet * wavelength;
            // Control points sit 6% of a wavelength off the waterline, so with wavelength 100 the
            // curve bends by 3 px.
            float y2 = centerY + waveOffSet * wavelength;
            path.quadTo(x1, y2, x2, centerY);
            path.quadTo(x3, y1, x4, centerY);
        }

        // Lines run to the bottom-right and bottom-left corners, and close() returns to the wave
        // start to seal the shape.
        path.lineTo(viewWidth, viewHeight);
        path.lineTo(0, viewHeight);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * 结束动画
     */
    public void stopAnimation(){
        if (animator !=null){
            // Setting the field to null lets a later startAnimation treat the animation as already
            // stopped.
            animator.cancel();
            animator = null;
        }
    }
}
