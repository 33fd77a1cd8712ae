/*
 * Draws a scanning overlay: a translucent mask over everything outside a centered square frame, a
 * green outline around that frame, and amber dots for up to 20 recent candidate points. Points
 * arrive through addPossibleResultPoint, which may run off the UI thread, and onDraw scales them
 * from preview coordinates to view coordinates using the size given to setPreviewSize. Both
 * methods that touch the point list are synchronized on the view, so drawing never sees the list
 * mid-change.
 */
package com.gardavio.eng100.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫码取景框：中间方框外半透明遮罩，框内画出识别中找到的候选点
 */
public class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private final List<ResultPoint> possiblePoints = new ArrayList<>();
    /**
     * Both sizes start at 1 so the division in onDraw is defined even before setPreviewSize is
     * called.
     */
    private int previewWidth = 1;
    private int previewHeight = 1;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 取景框在控件中的位置：居中的正方形，边长为短边的 2/3
     */
    public Rect getFramingRect() {
        // Example: a 1080x1920 view gives side 720, left 180 and top 600. The same Rect is
        // refilled on every call, so a caller holding it sees it change.
        int side = Math.min(getWidth(), getHeight()) * 2 / 3;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        frame.set(left, top, left + side, top + side);
        return frame;
    }

    /**
     * 候选点坐标所在的预览图大小，用于换算到控件坐标
     */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public synchronized void addPossibleResultPoint(ResultPoint point) {
        possiblePoints.add(point);
        // Drops the oldest point so that at most the 20 newest are drawn.
        if (possiblePoints.size() > 20) {
            possiblePoints.remove(0);
        }
        // postInvalidate, unlike invalidate, may be called from a non-UI thread.
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        Rect rect = getFramingRect();
        paint.setColor(0x60000000);
        // The four rectangles cover the top band, the left and right sides of the frame, and the
        // bottom band, with no overlap, so the mask darkens evenly.
        canvas.drawRect(0, 0, getWidth(), rect.top, paint);
        canvas.drawRect(0, rect.top, rect.left, rect.bottom, paint);
        canvas.drawRect(rect.right, rect.top, getWidth(), rect.bottom, paint);
        canvas.drawRect(0, rect.bottom, getWidth(), getHeight(), paint);
        paint.setColor(0xFF20CB89);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawRect(rect, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFC107);
        for (ResultPoint point : possiblePoints) {
            // Example: with a 640-wide preview in a 1080-wide view, x = 320 maps to 540.
            canvas.drawCircle(point.getX() * getWidth() / previewWidth, point.getY() * getHeight() / previewHeight, 6, paint);
        }
    }
}
