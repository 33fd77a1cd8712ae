/*
 * Shows a bitmap clipped to a rectangle with a chosen radius on selected corners. setRoundedBitmap
 * fills the radii array from a corner bit mask, and onDraw builds the clip path from that array
 * before ImageView draws. The other two setters forward to it.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆角图片：setRoundedBitmap 显示图片并按给定半径裁剪所选的角
 */
public class RoundedImageView extends AppCompatImageView {

    /** 角的标记，可按位组合；15 为四个角 */
    public static final int CORNER_TOP_LEFT = 1;
    public static final int CORNER_TOP_RIGHT = 2;
    public static final int CORNER_BOTTOM_LEFT = 4;
    public static final int CORNER_BOTTOM_RIGHT = 8;

    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    /**
     * Holds x and y radius pairs in the order Path.addRoundRect expects: top-left, top-right,
     * bottom-right, bottom-left.
     */
    private final float[] radii = new float[8];

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param radius  圆角半径（像素）
     * @param corners 要圆角的角，CORNER_* 的组合
     */
    public void setRoundedBitmap(Bitmap bitmap, int radius, int corners) {
        // Each corner gets the radius only if its bit is set; for example corners = 3 rounds just
        // the two top corners.
        setCorner(0, radius, corners & CORNER_TOP_LEFT);
        setCorner(2, radius, corners & CORNER_TOP_RIGHT);
        // Bottom-right fills slot 4 and bottom-left slot 6, which follows the path's clockwise
        // corner order rather than the flag values.
        setCorner(4, radius, corners & CORNER_BOTTOM_RIGHT);
        setCorner(6, radius, corners & CORNER_BOTTOM_LEFT);
        // The radii are set before the bitmap, so the redraw that follows already clips with the
        // new corners.
        setImageBitmap(bitmap);
    }

    public void setRoundBitmap(Bitmap bitmap, int radius, int corners) {
        setRoundedBitmap(bitmap, radius, corners);
    }

    public void setImage(Bitmap bitmap, int radius, int corners) {
        setRoundedBitmap(bitmap, radius, corners);
    }

    private void setCorner(int index, int radius, int flag) {
        // A corner writes the same value to x and y, so corners are circular; an unselected corner
        // gets 0 and stays square.
        radii[index] = flag != 0 ? radius : 0;
        radii[index + 1] = radii[index];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        // The clip is rebuilt on every draw, so it follows the current view size.
        bounds.set(0, 0, getWidth(), getHeight());
        clip.addRoundRect(bounds, radii, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
