/*
 * Glide bitmap transformation that redraws a bitmap with rounded corners of a fixed pixel radius
 * and leaves the corners transparent. transform paints the source through a shader into a pooled
 * bitmap of the source's own size. The disk cache key, equals and hashCode all derive from the
 * class id and the radius, so instances with the same radius are treated as the same
 * transformation.
 */
package com.gardavio.eng100.base.utils.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Preconditions;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class RoundedCornersTransformation2 extends BitmapTransformation {
    private static final String ID = "com.gardavio.eng100.base.utils.glide.RoundedCornersTransformation2";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    /**
     * Used as both the x and y corner radius.
     */
    private final int radius;

    public RoundedCornersTransformation2(int radius) {
        // A zero or negative radius throws IllegalArgumentException here.
        Preconditions.checkArgument(radius > 0, "roundingRadius must be greater than 0.");
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Preconditions.checkArgument(this.radius > 0, "roundingRadius must be greater than 0.");
        // Size comes from the source, not outWidth and outHeight: a 200x150 input gives a 200x150
        // result whatever target was asked for.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);

        // Needed so the cleared corners stay transparent instead of being treated as opaque.
        result.setHasAlpha(true);
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);

        RectF rectF = new RectF(0.0f, 0.0f, result.getWidth(), result.getHeight());
        Canvas canvas = new Canvas(result);
        // A pooled bitmap may hold old pixels; CLEAR wipes them so only the rounded rectangle is
        // left.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawRoundRect(rectF, this.radius, this.radius, paint);

        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Contributes the class id and the radius to the cache key.
        messageDigest.update(ID_BYTES);
        // Radius as four big-endian bytes, so 12 adds 00 00 00 0C after the id bytes.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransformation2
                && ((RoundedCornersTransformation2) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // For radius 12 this is 31 times the id's hash plus 12, matching equals, which compares
        // only the radius.
        return 31 * ID.hashCode() + radius;
    }
}
