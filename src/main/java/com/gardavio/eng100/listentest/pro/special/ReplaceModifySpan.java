/*
 * A `ReplacementSpan` that draws one word in place of the spanned characters, with a horizontal
 * line through the word's vertical middle. Its width and text come from `content`, and its colors
 * from `drawTextColor` and `drawBackground`. A manager swaps these values to show selection and
 * edits, then invalidates the `TextView`. Touch handling is external: the caller finds the span
 * under a tap and calls `onClick`, which forwards to the listener.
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
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.UIUtils;

/**
 * 填空删除效果
 */
public class ReplaceModifySpan extends ReplacementSpan {

    private int lineWidth;

    private String answer;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String as) {
        answer = as;
    }

    /**
     * Must be set before the first draw, because `textPaint` starts as null and draw colors and
     * renders the text with it.
     */
    public void setTextPaint(TextPaint tp) {
        this.textPaint = tp;
    }

    public void setText(String text) {
        this.content = text;
    }

    private int serialWidth;

    /** 线条到文字之间的间隔（左右各有） */
    private int intervalWidth = UIUtils.getDimens(R.dimen.x4);

    /** 线条高度（dp值） */
    private int lineHeight = 1;

    /** 显示的文字 */
    private String content;

    /** 排列序号匹配颜色 */
    private @ColorInt
    int serialColor = UIUtils.getColor(R.color.text_color_ccc);

    private int status = 0;

    /** 选项序号 */
    private int serialNum = 0;

    /** 监听器 */
    private OnClickListener onClickListener;

    /**
     * This size is applied to `textPaint` only when `getTextPaint` is called; draw leaves the
     * paint's size as it was given.
     */
    private int fontSize = UIUtils.getDimens(R.dimen.x14);

    private @ColorInt
    int optionColor = UIUtils.getColor(R.color.app_main_color);

    private @ColorInt
    int optionWrongColor = UIUtils.getColor(R.color.line_border_red_color);

    private @ColorInt
    int drawTextColor = UIUtils.getColor(R.color.text_color_666);
    /**
     * Despite its name, this color strokes the horizontal line in draw; it is not a fill.
     */
    private @ColorInt
    int drawBackground = UIUtils.getColor(R.color.translate);

    private boolean isSelected = false;

    private int result = 0;

    public void setDrawTextColor(int drawTextColor) {
        this.drawTextColor = drawTextColor;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean click) {
        isSelected = click;
    }

    public int getDrawBackground() {
        return drawBackground;
    }

    public void setDrawBackground(int drawBackground) {
        this.drawBackground = drawBackground;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    private TextPaint textPaint = null;

    public ReplaceModifySpan() {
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
    }

    public int getSerialNum() {
        return serialNum;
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
        // The width limit is the character count times the text size, so an ellipsis appears only
        // when the measured text is wider than that. `content` must be non-null here because its
        // length is read.
        String drawText = TextUtils.ellipsize(content, (TextPaint) paint, content.length() * paint.getTextSize(), TextUtils.TruncateAt.END).toString();
        // The span takes exactly the measured text width, with no padding, using the paint the
        // layout passes in.
        int width = (int) paint.measureText(drawText, 0, drawText.length());
        LogUtils.i("ReplaceModifySpan", "content：" + content + ",width:" + width + ",start:" + start + ",end:" + end);
        return width;
    }

    /**
     * Resets the shared `textPaint` to `fontSize` before returning it, so `setTextPaint` must have
     * been called first.
     */
    public Paint getTextPaint() {
        textPaint.setTextSize(fontSize);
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
        LogUtils.i("ReplaceModifySpan-draw", "content：" + content + ",start:" + start + ",end:" + end + ",x:" + x + ",y:" + y + ",top:" + top + ",bottom:" + bottom);

        // Example: with baseline y = 100, fm.top = -30 and fm.bottom = 8, `topPosY` is 70 and
        // `bottomPosY` is 108, so the line is drawn at y 89.
        Paint.FontMetrics fm = paint.getFontMetrics();
        // 下划线Y轴坐标
        float bottomPosY = (y) + fm.bottom;
        // 字母上方边线Y轴坐标
        float topPosY = (y) + fm.top;

        // Repeats the `getSize` measurement so the line spans exactly the width reserved for the
        // span.
        String drawText = TextUtils.ellipsize(content, (TextPaint) paint, content.length() * paint.getTextSize(), TextUtils.TruncateAt.END).toString();
        int width = (int) paint.measureText(drawText, 0, drawText.length());

        // 画笔
        Paint rulePaint = new Paint();
        // A new `Paint` on each draw keeps the line style separate from both the text paint and
        // the layout's paint.
        rulePaint.setAntiAlias(true);
        rulePaint.setStyle(Paint.Style.STROKE);// 设置描边
        rulePaint.setColor(drawBackground);
        rulePaint.setStrokeWidth(1);// 设置空心边框宽度

        rulePaint.setStrokeJoin(Paint.Join.ROUND);
        rulePaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint.setColor(drawTextColor);
        // Center alignment is why the text is drawn at x + width / 2, the middle of the reserved
        // space.
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 删除线路径
        Path deleteRulePath = new Path();
        // The line runs the full reserved width at the midpoint between the font's top and bottom.
        deleteRulePath.moveTo(x, (topPosY + bottomPosY) / 2);
        deleteRulePath.lineTo(x + width, (topPosY + bottomPosY) / 2);
        deleteRulePath.moveTo(x + width, bottomPosY);

        canvas.drawPath(deleteRulePath, rulePaint);
        canvas.drawText(drawText, 0, drawText.length(), x + width / 2f, y, textPaint);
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

        // Without a listener the tap is ignored and the selected flag stays unchanged.
        if (onClickListener != null) {
            onClickListener.OnClick(widget, serialNum, ReplaceModifySpan.this);
            isSelected = true;
        }
    }

    /**
     * Receives the span's serial number along with the span, so the handler can find or update it
     * by index.
     */
    public interface OnClickListener {
        void OnClick(TextView textView, int num, ReplaceModifySpan span);

    }
}
