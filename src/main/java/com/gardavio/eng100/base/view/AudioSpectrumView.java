/*
 * Renders audio data as a bar spectrum. updateSpectrum sums a byte buffer into one signed level
 * per column, and onDraw turns each level's magnitude into a stack of horizontal blocks rising
 * from the vertical center, mirrored below in a translucent color. Column width, block pitch and
 * stroke thickness come from updateLayout using the measured size, columnCount and rectCount, so
 * drawing depends on a measure pass having run. The two RectF fields are reused for every column.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.gardavio.eng100.base.utils.AndroidUtils;

public class AudioSpectrumView extends View{

    private String tag = "AudioSpectrumView";

    /** 柱子的数目*/
    private int columnCount = 23;

    /**
     * Blocks per half: updateLayout divides half the height by this to get each block's pitch.
     */
    private int rectCount = 15; // 方框的数目

    /** 柱子之间的水平间隔*/
    private float levelSpace = AndroidUtils.dpToPx(3);

    private float viewWidth;

    private float viewHeight;

    /** 需要绘制的上部分线条*/
    private RectF topRect;

    /** 需要绘制的底部线条*/
    private RectF bottomRect;

    /** 中点的y坐标*/
    private float centerY;

    /** 每一根柱子的宽度*/
    private float columnWidth;

    /** 用于绘制上部分柱子的画笔*/
    private Paint topPaint;

    /** 用于绘制底部区域的画笔*/
    private Paint bottomPaint;

    /** 每一块方块的高度（含间隔）*/
    private float rectHeight;

    /** 声音高度积累*/
    private int[] levels = new int[columnCount];

    private float spaceWidth;

    /** 垂直方向的间隔*/
    private float verticalSpace = AndroidUtils.dpToPx(3);

    public AudioSpectrumView(Context context) {
        this(context, null);
    }

    public AudioSpectrumView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioSpectrumView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        topPaint = new Paint();
        topPaint.setAntiAlias(true);
        topPaint.setStrokeJoin(Paint.Join.MITER);
        topPaint.setStrokeCap(Paint.Cap.SQUARE);
        topPaint.setStyle(Paint.Style.FILL);
        topPaint.setColor(Color.parseColor("#ff14ac7d"));

        bottomPaint = new Paint();
        bottomPaint.setAntiAlias(true);
        bottomPaint.setStrokeJoin(Paint.Join.ROUND);
        bottomPaint.setStrokeCap(Paint.Cap.ROUND);
        bottomPaint.setStyle(Paint.Style.FILL);
        bottomPaint.setColor(Color.parseColor("#3314ac7d"));

        topRect = new RectF();
        bottomRect = new RectF();
    }

    /**
     * 设置波形数据
     */
    public void updateSpectrum(byte[] waveData) {
        // Integer division gives bytes per column; when the buffer is shorter than columnCount
        // this is 0, and only levels[0] receives a value, the first byte.
        int byteSize = waveData.length / columnCount;
        int tmp = 0;
        int index = 0;
        int height = 0;
        // Because tmp is tested before it is incremented, the first group holds byteSize + 1 bytes
        // and later groups byteSize. With 46 bytes and 23 columns, levels[0] = b0+b1+b2 and
        // levels[1] = b3+b4, and byte 45 never completes a group, so levels[22] keeps its old
        // value. Sums keep the bytes' sign.
        for (int i = 0; i < waveData.length; i++) {
            height = height + waveData[i];
            if (tmp == byteSize) {
                //将数据累加后赋给levels数组，通过改变ondraw绘制画块的高度
                if (index < levels.length) {
                    // Stored only while index fits levels; extra groups are counted and discarded.
                    levels[index] = height;
                }
                index++;
                //重新计算和的下一个level块
                tmp = 0;
                height = 0;
            }
            tmp++;
        }
        //重绘
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

        // The measured size feeds updateLayout, so geometry is refreshed on every measure pass.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        updateLayout();
    }

    /**
     *  1.柱子的宽度：柱子的宽度是固定的，直接通过view的宽度除以数字值；
     *  2.每一根柱子中每一块方块的高度：这里有2个地方要注意，（1）它的高度是取决于view的高度；（2）它的中点在view的中间。
     */
    private void updateLayout() {
        // Example: a 230x300 view with 23 columns and 15 blocks gives centerY 150, columnWidth 10
        // and rectHeight 10; with 3 px vertical space each block stroke is 7 px thick.
        centerY = viewHeight / 2f;
        columnWidth = viewWidth / columnCount;
        spaceWidth = columnWidth - levelSpace;
        rectHeight = centerY / rectCount;
        topPaint.setStrokeWidth(rectHeight - verticalSpace);
        bottomPaint.setStrokeWidth(rectHeight - verticalSpace);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        //每次都需要绘制level条数据
        for (int i = 0; i < levels.length; i++) {
            //上部音量条，底部在view的中线
            topRect.left = i * columnWidth;
            // Each unit of level magnitude raises the bar 10 px, clamped at the view top: with
            // centerY 150, a level of -4 gives top 110 and a level of 20 gives 0.
            float topValue = Math.max(0f, centerY - Math.abs(levels[i]) * 10);

            if (topValue > centerY) {

                topValue = centerY;
            }
            topRect.top = topValue;
            topRect.right = (i + 1) * columnWidth;
            topRect.bottom = centerY;
            //下部半透明音量条
            bottomRect.left = i * columnWidth;
            // Mirrors the top edge about the center, e.g. 110 becomes 190 in a 300 px view.
            bottomRect.top = viewHeight - topValue;
            bottomRect.right = (i + 1) * columnWidth;
            bottomRect.bottom = centerY;

            // Both halves are drawn before topRect is overwritten for the next column, which
            // matters because drawBars reads topRect.top for either half.
            drawBars(true, canvas, topRect);
            drawBars(false, canvas, bottomRect);
        }
        super.onDraw(canvas);
    }

    private void drawBars(boolean isUp, Canvas canvas, RectF rectF) {
        // 计算柱子需要几块block
        float count = (centerY - topRect.top) / rectHeight;
        // The block count comes from topRect for both halves, so the lower half draws as many
        // blocks as the upper: a 40 px bar with 10 px pitch gives 4. Left and right are each inset
        // by levelSpace, so a 10 px column with 3 px spacing draws 4 px wide blocks.
        float left = rectF.left + levelSpace;
        float right = rectF.right - levelSpace;

        if (isUp) {
            for (int index = 0; index < count; index++) {
                if (index == count - 2) {
                    continue;
                }
                // Each line is a stroke rectHeight - verticalSpace thick, centered half a stroke
                // above its slot line, so block n fills upward from centerY - n*rectHeight and
                // leaves verticalSpace before the next. With rectHeight 10, stroke 7 and centerY
                // 150, block 1 spans y 133 to 140.
                float top = centerY - (index) * rectHeight - (rectHeight - verticalSpace) / 2f;
                canvas.drawLine(left, top, right, top, topPaint);
            }
        } else {
            for (int index = 0; index < count; index++) {
                if (index == count - 2) {
                    continue;
                }
                // Mirror of the upper loop: block n spans downward from centerY + n*rectHeight.
                float top = centerY + (index) * rectHeight + (rectHeight - verticalSpace) / 2f;
                canvas.drawLine(left, top, right, top, bottomPaint);
            }
        }
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        // Replaces levels with a zeroed array of the new size, discarding earlier levels, then
        // recomputes column width before redrawing.
        levels = new int[columnCount];
        updateLayout();
        invalidate();
    }

    public int getRectCount() {
        return rectCount;
    }

    public void setRectCount(int rectCount) {
        // Only updateLayout reads this, so the new block pitch applies after the next measure or
        // setColumnCount.
        this.rectCount = rectCount;
    }

    public float getLevelSpace() {
        return levelSpace;
    }

    /**
     * 为了更换音柱之间的间隔值（px）
     * @param levelSpace
     */
    public void setLevelSpace(float levelSpace) {
        // drawBars reads this on each draw, but nothing here invalidates, so it shows on the next
        // redraw.
        this.levelSpace = levelSpace;
    }

    public float getVerticalSpace() {
        return verticalSpace;
    }

    /**
     * 设置柱子之间垂直方向的距离（px）
     *
     * @param verticalSpace
     */
    public void setVerticalSpace(float verticalSpace) {
        // Like rectCount, this takes effect only when updateLayout next runs, since that is where
        // stroke thickness is derived.
        this.verticalSpace = verticalSpace;
    }
}
