// Stand-in for com.flyco.roundview (FlycoRoundView, not served here): builds a view's background
// from the rv_* attributes and setters: fill colour, corner radius (all or per corner), stroke, and
// pressed colours through a StateListDrawable of GradientDrawables; pressed text colour for TextViews.
package com.flyco.roundview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.gardavio.eng100.base.R;

/**
 * Rebuilds the background on every setter call and after every layout, as a StateListDrawable: one
 * GradientDrawable for the pressed state and one for all other states. Any corner radius above
 * zero switches each drawable to the four per-corner radii, which are read only from XML.
 * FlycoRoundView can also draw a ripple on newer Android versions; this stub has no ripple option.
 */
public class RoundViewDelegate {
    private static final int UNSET = Integer.MAX_VALUE;

    private final View view;
    private int backgroundColor;
    private int backgroundPressColor;
    private int cornerRadius;
    private final int cornerRadiusTL;
    private final int cornerRadiusTR;
    private final int cornerRadiusBL;
    private final int cornerRadiusBR;
    private int strokeWidth;
    private int strokeColor;
    private int strokePressColor;
    private int textPressColor;
    private final boolean radiusHalfHeight;
    private final boolean widthHeightEqual;

    public RoundViewDelegate(View view, Context context, AttributeSet attrs) {
        this.view = view;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundView);
        backgroundColor = ta.getColor(R.styleable.RoundView_rv_backgroundColor, 0);
        backgroundPressColor = ta.getColor(R.styleable.RoundView_rv_backgroundPressColor, UNSET);
        cornerRadius = ta.getDimensionPixelSize(R.styleable.RoundView_rv_cornerRadius, 0);
        cornerRadiusTL = ta.getDimensionPixelSize(R.styleable.RoundView_rv_cornerRadius_TL, 0);
        cornerRadiusTR = ta.getDimensionPixelSize(R.styleable.RoundView_rv_cornerRadius_TR, 0);
        cornerRadiusBL = ta.getDimensionPixelSize(R.styleable.RoundView_rv_cornerRadius_BL, 0);
        cornerRadiusBR = ta.getDimensionPixelSize(R.styleable.RoundView_rv_cornerRadius_BR, 0);
        strokeWidth = ta.getDimensionPixelSize(R.styleable.RoundView_rv_strokeWidth, 0);
        strokeColor = ta.getColor(R.styleable.RoundView_rv_strokeColor, 0);
        strokePressColor = ta.getColor(R.styleable.RoundView_rv_strokePressColor, UNSET);
        textPressColor = ta.getColor(R.styleable.RoundView_rv_textPressColor, UNSET);
        radiusHalfHeight = ta.getBoolean(R.styleable.RoundView_rv_isRadiusHalfHeight, false);
        widthHeightEqual = ta.getBoolean(R.styleable.RoundView_rv_isWidthHeightEqual, false);
        ta.recycle();
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
        setBgSelector();
    }

    /** Radius of all four corners, in px. */
    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        setBgSelector();
    }

    /** Stroke width in px. */
    public void setStrokeWidth(int width) {
        strokeWidth = width;
        setBgSelector();
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        setBgSelector();
    }

    public boolean isRadiusHalfHeight() {
        return radiusHalfHeight;
    }

    public boolean isWidthHeightEqual() {
        return widthHeightEqual;
    }

    /** The square spec the round views measure with when width and height are to be equal, else 0. */
    int squareSpec() {
        if (!widthHeightEqual || view.getWidth() <= 0 || view.getHeight() <= 0) return 0;
        return View.MeasureSpec.makeMeasureSpec(Math.max(view.getWidth(), view.getHeight()), View.MeasureSpec.EXACTLY);
    }

    /** Called by the round views after layout: half-height corners, or the background as set. */
    void afterLayout() {
        if (radiusHalfHeight) {
            setCornerRadius(view.getHeight() / 2);
        } else {
            setBgSelector();
        }
    }

    /** Applies the current settings to the view's background (and pressed text colour). */
    public void setBgSelector() {
        StateListDrawable bg = new StateListDrawable();
        if (backgroundPressColor != UNSET || strokePressColor != UNSET) {
            bg.addState(new int[]{android.R.attr.state_pressed}, shape(
                    backgroundPressColor != UNSET ? backgroundPressColor : backgroundColor,
                    strokePressColor != UNSET ? strokePressColor : strokeColor));
        }
        bg.addState(new int[]{}, shape(backgroundColor, strokeColor));
        view.setBackground(bg);
        if (view instanceof TextView && textPressColor != UNSET) {
            TextView tv = (TextView) view;
            int normal = tv.getTextColors().getDefaultColor();
            tv.setTextColor(new ColorStateList(
                    new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{textPressColor, normal}));
        }
    }

    private GradientDrawable shape(int color, int stroke) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        if (cornerRadiusTL > 0 || cornerRadiusTR > 0 || cornerRadiusBR > 0 || cornerRadiusBL > 0) {
            gd.setCornerRadii(new float[]{cornerRadiusTL, cornerRadiusTL, cornerRadiusTR, cornerRadiusTR,
                    cornerRadiusBR, cornerRadiusBR, cornerRadiusBL, cornerRadiusBL});
        } else {
            gd.setCornerRadius(cornerRadius);
        }
        gd.setStroke(strokeWidth, stroke);
        return gd;
    }
}
