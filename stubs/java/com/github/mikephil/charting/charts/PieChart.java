// Stand-in for com.github.mikephil.charting (MPAndroidChart 3.0 API, not served here): a View that
// draws its PieData as coloured slices (optionally a ring around a hole), slice values and labels,
// and a legend, with a "no data" text before data is set. animateY grows the slices, spin turns
// the pie, a tap highlights a slice (moves it out by the data set's selection shift).
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * Draws one PieDataSet's slices clockwise from rotationAngle, each scaled by the animated phaseY
 * and narrowed by the slice space. Each slice then gets its value and label, the hole is painted
 * over the centre, and the legend comes last. A tap finds the slice whose cumulative angle range
 * holds the touch point. Unlike MPAndroidChart's PieChart, it draws no centre text and cannot be
 * turned by dragging.
 */
public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    /**
     * Callers can configure this description, but onDraw never draws it. MPAndroidChart's charts
     * draw an enabled description in a corner of the view.
     */
    private final Description description = new Description();
    private PieData data;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = 0xFFF7BD33;
    private boolean usePercentValues;
    private final float[] extraOffsets = new float[4];
    private boolean drawHole = true;
    private int holeColor = 0xFFFFFFFF;
    private float holeRadius = 50f;
    private boolean drawEntryLabels = true;
    private float rotationAngle = 270f;
    private boolean highlightPerTap = true;
    private int highlighted = -1;
    private float phaseY = 1f;
    private ValueAnimator phaseAnimator;
    private ValueAnimator spinAnimator;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = -1;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
        invalidate();
    }

    /** Slice values are written as percentages of the total instead of raw values. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    /** Extra space around the pie, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
        invalidate();
    }

    /** Kept for the callers: this pie has no fling rotation to slow down. */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    /** Kept for the callers, who switch it off: no centre text is drawn. */
    public void setDrawCenterText(boolean enabled) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    public void setHoleColor(int color) {
        holeColor = color;
        invalidate();
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    /** Whether each slice's entry label is written on it. */
    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
        invalidate();
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    /** Angle in degrees (clockwise from 3 o'clock) where the first slice starts. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle % 360f;
        invalidate();
    }

    /** Kept for the callers, who switch it off: the pie is only turned by spin(). */
    public void setRotationEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    /** Highlights the slices at these entry indices (only the first is used); null clears. */
    public void highlightValues(int[] entryIndices) {
        highlighted = entryIndices == null || entryIndices.length == 0 ? -1 : entryIndices[0];
        invalidate();
    }

    /** Grows the slices from nothing to full size over {@code durationMillis}. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        if (phaseAnimator != null) {
            phaseAnimator.cancel();
        }
        phaseAnimator = ValueAnimator.ofFloat(0f, 1f);
        phaseAnimator.setDuration(durationMillis);
        phaseAnimator.setInterpolator(easing);
        phaseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        phaseAnimator.start();
    }

    /** Turns the pie from {@code fromAngle} to {@code toAngle} over {@code durationMillis}. */
    public void spin(int durationMillis, float fromAngle, float toAngle, Easing.EasingOption easing) {
        if (spinAnimator != null) {
            spinAnimator.cancel();
        }
        spinAnimator = ValueAnimator.ofFloat(fromAngle, toAngle);
        spinAnimator.setDuration(durationMillis);
        spinAnimator.setInterpolator(easing);
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setRotationAngle((Float) animation.getAnimatedValue());
            }
        });
        spinAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (phaseAnimator != null) {
            phaseAnimator.end();
        }
        if (spinAnimator != null) {
            spinAnimator.end();
        }
        super.onDetachedFromWindow();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private boolean hasData() {
        return data != null && data.getDataSet() != null && data.getYValueSum() > 0;
    }

    /** The square the pie is drawn in, after offsets and an outside legend. */
    private RectF pieBounds() {
        float left = getPaddingLeft() + dp(extraOffsets[0]);
        float top = getPaddingTop() + dp(extraOffsets[1]);
        float right = getWidth() - getPaddingRight() - dp(extraOffsets[2]);
        float bottom = getHeight() - getPaddingBottom() - dp(extraOffsets[3]);
        if (legend.isEnabled() && !legend.isDrawInsideEnabled()) {
            float w = Math.min(legendWidth(), getWidth() * legend.getMaxSizePercent());
            if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
                right -= w;
            } else if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) {
                left += w;
            }
        }
        float size = Math.max(0, Math.min(right - left, bottom - top));
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        float shift = dp(data.getDataSet().getSelectionShift());
        float r = Math.max(0, size / 2f - shift);
        return new RectF(cx - r, cy - r, cx + r, cy + r);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasData()) {
            textPaint.setColor(noDataTextColor);
            textPaint.setTextSize(sp(12));
            canvas.drawText(noDataText == null ? "" : noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float sum = data.getYValueSum();
        RectF oval = pieBounds();
        float radius = oval.width() / 2f;
        float inner = drawHole ? radius * holeRadius / 100f : 0f;
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getValue() / sum * 360f * phaseY;
            if (sweep <= 0) {
                continue;
            }
            float gap = Math.min(sweep / 2f, (float) Math.toDegrees(dp(set.getSliceSpace()) / Math.max(radius, 1f)));
            float mid = (float) Math.toRadians(angle + sweep / 2f);
            float shift = i == highlighted ? dp(set.getSelectionShift()) : 0f;
            RectF o = new RectF(oval);
            o.offset((float) Math.cos(mid) * shift, (float) Math.sin(mid) * shift);
            Path path = new Path();
            if (sweep - gap >= 359.9f) {
                path.addCircle(o.centerX(), o.centerY(), radius, Path.Direction.CW);
                if (inner > 0) {
                    path.addCircle(o.centerX(), o.centerY(), inner, Path.Direction.CCW);
                }
            } else {
                path.arcTo(o, angle + gap / 2f, sweep - gap);
                if (inner > 0) {
                    RectF in = new RectF(o.centerX() - inner, o.centerY() - inner, o.centerX() + inner, o.centerY() + inner);
                    path.arcTo(in, angle + sweep - gap / 2f, -(sweep - gap));
                } else {
                    path.lineTo(o.centerX(), o.centerY());
                }
                path.close();
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor(i));
            canvas.drawPath(path, paint);
            drawSliceTexts(canvas, entries.get(i), sum, o, (radius + inner) / 2f + (inner > 0 ? 0 : radius * 0.15f), mid);
            angle += sweep;
        }
        // Only the hole is painted here. MPAndroidChart's PieChart also draws a semi-transparent
        // circle just outside the hole by default, at 55 percent of the radius; this stub has no
        // such circle.
        if (inner > 0 && (holeColor >>> 24) != 0) {
            paint.setColor(holeColor);
            canvas.drawCircle(oval.centerX(), oval.centerY(), inner, paint);
        }
        if (legend.isEnabled()) {
            drawLegend(canvas, set);
        }
    }

    private void drawSliceTexts(Canvas canvas, PieEntry entry, float sum, RectF o, float at, float mid) {
        float x = o.centerX() + (float) Math.cos(mid) * at;
        float y = o.centerY() + (float) Math.sin(mid) * at;
        if (data.getValueTextSize() > 0) {
            float value = usePercentValues ? entry.getValue() / sum * 100f : entry.getValue();
            String text = data.getValueFormatter() != null
                    ? data.getValueFormatter().getFormattedValue(value) : String.valueOf(value);
            textPaint.setColor(data.getValueTextColor());
            textPaint.setTextSize(sp(data.getValueTextSize()));
            canvas.drawText(text, x, y, textPaint);
            y += textPaint.getTextSize();
        }
        if (drawEntryLabels && entry.getLabel() != null && !entry.getLabel().isEmpty()) {
            // Entry labels are always white at 13sp in this stub. MPAndroidChart's PieChart lets
            // the colour and size be changed with setEntryLabelColor and setEntryLabelTextSize.
            textPaint.setColor(0xFFFFFFFF);
            textPaint.setTextSize(sp(13));
            canvas.drawText(entry.getLabel(), x, y, textPaint);
        }
    }

    private float legendWidth() {
        textPaint.setTextSize(sp(legend.getTextSize()));
        float widest = 0;
        float total = 0;
        for (PieEntry e : data.getDataSet().getEntries()) {
            float w = dp(legend.getFormSize()) * 1.5f + textPaint.measureText(e.getLabel() == null ? "" : e.getLabel());
            widest = Math.max(widest, w);
            total += w + dp(legend.getFormSize());
        }
        return (legend.getOrientation() == Legend.LegendOrientation.VERTICAL ? widest : total) + dp(legend.getXOffset());
    }

    private void drawLegend(Canvas canvas, PieDataSet set) {
        List<PieEntry> entries = set.getEntries();
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        textPaint.setTextSize(sp(legend.getTextSize()));
        textPaint.setColor(legend.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        float form = dp(legend.getFormSize());
        float lineHeight = Math.max(form, textPaint.getTextSize());
        float rowStep = lineHeight + dp(legend.getYEntrySpace());
        float blockW = Math.min(legendWidth() - dp(legend.getXOffset()), getWidth() * legend.getMaxSizePercent());
        float blockH = vertical ? entries.size() * rowStep - dp(legend.getYEntrySpace()) : lineHeight;
        float x;
        switch (legend.getHorizontalAlignment()) {
            case RIGHT:
                x = getWidth() - getPaddingRight() - dp(legend.getXOffset()) - blockW;
                break;
            case CENTER:
                x = (getWidth() - blockW) / 2f;
                break;
            default:
                x = getPaddingLeft() + dp(legend.getXOffset());
        }
        float y;
        switch (legend.getVerticalAlignment()) {
            case TOP:
                y = getPaddingTop() + dp(legend.getYOffset());
                break;
            case CENTER:
                y = (getHeight() - blockH) / 2f + dp(legend.getYOffset());
                break;
            default:
                y = getHeight() - getPaddingBottom() - dp(legend.getYOffset()) - blockH;
        }
        boolean rtl = legend.getDirection() == Legend.LegendDirection.RIGHT_TO_LEFT;
        for (int i = 0; i < entries.size(); i++) {
            String label = entries.get(i).getLabel() == null ? "" : entries.get(i).getLabel();
            float textW = textPaint.measureText(label);
            float formX = rtl ? x + textW + form * 0.5f : x;
            float textX = rtl ? x : x + form * 1.5f;
            float cy = y + lineHeight / 2f;
            paint.setColor(set.getColor(i));
            switch (legend.getForm()) {
                case LINE:
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(dp(legend.getFormLineWidth()));
                    canvas.drawLine(formX, cy, formX + form, cy, paint);
                    break;
                case CIRCLE:
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(formX + form / 2f, cy, form / 2f, paint);
                    break;
                case SQUARE:
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(formX, cy - form / 2f, formX + form, cy + form / 2f, paint);
                    break;
                default:
                    break;
            }
            canvas.drawText(label, textX, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
            if (vertical) {
                y += rowStep;
            } else {
                x += form * 2.5f + textW;
            }
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!highlightPerTap || !hasData()) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            RectF oval = pieBounds();
            float dx = event.getX() - oval.centerX();
            float dy = event.getY() - oval.centerY();
            int index = -1;
            if (Math.hypot(dx, dy) <= oval.width() / 2f) {
                float a = (float) Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle;
                a = ((a % 360f) + 360f) % 360f;
                float sum = data.getYValueSum();
                float start = 0;
                List<PieEntry> entries = data.getDataSet().getEntries();
                for (int i = 0; i < entries.size() && index < 0; i++) {
                    start += entries.get(i).getValue() / sum * 360f;
                    if (a < start) {
                        index = i;
                    }
                }
            }
            highlighted = index == highlighted ? -1 : index;
            invalidate();
            performClick();
        }
        return true;
    }
}
