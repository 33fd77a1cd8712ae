/*
 * Replaces a span of text with its own string drawn over a thin underline, and reports taps to a
 * listener. getSize ellipsizes and measures the stored text with the layout's paint. draw repeats
 * that same measurement, so the underline and the centred text fill exactly the width that was
 * reserved. The text colour comes from the separate paint given to setPaint, while measuring uses
 * the paint the layout passes in. performClick forwards a tap with the item index and then marks
 * the span clicked.
 */
package com.gardavio.eng100.listentest.pro.special;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

public class ClickableUnderlineSpan extends ReplacementSpan {
    /**
     * Set to true only by performClick after a listener has been told, or directly through
     * setClicked; the span itself never clears it.
     */
    private boolean clicked = false;
    private int padding = AndroidUtils.getDimensionPixelSize(R.dimen.x4);

    private OnSpanClickListener clickListener;
    private int height;
    private int width;
    private int offset = 0;
    private int itemIndex = 0;

    private String text;
    /**
     * Paint that draw uses for the text; it must be supplied through setPaint before the span is
     * drawn, because draw writes colour and alignment onto it directly.
     */
    private TextPaint paint = null;
    @ColorInt
    private int accentColor = AndroidUtils.getColor(R.color.app_main_color);
    @ColorInt
    private int errorColor = AndroidUtils.getColor(R.color.line_border_red_color);
    @ColorInt
    private int textColor = AndroidUtils.getColor(R.color.text_color_666);
    @ColorInt
    private int grayColor = AndroidUtils.getColor(R.color.text_color_ccc);
    private int textSize = AndroidUtils.getDimensionPixelSize(R.dimen.x14);
    /**
     * Colour of the underline stroke in draw; textColor is applied to the text paint in the same
     * pass.
     */
    @ColorInt
    private int lineColor = AndroidUtils.getColor(R.color.translate);
    private int strokeWidth = 1;
    private int groupIndex = 0;
    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setPaint(TextPaint paint) {
        this.paint = paint;
    }

    public void setText(String content) {
        this.text = content;
    }

    public void setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(@ColorInt int lineColor) {
        this.lineColor = lineColor;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public String getText() {
        return text;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public int getPadding() {
        return padding;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public void setOnClickListener(OnSpanClickListener listener) {
        this.clickListener = listener;
    }


    /**
     * Reserves exactly the measured width of the stored text. The ellipsize budget is one text
     * size per character: for a 4-character string at text size 28 the budget is 112 px, so
     * ordinary text comes back unchanged and only unusually wide glyphs get an ellipsis. The text
     * field must be non-null because its length is read. fm is left untouched, so the line height
     * comes from the surrounding text.
     */
    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        String textStr = TextUtils.ellipsize(this.text, ((TextPaint) paint), this.text.length() * paint.getTextSize(), TextUtils.TruncateAt.END).toString();
        int itemWidth = (int) paint.measureText(textStr, 0, textStr.length());
        LevelLogger.info("ReplaceModifySpan", "content：" + this.text + ",width:" + itemWidth + ",start:" + start + ",end:" + end);
        return itemWidth;
    }

    /**
     * Applies the configured textSize to the paint from setPaint and returns that same instance,
     * so the caller and draw share its state.
     */
    public Paint getTextPaint() {
        paint.setTextSize(textSize);
        return paint;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint p) {
        LevelLogger.info("ReplaceModifySpan-draw", "content：" + this.text + ",start:" + start + ",end:" + end + ",x:" + x + ",y:" + y + ",top:" + top + ",bottom:" + bottom);

        Paint.FontMetrics fm = p.getFontMetrics();
        // The underline sits at the font's bottom edge, measured below the baseline y.
        final float bottomY = y + fm.bottom;
        final float topY = y + fm.top;
        // Recomputes the same ellipsized string and width as getSize with the same paint, so what
        // is drawn matches the space the layout reserved.
        String textStr = TextUtils.ellipsize(this.text, ((TextPaint) p), this.text.length() * p.getTextSize(), TextUtils.TruncateAt.END).toString();
        int itemWidth = (int) p.measureText(textStr, 0, textStr.length());

        // A fresh 1 px round-capped stroke paint on each draw keeps the underline colour apart
        // from both the layout paint and the text paint.
        Paint mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(lineColor);
        mLinePaint.setStrokeWidth(1);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);

        // With CENTER alignment the x given to drawText is the text's midpoint, hence x +
        // itemWidth / 2 below.
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        Path path = new Path();
        // The underline runs from the span's left edge x across the full measured width.
        path.moveTo(x, bottomY);
        path.lineTo(x + itemWidth, bottomY);
        canvas.drawPath(path, mLinePaint);

        canvas.drawText(textStr, 0, textStr.length(), x + itemWidth / 2f, y, paint);
    }

    /**
     * The listener receives itemIndex and this span. clicked becomes true only when a listener is
     * set, and only after it has been called. The buffer, offsets and coordinates are not read.
     */
    public void performClick(TextView textView, Spannable buffer, boolean isCheck, int start, int end, int x, int y) {
        if (clickListener != null) {
            clickListener.onSpanClick(textView, itemIndex, this);
            clicked = true;
        }
    }

    /**
     * Callback for taps on the span, identifying it by item index and by instance.
     */
    public interface OnSpanClickListener {
        public void onSpanClick(TextView view, int itemIndex, @NonNull ClickableUnderlineSpan replaceSpan);
    }
}
