/*
 * Turns resources, drawables and laid-out views into bitmaps, and saves, checks and shrinks image
 * files. Drawing goes through a Canvas over a fresh bitmap, ARGB_8888 by default. File work goes
 * through FileHelper and AndroidUtils, and IO failures are logged through LevelLogger rather than
 * thrown.
 */
package com.gardavio.eng100.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片：资源与视图转位图、保存、压缩、校验
 */
public class BitmapUtils {

    public static Bitmap loadBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        return drawableToBitmap(drawable, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap drawableToBitmap(Drawable drawable, Bitmap.Config config) {
        // Drawables with no intrinsic size report -1 and are clamped to 1x1, because createBitmap
        // rejects zero or negative sizes. The bounds are set so the drawable fills the bitmap
        // exactly.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 视图当前的样子画成位图（视图需已布局）
     */
    public static Bitmap viewToBitmap(View view) {
        // A view that has not been laid out has width 0, so it yields a blank 1x1 bitmap instead
        // of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * getViewBitmap and createBitmapFromView are aliases of viewToBitmap.
     */
    public static Bitmap getViewBitmap(View view) {
        return viewToBitmap(view);
    }

    public static Bitmap createBitmapFromView(View view) {
        return viewToBitmap(view);
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        try {
            // Failures are logged with the path and swallowed, so the caller cannot tell whether
            // the file was written.
            FileHelper.saveBitmapAsJpeg(bitmap, path);
        } catch (IOException e) {
            LevelLogger.error(path + "：" + e.getMessage());
        }
    }

    /**
     * 能解出宽高的文件才是图片
     */
    public static boolean isValidImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding bounds only fills outWidth and outHeight without allocating pixels. When the
        // file cannot be decoded they are set to -1, so the check is false.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * 把图片缩小后以 JPEG 存到 target
     */
    public static void compressImage(String source, String target) {
        // A null result from decoding writes nothing and leaves target untouched.
        Bitmap bitmap = AndroidUtils.decodeSampledFile(source);
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(target)) {
            // JPEG quality 90 is applied on top of whatever reduction compressBitmapQuality has
            // already made. The output stream is closed by try-with-resources.
            AndroidUtils.compressBitmapQuality(bitmap).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LevelLogger.error(target + "：" + e.getMessage());
        }
    }
}
