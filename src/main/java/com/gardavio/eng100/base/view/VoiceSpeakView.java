/*
 * Draws a round microphone button that, while spreading, replaces its icon with three bouncing
 * bars and pulsing rings. When idle, onDraw paints a filled disc and a scaled microphone bitmap.
 * startSpread sets the flags and starts three elastic animators whose listeners write the bar
 * scales; onDraw then reschedules itself every spreadDelay ms and uses a frame counter to cycle
 * the rings. Touches report the current spreading state to a listener at most once per second, and
 * touch handling never starts or stops the animation itself.
 */
package com.gardavio.eng100.base.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.BitmapUtils;
import com.gardavio.eng100.base.view.anim.ElasticInterpolator;

/**
 * 扩散水波纹
 */
public class VoiceSpeakView extends View {

    private Paint centerPaint,spreadPaint,linePaint;

    private RectF ovalBounds;
    private float centerX, centerY;
    /**
     * Defaults are in pixels and can be overridden by XML attributes; radius is recomputed in
     * onMeasure.
     */
    private float spreadRadius = AndroidUtils.getDimensionPixelSize(R.dimen.x30),spreadDistance = AndroidUtils.getDimensionPixelSize(R.dimen.x1),radius = AndroidUtils.getDimensionPixelSize(R.dimen.x40);
    private float firstScale,secondScale,thirdScale,lineWidth;
    /**
     * Milliseconds between self-scheduled redraws while animating, so this value sets the speed of
     * the ring cycle.
     */
    private int spreadDelay = 80;
    private ValueAnimator firstAnimator,secondAnimator,thirdAnimator;
    /**
     * animating keeps the redraw loop alive; spreading chooses the bars-and-rings drawing over the
     * icon.
     */
    private boolean animating = false,spreading = false;

    public boolean clickEnable = false;
    private Bitmap icon;
    /**
     * Incremented on every draw; its value modulo 4 picks how many rings are shown.
     */
    private int frame = 0;
    private VoiceSpeakViewClickListener listener;

    private long lastClickTime = 0L;


    public VoiceSpeakView(Context context) {
        this(context, null);
    }

    public VoiceSpeakView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs,0,0);
    }

    public VoiceSpeakView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr,0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VoiceSpeakView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr,defStyleRes );
    }

    /**
     * Reads the styled attributes, falling back to the field defaults, then builds three paints.
     * One is a fill for the disc and icon, one is a 2 px stroke for the rings whose alpha is reset
     * for each ring, and one is a round-capped stroke for the bars.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VoiceSpeakView, defStyleAttr, defStyleRes);
        spreadRadius = typedArray.getDimensionPixelSize(R.styleable.VoiceSpeakView_spread_radius, (int) spreadRadius);
        int centerColor = typedArray.getColor(R.styleable.VoiceSpeakView_spread_center_color, ContextCompat.getColor(context, R.color.white));
        int spreadColor = typedArray.getColor(R.styleable.VoiceSpeakView_spread_spread_color, ContextCompat.getColor(context, R.color.voice_speak_center_color));
        spreadDistance = typedArray.getDimensionPixelSize(R.styleable.VoiceSpeakView_spread_distance, (int) spreadDistance);
        spreadDelay = typedArray.getInteger(R.styleable.VoiceSpeakView_spread_delay_milliseconds, spreadDelay);

        // The TypedArray is recycled only after its last read, since every value needed has
        // already been copied into locals or fields.
        typedArray.recycle();
        lineWidth = AndroidUtils.getDimensionPixelSize(R.dimen.x3);
        centerPaint = new Paint();
        centerPaint.setColor(centerColor);
        centerPaint.setAntiAlias(true);


        spreadPaint = new Paint();
        spreadPaint.setAntiAlias(true);
        spreadPaint.setStyle(Paint.Style.STROKE);
        spreadPaint.setStrokeJoin(Paint.Join.ROUND);
        spreadPaint.setStrokeCap(Paint.Cap.ROUND);
        spreadPaint.setStrokeWidth(2.0f);
        spreadPaint.setAlpha(255);
        spreadPaint.setColor(spreadColor);

        linePaint = new Paint();
        linePaint.setColor(AndroidUtils.getColor(R.color.white));
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(lineWidth);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces a square using the smaller of the two spec sizes: 300 by 200 gives 200 by 200 and
        // a radius of 100.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int finalSpec = width;

        if(width>=height) {
            finalSpec = height;
        }
        setMeasuredDimension(finalSpec,finalSpec);
        radius = finalSpec/2f;

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the disc so its radius equals spreadRadius in a square view. With a 200 px side
        // and spreadRadius 60, the offset is 40 and the oval spans 40 to 160.
        float offset = radius - spreadRadius;
        ovalBounds = new RectF();
        ovalBounds.left = offset;
        ovalBounds.top = offset;
        ovalBounds.right = getWidth() - offset;
        ovalBounds.bottom = getHeight() -  offset;
        this.centerX = getWidth() / 2f;
        this.centerY = getHeight() / 2f;
        if(!spreading) {
            canvas.drawOval(ovalBounds,centerPaint);
            // The scaled icon is cached and rebuilt only when it is missing or recycled.
            if(icon ==null||icon.isRecycled()) {
                Bitmap bitmap = BitmapUtils.loadBitmap(getContext(), R.drawable.ic_voice_speak);
                // Scales the bitmap to a height of 2·spreadRadius/1.3, keeping its aspect ratio.
                // With spreadRadius 65 the target height is 100, so a 150 by 200 bitmap is divided
                // by 2 and becomes 75 by 100.
                float sybdivide = (bitmap.getHeight() / (spreadRadius * 2f / 1.3f));
                icon = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / sybdivide), (int) (spreadRadius * 2f / 1.3f), true);
            }
            if(icon !=null) {
                float left = centerX-icon.getWidth()/2f;
                float top = centerY-icon.getHeight()/2f;
                canvas.drawBitmap(icon,left,top,centerPaint);
            }
        }else {
            // Frames 0 to 3 draw zero to three rings. Each ring lies one spreadDistance further
            // out than the last and is fainter, at alpha 200, 130 and 60, which gives an outward
            // pulse.
            if(frame%4 == 1) {
                spreadPaint.setAlpha(200);
                canvas.drawCircle(centerX,centerY,spreadRadius+spreadDistance,spreadPaint);
            }else if(frame%4 == 2) {
                spreadPaint.setAlpha(200);
                canvas.drawCircle(centerX,centerY,spreadRadius+spreadDistance,spreadPaint);
                spreadPaint.setAlpha(130);
                canvas.drawCircle(centerX,centerY,spreadRadius+spreadDistance*2,spreadPaint);
            }else if(frame%4 == 3) {
                spreadPaint.setAlpha(200);
                canvas.drawCircle(centerX,centerY,spreadRadius+spreadDistance,spreadPaint);
                spreadPaint.setAlpha(130);
                canvas.drawCircle(centerX,centerY,spreadRadius+spreadDistance*2,spreadPaint);
                spreadPaint.setAlpha(60);
                canvas.drawCircle(centerX,centerY,spreadRadius+spreadDistance*3,spreadPaint);
            }
            // The disc goes over the rings, followed by three bars at the left, centre and right.
            // Each bar has a half-length of 0.4·spreadRadius times its animated scale.
            canvas.drawOval(ovalBounds,centerPaint);
            float startX = centerX - spreadRadius/2f;
            float endX = centerX + spreadRadius/2f;
            float singleHeight = spreadRadius/5f*2;

            canvas.drawLine(startX,centerY-singleHeight*firstScale,startX,centerY+singleHeight*firstScale,linePaint);
            canvas.drawLine(centerX,centerY-singleHeight*secondScale,centerX,centerY+singleHeight*secondScale,linePaint);
            canvas.drawLine(endX,centerY-singleHeight*thirdScale,endX,centerY+singleHeight*thirdScale,linePaint);
        }
        frame++;

        // Each draw schedules the next only while animating, so stopSpread ends the loop after the
        // pending frame.
        if(animating) {
            postInvalidateDelayed(spreadDelay);
        }
    }

    /**
     * 开启有波纹的麦克风动画
     */
    public void startSpread() {
        // The flags are set first so the posted redraw already takes the spreading branch and
        // keeps rescheduling.
        spreading =true;
        animating =true;
        startAnimators();
        postInvalidate();
    }
    /**
     * Clearing both flags stops the redraw loop at the next draw and returns the view to the icon.
     */
    public void stopSpread() {
        animating =false;
        spreading = false;
    }

    /**
     * 启动指音条动画
     */
    private void startAnimators() {
        // Each animator runs once over 1000 ms, going from 1 down to 0 and back, shaped by the
        // elastic interpolator. Its listener stores the value as one bar's scale and posts a
        // redraw. The second and third animators both start 200 ms later.
        firstAnimator = ObjectAnimator.ofFloat(1f, 0, 1f);
        firstAnimator.setInterpolator(new ElasticInterpolator(0.4f));
        firstAnimator.setDuration(1000);
        firstAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                firstScale = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });

        firstAnimator.start();

        secondAnimator = ObjectAnimator.ofFloat(1f, 0f, 1f);
        secondAnimator.setInterpolator(new ElasticInterpolator(0.4f));
        secondAnimator.setDuration(1000);
        secondAnimator.setStartDelay(200);

        secondAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                secondScale = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        secondAnimator.start();

        thirdAnimator = ObjectAnimator.ofFloat(1f, 0f, 1f);
        thirdAnimator.setInterpolator(new ElasticInterpolator(0.4f));
        thirdAnimator.setDuration(1000);
        thirdAnimator.setStartDelay(200);
        thirdAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thirdScale = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        thirdAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            {
                // Both ACTION_DOWN and ACTION_MOVE count as clicks, throttled by lastClickTime to
                // one per 1000 ms, and the listener receives the current spreading value. In the
                // spreading branch the timestamp is updated only when a listener is set.
                if(clickEnable) {
                    if(animating&&spreading) {
                        if(listener!=null) {
                            if(System.currentTimeMillis()-lastClickTime>1000) {
                                lastClickTime = System.currentTimeMillis();
                                listener.onSpeakStateChanged(spreading);
                            }
                        }
                    }else {
                        if(System.currentTimeMillis()-lastClickTime>1000) {
                            lastClickTime = System.currentTimeMillis();
                            if (listener != null) {
                                listener.onSpeakStateChanged(spreading);
                            }
                        }
                    }
                }
            }
            break;
            default:break;
        }
        // The event still goes to View's default handling, and its return value is used.
        return super.onTouchEvent(event);
    }

    /**
     * 设置麦克风点击监听
     */
    public void setOnVoiceSpeakViewClickListener(VoiceSpeakViewClickListener listener) {
        this.listener = listener;
    }
    /**
     * Receives the spreading state as it was at the time of the touch.
     */
    public interface VoiceSpeakViewClickListener{
        void onSpeakStateChanged(boolean speaking);
    }
}
