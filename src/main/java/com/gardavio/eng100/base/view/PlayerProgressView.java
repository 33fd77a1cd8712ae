/*
 * Draws a circular player control: a background image, a 270-degree track with a gap at the
 * bottom, a gradient progress arc ending in a thumb image, a filled wedge and a line from the
 * centre to the thumb, a play/pause image in the middle, and elapsed and total time texts beneath
 * the gap. onMeasure fixes the centre and radii, and calculatePositions derives every rectangle
 * and touch limit from them, so drawing and touch handling both rely on a measure pass having run.
 * currentDegree is the shared state: setCurrentTime and touches on the track write it, onDraw
 * clamps it and turns it back into elapsed seconds, and touches report it to
 * OnPlayerActionListener as a fraction of the sweep. A tap inside the centre radius toggles the
 * playing flag and notifies OnPlayerListener instead.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.DateUtils;

/**
 * 自定义PlayerProgressView
 * 圆形的进度条播放按钮
 */
public class PlayerProgressView extends View {

    private final static String TAG = "PlayerProgressView";

    /**
     * Outer radius in pixels, which the ovalRadius XML attribute can override; it sizes the
     * background image and places the ends of the track used for touch limits and time texts.
     */
    private int ovalRadius = AndroidUtils.dpToPx(130);//椭圆半径
    private int backgroundSrc = R.mipmap.img_player_bg;//原始图片
    private Paint backgroundPaint;//画笔
    private Paint bitmapPaint;//画笔
    private RectF ovalRect;//椭圆圆边界，由中心坐标和直径的计算

    private float circularRadius;//圆半径
    private float circularBorderWidth = AndroidUtils.dpToPx(2);//圆边宽度
    @ColorInt
    private int circularBorderColor = Color.parseColor("#e3ccd0");//圆边颜色
    /**
     * Width of the opening at the bottom of the track, in degrees. Track and progress both start
     * at 90 + gap/2 on the canvas, where angles run clockwise from three o'clock, so the default
     * 90 starts at 135 degrees (lower left) and spans 270 degrees to lower right.
     */
    private float circularGapDegree = 90;//间隙角度(越小越长)
    /**
     * Only setCircularGapDegree keeps this in step with the gap; setCurrentTime scales seconds by
     * it.
     */
    private float progressSweep = 360 - circularGapDegree;//扇形进度条扇区角度
    private RectF circularRect;//圆边边界
    private Paint circularPaint;//画笔
    private RectF dotRect;//点的边界
    private Paint circularDotPaint;//画笔

    private float dotRadius = AndroidUtils.dpToPx(3);//点半径

    private float progressRadius;//进度半径
    private float progressBorderWidth = AndroidUtils.dpToPx(8);//圆弧进度边的宽度
    @ColorInt
    private int progressBorderColor = Color.RED;//圆弧进度边的颜色
    /**
     * Colours of the SweepGradient around the centre, paired index by index with progressPos, so
     * both arrays must have the same length.
     */
    private int[] progressColors = new int[]{//渐变颜色
            Color.parseColor("#ed786b"),
            Color.parseColor("#ed786b"),
            Color.parseColor("#ef787d"),
            Color.parseColor("#ed786b"),
            Color.parseColor("#ef876b"),
            Color.parseColor("#f29b6e"),
            Color.parseColor("#fdd279"),
            Color.parseColor("#f29b6e"),
            Color.parseColor("#f1936d"),
            Color.parseColor("#ed786b")};
    private float[] progressPos = new float[]{//位置
            0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f
    };
    private Paint progressPaint;//画笔
    private RectF progressDotRect;//点的边界
    private float progressDotRadius = AndroidUtils.dpToPx(10);//点半径

    private int dotSrc = R.mipmap.img_player_dot;//点

    @ColorInt
    private int lineColor = Color.parseColor("#ffd48e");//直线进度边的颜色
    private float lineWidth = AndroidUtils.dpToPx(2);
    private float lineDegree = 60;//直线角度

    /**
     * Translucent colours for the filled wedge behind the progress arc, paired with linePos in the
     * same way.
     */
    private int[] lineColors = new int[]{//渐变颜色
            Color.parseColor("#45ffd48e"),
            Color.parseColor("#50ffd48e"),
            Color.parseColor("#10ffd48e"),
            Color.parseColor("#15ffd48e"),
            Color.parseColor("#20ffd48e"),
            Color.parseColor("#25ffd48e"),
            Color.parseColor("#30ffd48e"),
            Color.parseColor("#35ffd48e"),
            Color.parseColor("#40ffd48e"),
            Color.parseColor("#45ffd48e")};

    private float[] linePos = new float[]{//位置
            0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f
    };
    private Paint linePaint;//画笔

    private int centerStartSrc = R.mipmap.img_player_start;//开始按钮
    private int centerStopSrc = R.mipmap.img_player_stop;//暂停按钮
    /**
     * Image drawn in the centre; setPlay swaps it, and it starts as centerStopSrc while not
     * playing.
     */
    private int centerSrc = centerStopSrc;//当前按钮
    private float centerRadius = AndroidUtils.dpToPx(40);//半径
    private RectF centerRect;//中心点边界

    private float timerSize = AndroidUtils.spToPx(13);//时间文字大小
    @ColorInt
    private int timerColor = Color.parseColor("#41cda1");//时间文字颜色
    private float timerStrokeWidth = AndroidUtils.dpToPx(1);//时间文字边框宽度
    private Paint timerPaint;//画笔

    //*************************************

    /**
     * 自定义View的中心点坐标
     */
    private float centerX;
    private float centerY;

    /**
     * 左右两个点的可触沿位置
     */
    private float leftDotX;//左点的中心X轴坐标
    /**
     * These four start as the two ends of the arc at ovalRadius. calculatePositions then shifts
     * them 10dp inward and 10dp down after placing the time texts, and from then on handleTouch
     * and updateProgressFromTouch use them as touch limits, not as drawing positions.
     */
    private float leftDotY;//左点的中心Y轴坐标
    private float rightDotX;//右点的中心X轴坐标
    private float rightDotY;//右点的中心Y轴坐标

    /**
     * 左上右三个触沿位置
     */
    private float leftX;//左侧点中心X坐标
    /**
     * These six are the outer edges of the progress band at the left, right and top
     * (circularRadius plus progressBorderWidth from the centre); updateProgressFromTouch uses them
     * to split touches into four quadrant boxes.
     */
    private float leftY;//左侧点中心Y坐标
    private float rightX;
    private float rightY;
    private float topX;
    private float topY;

    /**
     * 底部时间的坐标
     */
    private float timerLeftX;
    /**
     * Baselines for the two time texts, 10dp left of and 25dp below the unshifted arc ends.
     */
    private float timerLeftY;
    private float timerRightX;
    private float timerRightY;

    private float diameter;//外圆直径

    private float outerRadius;//越界半径

    /**
     * 触屏范围
     */
    private float touchRadiusOuter;//外沿
    /**
     * A touch counts as being on the track only between these two distances from the centre,
     * circularRadius ± 1.5 × progressDotRadius; with the defaults that is 119.4dp ± 15dp.
     */
    private float touchRadiusInner;//内沿

    /**
     * Elapsed seconds. onDraw recomputes this from currentDegree on every draw, so a value passed
     * to setCurrentTime is replaced by the truncated value derived from the angle.
     */
    private long currentTime = 0;//秒
    private long endTime = 27;//秒
    private String currentTimeText = "0:00";
    private String endTimeText = "0:00";
    /**
     * Progress angle in degrees along the track, held to 0 through 360 - circularGapDegree once
     * onDraw clamps it.
     */
    private float currentDegree = 0;
    /**
     * Thumb centre (x, y), filled in by PathMeasure in onDraw and reused across draws.
     */
    private float[] dotPosition = new float[2];
    private boolean playing;
    private OnPlayerListener onPlayerListener;
    private OnPlayerActionListener onPlayerActionListener;
    private final Handler handler = new Handler();
    private boolean dragging;

    public PlayerProgressView(Context context) {
        this(context, null);
    }

    public PlayerProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        initPaints();
    }

    /**
     * 从xml文件中加载属性内容
     *
     * @param context
     * @param attrs
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // With no AttributeSet, as from the one-argument constructor, the 130dp default stays.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PlayerProgressView);
        ovalRadius = ta.getDimensionPixelSize(R.styleable.PlayerProgressView_ovalRadius, ovalRadius);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Both spec sizes are taken as given whatever their mode, so the layout has to give the
        // view enough height for the circle plus the time texts below it.
        setMeasuredDimension(widthSize, heightSize);

        // Integer division, so a width of 1081px gives centerX 540. centerY leaves
        // progressDotRadius above the oval so the thumb isn't clipped at the top; with the
        // defaults that is 130dp + 10dp = 140dp.
        centerX = widthSize / 2;
        centerY = ovalRadius + progressDotRadius;
        diameter = 2 * (ovalRadius + progressDotRadius);
        outerRadius = diameter + AndroidUtils.dpToPx(10);

        //重绘时重置一下圆边半径
        circularRadius = ovalRadius - progressBorderWidth - circularBorderWidth * 1.3f;

        // circularRadius, set just above, sits inside the oval by the progress stroke width plus
        // 1.3 border widths: 130 - 8 - 2.6 = 119.4dp by default. This also replaces any value
        // given to setCircularRadius.
        progressRadius = ovalRadius - progressBorderWidth;

        //重新计算位置
        calculatePositions();
    }


    /**
     * 计算多个圆形位置
     */
    private void calculatePositions() {
        // Every rectangle here is a square about the centre; the background image is stretched
        // into ovalRect.
        ovalRect = new RectF(centerX - ovalRadius,
                centerY - ovalRadius,
                centerX + ovalRadius,
                centerY + ovalRadius);//左上右下

        circularRect = new RectF(centerX - circularRadius,
                centerY - circularRadius,
                centerX + circularRadius,
                centerY + circularRadius);

        // The sine and cosine of half the gap, measured from straight down, give the clockwise end
        // of the track. With a 45-degree half gap the fixed dot sits at (cx + 0.707r, cy +
        // 0.707r), lower right.
        float dotLeft = (float) (centerX + circularRadius * Math.sin(circularGapDegree / 2 / 180f * Math.PI) - dotRadius);
        float dotTop = (float) (centerY + circularRadius * Math.cos(circularGapDegree / 2 / 180f * Math.PI) - dotRadius);
        float dotRight = (float) (centerX + circularRadius * Math.sin(circularGapDegree / 2 / 180f * Math.PI) + dotRadius);
        float dotBottom = (float) (centerY + circularRadius * Math.cos(circularGapDegree / 2 / 180f * Math.PI) + dotRadius);
        dotRect = new RectF(dotLeft, dotTop, dotRight, dotBottom);

        centerRect = new RectF(centerX - centerRadius,
                centerY - centerRadius,
                centerX + centerRadius,
                centerY + centerRadius);

        touchRadiusOuter = circularRadius + progressDotRadius * 1.5f;
        touchRadiusInner = circularRadius - progressDotRadius * 1.5f;

        // Start of the track at lower left, but placed on ovalRadius rather than circularRadius.
        leftDotX = (float) (centerX - ovalRadius * Math.sin(circularGapDegree / 2 / 180f * Math.PI));
        leftDotY = (float) (centerY + ovalRadius * Math.cos(circularGapDegree / 2 / 180f * Math.PI));

        rightDotX = (float) (centerX + ovalRadius * Math.sin(circularGapDegree / 2 / 180f * Math.PI));
        rightDotY = (float) (centerY + ovalRadius * Math.cos(circularGapDegree / 2 / 180f * Math.PI));

        leftX = centerX - circularRadius - progressBorderWidth;
        leftY = centerY;
        rightX = centerX + circularRadius + progressBorderWidth;
        rightY = centerY;
        topX = centerX;
        topY = centerY - circularRadius - progressBorderWidth;

        // The thumb begins at the start point until onDraw measures the progress path.
        dotPosition[0] = leftDotX;
        dotPosition[1] = leftDotY;

        //底部时间的位置
        timerLeftX = leftDotX - AndroidUtils.dpToPx(10);
        timerLeftY = leftDotY + AndroidUtils.dpToPx(25);

        timerRightX = rightDotX - AndroidUtils.dpToPx(10);
        timerRightY = rightDotY + AndroidUtils.dpToPx(25);

        //设置偏移量
        leftDotX += AndroidUtils.dpToPx(10);
        // This shift runs after the time positions are taken, so the texts use the unshifted
        // points.
        leftDotY += AndroidUtils.dpToPx(10);

        rightDotX -= AndroidUtils.dpToPx(10);
        rightDotY += AndroidUtils.dpToPx(10);
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        // Paints are built once from the current field values; of the setters, only
        // setCircularBorderColor writes into a paint afterwards.
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);

        circularPaint = new Paint();
        circularPaint.setAntiAlias(true);
        circularPaint.setStrokeJoin(Paint.Join.ROUND);
        circularPaint.setStrokeCap(Paint.Cap.ROUND);
        circularPaint.setStyle(Paint.Style.STROKE);
        circularPaint.setColor(circularBorderColor);
        circularPaint.setStrokeWidth(circularBorderWidth);

        circularDotPaint = new Paint();
        circularDotPaint.setAntiAlias(true);
        circularDotPaint.setStrokeJoin(Paint.Join.ROUND);
        circularDotPaint.setStrokeCap(Paint.Cap.ROUND);
        circularDotPaint.setStyle(Paint.Style.FILL);
        circularDotPaint.setColor(circularBorderColor);
        circularDotPaint.setStrokeWidth(dotRadius);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressBorderColor);
        progressPaint.setStrokeWidth(progressBorderWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);


        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        // FILL, so the arc drawn with useCenter in onDraw comes out as a solid sector.
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(AndroidUtils.dpToPx(2));
        linePaint.setColor(lineColor);

        timerPaint = new Paint();
        timerPaint.setAntiAlias(true);
        timerPaint.setColor(timerColor);
        timerPaint.setStrokeWidth(timerStrokeWidth);
        timerPaint.setStrokeCap(Paint.Cap.ROUND);
        timerPaint.setStrokeJoin(Paint.Join.ROUND);
        // STROKE style outlines the time glyphs at timerStrokeWidth instead of filling them.
        timerPaint.setStyle(Paint.Style.STROKE);
        timerPaint.setTextSize(timerSize);
    }

    private Bitmap backgroundBitmap;//背景图片
    private Bitmap dotBitmap;//点图片

    /**
     * 绘制VIEW的主要方法
     * 绘制图形，图片，文字
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        LogUtils.log(TAG, "onDraw");
        //绘制背景
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), backgroundSrc);
        // The background, thumb and centre images are each decoded from resources on every draw.
        canvas.drawBitmap(backgroundBitmap, null, ovalRect, backgroundPaint);

        //绘制圆边
        canvas.drawArc(circularRect, 90 + circularGapDegree / 2, 360 - circularGapDegree, false, circularPaint);
        //绘制圆边上的点
        canvas.drawOval(dotRect, circularDotPaint);


        // Values past endTime from setCurrentTime, or from touches, are held to 0 through 270 with
        // the default gap; for example, 300 becomes 270.
        if (currentDegree >= 360 - circularGapDegree) {
            currentDegree = 360 - circularGapDegree;
        } else if (currentDegree <= 0) {
            currentDegree = 0;
        }

        //绘制圆弧进度
        Path progressPath = new Path();
        // SweepGradient angles start at three o'clock and run clockwise, so progressPos 0.1 lies
        // 36 degrees past the right side, and the first colour fills everything before it.
        SweepGradient progressSweepGradient = new SweepGradient(centerX, centerY, progressColors, progressPos);
        progressPaint.setShader(progressSweepGradient);//设置之
        progressPath.addArc(circularRect, 90 + circularGapDegree / 2, currentDegree);
        PathMeasure progressPathMeasure = new PathMeasure(progressPath, false);
        // The point at the full path length is the end of the progress arc, which becomes the
        // thumb centre.
        progressPathMeasure.getPosTan(progressPathMeasure.getLength(), dotPosition, null);

        // A zero sweep gives an empty path, so the start point is computed directly on
        // circularRadius instead.
        if (currentDegree == 0) {
            dotPosition[0] = (float) (centerX - circularRadius * Math.sin(circularGapDegree / 2 / 180f * Math.PI));
            dotPosition[1] = (float) (centerY + circularRadius * Math.cos(circularGapDegree / 2 / 180f * Math.PI));
        }

        //绘制中心点到终点之间的直线绘制
        canvas.drawLine(centerX, centerY, dotPosition[0], dotPosition[1], linePaint);

        //绘制渐变的圆弧&绘制渐变圆弧
        SweepGradient lineSweepGradient = new SweepGradient(centerX, centerY, lineColors, linePos);
        // The shader stays on linePaint after this line, so from the second draw onward the
        // centre-to-thumb line above is drawn with this gradient too. With useCenter true, the arc
        // below becomes a filled sector from the centre to the thumb.
        linePaint.setShader(lineSweepGradient);//设置之
        canvas.drawArc(circularRect, 90 + circularGapDegree / 2, currentDegree, true, linePaint);

        // SRC_ATOP draws the progress stroke only over pixels already on the canvas and keeps
        // their alpha.
        progressPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawPath(progressPath, progressPaint);

        //绘制终点
        progressDotRect = new RectF(dotPosition[0] - progressDotRadius, dotPosition[1] - progressDotRadius,
                dotPosition[0] + progressDotRadius,
                dotPosition[1] + progressDotRadius);
        dotBitmap = BitmapFactory.decodeResource(getResources(), dotSrc);
        canvas.drawBitmap(dotBitmap, null, progressDotRect, bitmapPaint);

        //绘制中心启动按钮
        canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), centerSrc), null, centerRect, bitmapPaint);
        //绘制时间
        currentTime = (int) (currentDegree / (360 - circularGapDegree) * endTime);
        // Elapsed time comes from the angle and is truncated: 135 of 270 degrees with endTime 27
        // gives 13.5, shown as 13 seconds.
        currentTimeText = DateUtils.formatTime(currentTime);
        canvas.drawText(currentTimeText, timerLeftX, timerLeftY, timerPaint);
        canvas.drawText(endTimeText, timerRightX, timerRightY, timerPaint);

        //最后调用父类放其绘制
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a DOWN that is outside the centre and off the track makes Android
        // stop sending the rest of that gesture here; MOVE and UP always return true.
        boolean reflag = true;
        float eventX = 0;
        float eventY = 0;
        float distance = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtils.log(TAG, "ACTION_DOWN");
                //落点判断
                eventX = event.getX();
                eventY = event.getY();
                distance = distanceFromCenter(eventX, eventY);
                // A tap inside the centre image toggles the play state without changing progress,
                // and the listener is called after the view has switched its image.
                if (distance <= centerRadius) {
                    LogUtils.log(TAG, "点击了播放按钮" + playing);
                    if (playing) {
                        pause();
                        if (onPlayerListener != null) {
                            onPlayerListener.onPause();
                        }
                    } else {
                        play();
                        if (onPlayerListener != null) {
                            onPlayerListener.onPlay();
                        }
                    }
                } else {
                    reflag = handleTouch(MotionEvent.ACTION_DOWN, eventX, eventY, distance);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtils.log(TAG, "ACTION_MOVE");
                //滑动 获取当前滑动的点，并计算扇区度数，更新进度
                eventX = event.getX();
                eventY = event.getY();
                distance = distanceFromCenter(eventX, eventY);
                // The result is ignored, so MOVE events that leave the track are still consumed
                // but leave progress unchanged.
                handleTouch(MotionEvent.ACTION_MOVE, eventX, eventY, distance);
                break;
            case MotionEvent.ACTION_UP:
                // Nothing happens on release; the last position set during MOVE stays.
                LogUtils.log(TAG, "ACTION_UP" + playing + "," + dragging);
                break;
            default:
                reflag = super.onTouchEvent(event);
                break;
        }

        return reflag;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //触点在触屏范围内时，不让父View拦截事件
        float downX = ev.getX();
        float downY = ev.getY();
        // Uses the square around the outer touch radius, not the circle. Any event inside that
        // square asks the parent not to intercept, so a scrolling parent won't take over a drag on
        // the track.
        float maxX = centerX + touchRadiusOuter;
        float maxY = centerY + touchRadiusOuter;
        float minX = centerX - touchRadiusOuter;
        float minY = centerY - touchRadiusOuter;
        if (downX > minX && downX < maxX && downY > minY && downY < maxY) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);//不拦截
    }

    /**
     * 计算每个点距离圆心
     *
     * @param eventX
     * @param eventY
     * @return
     */
    private float distanceFromCenter(float eventX, float eventY) {
        // Euclidean distance from the view centre, compared against centerRadius and the touch
        // band.
        float xd = Math.abs(centerX - eventX);
        float yd = Math.abs(centerY - eventY);
        float distance = (float) Math.sqrt(Math.pow(xd, 2) + Math.pow(yd, 2));
        return distance;
    }

    private boolean handleTouch(int action, float eventX, float eventY, float distance) {
        boolean reflag;

        //无效区域
        if (!(eventX <= leftDotX || eventY <= leftDotY)) {
            // Reached when the touch is both right of leftDotX and below leftDotY, the strip
            // beneath the shifted arc ends that covers the gap.
            return false;
        }

        //无效区域
        if (distance > touchRadiusOuter || distance < touchRadiusInner) {
            // Off the band around the track; with the defaults, closer than 104.4dp or farther
            // than 134.4dp from the centre.
            return false;
        }

        // Only a touch that maps to a quadrant goes on to redraw and notify.
        reflag = updateProgressFromTouch(eventX, eventY, distance);
        if (reflag) {
            reflag = handleAction(action);
        }
        return reflag;
    }

    private boolean updateProgressFromTouch(float eventX, float eventY, float distance) {
        LogUtils.log(TAG, "点击了进度条");
        // dy/dx, both measured from the centre. A touch on the vertical line through the centre
        // divides by zero and gives an infinite tan, which atan turns into 90 degrees.
        float tan = (centerY - eventY) / (centerX - eventX);
        LogUtils.log(TAG, "centerX:" + centerX + ",centerY:" + centerY + ",eventX:" + eventX + ",eventY:" + eventY);
        LogUtils.log(TAG, "leftX:" + leftX + ",leftY:" + leftY + ",rightX:" + rightX + ",rightY:" + rightY + ",topX:" + topX + ",topY:" + topY
                + ",leftDotX:" + leftDotX + ",leftDotY:" + leftDotY + ",rightDotX:" + rightDotX + ",rightDotY:" + rightDotY);

        //角度
        double degrees = Math.abs(Math.toDegrees(Math.atan(tan)));

        // Quadrant 1, lower left, between the band's left edge and the start point plus
        // progressDotRadius of slack. degrees is the angle below horizontal, so the track angle is
        // 90 - degrees - half gap; 30 degrees below gives 15. In the slack past the start point it
        // snaps to 0.
        if (leftX <= eventX && leftDotX + progressDotRadius >= eventX && leftY <= eventY && leftDotY + progressDotRadius >= eventY) {
            //1、
            if (leftX <= eventX && leftDotX >= eventX && leftY <= eventY && leftDotY >= eventY) {
                currentDegree = (float) (90 - degrees - circularGapDegree / 2);
            } else {
                currentDegree = 0;
            }
            LogUtils.log(TAG, "1:" + currentDegree + "," + degrees);

        } else if (leftX < eventX && topX >= eventX && leftY > eventY && topY <= eventY) {
            //2、
            currentDegree = (float) (circularGapDegree / 2 + degrees);
            // Quadrant 2, upper left: the left side is 45 degrees along the track and the top is
            // 135, so 30 degrees above horizontal gives 75.
            LogUtils.log(TAG, "2:" + currentDegree + "," + degrees);

        } else if (topX < eventX && rightX >= eventX && topY < eventY && rightY >= eventY) {
            //3、
            currentDegree = (float) (360 - circularGapDegree - (90 - circularGapDegree / 2 + degrees));
            // Quadrant 3, upper right: 225 - degrees with the default gap, running from 135 at the
            // top to 225 at the right side.
            LogUtils.log(TAG, "3:" + currentDegree + "," + degrees);

        } else if (rightX > eventX && rightDotX - progressDotRadius <= eventX && rightY < eventY && rightDotY + progressDotRadius >= eventY) {
            //4、
            if (rightX > eventX && rightDotX <= eventX && rightY < eventY && rightDotY >= eventY) {
                // Quadrant 4, lower right: 225 + degrees, up to the end of the track at 270; in
                // the slack past the end point it snaps to the full sweep.
                currentDegree = (float) (360 - circularGapDegree - (90 - circularGapDegree / 2 - degrees));
            } else {
                currentDegree = 360 - circularGapDegree;
            }
            LogUtils.log(TAG, "4:" + currentDegree + "," + degrees);

        } else {
            // Any position outside the four boxes is rejected, and progress stays as it was.
            return false;
        }

        return true;
    }

    private boolean handleAction(int action) {
        // Only MOVE requests a redraw; a DOWN on the track updates currentDegree and notifies, and
        // the thumb moves on the next draw.
        if (action == MotionEvent.ACTION_MOVE) {
            invalidate();
        }
        if (onPlayerActionListener != null) {
            // A fraction of the sweep, e.g. 135 / 270 = 0.5, taken from currentDegree as the touch
            // set it, before onDraw's clamp.
            onPlayerActionListener.onProgress(currentDegree / (360 - circularGapDegree));//进度百分比
        }

        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public int getOvalRadius() {
        return ovalRadius;
    }

    public void setOvalRadius(int ovalRadius) {
        // Geometry is derived from this only in onMeasure, so a change shows after the next layout
        // pass.
        this.ovalRadius = ovalRadius;
    }

    public float getCircularRadius() {
        return circularRadius;
    }

    public void setCircularRadius(float circularRadius) {
        // onMeasure recomputes circularRadius, replacing this value on the next measure.
        this.circularRadius = circularRadius;
    }

    public float getCircularBorderWidth() {
        return circularBorderWidth;
    }

    public void setCircularBorderWidth(float circularBorderWidth) {
        this.circularBorderWidth = circularBorderWidth;
    }

    @ColorInt
    public int getCircularBorderColor() {
        return circularBorderColor;
    }

    public void setCircularBorderColor(@ColorInt int circularBorderColor) {
        this.circularBorderColor = circularBorderColor;
        circularPaint.setColor(circularBorderColor);
        circularDotPaint.setColor(circularBorderColor);
    }

    public float getCircularGapDegree() {
        return circularGapDegree;
    }

    public void setCircularGapDegree(float circularGapDegree) {
        this.circularGapDegree = circularGapDegree;
        // Only the stored angles change here; the rectangles and touch limits built from the gap
        // are recomputed in onMeasure.
        progressSweep = 360 - circularGapDegree;
    }

    public int getCenterStartSrc() {
        return centerStartSrc;
    }

    public void setCenterStartSrc(int centerStartSrc) {
        this.centerStartSrc = centerStartSrc;
    }

    public int getCenterStopSrc() {
        return centerStopSrc;
    }

    public void setCenterStopSrc(int centerStopSrc) {
        this.centerStopSrc = centerStopSrc;
    }


    public float getDotRadius() {
        return dotRadius;
    }

    public void setDotRadius(float dotRadius) {
        this.dotRadius = dotRadius;
    }

    public float getProgressRadius() {
        return progressRadius;
    }

    public void setProgressRadius(float progressRadius) {
        this.progressRadius = progressRadius;
    }

    public float getProgressBorderWidth() {
        return progressBorderWidth;
    }

    public void setProgressBorderWidth(float progressBorderWidth) {
        this.progressBorderWidth = progressBorderWidth;
    }

    public int getProgressBorderColor() {
        return progressBorderColor;
    }

    public void setProgressBorderColor(int progressBorderColor) {
        this.progressBorderColor = progressBorderColor;
    }

    public int[] getProgressColors() {
        return progressColors;
    }

    public void setProgressColors(int[] progressColors) {
        this.progressColors = progressColors;
    }

    public float[] getProgressPos() {
        return progressPos;
    }

    public void setProgressPos(float[] progressPos) {
        this.progressPos = progressPos;
    }

    public float getProgressDotRadius() {
        return progressDotRadius;
    }

    public void setProgressDotRadius(float progressDotRadius) {
        this.progressDotRadius = progressDotRadius;
    }

    public int getDotSrc() {
        return dotSrc;
    }

    public void setDotSrc(@IdRes int dotSrc) {
        this.dotSrc = dotSrc;
    }

    @ColorInt
    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(@ColorInt int lineColor) {
        this.lineColor = lineColor;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineDegree() {
        return lineDegree;
    }

    public void setLineDegree(float lineDegree) {
        this.lineDegree = lineDegree;
    }

    @ColorInt
    public int[] getLineColors() {
        return lineColors;
    }

    public void setLineColors(@ColorInt int[] lineColors) {
        this.lineColors = lineColors;
    }

    public float[] getLinePos() {
        return linePos;
    }

    public void setLinePos(float[] linePos) {
        this.linePos = linePos;
    }

    public float getCenterRadius() {
        return centerRadius;
    }

    public void setCenterRadius(float centerRadius) {
        this.centerRadius = centerRadius;
    }

    public float getTimerSize() {
        return timerSize;
    }

    public void setTimerSize(float timerSize) {
        this.timerSize = timerSize;
    }

    @ColorInt
    public int getTimerColor() {
        return timerColor;
    }

    public void setTimerColor(@ColorInt int timerColor) {
        this.timerColor = timerColor;
    }

    public float getTimerStorkeWidth() {
        return timerStrokeWidth;
    }

    public void setTimerStorkeWidth(float timerStorkeWidth) {
        this.timerStrokeWidth = timerStorkeWidth;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
        // Maps seconds to an angle: 9 of 27 seconds gives p = 1/3 and 90 degrees with the default
        // sweep. postInvalidate allows calls from a non-UI thread, and onDraw then derives
        // currentTime back from the angle.
        float p = currentTime * 1f / this.endTime;
        this.currentDegree = progressSweep * p;
        LogUtils.log("setCurrentTime:" + currentTime + ",p:" + p + ",currentDegree:" + currentDegree);

        postInvalidate();
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
        // Only endTimeText changes here; the current angle is kept, so the elapsed time shown is
        // rescaled against the new endTime on the next draw.
        this.endTimeText = DateUtils.formatTime(endTime);
        postInvalidate();
    }

    public OnPlayerListener getOnPlayerListener() {
        return onPlayerListener;
    }

    public void setOnPlayerListener(OnPlayerListener onPlayerListener) {
        this.onPlayerListener = onPlayerListener;
    }

    public OnPlayerActionListener getOnPlayerActionListener() {
        return onPlayerActionListener;
    }

    public void setOnPlayerActionListener(OnPlayerActionListener onPlayerActionListener) {
        this.onPlayerActionListener = onPlayerActionListener;
    }

    private void setPlay(boolean playing) {
        this.playing = playing;
        if (playing) {
            centerSrc = centerStartSrc;
        } else {
            centerSrc = centerStopSrc;
        }
    }

    public void pause() {
        setPlay(false);
        // pause and play change only the flag and image and request a redraw; they don't call
        // OnPlayerListener, which is notified only from a centre tap.
        invalidate();
    }

    public void play() {
        setPlay(true);
        invalidate();
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * 播放监听
     */
    public interface OnPlayerListener {
        /**
         * Both callbacks run after the view has already switched its playing flag and centre
         * image.
         */
        void onPlay();

        void onPause();
    }

    /**
     * 播放进度变化监听
     */
    public interface OnPlayerActionListener {
        /**
         * Receives currentDegree divided by the sweep, e.g. 0.5 at half way, after each touch that
         * lands on the track.
         */
        void onProgress(float progressPercent);
    }

}
