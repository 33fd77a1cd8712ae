/*
 * Draws a horizontal track split into count equal pieces separated by pieceInterval, with the
 * outer ends of the first and last pieces rounded, and fills the first progress pieces with a
 * thinner colored bar. onMeasure derives the piece width and bar height from the measured size,
 * and onDraw reads them. setCount and setProgress redraw at once; the color and spacing setters
 * only take effect at the next draw or measure.
 */
package com.gardavio.eng100.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.gardavio.eng100.base.utils.AndroidUtils;

public class GameProgressView extends View {

    /**
     * Number of pieces; onMeasure divides the width by it.
     */
    private int count = 5;
    private int progress = 0;
    @ColorInt
    private int pieceBackgroundColor = Color.parseColor("#F7F7F7");
    @ColorInt
    private int progressBackgroundColor = Color.parseColor("#26a69a");
    private float pieceInterval = 0;
    private float progressVerticalInterval = 0;
    private float pieceWidth = 0;
    private float initialPieceWidth = 0;
    /**
     * Both heights start at dimension defaults and are replaced in onMeasure, so a value set
     * through setProgressHeight is overwritten at the next measure.
     */
    private float viewHeight = AndroidUtils.getDimensionPixelSize(R.dimen.x8);
    private float progressHeight = AndroidUtils.getDimensionPixelSize(R.dimen.x5);

    public GameProgressView(Context context) {
        super(context);
    }

    public GameProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GameProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Pieces with an index below progress are filled; a value of count or more fills every piece.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getPieceBackgroundColor() {
        return pieceBackgroundColor;
    }

    public void setPieceBackgroundColor(int pieceBackgroundColor) {
        this.pieceBackgroundColor = pieceBackgroundColor;
    }

    public int getProgressBackgroundColor() {
        return progressBackgroundColor;
    }

    public void setProgressBackgroundColor(int progressBackgroundColor) {
        this.progressBackgroundColor = progressBackgroundColor;
    }

    public float getPieceInterval() {
        return pieceInterval;
    }

    public void setPieceInterval(float pieceInterval) {
        this.pieceInterval = pieceInterval;
    }

    public float getProgressVerticalInterval() {
        return progressVerticalInterval;
    }

    public void setProgressVerticalInterval(float progressVerticalInterval) {
        this.progressVerticalInterval = progressVerticalInterval;
    }

    public float getProgressHeight() {
        return progressHeight;
    }

    public void setProgressHeight(float progressHeight) {
        this.progressHeight = progressHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // AT_MOST and EXACTLY both take the spec size, so wrap_content fills the space offered;
        // only UNSPECIFIED falls back to the suggested minimum.
        int desireWidth = measureDimension(getSuggestedMinimumWidth(), widthMeasureSpec);
        int desireHeight = measureDimension(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(desireWidth, desireHeight);
        float width = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Pieces share the width left after the count - 1 gaps: for a width of 300, count 5 and
        // interval 10, each piece is (300 - 40) / 5 = 52.
        pieceWidth = (width - (count - 1) * pieceInterval) / (count * 1.0f);
        initialPieceWidth = pieceWidth;
        // The colored bar is inset by the vertical interval at top and bottom: with a height of 8
        // and an interval of 1 it is 6 tall.
        progressHeight = viewHeight - progressVerticalInterval * 2;
    }

    public static int measureDimension(int desireSize, int measureSpec) {
        int result = desireSize;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case View.MeasureSpec.UNSPECIFIED:
                result = desireSize;
                break;
            case View.MeasureSpec.AT_MOST:
                result = specSize;
                break;
            case View.MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paints are rebuilt on every draw; the progress paint copies the background settings
        // and changes only the color.
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(pieceBackgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeWidth(1);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setStrokeJoin(Paint.Join.ROUND);

        Paint progressPaint = new Paint(backgroundPaint);
        progressPaint.setColor(progressBackgroundColor);

        for (int i = 0; i < count; i++) {
            RectF pieceBackground = new RectF();
            pieceBackground.top = 0;
            // Piece i starts at i * (pieceWidth + pieceInterval): with width 52 and interval 10,
            // piece 2 spans 124 to 176.
            pieceBackground.left = i * pieceWidth + i * pieceInterval;
            pieceBackground.right = (i + 1) * pieceWidth + i * pieceInterval;
            pieceBackground.bottom = viewHeight;

            // The first piece is drawn as a rounded rect and then its right half is overdrawn as a
            // plain rect, which squares the inner corners; the last piece mirrors this. With a
            // count of 1, only the first-piece branch runs.
            if (i == 0) {
                canvas.drawRoundRect(pieceBackground, viewHeight / 2, viewHeight / 2, backgroundPaint);
                canvas.drawRect(pieceBackground.left + pieceWidth / 2, pieceBackground.top, pieceBackground.right, pieceBackground.bottom, backgroundPaint);
            } else if (i == (count - 1)) {
                canvas.drawRoundRect(pieceBackground, viewHeight / 2, viewHeight / 2, backgroundPaint);
                canvas.drawRect(pieceBackground.left, pieceBackground.top, pieceBackground.right - pieceWidth / 2, pieceBackground.bottom, backgroundPaint);
            } else {
                canvas.drawRect(pieceBackground, backgroundPaint);
            }

            // With progress 2, pieces 0 and 1 get the colored bar.
            if (progress > i) {
                RectF progressBackground = new RectF();
                progressBackground.top = progressVerticalInterval;
                if (i == 0) {
                    // The bar is inset by one x1 unit at the two outer ends so that it stays
                    // inside the rounded track; inner pieces use the full piece width.
                    progressBackground.left = pieceBackground.left + AndroidUtils.getDimensionPixelSize(R.dimen.x1);
                } else {
                    progressBackground.left = pieceBackground.left;
                }
                progressBackground.bottom = progressBackground.top + progressHeight;
                progressBackground.right = pieceBackground.right;
                if (i == count - 1) {
                    progressBackground.right = pieceBackground.right - AndroidUtils.getDimensionPixelSize(R.dimen.x1);
                } else {
                    progressBackground.right = pieceBackground.right;
                }
                canvas.drawRect(progressBackground, progressPaint);
            }
        }
    }
}
