/*
 * EditText whose rounded background and shape rules come from a RoundViewDelegate built from the
 * same attributes. Measuring and layout both consult the delegate. Once the view has a real size
 * it can force a square shape. After each layout it either sets a half-height corner radius or
 * reapplies the background selector.
 */
package com.gardavio.eng100.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.flyco.roundview.RoundViewDelegate;

/**
 * ================================================
 * 自定义圆角EditText
 * <p/>
 * ================================================
 */
@SuppressLint("AppCompatCustomView")
public class RoundEditText extends EditText {

    private RoundViewDelegate delegate;

    public RoundEditText(Context context) {
        this(context, null);
    }

    public RoundEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        delegate = new RoundViewDelegate(this, context, attrs);
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getWidth and getHeight are non-zero only after the first layout. From then on both specs
        // become EXACTLY the larger side, so a 120 by 80 view is measured as 120 by 120.
        if (delegate.isWidthHeightEqual() && getWidth() > 0 && getHeight() > 0) {
            int max = Math.max(getWidth(), getHeight());
            int measureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY);
            super.onMeasure(measureSpec, measureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputed on every layout, so a change in height keeps the pill shape; for example, a
        // height of 80 gives a radius of 40.
        if (delegate.isRadiusHalfHeight()) {
            delegate.setCornerRadius(getHeight() / 2);
        } else {
            delegate.setBgSelector();
        }
    }

}
