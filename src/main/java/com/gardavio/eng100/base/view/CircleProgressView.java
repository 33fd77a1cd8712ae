/*
 * Draws a circular download-style control: a grey ring, overlaid according to state with a down
 * arrow, a progress arc, a progress arc with two vertical bars, a spinning loading arc, or two
 * curved arrows. onMeasure derives every radius and spacing from the smaller half-dimension and
 * then calls initPaints, which builds all paints and fixed paths. onDraw therefore relies on
 * objects that exist only after the first measure pass. setProgress, showClose and startLoading
 * set state and request a redraw, and the loading animator rewrites currentAngle each frame while
 * the sweep stays at 225 degrees.
 */
package com.gardavio.eng100.base.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.gardavio.eng100.base.R;

import java.util.Timer;
import java.util.TimerTask;

public class CircleProgressView extends View {
    /** 默认状态，只显示箭头 */
    public final static int STATE_CLOSE = 0x00;
    /** 加载状态 */
    public final static int STATE_LOADING = 0x01;
    /** 显示进度和箭头 */
    public final static int STATE_PROGRESS_ARROWS = 0x02;
    /** 显示进度和两条竖线 */
    public final static int STATE_PROGRESS = 0x03;
    /** 绘制两段带箭头的圆弧 */
    public final static int STATE_IDLE = 0x04;
    /** 完全隐藏的状态，不绘制任何内容 */
    public final static int STATE_HIDDEN = 0x05;
    /**
     * These share the values 0 and 1 with STATE_CLOSE and STATE_LOADING.
     */
    public static final int STATE_ARROW_ONLY = 0x00;
    public static final int STATE_CHECK_ONLY = 0x01;
    private int viewWidth; // view宽度
    private int viewHeight; // view高度
    /**
     * Set in onMeasure from the spec sizes; every path is laid out relative to this center.
     */
    private float centerX; // 中点
    private float centerY;
    /** 外部大圈的半径 */
    private float outerRadius = 50f;
    /** 内部小圈的半径 */
    private float innerRadius = 0;
    /** 背景绘制的圆的宽度:这里的背景不应该是充满色，而是带框空心的色 */
    private float borderWidth = 30;
    /** 进度条的宽度 */
    private float progressBorderWidth = 50;
    /** 背景色（默认） */
    @ColorInt
    private int backgroundColor = Color.parseColor("#dcdcdc");
    /** 进度条颜色 */
    @ColorInt
    private int progressColor = Color.parseColor("#36ad89");
    /** 开始角度 */
    private float startAngle = -90;
    /** 当前绘制到的角度 */
    private float currentAngle = -90;
    private Paint backgroundPaint;
    private Paint progressPaint;
    /**
     * Reused on each draw and reset after use so arcs do not accumulate.
     */
    private Path progressPath;
    /** 背景绘制的大圆的矩形信息 */
    private RectF ringRect;
    /** 箭头的宽度 */
    private float arrowWidth = 0;
    /** 箭头下方那条短线的长度 */
    private float lineLength = 0;
    /** 短线的宽度 */
    private float arrowStrokeWidth = 0;
    /** 控制竖线和横线之间的间隔 */
    private float gap = 0;
    /** 下载前箭头的颜色 */
    @ColorInt
    private int arrowColor = Color.parseColor("#d2d2d2");
    /** 下载前的箭头的路径 */
    private Path arrowPath;
    /** 箭头下方的那条短线 */
    private Path arrowLinePath;
    /** 箭头三角的填充色 */
    private Paint arrowFillPaint;
    /** 箭头下方的短线 */
    private Paint arrowStrokePaint;
    /** 偏移量 */
    private float offset;
    /** 箭头上方的矩形区域 */
    private RectF arrowRect;
    /** 两条竖线 */
    private Path leftLinePath, rightLinePath;
    /**
     * linePaint strokes the two vertical bars; shapePaint strokes the two arcs of the close shape.
     */
    private Paint linePaint, shapePaint;
    /** 第一段圆弧的起始角度 */
    private float firstArcStart = 210.0f;
    /** 弧线偏移量 */
    private float arcOffset = 0;
    /** 第二段圆弧的起始角度 */
    private float secondArcStart = 30.0f;
    /** 第三段圆弧的起始角度 */
    private float thirdArcStart = 180.0f;
    /** 圆弧的半径 */
    private float arcRadius = 30.0f;
    private ValueAnimator scaleAnimator, fadeAnimator, rotateAnimator;
    private float animatedValue;
    private AnimatorSet animatorSet;
    private Timer timer;
    /** 默认状态 */
    private int state = STATE_CLOSE;
    /**
     * 当前帧数
     */
    public int frameIndex = 0;

    /**
     * Guards startLoading and stopLoading so each acts only on a change of loading state.
     */
    private boolean loading;
    private long timeStamp;
    private long startTime;

    /**
     * Non-null only between startLoadingAnimation and stopLoading.
     */
    private ValueAnimator loadingAnimator;
    /**
     * Arc length in degrees: progress*360 from setProgress, or 225 while loading.
     */
    private float sweepAngle = 0;
    /**
     * When false, hides the arrow in STATE_CLOSE, unrecognised states and STATE_PROGRESS_ARROWS.
     */
    private boolean showArrow = true;
    private TimerTask timerTask;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
        // Attribute values arrive as whole pixels; the float defaults 30 and 50 apply when the
        // attributes are absent.
        borderWidth = ta.getDimensionPixelSize(R.styleable.CircleProgressView_borderWidth, (int) borderWidth);
        progressBorderWidth = ta.getDimensionPixelSize(R.styleable.CircleProgressView_progressBorderWidth, (int) progressBorderWidth);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        centerY = viewHeight / 2f;
        centerX = viewWidth / 2f;

        // 圆的外半径
        if (viewWidth > viewHeight) {
            // The smaller half sets the radius, keeping the thick progress stroke inside the view:
            // a 300x300 view with progressBorderWidth 30 gives outerRadius 150 - 15 = 135.
            outerRadius = centerY - progressBorderWidth / 2f;
        } else {
            outerRadius = centerX - progressBorderWidth / 2f;
        }
        // 圆的内半径
        innerRadius = outerRadius - progressBorderWidth / 2f;
        // Everything inside scales from innerRadius, 135 - 15 = 120 in that example: arrowWidth
        // and lineLength 120, gap 8, arrowStrokeWidth 16, offset 120 - 60 - 8 - 16 = 36 and
        // arcRadius 80.
        arrowWidth = innerRadius * 1f;
        lineLength = innerRadius * 1f;
        gap = innerRadius / 15f;
        arrowStrokeWidth = gap * 2;
        offset = innerRadius - arrowWidth / 2f - gap - arrowStrokeWidth;
        arcRadius = innerRadius / 3.0f * 2;
        // Paints and paths are rebuilt on every measure because their coordinates depend on the
        // sizes just computed.
        initPaints();
    }

    private void initPaints() {
        // 背景
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStrokeWidth(borderWidth);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setStrokeJoin(Paint.Join.ROUND);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        // A square of outerRadius around the center, so drawOval with this stroke paint gives a
        // ring, and the progress arcs follow the same circle.
        ringRect = new RectF(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(progressBorderWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPath = new Path();

        // 箭头
        arrowFillPaint = new Paint();
        arrowFillPaint.setAntiAlias(true);
        arrowFillPaint.setColor(arrowColor);
        arrowFillPaint.setStrokeCap(Paint.Cap.ROUND);
        arrowFillPaint.setStrokeJoin(Paint.Join.ROUND);
        arrowFillPaint.setStyle(Paint.Style.FILL);
        arrowRect = new RectF();
        // The shaft runs from offset below the ring's inner top down to the center; in the 300 px
        // example it spans y 66 to 150 and x 120 to 180, since arrowWidth equals innerRadius.
        arrowRect.top = centerY - innerRadius + offset;
        arrowRect.left = centerX - arrowWidth / 4;
        arrowRect.bottom = centerY;
        arrowRect.right = centerX + innerRadius / 4f;
        arrowPath = new Path();
        arrowPath.addRect(arrowRect, Path.Direction.CCW);
        // The head is an open contour that fill style closes: its base runs from x 90 to 210 on
        // the center line and its tip sits innerRadius/2 below, at y 210 in the example.
        arrowPath.moveTo(centerX - arrowWidth / 2f, centerY);
        arrowPath.lineTo(centerX + innerRadius / 2.0f, centerY);
        arrowPath.lineTo(centerX, centerY + innerRadius / 2.0f);

        // 箭头下方的短线
        arrowStrokePaint = new Paint();
        arrowStrokePaint.setAntiAlias(true);
        arrowStrokePaint.setColor(arrowColor);
        arrowStrokePaint.setStrokeWidth(arrowStrokeWidth);
        arrowStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        arrowStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        arrowStrokePaint.setStyle(Paint.Style.STROKE);
        arrowLinePath = new Path();
        // The short line sits below the tip at centerY + innerRadius - offset - half its stroke, y
        // 226 in the example, spanning lineLength centered on centerX.
        arrowLinePath.moveTo(centerX - lineLength / 2.0f, centerY + innerRadius - offset - arrowStrokeWidth / 2f);
        arrowLinePath.lineTo(centerX + lineLength / 2.0f, centerY + innerRadius - offset - arrowStrokeWidth / 2f);


        // 两条竖线
        leftLinePath = new Path();
        // Bars stand at 70% of centerX plus half the progress stroke and are mirrored about the
        // center: 105 + 15 = 120 and 300 - 120 = 180 in the example, running from y 102 to 198.
        float offsetX = centerX * 7 / 10 + progressBorderWidth / 2;
        float rightOffsetX = 2 * centerX - offsetX;
        leftLinePath.moveTo(offsetX, arrowRect.top + offset);
        leftLinePath.lineTo(offsetX, centerY + innerRadius - offset * 2);
        rightLinePath = new Path();
        rightLinePath.moveTo(rightOffsetX, arrowRect.top + offset);
        rightLinePath.lineTo(rightOffsetX, centerY + innerRadius - offset * 2);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(arrowColor);
        // Stroke widths scale with innerRadius: 30 px for the bars and 24 px for the close arcs in
        // the example.
        linePaint.setStrokeWidth(innerRadius / 4f);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStyle(Paint.Style.STROKE);

        shapePaint = new Paint();
        shapePaint.setAntiAlias(true);
        shapePaint.setColor(arrowColor);
        shapePaint.setStrokeWidth(innerRadius / 5);
        shapePaint.setStrokeCap(Paint.Cap.ROUND);
        shapePaint.setStrokeJoin(Paint.Join.ROUND);
        shapePaint.setStyle(Paint.Style.STROKE);
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
        postInvalidate();
    }

    /**
     * Progress is a fraction where 1 fills the ring: 0.25 gives a 90-degree sweep; values are not
     * clamped.
     */
    public void setProgress(float progress, boolean showArrows) {
        if (showArrows) {
            // true selects the state drawn as arc plus arrow, false the state drawn as arc plus
            // two bars.
            state = STATE_PROGRESS_ARROWS;
        } else {
            state = STATE_PROGRESS;
        }
        // 进度的绘制是在画布上绘制,360表示满格
        sweepAngle = progress * 360;
        // Resets the start to the top after loading has moved it; while the loading animator still
        // runs, its updates keep replacing this until stopLoading cancels it.
        currentAngle = startAngle;
        invalidate();
    }

    /**
     * STATE_IDLE is rendered by drawClose as two arcs ending in arrowheads.
     */
    public void showClose() {
        state = STATE_IDLE;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The grey ring is the base layer for every state except STATE_HIDDEN.
        if (state != STATE_HIDDEN) {
            canvas.drawOval(ringRect, backgroundPaint);
        }

        switch (state) {
            case STATE_LOADING:
                drawLoading(canvas);
                break;
            // Constant names and draw methods cross over: STATE_PROGRESS_ARROWS goes to
            // drawProgress, which adds the arrow, and STATE_PROGRESS goes to drawProgressArrows,
            // which adds the bars.
            case STATE_PROGRESS_ARROWS:
                drawProgress(canvas);
                break;
            case STATE_PROGRESS:
                drawProgressArrows(canvas);
                break;
            case STATE_CLOSE:
                if (showArrow) {
                    drawArrow(canvas);
                }
                break;
            case STATE_IDLE:
                drawClose(canvas);
                break;
            case STATE_HIDDEN:
                break;
            // Any unrecognised state value is drawn like STATE_CLOSE.
            default:
                if (showArrow) {
                    drawArrow(canvas);
                }
                break;
        }
    }

    /**
     * From API 22 the drawable is rasterised into a bitmap of its intrinsic size with bounds from
     * the passed canvas, so drawing beyond the bitmap is clipped; earlier versions decode the
     * resource directly.
     */
    private Bitmap loadBitmap(Canvas canvas, int id) {
        Bitmap bitmap;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = getContext().getDrawable(id);
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(bitmapCanvas);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), id);
        }
        return bitmap;
    }

    /**
     * Same rasterising as loadBitmap, but the bounds match the new bitmap, so the drawable fills
     * it exactly.
     */
    private static Bitmap loadBitmapFromContext(Context context, int id) {
        Bitmap bitmap;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = context.getDrawable(id);
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        }
        return bitmap;
    }

    private void drawClose(Canvas canvas) {
        RectF rectF = new RectF();
        rectF.top = centerY - arcRadius;
        rectF.left = centerX - arcRadius;
        rectF.right = centerX + arcRadius;
        rectF.bottom = centerY + arcRadius;
        Path path = new Path();
        // 150-degree arcs starting at 210 and 30 degrees end at 0 and 180 degrees, that is at
        // (centerX + arcRadius, centerY) and (centerX - arcRadius, centerY), where the arrowheads
        // go.
        path.addArc(rectF, firstArcStart, 150f);
        canvas.drawPath(path, shapePaint);
        path.reset();
        // Arc of second shape
        path.addArc(rectF, secondArcStart, 150f);
        canvas.drawPath(path, shapePaint);
        path.reset();

        // a is 30 degrees in radians, so with r = arcRadius the values reduce to y = r/3, x1 ≈
        // 1.155r, x2 ≈ 0.577r, y1 = r/3 and y2 = r/2. With r = 80 the first head's corners are
        // about (cx+92, cy-40), (cx+46, cy-27) and (cx+80, cy).
        double a = 30.0 / 360.0 * 2 * Math.PI;
        double y = arcRadius * Math.tan(a) * Math.tan(a);
        double x = arcRadius;
        double x1 = (x + y) * Math.cos(a);
        double x2 = (x - y) * Math.cos(a);
        double y1 = (x - y) * Math.sin(a);
        double y2 = x * Math.sin(a);

        // Fill paint for the arrowheads, allocated on each call.
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(arrowColor);
        p.setStrokeWidth(1);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStyle(Paint.Style.FILL);

        // Triangle at the end of the first arc
        path.moveTo((float) (centerX + x1), (float) (centerY - y2));
        path.lineTo((float) (centerX + x2), (float) (centerY - y1));
        path.lineTo(centerX + arcRadius, centerY);
        path.close();
        canvas.drawPath(path, p);
        path.reset();

        // Triangle at the end of the second arc
        path.moveTo((float) (centerX - x1), (float) (centerY + y2));
        path.lineTo((float) (centerX - x2), (float) (centerY + y1));
        path.lineTo(centerX - arcRadius, centerY);
        path.close();
        canvas.drawPath(path, p);
        path.reset();
    }

    /**
     * 一圈圈的加载动画效果
     *
     * @param canvas Canvas object
     */
    private void drawLoading(Canvas canvas) {
        // The motion comes from the loading animator changing currentAngle while the sweep stays
        // at 225 degrees.
        drawProgress(canvas);
    }

    private void drawProgressArrows(Canvas canvas) {
        // 进度加两条竖线
        drawProgress(canvas);
        canvas.drawPath(leftLinePath, linePaint);
        canvas.drawPath(rightLinePath, linePaint);
    }

    private void drawProgress(Canvas canvas) {
        // The arrow is added only in STATE_PROGRESS_ARROWS; drawLoading and drawProgressArrows
        // come through here without it.
        if (state == STATE_PROGRESS_ARROWS && showArrow) {
            drawArrow(canvas);
        }
        // 从当前角度开始绘制进度圆弧
        progressPath.addArc(ringRect, currentAngle, sweepAngle);
        // Angles run clockwise from the positive x axis, so the default -90 starts the arc at the
        // top; resetting afterwards leaves the reused path empty for the next draw.
        canvas.drawPath(progressPath, progressPaint);
        progressPath.reset();
    }

    /**
     * 普通状态下的箭头状态
     *
     * @param canvas Canvas object
     */
    private void drawArrow(Canvas canvas) {
        // 绘制箭头
        canvas.drawPath(arrowPath, arrowFillPaint);
        // 绘制箭头下的线
        canvas.drawPath(arrowLinePath, arrowStrokePaint);
    }

    public void startLoading() {
        // The flag makes repeated calls do nothing, so only one loading animator exists at a time.
        if (!loading) {
            loading = true;
            state = STATE_LOADING;
            startLoadingAnimation();
        }
    }

    public void stopLoading() {
        // Cancels and releases the animator but leaves state at STATE_LOADING and requests no
        // redraw, so the last frame stays until state changes.
        if (loading) {
            loading = false;
            if (loadingAnimator != null) {
                loadingAnimator.cancel();
                loadingAnimator.removeAllUpdateListeners();
                loadingAnimator.removeAllListeners();
                loadingAnimator = null;
            }
        }
    }

    private void startLoadingAnimation() {
        sweepAngle = 225f;
        // Values run from 360 to 0 every 500 ms, and currentAngle = value - 360 maps them to 0
        // down to -360, turning the arc counter-clockwise twice per second; value 270 puts its
        // start at -90, the top.
        loadingAnimator = ValueAnimator.ofFloat(360f, 0f);
        loadingAnimator.setRepeatMode(ValueAnimator.RESTART);
        loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loadingAnimator.setDuration(500);
        loadingAnimator.setInterpolator(new LinearInterpolator());
        loadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float angle = (float) animation.getAnimatedValue();
                currentAngle = angle-360f;
                postInvalidate();
            }
        });
        loadingAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the infinite animator and drops its listener, which holds this view.
        stopLoading();
        super.onDetachedFromWindow();
    }

}
