/*
 * Draws a fixed two-character label inside a rounded box that has a filled background and a
 * stroked border, sized from the measured text plus padding. Each constructor sets defaults and
 * then calls parseAttributes. That method overrides the defaults from XML attributes when an
 * AttributeSet is given and always ends by building both paints, so the paints exist before the
 * first onDraw. Drawing reads the stored colors and border width, switching borderPaint between a
 * fill pass and a stroke pass.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.utils.AndroidUtils;

public class JumpView extends View  {

    private Paint         borderPaint;
    private Paint         textPaint;
    private String        text;
    /**
     * Text size handed straight to textPaint. With attributes present, the fallback is 12
     * converted by dpToPx, but a supplied jumpTextSize value is read with getInt and used
     * unchanged.
     */
    private int           textSize;
    private int           textColor;
    private float         borderWidth;
    private int           borderColor;
    private int           backgroundColor;
    /**
     * Space between the text and the border, converted from dp to pixels when the field is
     * initialized.
     */
    float paddingHorizontal = AndroidUtils.dpToPx(4);
    float paddingVertical = AndroidUtils.dpToPx(2);

    public JumpView(Context context) {
        // Passing null attrs makes parseAttributes skip the TypedArray and only build the paints,
        // so textSize stays at the plain value 12.
        super(context,null);
        text = "跳过";
        textSize = 12;
        textColor = Color.parseColor("#99999999");
        borderWidth = 1;
        borderColor = Color.parseColor("#99999999");
        backgroundColor = Color.parseColor("#cccccccc");
        parseAttributes(context,null);
    }

    public JumpView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        text = "跳过";
        textSize = 12;
        textColor = Color.parseColor("#99999999");
        borderWidth = 1;
        borderColor = Color.parseColor("#99999999");
        backgroundColor = Color.parseColor("#cccccccc");
        parseAttributes(context,attrs);
    }

    public JumpView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        text = "跳过";
        textSize = 12;
        textColor = Color.parseColor("#99999999");
        borderWidth = 1;
        borderColor = Color.parseColor("#99999999");
        backgroundColor = Color.parseColor("#cccccccc");
        parseAttributes(context,attrs);
    }

    private void parseAttributes(Context context,AttributeSet attributeSet){
        if (attributeSet!=null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.JumpView);
            textSize = typedArray.getInt(R.styleable.JumpView_jumpTextSize,
                    AndroidUtils.dpToPx(textSize));
            textColor = typedArray.getColor(R.styleable.JumpView_jumpTextColor,
                    textColor);
            backgroundColor = typedArray.getColor(R.styleable.JumpView_jumpBackgroundColor,
                    backgroundColor);
            borderColor = typedArray.getColor(R.styleable.JumpView_jumpBorderColor,
                    borderColor);
            borderWidth = typedArray.getDimension(R.styleable.JumpView_jumpBorderWidth,
                    borderWidth);
            // Recycling returns the TypedArray to the system, so it must not be read after this
            // call.
            typedArray.recycle();
        }
        // Runs on both branches so the paints carry either the defaults or the XML values.
        initPaints();
    }

    private void initPaints(){
        // 边框
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);

        // 文字
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        text = "跳过";
        float textWidth = textPaint.measureText(text);
        // Full line height, since ascent is negative and descent positive.
        float textHeight = textPaint.descent() - textPaint.ascent();
        RectF rectF = new RectF();
        // The rect is inset by half the stroke width because the stroke is centered on the rect
        // edge. For example, a borderWidth of 2 gives top and left of 1, so the stroke covers 0..2
        // and is not clipped.
        rectF.top = borderWidth/2;
        rectF.left = borderWidth/2;
        // Height is border plus text height plus padding on both sides. With a text height of 16,
        // vertical padding of 4 px and a border of 1, that gives 1 + 16 + 8 = 25.
        rectF.bottom = borderWidth+textHeight+2*paddingVertical;
        rectF.right = borderWidth+textWidth+2*paddingHorizontal;
        // 绘制背景和边框
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(backgroundColor);
        // Corner radius is half the measured text width on both axes.
        canvas.drawRoundRect(rectF, textWidth/2, textWidth/2, borderPaint);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        canvas.drawRoundRect(rectF, textWidth/2, textWidth/2, borderPaint);
        //绘制文字
        canvas.drawText(text,borderWidth+paddingHorizontal,borderWidth+ paddingVertical-textPaint.ascent(),textPaint);
        super.onDraw(canvas);
    }
}
