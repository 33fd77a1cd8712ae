/*
 * Replaces a span with a numbered badge: a filled circle showing index + 1, followed by the stored
 * text and an underline beneath it. getSize and draw both go through getTotalWidth, which measures
 * the text with the span's own paint and only ever grows textWidth, so the reserved width can
 * expand on later passes but never shrink. selectedState and pressedState together pick the
 * colours of the text, circle and underline. performClick hands the index and the span to a
 * listener.
 */
package com.gardavio.eng100.listentest.pro.special;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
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

public class NumberBadgeSpan extends ReplacementSpan {
    private int padding;
    private int circleSize;
    private String text;
    /**
     * Extra room added on each side of the measured text when textWidth is raised.
     */
    private int horizontalMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x2);

    private TextPaint paint;
    @ColorInt
    private int primaryColor = AndroidUtils.getColor(R.color.app_main_color);
    @ColorInt
    private int accentColor = AndroidUtils.getColor(R.color.line_border_red_color);
    @ColorInt
    private int defaultColor = AndroidUtils.getColor(R.color.text_color_ccc);
    /**
     * Zero means unselected; any other value switches the colours, with pressedState then choosing
     * between accentColor (0) and primaryColor (non-zero).
     */
    private int selectedState = 0;
    private int pressedState = 0;
    /**
     * Baseline y from the most recent draw call, kept for callers of getBaseline.
     */
    private int baseline;
    /**
     * Added once to every width and offset that involves the circle; also used as the circle
     * paint's stroke width and as a vertical lift for the number.
     */
    private int circleStrokeWidth = AndroidUtils.dpToPx(2);
    private OnBadgeClickListener clickListener;

    private int index = 0;
    /**
     * Width of the text area; it acts as a floor set through setTextWidth and is raised by
     * getTotalWidth when the measured text is wider.
     */
    private int textWidth;
    private int textSize = AndroidUtils.getDimensionPixelSize(R.dimen.x14);
    /**
     * While false, getTotalWidth skips measuring the text and uses textWidth as it stands.
     */
    private boolean visible = false;
    private int lineWidth = 1;

    public NumberBadgeSpan() {
        initPaint();
    }

    public int getBaseline() {
        return baseline;
    }

    /**
     * Centre alignment means every drawText on this paint treats its x as the text's midpoint.
     */
    private void initPaint() {
        paint = new TextPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSelectedState(int selectedState) {
        this.selectedState = selectedState;
    }

    public int getPressedState() {
        return pressedState;
    }

    public void setPressedState(int pressedState) {
        this.pressedState = pressedState;
    }

    public String getText() {
        return text;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTextWidth(int width) {
        this.textWidth = width;
    }

    public int getTextWidth() {
        return textWidth;
    }

    public int getCircleSize() {
        return circleSize;
    }

    public void setCircleSize(int circleSize) {
        this.circleSize = circleSize;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    /**
     * Updates the paint at once as well as the field; getTotalWidth and draw also reapply textSize
     * before they use the paint.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        paint.setTextSize(textSize);
    }

    public int getIndex() {
        return index;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setOnClickListener(OnBadgeClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
         int width = getTotalWidth();
        return width;
    }

    /**
     * The text is ellipsized to the x150 dimension and measured at textSize, with horizontalMargin
     * added on both sides. Example: textWidth 100, padding 4, circleStrokeWidth 6 and circleSize
     * 40 give 100 + 8 + 6 + 40 = 154.
     */
    public int getTotalWidth(){
        if (!TextUtils.isEmpty(text) && isVisible()) {
            TextPaint paint = (TextPaint) getPaint();
            paint.setTextSize(textSize);
            String txtStr = TextUtils.ellipsize(this.text, paint, AndroidUtils.getDimensionPixelSize(R.dimen.x150), TextUtils.TruncateAt.END).toString();
            int txtWidth = (int) paint.measureText(txtStr, 0, txtStr.length()) + horizontalMargin * 2;
            // textWidth only ever rises; a shorter text later keeps the earlier, wider value.
            if (txtWidth > textWidth) {
                textWidth = txtWidth;
            }
        }
        return textWidth + padding * 2 + circleStrokeWidth + circleSize;
    }

    public Paint getPaint() {
        return paint;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint p) {

        this.baseline = y;
        Paint.FontMetrics fm = p.getFontMetrics();
        final float bottomY = y + fm.bottom;
        final float topY = y + fm.top;

        String str = TextUtils.ellipsize(this.text, ((TextPaint) p), AndroidUtils.getDimensionPixelSize(R.dimen.x150), TextUtils.TruncateAt.END).toString();

        // dx is the midpoint of the text area: the circle, both paddings and the stroke come
        // first, then half of textWidth, which suits the centre-aligned paint.
        int dx = circleSize + padding * 2 + circleStrokeWidth + textWidth / 2;
        paint.setTextSize(textSize);
        // Unselected draws the text in primaryColor; selected uses accentColor unless pressedState
        // is non-zero.
        if (selectedState == 0) {
            paint.setColor(primaryColor);
        } else {
            if (pressedState == 0) {
                paint.setColor(accentColor);
            } else {
                paint.setColor(primaryColor);
            }
        }
        canvas.drawText(str, 0, str.length(), x + dx, y, paint);

        Paint circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(p.getColor());
        circlePaint.setAntiAlias(true);

        // Circle colour is defaultColor when unselected, otherwise accent or primary by
        // pressedState; the earlier colour taken from p is always overwritten.
        if (selectedState == 0) {
            circlePaint.setColor(defaultColor);
        } else {
            if (pressedState == 0) {
                circlePaint.setColor(accentColor);
            } else {
                circlePaint.setColor(primaryColor);
            }
        }

        // The number is drawn at the smaller x12 size; draw sets textSize again near its start on
        // the next pass.
        paint.setTextSize(AndroidUtils.getDimensionPixelSize(R.dimen.x12));
        // Square bounds circleSize wide, one padding in from x and level with the font's top; the
        // FILL style set below makes the circle a solid disc.
        RectF oval = new RectF(padding + x, topY, padding + x + circleSize, topY + circleSize);
        circlePaint.setStrokeWidth(circleStrokeWidth);
        circlePaint.setStyle(Paint.Style.FILL);

        canvas.drawOval(oval, circlePaint);

        paint.setColor(AndroidUtils.getColor(R.color.white));
        // The number is centre-aligned. Its midpoint sits one text size left of the circle's right
        // edge plus the stroke, and its baseline is lifted from the font's bottom by the descent
        // and the stroke.
        canvas.drawText(index + 1 + "", padding + x + circleSize + circlePaint.getStrokeWidth() - paint.getTextSize(), bottomY - fm.descent - circlePaint.getStrokeWidth(), paint);

        circlePaint.setStrokeWidth(AndroidUtils.dpToPx(lineWidth));

        // The underline uses the host paint's colour when unselected, otherwise the same accent or
        // primary choice; its width is lineWidth converted from dp.
        if (selectedState == 0) {
            circlePaint.setColor(p.getColor());
        } else {
            if (pressedState == 0) {
                circlePaint.setColor(accentColor);
            } else {
                circlePaint.setColor(primaryColor);
            }
        }
        // Runs from just past the circle to the span's right end; the getTotalWidth call here can
        // also raise textWidth.
        canvas.drawLine(padding * 2 + circleSize + x + circleStrokeWidth, bottomY, x + getTotalWidth(), bottomY, circlePaint);
    }

    /**
     * Only notifies the listener; no selection or pressed state changes here.
     */
    public void performClick(TextView textView, Spannable buffer, boolean isCheck, int start, int end, int x, int y) {
        if (clickListener != null) {
            clickListener.onBadgeClick(textView, index, this);
        }
    }

    public interface OnBadgeClickListener {
        public void onBadgeClick(TextView view, int pos, @NonNull NumberBadgeSpan replaceSpan);
    }

}
