/*
 * Glide transformation that clips a bitmap to a rounded rectangle inset by a margin on every side,
 * then squares off the corners a CornerType leaves unrounded by drawing plain rectangles over
 * them. The radius, margin and corner type make up one key string, which drives equals, hashCode
 * and the disk cache key, so each setting is cached apart.
 */
package com.gardavio.eng100.base.utils.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 圆角图片：按 CornerType 只圆其中的角，margin 为四周留白
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    public enum CornerType {
        ALL, TOP, LEFT
    }

    /**
     * Corner radius in pixels; it also sets the size of the square patch drawn for TOP and LEFT.
     */
    private final int radius;
    /**
     * Inset in pixels on all four sides; the inset area stays transparent.
     */
    private final int margin;
    private final CornerType cornerType;

    public RoundedCornersTransformation(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The result takes the source size, not outWidth/outHeight. pool.get hands back a cleared
        // bitmap, so a reused one keeps nothing from before in the margin or corners.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // Alpha must be kept, or the cut-off corners and margin would not be transparent.
        result.setHasAlpha(true);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The shader paints the source pixels into whatever shape is drawn, so the round rect acts
        // as a clip; CLAMP repeats edge pixels if a shape reaches past the source.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(result);
        float right = width - margin;
        float bottom = height - margin;
        // Example: 200x100 source, margin 4, radius 10 gives a round rect from (4,4) to (196,96).
        canvas.drawRoundRect(new RectF(margin, margin, right, bottom), radius, radius, paint);
        // 不需要圆角的一侧用直角补上
        if (cornerType == CornerType.TOP) {
            // TOP: a rect of height radius along the bottom edge, e.g. y 86..96, covers the bottom
            // round corners so only the top ones stay round.
            canvas.drawRect(new RectF(margin, bottom - radius, right, bottom), paint);
        } else if (cornerType == CornerType.LEFT) {
            // LEFT: a rect of width radius along the right edge covers the right corners; ALL
            // draws nothing more.
            canvas.drawRect(new RectF(right - radius, margin, right, bottom), paint);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Must agree with getKey so equal transformations share memory and disk cache entries.
        return o instanceof RoundedCornersTransformation
                && ((RoundedCornersTransformation) o).radius == radius
                && ((RoundedCornersTransformation) o).margin == margin
                && ((RoundedCornersTransformation) o).cornerType == cornerType;
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Glide mixes these bytes into the cache key; any new field that changes the output must
        // be added to getKey too.
        messageDigest.update(getKey().getBytes(CHARSET));
    }

    private String getKey() {
        return "RoundedCornersTransformation(" + radius + "," + margin + "," + cornerType + ")";
    }
}
