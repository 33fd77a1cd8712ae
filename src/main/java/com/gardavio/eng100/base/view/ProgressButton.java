/*
 * Button that fills its background from the left as a progress value rises from minProgress to
 * maxProgress, using rounded drawables whose colours, radius, margin and range come from XML.
 * setProgress switches to the track background and redraws; onDraw paints the fill before the
 * button text; reaching maxProgress restores the normal background and sets completed, after which
 * progress changes are ignored until reset.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.gardavio.eng100.base.R;

/**
 * 带进度的按钮
 */
public class ProgressButton extends AppCompatButton {

    private GradientDrawable progressBackDrawable;
    private GradientDrawable progressDrawable;
    private GradientDrawable normalDrawable;
    private boolean completed;
    private float cornerRadius = 0;
    private float progressMargin = 0;
    private int progress;
    private int maxProgress = 100;
    private int minProgress = 0;


    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * 初始化自定义属性
     *
     * @param context
     * @param attrs
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        progressBackDrawable = new GradientDrawable();
        progressDrawable = new GradientDrawable();
        normalDrawable = new GradientDrawable();
        int normalDefault = getResources().getColor(R.color.grey);
        int progressDefault = getResources().getColor(R.color.app_main_20cb89);
        int backDefault = getResources().getColor(R.color.grey);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton);
        try {
            progressMargin = ta.getDimension(R.styleable.ProgressButton_progressMargin, progressMargin);
            cornerRadius = ta.getDimension(R.styleable.ProgressButton_cornerRadius, cornerRadius);
            int normalColor = ta.getColor(R.styleable.ProgressButton_buttonColor, normalDefault);
            normalDrawable.setColor(normalColor);
            int backColor = ta.getColor(R.styleable.ProgressButton_progressBackColor, backDefault);
            progressBackDrawable.setColor(backColor);
            int progressColor = ta.getColor(R.styleable.ProgressButton_progressColor, progressDefault);
            progressDrawable.setColor(progressColor);
            progress = ta.getInteger(R.styleable.ProgressButton_progress, progress);
            minProgress = ta.getInteger(R.styleable.ProgressButton_minProgress, minProgress);
            maxProgress = ta.getInteger(R.styleable.ProgressButton_maxProgress, maxProgress);
        } finally {
            ta.recycle();
        }

        normalDrawable.setCornerRadius(cornerRadius);
        progressBackDrawable.setCornerRadius(cornerRadius);
        // The fill is inset by progressMargin, so its corner radius shrinks by the same amount to
        // stay parallel with the outer corners.
        progressDrawable.setCornerRadius(cornerRadius - progressMargin);

        // Starts with the plain background; the track background appears only once setProgress is
        // called.
        setBackgroundDrawable(normalDrawable);
        completed = false;
    }


    private void drawProgress(Canvas canvas) {
        // This range check also keeps the divisor non-zero, since no progress can pass it when max
        // equals min. A progress at or below min draws nothing.
        if (progress > minProgress && progress <= maxProgress && !completed) {
            float right = (float) (progress - minProgress) / (maxProgress - minProgress);//百分比
            // With min 0, max 100, progress 30 on a 300px button, right is 90px; it is raised to 2
            // × cornerRadius so the rounded ends still fit.
            right = getMeasuredWidth() * right;
            if (right < 2 * cornerRadius) {
                right = 2 * cornerRadius;
            }
            progressDrawable.setBounds((int) progressMargin, (int) progressMargin, (int) (right - progressMargin), getMeasuredHeight() - (int) progressMargin);

            progressDrawable.draw(canvas);

            // Completion is set during drawing, so the full bar shows for this frame and later
            // draws skip the fill.
            if (progress == maxProgress) {
                setBackgroundDrawable(normalDrawable);
                completed = true;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawProgress(canvas);

        // Drawing the fill first keeps the button text on top of it.
        super.onDraw(canvas);
    }

    public void setProgress(int progress) {
        // Ignored once completed, until reset clears the flag; each accepted call switches to the
        // track background.
        if (!this.completed) {
            this.progress = progress;

            setBackgroundDrawable(progressBackDrawable);
            invalidate();
        }
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
    }

    /**
     * Only the two fields change; no redraw is requested and the background stays as it was.
     */
    public void reset() {
        completed = false;
        progress = minProgress;
    }
}
