/*
 * Draws one page of a vertical level map and turns taps on its stage badges into listener
 * callbacks. Each page has a page-coloured fill, scaled background and decoration bitmaps, a white
 * curve built from two quadratic Bézier segments, and one badge per stage slot placed along that
 * curve. setCurrentPager picks one of four layouts. onMeasure sizes the view to the screen and
 * derives the scale factors and curve offsets, and onDraw rebuilds the curve and the gatePoints
 * array on every pass. onTouchEvent hit-tests against the gatePoints left by the last draw, so no
 * gate can be tapped before the first onDraw. The stage list supplies lock, star and flag state
 * for each slot of the current page.
 */
package com.gardavio.eng100.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.BitmapUtils;
import com.gardavio.eng100.base.utils.ScreenBarUtils;
import com.gardavio.eng100.base.utils.ScreenUtils;
import com.gardavio.eng100.game.bean.StageInfo;

import java.util.List;

public class GameGalleyView extends View {
    private Paint pathPaint;
    private Paint shadowPaint;
    private Paint circlePaint;
    private TextPaint textPaint;
    private int viewWidth, viewHeight;
    /**
     * Global page number. Its remainder by pageCount selects the layout, and it also offsets the
     * stage numbers shown and reported; for example, page 2 with four stages per page starts
     * numbering at 9.
     */
    private int currentPager = 0;
    //起点偏移位置
    private float startOffset = 0, endOffset = 0, segmentLength;
    //贝塞尔曲线节点
    private PointF[][] pathPoints = null;
    //外面半径圆大小
    private int outerRadius = AndroidUtils.getDimensionPixelSize(R.dimen.x26);
    //里面圆半径
    private int innerRadius = AndroidUtils.getDimensionPixelSize(R.dimen.x23);
    //里面圈起始角度
    private float arcStartAngle = -150;
    //里面圈扇形角度
    private float arcSweep = 120f;
    /**
     * Reference screen size in pixels. onMeasure divides the real size by these values, so a
     * 2422-pixel-high view gives heightScale 1 and a 1211-pixel one gives 0.5.
     */
    private float designWidth = 1080;
    private float designHeight = 2422;
    private float heightScale = 1f;
    private float widthScale = 1f;
    @ColorInt
    private int brownColor = Color.parseColor("#b98d51"), whiteColor = Color.parseColor("#ffffff");
    @ColorInt
    private int yellowColor = Color.parseColor("#feec80");
    @ColorInt
    private int goldColor = Color.parseColor("#fdd474");
    @ColorInt
    private int textColor = Color.parseColor("#b98d51");
    @ColorInt
    private int gameBackgroundColor = AndroidUtils.getColor(R.color.app_main_color);
    private Matrix matrix;
    /**
     * Page fill colours indexed by pageIndex, so pageIndex has to stay within 0..3, the same range
     * the pathPoints rows cover.
     */
    private int[] backgroundColors = null;
    private PointF[][] controlPoints = new PointF[4][4];
    //总屏幕数
    private int pageCount = 4;
    //总图标节点数
    private int stageCount = 4;
    //第几屏
    private int pageIndex = 0;
    //关卡位置点
    private PointF[] gatePoints = null;
    /**
     * Receives taps detected in onTouchEvent. While it is null, taps on gates fire nothing.
     */
    private GatePositionListener gatePositionListener;
    /**
     * Per-slot state for the current page, read by slot index i rather than by global stage
     * number. When it is null, every slot is drawn and shown locked.
     */
    private List<StageInfo> stageInfoList;

    public GameGalleyView(Context context) {
        super(context);
        initPaints();
    }

    public GameGalleyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public GameGalleyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Sets up the four paints once. circlePaint is reconfigured several times inside each onDraw
     * pass, so its colour, style and stroke width at any point depend on the preceding draw calls
     * rather than on the values set here.
     */
    private void initPaints() {
        // A clickable view consumes the whole down/move/up sequence through View.onTouchEvent,
        // which is what lets this view's onTouchEvent receive ACTION_MOVE and ACTION_UP.
        setClickable(true);
        pathPaint = new Paint();
        pathPaint.setColor(whiteColor);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeWidth(AndroidUtils.getDimensionPixelSize(R.dimen.x6));
        pathPaint.setAntiAlias(true);
        pathPaint.setStyle(Paint.Style.STROKE);
        shadowPaint = new Paint();
        shadowPaint.setStrokeJoin(Paint.Join.ROUND);
        shadowPaint.setStrokeCap(Paint.Cap.ROUND);
        shadowPaint.setStrokeWidth(AndroidUtils.getDimensionPixelSize(R.dimen.x2));
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(whiteColor);
        // The shadow layer gives each badge's white outer disc its soft grey edge. circlePaint
        // later clears its own shadow layer, which does not touch this paint.
        shadowPaint.setShadowLayer(AndroidUtils.getDimensionPixelSize(R.dimen.x3), 0, 0, AndroidUtils.getColor(R.color.text_color_666));
        circlePaint = new Paint();
        circlePaint.setColor(whiteColor);
        circlePaint.setStrokeJoin(Paint.Join.ROUND);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStrokeWidth(AndroidUtils.getDimensionPixelSize(R.dimen.x5));
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(AndroidUtils.getDimensionPixelSize(R.dimen.x18));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textPaint.setStrokeWidth(AndroidUtils.getDimensionPixelSize(R.dimen.x5));
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundColors = new int[4];
        backgroundColors[0] = Color.parseColor("#ffbf51");
        backgroundColors[1] = Color.parseColor("#41bbd0");
        backgroundColors[2] = Color.parseColor("#9bc847");
        backgroundColors[3] = Color.parseColor("#00557e");
        matrix = new Matrix();
    }

    /**
     * The layout index wraps by pageCount: currentPager 5 with pageCount 4 gives pageIndex 1. Call
     * setPageCount first, since the modulo uses whatever pageCount holds at this moment. Only the
     * pathPoints row for the new index is rebuilt before redrawing.
     */
    public void setCurrentPager(int currentPager) {
        this.currentPager = currentPager;
        pageIndex = currentPager % pageCount;
        initPathPoints();
        invalidate();
    }

    public void setGameBackgroundColor(@ColorInt int gameBackgroundColor) {
        this.gameBackgroundColor = gameBackgroundColor;
        invalidate();
    }

    /**
     * Neither this setter nor setPageCount recomputes or redraws anything. stageCount takes effect
     * on the next onDraw, and pageCount on the next setCurrentPager.
     */
    public void setStageCount(int stageCount) {
        this.stageCount = stageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs passed in are not used for the size. The view always reports the full
        // screen width, and a height equal to the screen height plus the bottom navigation bar
        // height. When one of the ScreenBarUtils notch checks matches, the status bar height is
        // added as well. getContext() must be an Activity, because it is cast for the ImmersionBar
        // calls.
        int navigationBarHeight = 0;
        int statusBarHeight = 0;
        if (ImmersionBar.isNavigationAtBottom((Activity) getContext())) {
            navigationBarHeight = ImmersionBar.getNavigationBarHeight((Activity) getContext());
        }
        if (ScreenBarUtils.hasOppoNotch(getContext()) || ScreenBarUtils.hasVivoNotch(getContext()) || ScreenBarUtils.hasHuaweiNotch(getContext())) {
            statusBarHeight = ImmersionBar.getStatusBarHeight((Activity) getContext());
        }
        viewHeight = ScreenUtils.getScreenHeight(getContext()) + navigationBarHeight + statusBarHeight;
        viewWidth = ScreenUtils.getScreenWidth(getContext());
        setMeasuredDimension(viewWidth, viewHeight);
        // Both scales are derived here. A 720 x 1600 view gives widthScale 720/1080 ≈ 0.667 and
        // heightScale 1600/2422 ≈ 0.661. heightScale sizes the page bitmaps, and widthScale sizes
        // the star and flag icons.
        heightScale = viewHeight / designHeight;
        widthScale = viewWidth / designWidth;
        // Badges start a fifth of the view height into the curve and stop a sixth short of its
        // end; for a 1600-pixel-high view that is 320 and about 267 pixels.
        startOffset = viewHeight / 5f;
        endOffset = viewHeight / 6f;
        // The curve points are recomputed here because they are fractions of viewWidth and
        // viewHeight, which are only known after measuring.
        initPathPoints();
    }

    /**
     * Allocates a fresh 4x5 grid but fills only the row for pageIndex, leaving the other rows
     * null; onDraw reads only that row. Each row holds a start point, a control point, a midpoint,
     * a control point and an end point for two chained quadratic curves running from the bottom
     * edge to the top edge. Layout 0 starts at mid-width, while layouts 1 to 3 start at three
     * fifths of the width, the same x at which every layout ends.
     */
    private void initPathPoints() {
        pathPoints = new PointF[4][5];
        if (pageIndex == 0) {
            PointF[] pointFS = new PointF[5];
            // For a 1000 x 2000 view this row is (500,2000), (166.7,1500), (500,1000),
            // (833.3,500), (600,0).
            pointFS[0] = new PointF(viewWidth / 2f, viewHeight);
            pointFS[1] = new PointF(viewWidth / 6f, viewHeight * 3 / 4f);
            pointFS[2] = new PointF(viewWidth / 2f, viewHeight / 2f);
            pointFS[3] = new PointF(viewWidth * 5 / 6f, viewHeight / 4f);
            pointFS[4] = new PointF(viewWidth * 3 / 5f, 0f);
            pathPoints[0] = pointFS;
        } else if (pageIndex == 1) {
            PointF[] pointFS = new PointF[5];
            pointFS[0] = new PointF(viewWidth * 3 / 5f, viewHeight);
            pointFS[1] = new PointF(viewWidth / 6f, viewHeight * 3 / 4f);
            pointFS[2] = new PointF(viewWidth / 2f, viewHeight / 2f);
            pointFS[3] = new PointF(viewWidth * 5 / 6f, viewHeight / 4f);
            pointFS[4] = new PointF(viewWidth * 3 / 5f, 0f);
            pathPoints[1] = pointFS;
        } else if (pageIndex == 2) {
            PointF[] pointFS = new PointF[5];
            pointFS[0] = new PointF(viewWidth * 3 / 5f, viewHeight);
            pointFS[1] = new PointF(viewWidth / 6f, viewHeight * 3 / 4f);
            pointFS[2] = new PointF(viewWidth / 2f, viewHeight / 2f);
            pointFS[3] = new PointF(viewWidth * 5 / 6f, viewHeight / 4f);
            pointFS[4] = new PointF(viewWidth * 3 / 5f, 0f);
            pathPoints[2] = pointFS;
        } else if (pageIndex == 3) {
            PointF[] pointFS = new PointF[5];
            pointFS[0] = new PointF(viewWidth * 3 / 5f, viewHeight);
            pointFS[1] = new PointF(viewWidth / 6f, viewHeight * 3 / 4f);
            pointFS[2] = new PointF(viewWidth / 2f, viewHeight / 2f);
            pointFS[3] = new PointF(viewWidth * 5 / 6f, viewHeight / 4f);
            pointFS[4] = new PointF(viewWidth * 3 / 5f, 0f);
            pathPoints[3] = pointFS;
        }
    }
    /**
     * Each background helper paints its bitmaps in order, so later ones overlap earlier ones, and
     * some bitmaps are drawn more than once at different spots. Negative x values, or x values
     * near viewWidth, push part of an image past the left or right edge. Positions mix fixed
     * dimension resources with fractions of viewWidth and viewHeight.
     */
    private void drawFirstBackground(Canvas canvas) {
        Bitmap space1 = getPageBitmap(R.mipmap.bg_game_01);
        // Offsets scale with the already scaled bitmap. A 300-pixel-wide image drawn at x = -1.35
        // * 300 / 3 = -135 leaves 165 pixels visible at the left.
        canvas.drawBitmap(space1, 0 - (1.35f * space1.getWidth() / 3), viewHeight - 1.68f * space1.getHeight(), textPaint);
        Bitmap space2 = getPageBitmap(R.mipmap.bg_game_02);
        canvas.drawBitmap(space2, 0 - space2.getWidth() / 2f, viewHeight - 1.1f * space2.getHeight(), textPaint);
        Bitmap space3 = getPageBitmap(R.mipmap.bg_game_04);
        canvas.drawBitmap(space3, viewWidth - space3.getWidth() / 2f, viewHeight - 1.1f * space3.getHeight(), textPaint);
        Bitmap space8 = getPageBitmap(R.mipmap.bg_game_05);
        canvas.drawBitmap(space8, 0 - space8.getWidth() / 2f, viewHeight / 1.9f, textPaint);
        Bitmap space4 = getPageBitmap(R.mipmap.bg_game_06);
        canvas.drawBitmap(space4, 0, viewHeight / 2.5f, textPaint);
        Bitmap space5 = getPageBitmap(R.mipmap.bg_game_07);
        canvas.drawBitmap(space5, 0 - space5.getWidth() / 4f, AndroidUtils.getDimensionPixelSize(R.dimen.y10), textPaint);
        canvas.drawBitmap(space3, viewWidth - (space3.getWidth() / 2.2f), viewHeight / 12f, textPaint);
        canvas.drawBitmap(space2, 0 - space2.getWidth() / 2f, viewHeight / 4.5f, textPaint);
        canvas.drawBitmap(space3, viewWidth - (space3.getWidth() / 1.5f), viewHeight / 2f, textPaint);
        Bitmap space7 = getPageBitmap(R.mipmap.bg_game_03);
        canvas.drawBitmap(space7, viewWidth - (space7.getWidth() / 2.5f), viewHeight / 3.5f, textPaint);
    }
    private void drawSecondBackground(Canvas canvas) {
        Bitmap space1 = getPageBitmap(R.mipmap.bg_game_second_01);
        canvas.drawBitmap(space1, viewWidth - (space1.getWidth() / 1.8f), viewHeight - space1.getHeight(), textPaint);
        Bitmap space2 = getPageBitmap(R.mipmap.bg_game_second_02);
        canvas.drawBitmap(space2, viewWidth - (space2.getWidth() / 2.5f), viewHeight / 1.5f, textPaint);
        canvas.drawBitmap(space2, 0 - space2.getWidth() / 2f, viewHeight / 1.5f, textPaint);
        Bitmap space3 = getPageBitmap(R.mipmap.bg_game_second_03);
        canvas.drawBitmap(space3, 0 - space2.getWidth() / 2f, viewHeight / 2.5f, textPaint);
        canvas.drawBitmap(space2, viewWidth - (space2.getWidth() / 1.8f), viewHeight / 2f, textPaint);
        Bitmap space4 = getPageBitmap(R.mipmap.bg_game_second_04);
        canvas.drawBitmap(space4, viewWidth - (space4.getWidth() / 1.2f), viewHeight / 3.5f, textPaint);
        canvas.drawBitmap(space2, 0 - space2.getWidth() / 2f, viewHeight / 5f, textPaint);
        Bitmap space5 = getPageBitmap(R.mipmap.bg_game_second_05);
        canvas.drawBitmap(space5, 0 - (space5.getWidth() / 5f), space5.getHeight() / 1.5f, textPaint);
        canvas.drawBitmap(space1, viewWidth - space1.getWidth() / 2f, 0, textPaint);
    }

    /**
     * The third and fourth layouts place their bitmaps at identical positions and differ only in
     * the images drawn.
     */
    private void drawThirdBackground(Canvas canvas) {
        Bitmap space1 = getPageBitmap(R.mipmap.bg_game_third_01);
        canvas.drawBitmap(space1, viewWidth - (space1.getWidth() / 1.8f), viewHeight - space1.getHeight() - AndroidUtils.getDimensionPixelSize(R.dimen.y20), textPaint);
        Bitmap space2 = getPageBitmap(R.mipmap.bg_game_third_02);
        canvas.drawBitmap(space2, 0 - space2.getWidth() / 2f, viewHeight / 1.5f, textPaint);
        canvas.drawBitmap(space2, viewWidth - (space2.getWidth() / 2.5f), viewHeight / 1.6f, textPaint);
        canvas.drawBitmap(space2, viewWidth - space2.getWidth() / 2f, viewHeight / 2.2f, textPaint);
        Bitmap space5 = getPageBitmap(R.mipmap.bg_game_third_03);
        canvas.drawBitmap(space5, 0 - space5.getWidth() / 2.6f, viewHeight / 2.3f, textPaint);
        canvas.drawBitmap(space2, 0 - space2.getWidth() / 2f, viewHeight / 4.2f, textPaint);
        Bitmap space3 = getPageBitmap(R.mipmap.bg_game_third_06);
        canvas.drawBitmap(space3, viewWidth - (space3.getWidth() / 1.2f), viewHeight / 3.5f, textPaint);
        canvas.drawBitmap(space1, viewWidth - space1.getWidth() / 2f, AndroidUtils.getDimensionPixelSize(R.dimen.y10), textPaint);
        Bitmap space4 = getPageBitmap(R.mipmap.bg_game_third_07);
        canvas.drawBitmap(space4, 0 - (space4.getWidth() / 5f), space4.getHeight() / 1.3f, textPaint);
    }

    private void drawFourthBackground(Canvas canvas) {
        Bitmap space1 = getPageBitmap(R.mipmap.bg_game_fourth_01);
        canvas.drawBitmap(space1, viewWidth - (space1.getWidth() / 1.8f), viewHeight - space1.getHeight() - AndroidUtils.getDimensionPixelSize(R.dimen.y20), textPaint);
        Bitmap space2 = getPageBitmap(R.mipmap.bg_game_fourth_02);
        canvas.drawBitmap(space2, 0 - space2.getWidth() / 2f, viewHeight / 1.5f, textPaint);
        canvas.drawBitmap(space2, viewWidth - (space2.getWidth() / 2.5f), viewHeight / 1.6f, textPaint);
        canvas.drawBitmap(space2, viewWidth - space2.getWidth() / 2f, viewHeight / 2.2f, textPaint);
        Bitmap space5 = getPageBitmap(R.mipmap.bg_game_fourth_03);
        canvas.drawBitmap(space5, 0 - space5.getWidth() / 2.6f, viewHeight / 2.3f, textPaint);
        canvas.drawBitmap(space2, 0 - space2.getWidth() / 2f, viewHeight / 4.2f, textPaint);
        Bitmap space3 = getPageBitmap(R.mipmap.bg_game_fourth_06);
        canvas.drawBitmap(space3, viewWidth - (space3.getWidth() / 1.2f), viewHeight / 3.5f, textPaint);
        canvas.drawBitmap(space1, viewWidth - space1.getWidth() / 2f, AndroidUtils.getDimensionPixelSize(R.dimen.y10), textPaint);
        Bitmap space4 = getPageBitmap(R.mipmap.bg_game_fourth_07);
        canvas.drawBitmap(space4, 0 - (space4.getWidth() / 5f), space4.getHeight() / 1.3f, textPaint);
    }

    /**
     * Pairs each layout's background with its decoration layer, drawing the background first so
     * the decorations sit on top. A pageIndex outside 0..3 draws neither.
     */
    private void drawBackground(Canvas canvas) {
        if (pageIndex == 0) {
            drawFirstBackground(canvas);
            drawFirstDecor(canvas);
        } else if (pageIndex == 1) {
            drawSecondBackground(canvas);
            drawSecondDecor(canvas);
        } else if (pageIndex == 2) {
            drawThirdBackground(canvas);
            drawThirdDecor(canvas);
        } else if (pageIndex == 3) {
            drawFourthBackground(canvas);
            drawFourthDecor(canvas);
        }
    }

    /**
     * Like the backgrounds, the decoration images are decoded and scaled by heightScale again on
     * every draw, and several are anchored to the bottom or right edge using their own scaled
     * size.
     */
    private void drawFourthDecor(Canvas canvas) {
        Bitmap space1 = getPageBitmap(R.mipmap.ic_game_fourth_plane2);
        canvas.drawBitmap(space1, 0, viewHeight / 2.3f, textPaint);
        Bitmap space2 = getPageBitmap(R.mipmap.ic_game_fourth_plane);
        canvas.drawBitmap(space2, AndroidUtils.getDimensionPixelSize(R.dimen.x30), viewHeight - space2.getHeight(), textPaint);
        Bitmap space3 = getPageBitmap(R.mipmap.ic_game_fourth_spaceman);
        canvas.drawBitmap(space3, viewWidth - space3.getWidth() - AndroidUtils.getDimensionPixelSize(R.dimen.x20), viewHeight / 1.5f, textPaint);
        Bitmap space4 = getPageBitmap(R.mipmap.ic_game_fourth_sky);
        canvas.drawBitmap(space4, viewWidth - space4.getWidth(), viewHeight / 3f, textPaint);
        Bitmap space5 = getPageBitmap(R.mipmap.ic_game_fourth_fire);
        canvas.drawBitmap(space5, viewWidth - space5.getWidth() - AndroidUtils.getDimensionPixelSize(R.dimen.x20), AndroidUtils.getDimensionPixelSize(R.dimen.y30), textPaint);
        Bitmap space6 = getPageBitmap(R.mipmap.ic_game_fourth_starshine);
        canvas.drawBitmap(space6, 0, 0, textPaint);
    }

    private void drawThirdDecor(Canvas canvas) {
        Bitmap space1 = getPageBitmap(R.mipmap.ic_game_third_rainbow);
        canvas.drawBitmap(space1, 0 - space1.getWidth() / 6f, viewHeight - space1.getHeight(), textPaint);
        Bitmap space5 = getPageBitmap(R.mipmap.ic_game_third_chair);
        canvas.drawBitmap(space5, viewWidth - space5.getWidth() - AndroidUtils.getDimensionPixelSize(R.dimen.x10), viewHeight / 1.8f, textPaint);
        Bitmap space3 = getPageBitmap(R.mipmap.ic_game_third_plane);
        canvas.drawBitmap(space3, viewWidth - space3.getWidth(), viewHeight / 3.2f, textPaint);
        Bitmap space4 = getPageBitmap(R.mipmap.ic_game_third_treebird);
        canvas.drawBitmap(space4, 0, space4.getHeight(), textPaint);
    }

    private void drawSecondDecor(Canvas canvas) {
        Bitmap space1 = getPageBitmap(R.mipmap.ic_game_second_house);
        canvas.drawBitmap(space1, viewWidth - space1.getWidth() / 1.5f, viewHeight - space1.getHeight(), textPaint);
        Bitmap space2 = getPageBitmap(R.mipmap.ic_game_second_tree);
        canvas.drawBitmap(space2, 0 - space2.getWidth() / 8f, viewHeight / 1.5f, textPaint);
        Bitmap space3 = getPageBitmap(R.mipmap.ic_game_second_car);
        canvas.drawBitmap(space3, viewWidth - space3.getWidth() - AndroidUtils.getDimensionPixelSize(R.dimen.x10), viewHeight / 2f, textPaint);
        Bitmap space4 = getPageBitmap(R.mipmap.ic_game_second_balloon);
        canvas.drawBitmap(space4, AndroidUtils.getDimensionPixelSize(R.dimen.x10), space4.getHeight(), textPaint);
    }

    private void drawFirstDecor(Canvas canvas) {
        Bitmap space1 = getPageBitmap(R.mipmap.ic_game_first_pencil);
        canvas.drawBitmap(space1, 0, viewHeight - space1.getHeight(), textPaint);
        Bitmap space2 = getPageBitmap(R.mipmap.ic_game_first_book);
        canvas.drawBitmap(space2, viewWidth - space2.getWidth() / 1.5f, viewHeight / 1.5f, textPaint);
        Bitmap space3 = getPageBitmap(R.mipmap.ic_game_first_bike);
        canvas.drawBitmap(space3, AndroidUtils.getDimensionPixelSize(R.dimen.x20), viewHeight / 2.5f, textPaint);
        Bitmap space5 = getPageBitmap(R.mipmap.ic_game_first_snag);
        canvas.drawBitmap(space5, viewWidth - space5.getWidth() - AndroidUtils.getDimensionPixelSize(R.dimen.y20), viewHeight / 3f, textPaint);
        Bitmap space6 = getPageBitmap(R.mipmap.ic_game_first_clock);
        canvas.drawBitmap(space6, 0 - space6.getWidth() / 2.5f, AndroidUtils.getDimensionPixelSize(R.dimen.y50), textPaint);
    }

    /**
     * Decodes the drawable into a new ARGB_8888 bitmap and returns a filtered copy scaled by
     * heightScale on both axes. Images therefore keep their aspect ratio and track the screen
     * height: a 200 x 100 image on a 1211-pixel-high view becomes 100 x 50. Nothing is cached, so
     * every call decodes again. The shared matrix is reset first because postScale would otherwise
     * compound with the previous call's scale.
     */
    private Bitmap getPageBitmap(@DrawableRes int res) {
        matrix.reset();
        matrix.postScale(heightScale, heightScale);
        Bitmap original = BitmapUtils.drawableToBitmap(AndroidUtils.getDrawable(res), Bitmap.Config.ARGB_8888);
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }

    /**
     * Works like getPageBitmap but with a caller-chosen factor. onDraw passes multiples of
     * widthScale, so the star and flag icons follow the screen width instead of the height.
     */
    private Bitmap getScaledBitmap(@DrawableRes int res, float scale) {
        matrix.reset();
        matrix.postScale(scale, scale);
        Bitmap original = BitmapUtils.drawableToBitmap(AndroidUtils.getDrawable(res), Bitmap.Config.ARGB_8888);
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The page fill comes first, then the background and decoration bitmaps, so the curve and
        // badges drawn afterwards always sit on top of them.
        canvas.drawColor(backgroundColors[pageIndex]);
        drawBackground(canvas);
        // With SRC_ATOP, each circlePaint draw inside the layer keeps only the pixels that land on
        // something already drawn in that layer. This clips the yellow disc, the lower circle and
        // the arcs to the white shadow disc and the path beneath them.
        circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        // The offscreen layer starts transparent, so SRC_ATOP sees only what is drawn after this
        // call, not the background bitmaps. restoreToCount at the end composites the layer back
        // onto the canvas.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), pathPaint, Canvas.ALL_SAVE_FLAG);
        PointF[] pointFS = pathPoints[pageIndex];
        Path path = new Path();
        // rMoveTo on an empty path moves relative to the origin, so this acts as a moveTo to the
        // first point.
        path.rMoveTo(pointFS[0].x, pointFS[0].y);
        // Points are consumed in pairs of control point and end point, so the row length must be
        // odd. Five points give two quadTo calls, at i = 1 and i = 3.
        for (int i = 1; i < pointFS.length; i += 2) {
            path.quadTo(pointFS[i].x, pointFS[i].y, pointFS[i + 1].x, pointFS[i + 1].y);
        }
        canvas.drawPath(path, pathPaint);
        PathMeasure pathMeasure = new PathMeasure(path, false);
        // Badges are spaced by a third of the usable length whatever stageCount is. With a curve
        // length of 2500, startOffset 480 and endOffset 400, segmentLength is 540. Four stages
        // then sit at distances 480, 1020, 1560 and 2100, the last exactly endOffset from the end.
        segmentLength = (pathMeasure.getLength() - startOffset - endOffset) / 3f;
        // Rebuilt on every draw with one slot per stage. Slots with no matching StageInfo stay
        // null, and onTouchEvent skips them.
        gatePoints = new PointF[stageCount];
        for (int i = 0; i < stageCount; i++) {
            // Zero-based global stage number; the badge shows this value plus one.
            int currentStage = currentPager * stageCount + i;
            // A badge is drawn when no list is set or when the list has an entry for this slot. A
            // list shorter than stageCount leaves the trailing slots empty.
            if (stageInfoList == null || i < stageInfoList.size()) {
                PointF pointF = new PointF();
                float distance = startOffset + segmentLength * i;
                float[] pos = new float[2];
                // getPosTan pins distances beyond the curve length to the end, so with more than
                // four stages the extra badges all land on the end point.
                pathMeasure.getPosTan(distance, pos, null);
                pointF.x = pos[0];
                pointF.y = pos[1];
                gatePoints[i] = pointF;
                //画外圆及阴影
                RectF rectF = new RectF(pos[0] - outerRadius, pos[1] - outerRadius, pos[0] + outerRadius, pos[1] + outerRadius);
                canvas.drawOval(rectF, shadowPaint);
                //画里面圆
                circlePaint.setStrokeWidth(AndroidUtils.getDimensionPixelSize(R.dimen.x1));
                rectF = new RectF(pos[0] - innerRadius, pos[1] - innerRadius, pos[0] + innerRadius, pos[1] + innerRadius);
                circlePaint.setColor(yellowColor);
                circlePaint.setStyle(Paint.Style.FILL);
                canvas.drawOval(rectF, circlePaint);
                //画下边的棒棒
                circlePaint.setColor(whiteColor);
                // cos(π/3) is 0.5, so the lower circle's centre sits exactly one innerRadius below
                // the badge centre; for an innerRadius of 23 that is 23 pixels down.
                float cos = (float) (pos[1] + 2 * innerRadius * Math.cos(Math.PI / 3));
                RectF underRectF = new RectF(pos[0] - innerRadius, cos - innerRadius, pos[0] + innerRadius, cos + innerRadius);
                circlePaint.setStrokeWidth(AndroidUtils.getDimensionPixelSize(R.dimen.x3));
                // Clearing the shadow layer affects only circlePaint; shadowPaint keeps its shadow
                // for the next badge.
                circlePaint.clearShadowLayer();
                canvas.drawOval(underRectF, circlePaint);
                //画扇形
                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setStrokeWidth(AndroidUtils.getDimensionPixelSize(R.dimen.x2));
                circlePaint.setColor(goldColor);
                // With a start of -150 and a sweep of 120, the gold arc runs clockwise from -150°
                // to -30°. That is the upper third of the lower circle, centred on its top point.
                canvas.drawArc(underRectF, arcStartAngle, arcSweep, false, circlePaint);

                //画外面的圆
                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setColor(brownColor);
                // rectF still holds the inner-circle bounds from the yellow fill, so this brown
                // stroke outlines the yellow disc at the x2 stroke width set just above.
                canvas.drawOval(rectF, circlePaint);

                //画text
                String text = String.valueOf(currentStage + 1);
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                // The baseline is the badge centre moved up by half the inner radius, then moved
                // back down by the font descent plus half of the x5 dimension.
                canvas.drawText(text, pos[0], pos[1] - innerRadius / 2f + fontMetrics.descent + AndroidUtils.getDimensionPixelSize(R.dimen.x5) / 2f, textPaint);

                //判断是否开启该关卡如果没有画锁
                boolean isOpen = false;
                // status stays -1 when no list is set, which selects the lock below. Status 0
                // marks the stage open and adds a flag; any other status shows stars only. stars
                // is the number of gold stars out of three.
                int status = -1;
                int stars = 0;
                if (stageInfoList != null) {
                    StageInfo stageInfo = stageInfoList.get(i);
                    status = stageInfo.getStatus();
                    stars = stageInfo.getLevel();
                    if (status == 0) {
                        isOpen = true;
                    }
                }
                if (status == -1) {
                    // The lock image is drawn at its unscaled size, centred horizontally on the
                    // badge and a quarter of its height below the centre.
                    Bitmap space1 = BitmapUtils.drawableToBitmap(AndroidUtils.getDrawable(R.mipmap.ic_game_lock), Bitmap.Config.ARGB_8888);
                    canvas.drawBitmap(space1, pos[0] - space1.getWidth() / 2.0f, pos[1] + space1.getHeight() / 4.0f, textPaint);
                } else {
                    //画星星
                    Bitmap space2 = getScaledBitmap(R.mipmap.icon_game_five_corner_star, 0.55f * widthScale);
                    Bitmap space3 = getScaledBitmap(R.mipmap.icon_game_five_grey_corner_star, 0.55f * widthScale);
                    // Three stars with gaps of 0.15 star width are centred on the badge. For a
                    // 20-pixel star, the first starts 33 pixels left of centre, the others start
                    // at -10 and +13, and the last ends 33 pixels right of centre. A stars value
                    // above 3 still draws three gold stars, and 0 or less draws three grey ones.
                    float leftStarX = pos[0] - space2.getWidth() * 1.5f - space2.getWidth() * 0.15f;
                    float leftStarY = pos[1] + space2.getHeight() / 1.5f;
                    for (int i1 = 0; i1 < 3; i1++) {
                        if (i1 < stars) {
                            canvas.drawBitmap(space2, leftStarX + space2.getWidth() * i1 + space2.getWidth() * i1 * 0.15f, leftStarY, textPaint);
                        } else {
                            canvas.drawBitmap(space3, leftStarX + space2.getWidth() * i1 + space2.getWidth() * i1 * 0.15f, leftStarY, textPaint);
                        }
                    }
                    //画旗子
                    if (isOpen) {
                        Bitmap space4 = getScaledBitmap(R.mipmap.ic_game_first_flag, 0.65f * widthScale);
                        // The flag's bottom edge sits x3 above the top of the outer circle, and
                        // the flag is shifted left of the badge centre by a seventh of its width.
                        canvas.drawBitmap(space4, pos[0] - space4.getWidth() / 7f, pos[1] - outerRadius - space4.getHeight() - AndroidUtils.getDimensionPixelSize(R.dimen.x3), textPaint);
                    }
                }
            }
        }
        // Clearing the mode here, and setting it again at the start of each onDraw, keeps SRC_ATOP
        // confined to the offscreen layer.
        circlePaint.setXfermode(null);
        canvas.restoreToCount(saveCount);
        // Resets the view to no layer type after each draw, dropping any layer type set on it
        // elsewhere.
        setLayerType(View.LAYER_TYPE_NONE, null);
    }

    /**
     * Gesture state for one touch sequence. A value of 0 doubles as "not recorded", so a
     * coordinate that is really 0 is handled as missing.
     */
    float touchDownX = 0, touchDownY = 0, touchUpX = 0, touchUpY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            // When no ACTION_DOWN was seen, both values are still 0, and the first move point
            // stands in for the down point.
            if (touchDownX == 0 && touchDownY == 0) {
                touchDownX = event.getX();
                touchDownY = event.getY();
            }
            touchUpX = event.getX();
            touchUpY = event.getY();
        } else if (action == MotionEvent.ACTION_UP) {
            // gatePoints is null until the first onDraw, so there is nothing to hit-test yet.
            if (gatePoints == null) {
                return super.onTouchEvent(event);
            }
            boolean nobackHome = false;
            //判断手指滑动动点
            boolean goOn = false;
            // A release counts as a tap only when no move was recorded, or when the finger
            // travelled at most outerRadius on each axis. With an outerRadius of 26, a 30-pixel
            // vertical drag counts as a scroll and fires nothing.
            if (touchUpX == 0 || Math.abs(touchUpX - touchDownX) <= outerRadius) {
                goOn = true;
            }

            if (touchUpY == 0 || Math.abs(touchUpY - touchDownY) <= outerRadius) {
                nobackHome = true;
            }
            for (int i = 0; i < gatePoints.length; i++) {
                // slots beyond the stage list stay empty
                if (gatePoints[i] == null) {
                    continue;
                }
                // The hit test uses the down point, not the release point, and a square of
                // half-side outerRadius around each gate centre. position is the one-based global
                // stage number, so slot 2 on page 1 with four stages reports 7. A touch inside
                // overlapping squares fires once for every matching gate.
                if (Math.abs(gatePoints[i].x - touchDownX) < outerRadius && Math.abs((gatePoints[i].y - touchDownY)) < outerRadius && goOn && nobackHome && gatePositionListener != null) {
                    gatePositionListener.onGatePositionClick(currentPager, currentPager * stageCount + i + 1);
                }
            }
            //绝对不能在for循环里置0
            touchDownX = 0;
            touchDownY = 0;
            touchUpX = 0;
            touchUpY = 0;
        }
        // The event always goes to View's own handler as well. For a clickable view, that keeps
        // the rest of the gesture arriving and can also trigger a regular click listener.
        return super.onTouchEvent(event);
    }

    /**
     * Redraws so lock, star and flag state update. Entries are matched to slots of the current
     * page by index, so the list needs the current page's stages in slot order.
     */
    public void setStageInfoList(List<StageInfo> stageInfoList) {
        this.stageInfoList = stageInfoList;
        invalidate();
    }

    /**
     * Only one listener is kept; each call replaces the previous one.
     */
    public void setOnClickGatePositionListener(GatePositionListener gatePositionListener) {
        this.gatePositionListener = gatePositionListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * page is the currentPager value at tap time, and position is the one-based global stage
     * number of the tapped gate.
     */
    public interface GatePositionListener {
        void onGatePositionClick(int page, int position);
    }
}
