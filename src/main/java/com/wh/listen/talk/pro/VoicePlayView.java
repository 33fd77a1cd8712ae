/*
 * Draws a pill-shaped bar whose width grows with a recording's length in milliseconds, with the
 * whole-second count written near its right end. Colors and sizes start from app resources and may
 * be replaced by XML attributes in initAttributes, where they are copied into the paints.
 * setVoiceTime stores the duration and recomputes contentWidth. onMeasure then uses that width and
 * the height the parent offers, and onDraw paints the rounded background and the label from the
 * same fields.
 */
package com.wh.listen.talk.pro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.gardavio.eng100.base.utils.AndroidUtils;
import com.wh.listen.talk.R;

/**
 * <pre>
 *   desc  : 自定义View--音播放View
 * </pre>
 */
public class VoicePlayView extends View {

    private int backgroundColor = AndroidUtils.getColor(R.color.app_main_color);
    private int waveColor = AndroidUtils.getColor(R.color.app_main_color);
    private int secondaryWaveColor = AndroidUtils.getColor(R.color.white);
    private float waveLineWidth = AndroidUtils.getDimensionPixelSize(R.dimen.x2);
    private float waveLineSpace = AndroidUtils.getDimensionPixelSize(R.dimen.x1);
    private float waveMaxHeight = AndroidUtils.getDimensionPixelSize(R.dimen.x15);
    private float waveMinHeight = AndroidUtils.getDimensionPixelSize(R.dimen.x5);
    private float voiceTimeFontSize = AndroidUtils.getDimensionPixelSize(R.dimen.x15);
    private String defaultLabel = "我的录音";

    private long voiceTime = 0;
    /**
     * Pixels of width per millisecond of duration; with 0.002, every full second adds 2 px.
     */
    private float timeScale = 0.002f;
    /**
     * Starts at a resource size, but the setVoiceTime call at the end of initAttributes overwrites
     * it, so with no vpVoiceTime attribute the view measures 0 px wide.
     */
    private int contentWidth = AndroidUtils.getDimensionPixelSize(R.dimen.x30);
    private int contentHeight = AndroidUtils.getDimensionPixelSize(R.dimen.x20);

    private Paint backgroundPaint;
    private Paint wavePaint;
    private TextPaint textPaint;

    public VoicePlayView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public VoicePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public VoicePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.VoicePlayView);
            if (a != null) {
                backgroundColor = a.getColor(R.styleable.VoicePlayView_vpBackgroundColor, backgroundColor);
                waveColor = a.getColor(R.styleable.VoicePlayView_vpSoundWaveColor, waveColor);
                secondaryWaveColor = a.getColor(R.styleable.VoicePlayView_vpSoundWaveColor, secondaryWaveColor);
                waveLineSpace = a.getDimension(R.styleable.VoicePlayView_vpWaveLineSpace, waveLineSpace);
                waveLineWidth = a.getDimension(R.styleable.VoicePlayView_vpWaveLineWidth, waveLineWidth);
                waveMaxHeight = a.getDimension(R.styleable.VoicePlayView_vpWaveMaxHeight, waveMaxHeight);
                waveMinHeight = a.getDimension(R.styleable.VoicePlayView_vpWaveMinHeight, waveMinHeight);
                // Duration comes from the layout as an integer count of milliseconds, so layout
                // values are limited to the int range.
                voiceTime = a.getInteger(R.styleable.VoicePlayView_vpVoiceTime, (int) voiceTime);
                voiceTimeFontSize = a.getDimension(R.styleable.VoicePlayView_vpVoiceTimeFontSize,voiceTimeFontSize);
                a.recycle();
            }
        }

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStrokeJoin(Paint.Join.ROUND);
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);

        wavePaint = new Paint(backgroundPaint);
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setColor(waveColor);
        wavePaint.setStrokeWidth(waveLineWidth);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textPaint.setLinearText(true);
        textPaint.setTextSize(voiceTimeFontSize);

        // Runs last so the width is derived from the final duration, whether it came from XML or
        // the default 0.
        setVoiceTime(voiceTime);
    }

    /**
     * 设置播放声音的时间
     *
     * @param time 单位毫秒
     */
    public void setVoiceTime(long time) {
        voiceTime = time;
        // Width grows with duration: 15000 ms gives 30 px and 0 ms gives 0 px. requestLayout()
        // re-measures to the new width; invalidate() redraws.
        contentWidth = Math.round(voiceTime * timeScale);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width ignores widthMeasureSpec, so match_parent or an exact layout width does not change
        // it. Height is the spec size whatever its mode, so wrap_content takes all the height the
        // parent offers.
        int width = contentWidth;
        int height = getSpecSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        contentHeight = getMeasuredHeight();
    }

    // 测量 measure(int, int) 第二个参数heightMeasureSpec 以及  measure(int, int)第一个参数widthMeasureSpec 的 SpecSize 规则
    private int getSpecSize(int measureSpec) {
        //获取mode，specMode的模式
        MeasureSpec.getMode(measureSpec);
        // 获取size， specSize的大小
        return MeasureSpec.getSize(measureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //view的高度
        float ch = getHeight() - (getPaddingBottom() + getPaddingTop());
        float cw = getWidth() - (getPaddingRight() + getPaddingLeft());
        // Half the content height as the corner radius makes both ends full semicircles; for
        // example, 20 px tall gives radius 10.
        float radius = ch / 2;
        canvas.drawRoundRect(new RectF(getPaddingLeft() + 0
                , getPaddingTop() + 0
                , cw, ch), radius, radius, backgroundPaint);

        // Integer division truncates: 15999 ms shows as 15S, and anything under 1000 ms shows as
        // 0S.
        String timeLabel = (voiceTime / 1000 + "") + "S";
        float labelWidth = textPaint.measureText(timeLabel);
        // Ends the label one radius before the right edge so it sits inside the rounded end. With
        // width 30, radius 10 and a 20 px label, x = 0; a wider label starts at a negative x.
        float x = contentWidth - radius - labelWidth;
        float fontHeight = textPaint.descent() - textPaint.ascent();
        // ch / 2 is the text baseline, so the glyphs sit above the vertical center rather than
        // centered on it.
        canvas.drawText(timeLabel, x, ch / 2, textPaint);
    }
}
