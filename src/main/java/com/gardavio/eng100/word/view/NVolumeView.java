/*
 * Draws an animated speaker icon whose two wave arcs show a volume from 0 to 100, with a cross
 * over it when silent. setVolume is the only public entry: it moves a three-value state between
 * silent, animating and looping and starts the animators. Their update listeners write the shared
 * fraction field and call invalidate, and onDraw reads state, fraction and volume to choose and
 * place the shapes. onSizeChanged must run before the first draw, since it builds the speaker
 * outline, its measured length and the wave loop animator from the view size.
 */
package com.gardavio.eng100.word.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.gardavio.eng100.word.R;

public class NVolumeView extends View {

    private static final int STATE_SILENT = 0;
    private static final int STATE_ANIMATING = 1;
    private static final int STATE_LOOPING = 2;
    /**
     * Defaults used when the layout sets no attribute; the widths become stroke widths in canvas
     * pixels.
     */
    private static final int DEFAULT_LINE_COLOR = Color.WHITE;
    private static final int DEFAULT_BG_LINE_COLOR = 0xff64696d;
    private static final int DEFAULT_LINE_WIDTH = 10;
    private static final int DEFAULT_BG_LINE_WIDTH = 10;
    /**
     * Animation progress from 0 to 1, written by whichever animator updates last. In the silent
     * branch 0 shows the full cross, 0.5 is where the cross vanishes and the waves start to grow,
     * and 1 is the full icon.
     */
    private float fraction;
    // One of STATE_SILENT, STATE_ANIMATING or STATE_LOOPING
    private float state = STATE_SILENT;
    private Paint linePaint;
    private Paint bgLinePaint;
    private float drawWidth;
    private float drawHeight;
    private float centerX;
    private float centerY;
    /**
     * One sixth of the drawing width; every coordinate of the outline, cross and arcs is a
     * multiple of it around the centre.
     */
    private float unit;
    private Path speakerPath;
    /**
     * Scratch path, reset before each getSegment so that drawing allocates no new paths.
     */
    private Path segmentPath;
    private PathMeasure pathMeasure;
    /**
     * Last accepted value, 0 to 100; onDraw splits it across the inner and outer arcs.
     */
    private int volume;
    private float pathLength;
    private ValueAnimator loopAnimator;
    /**
     * Kept so that setVolume can cancel whichever of the entry or exit animations is in flight.
     */
    private ValueAnimator entryAnimator;
    private ValueAnimator exitAnimator;

    public NVolumeView(Context context) {
        this(context, null);
    }

    public NVolumeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.volumeView);
        int volumeLineColor = typedArray.getColor(R.styleable.volumeView_volumeLineColor, DEFAULT_LINE_COLOR);
        int volumeLineWidth = typedArray.getInteger(R.styleable.volumeView_volumeLineWidth, DEFAULT_LINE_WIDTH);
        int volumeBgLineColor = typedArray.getInteger(R.styleable.volumeView_volumeBgLineColor, DEFAULT_BG_LINE_COLOR);
        int volumeBgLineWidth = typedArray.getInteger(R.styleable.volumeView_volumeBgLineWidth, DEFAULT_BG_LINE_WIDTH);
        // The TypedArray must be recycled once the values are copied out; nothing reads it
        // afterwards.
        typedArray.recycle();

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        // Round caps give rounded ends to the partial outline segments and to the arcs.
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setColor(volumeLineColor);
        linePaint.setStrokeWidth(volumeLineWidth);

        bgLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgLinePaint.setStyle(Paint.Style.STROKE);
        bgLinePaint.setStrokeCap(Paint.Cap.ROUND);
        bgLinePaint.setStrokeJoin(Paint.Join.ROUND);
        bgLinePaint.setColor(volumeBgLineColor);
        bgLinePaint.setStrokeWidth(volumeBgLineWidth);

        speakerPath = new Path();
        segmentPath = new Path();
        pathMeasure = new PathMeasure();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The integer products divide before any float conversion, so w = 100 gives drawWidth 83
        // and unit about 13.83; centerX and centerY also drop any half pixel.
        drawWidth = 5 * w / 6;
        drawHeight = h;
        unit = drawWidth / 6;
        centerX = w / 2;
        centerY = h / 2;

        speakerPath.reset();
        // The outline starts at the middle of the box's left edge, runs up, right to the box
        // corner, diagonally to the cone top at centerX, down the cone's right edge, then back.
        // Its sides are 0.5, 1, 2.5, 4, 2.5, 1 and 0.5 units long, so pathLength is 12 units.
        speakerPath.moveTo(centerX - 3 * unit, centerY);
        speakerPath.lineTo(centerX - 3 * unit, centerY - 0.5f * unit);
        speakerPath.lineTo(centerX - 2 * unit, centerY - 0.5f * unit);

        speakerPath.lineTo(centerX, centerY - 2 * unit);
        speakerPath.lineTo(centerX, centerY + 2 * unit);

        speakerPath.lineTo(centerX - 2 * unit, centerY + 0.5f * unit);
        speakerPath.lineTo(centerX - 3 * unit, centerY + 0.5f * unit);
        speakerPath.close();

        pathMeasure.setPath(speakerPath, false);
        pathLength = pathMeasure.getLength();

        // Only the animated fraction is read. REVERSE with 100 ms makes fraction sweep 0 to 1 to 0
        // every 200 ms. It is rebuilt on each size change and started here if the view is already
        // looping.
        if (loopAnimator != null) {
            loopAnimator.cancel();
        }
        loopAnimator = ValueAnimator.ofFloat(1, 100);
        loopAnimator.setDuration(100);
        loopAnimator.setInterpolator(new LinearInterpolator());
        loopAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loopAnimator.setRepeatMode(ValueAnimator.REVERSE);
        loopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = animation.getAnimatedFraction();
                invalidate();
            }
        });
        if (state == STATE_LOOPING) {
            loopAnimator.start();
        }
    }

    /**
     * The drawArc overload that takes four float bounds exists only from API 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (state == STATE_LOOPING) {

            segmentPath.reset();
            // The first 38% (4.56 units) runs from the start to 0.56 units below the cone top, and
            // the next piece mirrors it from the end. This leaves a 2.88-unit gap in the middle of
            // the cone's right edge, where the waves sit.
            pathMeasure.getSegment(0, pathLength * .38f, segmentPath, true);
            canvas.drawPath(segmentPath, linePaint);

            segmentPath.reset();
            pathMeasure.getSegment(pathLength - pathLength * .38f, pathLength, segmentPath, true);
            canvas.drawPath(segmentPath, linePaint);

            canvas.save();
            // The waves shift left by up to 0.4 × volume/100 units as fraction falls toward 0, so
            // at volume 100 they pulse 0.4 units back and forth on each sweep.
            canvas.translate(-(1f - fraction) * unit / 5f * 2 * volume / 100f, 0);
            // The grey arc spans -55° to 55° around the three o'clock direction. The coloured arc
            // covers ±min(volume, 50)°, so volume 30 lights -30° to 30°, and any volume from 50 up
            // lights -50° to 50°.
            canvas.drawArc(centerX - 1.5f * unit, centerY - unit,
                    centerX + 0.5f * unit, centerY + unit, -55, 110, false, bgLinePaint);
            canvas.drawArc(centerX - 1.5f * unit, centerY - unit,
                    centerX + 0.5f * unit, centerY + unit, -(volume > 50 ? 50 : volume), (volume > 50 ? 50 : volume) * 2, false, linePaint);
            canvas.restore();

            canvas.save();
            canvas.translate(-(1f - fraction) * unit / 5f * 2 * volume / 100f, 0);
            // The outer arc, radius 1.6 units about the centre, takes the volume above 50. Volume
            // 80 lights -30° to 30°, while volume 50 or less gives a zero sweep, leaving only the
            // grey arc.
            canvas.drawArc(centerX - 1.6f * unit, centerY - 1.6f * unit,
                    centerX + 1.6f * unit, centerY + 1.6f * unit, -55, 110, false, bgLinePaint);
            canvas.drawArc(centerX - 1.6f * unit, centerY - 1.6f * unit,
                    centerX + 1.6f * unit, centerY + 1.6f * unit, -((volume - 50) > 0 ? (volume - 50) : 0), ((volume - 50) > 0 ? (volume - 50) : 0) * 2, false, linePaint);
            canvas.restore();

        } else {

            // Silent and animating states both draw here. The first half of fraction shrinks the
            // cross, and the second half grows the lit outline and the waves.
            if (fraction <= .5) {
                segmentPath.reset();
                // The grey outline is cut at 38% and 62% of the length at fraction 0, and at 31.5%
                // and 68.5% at fraction 0.5.
                pathMeasure.getSegment(0, pathLength * .38f - pathLength * .13f * fraction, segmentPath, true);
                canvas.drawPath(segmentPath, bgLinePaint);

                segmentPath.reset();
                pathMeasure.getSegment(pathLength * .62f + pathLength * .13f * fraction, pathLength, segmentPath, true);
                canvas.drawPath(segmentPath, bgLinePaint);

                canvas.save();
                // The cross half-size is (0.5 − fraction) units. At fraction 0 it is a one-unit
                // square on the cone edge; at 0.5 it shrinks to a point, shifted one unit left.
                canvas.translate(-fraction * unit * 2, 0);
                canvas.drawLine(centerX - unit * (.5f - fraction), centerY - unit * (.5f - fraction),
                        centerX + unit * (.5f - fraction), centerY + unit * (.5f - fraction), bgLinePaint);
                canvas.drawLine(centerX - unit * (.5f - fraction), centerY + unit * (.5f - fraction),
                        centerX + unit * (.5f - fraction), centerY - unit * (.5f - fraction), bgLinePaint);
                canvas.restore();
            } else {
                segmentPath.reset();
                // The grey outline here grows from 25% and 75% at fraction 0.5 to 31.5% and 68.5%
                // at fraction 1.
                pathMeasure.getSegment(0, pathLength * .25f + pathLength * .13f * (fraction - .5f), segmentPath, true);
                canvas.drawPath(segmentPath, bgLinePaint);

                segmentPath.reset();
                pathMeasure.getSegment(pathLength * .75f - pathLength * .13f * (fraction - .5f), pathLength, segmentPath, true);
                canvas.drawPath(segmentPath, bgLinePaint);

                segmentPath.reset();
                // The lit segments grow from nothing at 0.5 to 38% of the length at 1, the same
                // pieces the looping branch draws.
                pathMeasure.getSegment(0, pathLength * .38f / .5f * (fraction - .5f), segmentPath, true);
                canvas.drawPath(segmentPath, linePaint);

                segmentPath.reset();
                pathMeasure.getSegment(pathLength - pathLength * .38f / .5f * (fraction - .5f), pathLength, segmentPath, true);
                canvas.drawPath(segmentPath, linePaint);

                canvas.save();
                // The inner arc has radius 2 × (fraction − 0.5) units about a point half a unit
                // left of centre. At fraction 1 that is the looping branch's box, and the left
                // shift of 2 × (1 − fraction) units has fallen to zero.
                canvas.translate(-(1f - fraction) * unit * 2, 0);
                canvas.drawArc(centerX - 0.5f * unit - unit / .5f * (fraction - .5f),
                        centerY - unit / .5f * (fraction - .5f),
                        centerX - 0.5f * unit + unit / .5f * (fraction - .5f),
                        centerY + unit / .5f * (fraction - .5f), -55, 110, false, bgLinePaint);
                canvas.drawArc(centerX - 0.5f * unit - unit / .5f * (fraction - .5f),
                        centerY - unit / .5f * (fraction - .5f),
                        centerX - 0.5f * unit + unit / .5f * (fraction - .5f),
                        centerY + unit / .5f * (fraction - .5f), -(volume > 50 ? 50 : volume), (volume > 50 ? 50 : volume) * 2, false, linePaint);
                canvas.restore();

                canvas.save();
                // The outer arc has radius 3.2 × (fraction − 0.5) units, reaching 1.6 at fraction
                // 1, and slides in from 1.5 units left.
                canvas.translate(-(1f - fraction) * unit * 3, 0);
                canvas.drawArc(centerX - 1.6f * unit / .5f * (fraction - .5f),
                        centerY - 1.6f * unit / .5f * (fraction - .5f),
                        centerX + 1.6f * unit / .5f * (fraction - .5f),
                        centerY + 1.6f * unit / .5f * (fraction - .5f), -55, 110, false, bgLinePaint);
                canvas.drawArc(centerX - 1.6f * unit / .5f * (fraction - .5f),
                        centerY - 1.6f * unit / .5f * (fraction - .5f),
                        centerX + 1.6f * unit / .5f * (fraction - .5f),
                        centerY + 1.6f * unit / .5f * (fraction - .5f), -((volume - 50) > 0 ? (volume - 50) : 0), ((volume - 50) > 0 ? (volume - 50) : 0) * 2, false, linePaint);
                canvas.restore();
            }
        }
    }

    /**
     * Plays the silent-branch drawing backwards over 800 ms: fraction runs from 1 to 0, so the
     * waves shrink and the cross returns. State is not touched here; setVolume has already set it
     * to silent.
     */
    private void animateToSilence() {
        ValueAnimator silenceAnimator = ValueAnimator.ofFloat(1, 100);
        exitAnimator = silenceAnimator;
        silenceAnimator.setDuration(800);
        silenceAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        silenceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = 1 - animation.getAnimatedFraction();
                invalidate();
            }
        });
        if (!silenceAnimator.isRunning()) {
            silenceAnimator.start();
        }
    }

    /**
     * Plays the silent-branch drawing forward over 800 ms at constant speed, with fraction running
     * from 0 to 1. Fraction restarts at 0 even when a cancelled exit left it part way.
     */
    private void animateFromSilence() {
        ValueAnimator animator = ValueAnimator.ofFloat(1, 100);
        entryAnimator = animator;
        animator.setDuration(800);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = animation.getAnimatedFraction();
                invalidate();
            }
        });
        if (!animator.isRunning()) {
            animator.start();
        }
        // Volume may change while this runs. A drop to zero cancels it in setVolume, and the end
        // does nothing once the view has left the animating state.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (state != STATE_ANIMATING) {
                    return;
                }
                if (volume == 0) {
                    animateToSilence();
                } else {
                    startWaveLoop();
                }
            }
        });
    }

    /**
     * State is set before starting, so the next frame takes the looping branch. If no size has
     * been set yet, loopAnimator is null, and onSizeChanged starts the loop later because of this
     * state.
     */
    private void startWaveLoop() {
        state = STATE_LOOPING;
        if (loopAnimator != null && !loopAnimator.isRunning()) {
            loopAnimator.start();
        }
    }

    /**
     * Cancelling leaves fraction at its last value; the exit animator that setVolume starts next
     * overwrites it on its first frame.
     */
    private void stopWaveLoop() {
        if (loopAnimator != null && loopAnimator.isRunning()) {
            loopAnimator.cancel();
        }
    }

    /**
     * Values outside 0 to 100 are ignored and the previous volume is kept. Only a crossing between
     * zero and nonzero changes state; other changes just update the field for the next redraw. For
     * example, 0 → 40 from silent starts the entry, 40 → 70 only changes the arcs, and 70 → 0
     * starts the exit.
     */
    public void setVolume(int volume) {
        if (volume < 0 || volume > 100) {
            return;
        }
        this.volume = volume;
        if (volume == 0 && state != STATE_SILENT) {
            // State is set before the cancel below, because cancelling fires the entry's end
            // listener, which must see silent and return rather than start the loop.
            state = STATE_SILENT;
            if (entryAnimator != null) {
                entryAnimator.cancel();
            }
            stopWaveLoop();
            animateToSilence();
        } else if (volume != 0 && state == STATE_SILENT) {
            state = STATE_ANIMATING;
            // The exit animator has no end listener, so cancelling it only stops its fraction
            // updates before the entry takes over.
            if (exitAnimator != null) {
                exitAnimator.cancel();
            }
            animateFromSilence();
        }
    }

}
