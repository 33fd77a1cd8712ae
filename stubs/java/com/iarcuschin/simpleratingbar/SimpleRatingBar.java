// Stand-in for com.iarcuschin.simpleratingbar (SimpleRatingBar, not served here): a View drawing a
// row of stars, each filled (in part, for a fractional rating) up to the rating; unless it is an
// indicator, a touch sets the rating to the touched star.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gardavio.eng100.base.R;

/**
 * Draws its stars itself with a fixed star path and two paints, and reads only star count, rating,
 * size, separation, border and fill colour and the indicator flag; the library also reads
 * attributes such as step size, gravity and border drawing and reports rating changes to a
 * listener.
 */
public class SimpleRatingBar extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private int numberOfStars;
    private float rating;
    private float starSize;
    private float separation;
    private boolean indicator;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SimpleRatingBar);
        // A star count below 1 becomes 1 here, where the library rejects a count that is not
        // positive with an IllegalArgumentException.
        numberOfStars = Math.max(1, ta.getInt(R.styleable.SimpleRatingBar_srb_numberOfStars, 5));
        rating = ta.getFloat(R.styleable.SimpleRatingBar_srb_rating, 0f);
        starSize = ta.getDimension(R.styleable.SimpleRatingBar_srb_starSize, 0f);
        separation = ta.getDimension(R.styleable.SimpleRatingBar_srb_starsSeparation, 4 * density);
        int borderColor = ta.getColor(R.styleable.SimpleRatingBar_srb_borderColor, 0xFFFFA000);
        fillPaint.setColor(ta.getColor(R.styleable.SimpleRatingBar_srb_fillColor, 0xFFFFC107));
        indicator = ta.getBoolean(R.styleable.SimpleRatingBar_srb_isIndicator, false);
        ta.recycle();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(borderColor);
        setRating(rating);
    }

    public float getRating() {
        return rating;
    }

    /** Clamped to 0..number of stars. */
    public void setRating(float rating) {
        this.rating = Math.max(0f, Math.min(numberOfStars, rating));
        invalidate();
    }

    public void setNumberOfStars(int numberOfStars) {
        // Clamped to at least 1 as in the constructor; the library throws IllegalArgumentException
        // for zero or fewer stars.
        this.numberOfStars = Math.max(1, numberOfStars);
        setRating(rating);
        requestLayout();
    }

    /** An indicator only shows the rating; otherwise a touch changes it. */
    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
    }

    private float defaultStarSize() {
        return starSize > 0 ? starSize : 24 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float size = defaultStarSize();
        int w = (int) (numberOfStars * size + (numberOfStars - 1) * separation) + getPaddingLeft() + getPaddingRight();
        int h = (int) size + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    /** The star size that fits the view as laid out. */
    private float fittedStarSize() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight() - (numberOfStars - 1) * separation;
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0, Math.min(Math.min(w / numberOfStars, h), defaultStarSize()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = fittedStarSize();
        if (size <= 0) {
            return;
        }
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        for (int i = 0; i < numberOfStars; i++) {
            float left = getPaddingLeft() + i * (size + separation);
            buildStar(left, top, size);
            float fill = Math.max(0f, Math.min(1f, rating - i));
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(left, top, left + size * fill, top + size);
                canvas.drawPath(star, fillPaint);
                canvas.restore();
            }
            canvas.drawPath(star, borderPaint);
        }
    }

    /** Five-pointed star inside the square at (left, top) of side {@code size}. */
    private void buildStar(float left, float top, float size) {
        star.reset();
        float cx = left + size / 2f;
        float cy = top + size / 2f + size * 0.05f;
        float outer = size / 2f;
        float inner = outer * 0.4f;
        for (int p = 0; p < 10; p++) {
            double a = Math.toRadians(-90 + p * 36);
            float r = p % 2 == 0 ? outer : inner;
            float x = cx + (float) (Math.cos(a) * r);
            float y = cy + (float) (Math.sin(a) * r);
            if (p == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indicator || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        float size = fittedStarSize();
        if (size > 0) {
            float x = event.getX() - getPaddingLeft();
            // With no step size here, a touch always gives a whole-star rating, the star under the
            // finger rounded up; in the library the touched rating follows the step size.
            setRating((float) Math.ceil(x / (size + separation)));
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }
}
