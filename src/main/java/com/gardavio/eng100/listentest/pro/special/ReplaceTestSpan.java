/*
 * A `ReplacementSpan` that draws a numbered blank: a filled circle holding `serialNum` + 1, then
 * an underline, with `content` centered above the underline. Its width comes from `getBlankWidth`,
 * which can widen `lineWidth` to fit the content when auto sizing is on. Draw calls it again to
 * find where the underline ends. Colors follow `type` and `result`: type 0 uses the normal colors,
 * while any other type uses the wrong color when result is 0 and the option color otherwise.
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
import com.gardavio.eng100.base.utils.UIUtils;

/**
 * Android自定义Span时需要继承ReplacementSpan
 * 该span用于生成带序号的填空
 */
public class ReplaceTestSpan extends ReplacementSpan {

    private int lineWidth;

    public int getPosY() {
        return posY;
    }

    /**
     * Baseline y of the most recent draw; it stays 0 until the span has been drawn once.
     */
    private int posY;

    public void setText(String text) {
        this.content = text;
    }

    /**
     * Zero selects the neutral coloring; any other value colors the blank by `result`.
     */
    private int type;

    private int result;

    private int serialWidth;

    /** 线条与序号之间的间隔宽度（左右各有） */
    private int intervalWidth;

    /** 线条高度（dp值） */
    private int lineHeight = 1;

    /** 显示的文字 */
    private String content;

    /** 文字和线条间的间隔宽度 */
    private int textSerialWith = UIUtils.getDimens(R.dimen.x2);

    /** 排列序号匹配颜色 */
    private @ColorInt
    int serialColor = UIUtils.getColor(R.color.text_color_ccc);

    /** 选项序号 */
    private int serialNum = 0;

    /** 监听器 */
    private OnClickListener onClickListener;

    /**
     * 序号匹配字段 粗细
     */
    private int serialTextStrokeWith = UIUtils.dip2px(2);

    /**
     * Kept in step with `textPaint` by `setFontSize`, and reapplied in draw and `getBlankWidth`
     * because draw shrinks `textPaint` to the serial number's size.
     */
    private int fontSize = UIUtils.getDimens(R.dimen.x14);

    private @ColorInt
    int optionColor = UIUtils.getColor(R.color.app_main_color);

    private @ColorInt
    int optionWrongColor = UIUtils.getColor(R.color.line_border_red_color);

    private TextPaint textPaint = null;

    /**
     * When true, `getBlankWidth` grows `lineWidth` to fit the content; when false, the width is
     * fixed by the setters.
     */
    private boolean isAutoSize;

    public ReplaceTestSpan() {
        initView();
    }

    /**
     * The span owns this `TextPaint`, and center alignment means each x passed to `drawText` below
     * is a center point.
     */
    private void initView() {
        textPaint = new TextPaint();
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

    }

    public void setType(int type) {
        this.type = type;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getText() {
        return content;
    }

    public void setSerialNum(int serialNum) {
        this.serialNum = serialNum;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public int getSerialWidth() {
        return serialWidth;
    }

    public void setSerialWidth(int serialWidth) {
        this.serialWidth = serialWidth;
    }

    public int getIntervalWidth() {
        return intervalWidth;
    }

    public void setIntervalWidth(int intervalWidth) {
        this.intervalWidth = intervalWidth;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        textPaint.setTextSize(this.fontSize);
    }

    public int getSerialNum() {
        return serialNum;
    }

    public boolean isAutoSize() {
        return isAutoSize;
    }

    public void setAutoSize(boolean autoSize) {
        isAutoSize = autoSize;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public int getSize(@NonNull Paint paint,
                       CharSequence text,
                       int start,
                       int end,
                       @Nullable Paint.FontMetricsInt fm) {
        return getBlankWidth();
    }

    /**
     * Example: `serialWidth` 20, `intervalWidth` 4, `serialTextStrokeWith` 4 and `lineWidth` 60
     * give 60 + 8 + 4 + 20 = 92 pixels.
     */
    public int getBlankWidth() {
        if (!TextUtils.isEmpty(content) && isAutoSize) {
            Paint paint = getTextPaint();
            paint.setTextSize(fontSize);
            // Text wider than the x150 dimension is cut with an ellipsis, which caps how wide the
            // blank can grow.
            String drawText = TextUtils.ellipsize(content, (TextPaint) paint, UIUtils.getDimens(R.dimen.x150), TextUtils.TruncateAt.END).toString();
            int width = (int) paint.measureText(drawText, 0, drawText.length());
            // Adds `textSerialWith` on both sides so the text stays clear of the underline's ends.
            width = width + textSerialWith * 2;
            // `lineWidth` only ever grows here, so later shorter content keeps the wider blank.
            if (width > lineWidth) {
                lineWidth = width;
            }
        }
        return lineWidth + intervalWidth * 2 + serialTextStrokeWith + serialWidth;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    @Override
    public void draw(@NonNull Canvas canvas,
                     CharSequence text,
                     int start,
                     int end,
                     float x,
                     int top,
                     int y,
                     int bottom,
                     @NonNull Paint paint) {

        // Saved so callers can read the baseline of the last draw.
        posY = y;

        Paint.FontMetrics fm = paint.getFontMetrics();

        // 下划线Y轴坐标
        float bottomPosY = y + fm.bottom;
        // 字母上方边线Y轴坐标
        float topPosY = y + fm.top;

        String drawText = TextUtils.ellipsize(content, (TextPaint) paint, UIUtils.getDimens(R.dimen.x150), TextUtils.TruncateAt.END).toString();
        // This is the center of the text area: past the circle, both intervals, the stroke width
        // and the text margin, plus half the line. With the numbers above it is 20 + 8 + 4 +
        // `textSerialWith` + 30.
        int startX = serialWidth + intervalWidth * 2 + serialTextStrokeWith + textSerialWith + (lineWidth / 2);
        // Restores the content size, because the previous draw left `textPaint` at the smaller
        // serial number size.
        textPaint.setTextSize(fontSize);

        if (type == 0) {
            textPaint.setColor(optionColor);
        } else {
            if (result == 0) {
                textPaint.setColor(optionWrongColor);
            } else {
                textPaint.setColor(optionColor);
            }
        }
        canvas.drawText(drawText, 0, drawText.length(), x + startX, y, textPaint);

        Paint shapePaint = new Paint();
        shapePaint.setStyle(Paint.Style.STROKE);
        shapePaint.setColor(paint.getColor());
        shapePaint.setAntiAlias(true);

        if (type == 0) {
            shapePaint.setColor(serialColor);
        } else {
            if (result == 0) {
                shapePaint.setColor(optionWrongColor);
            } else {
                shapePaint.setColor(optionColor);
            }
        }

        textPaint.setTextSize(UIUtils.getDimens(R.dimen.x12));

        // The circle's box starts `intervalWidth` after x at the font top and is `serialWidth`
        // square.
        RectF rectF = new RectF(x + intervalWidth,
                topPosY,
                x + intervalWidth + serialWidth,
                topPosY + serialWidth);
        shapePaint.setStrokeWidth(serialTextStrokeWith);
        // FILL replaces STROKE, so the stroke width only feeds the number's offsets below.
        shapePaint.setStyle(Paint.Style.FILL);

        // 序号背景圆
        canvas.drawOval(rectF, shapePaint);

        textPaint.setColor(UIUtils.getColor(R.color.white));

        // The number is shown one-based, placed left of the circle's right edge by the text size
        // and lifted above the descent.
        canvas.drawText(String.valueOf(serialNum + 1),
                x + serialWidth + intervalWidth + shapePaint.getStrokeWidth() - textPaint.getTextSize(), bottomPosY
                        - fm.descent - shapePaint.getStrokeWidth(), textPaint);

        // 选项W下方的线条
        shapePaint.setStrokeWidth(UIUtils.dip2px(lineHeight));

        // The underline begins after the circle, both intervals and the stroke width, which is
        // where the text area begins.
        float lineStartPosX = x + serialWidth + intervalWidth * 2 + serialTextStrokeWith;
        // 线条结束位置为起点加上整个空白宽度
        float lineEndPosX = x + getBlankWidth();

        // For type 0 the underline uses the surrounding text color from the layout's paint.
        if (type == 0) {
            shapePaint.setColor(paint.getColor());
        } else {
            if (result == 0) {
                shapePaint.setColor(optionWrongColor);
            } else {
                shapePaint.setColor(optionColor);
            }
        }
        canvas.drawLine(lineStartPosX, bottomPosY, lineEndPosX, bottomPosY, shapePaint);

    }

    /**
     * 拦截点击事件
     */
    public void onClick(TextView widget,
                        Spannable buffer,
                        boolean isDown,
                        final int x,
                        final int y,
                        final int line,
                        final int off) {

        // Forwards the tap with the serial number; the coordinates and line are not passed on.
        if (onClickListener != null) {
            onClickListener.OnClick(widget, serialNum, ReplaceTestSpan.this);
        }

    }

    public interface OnClickListener {
        void OnClick(TextView textView, int num, ReplaceTestSpan span);
    }
}
