/*
 * Static helpers that reach resources, system services and the main-thread handler through the App
 * singleton. The image methods share one pattern: decode only the bounds, derive an inSampleSize
 * from the width and height, decode again with that sample size, then JPEG-compress in a loop
 * until the result is about 100 KB or less. The remaining helpers convert units, measure and
 * adjust views, slide a temporary tip into a RelativeLayout, read memory figures, turn an implicit
 * service Intent into an explicit one and filter EditText input.
 */
package com.gardavio.eng100.base.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.gardavio.eng100.base.app.App;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Android相关方法.
 */
public class AndroidUtils {

    /**
     * get Application Context
     *
     * @return The Application Context
     */
    public static Context getAppContext() {
        return App.getInstance();
    }

    /**
     * get the main thread
     *
     * @return main thread
     */
    public static Thread getMainThread(Runnable runnable) {
        // The runnable argument is ignored; the thread always comes from App.getMainThread().
        return App.getMainThread();
    }

    /**
     * get main thread Handler
     */
    public static Handler getMainHandler() {
        return App.getMainHandler();
    }

    /**
     * 在主线程执行Runnable
     *
     * @param runnable The Runnable to be sent.
     */
    public static void runOnUiThread(Runnable runnable) {
        // Compares by identity. On the main thread the runnable runs synchronously before this
        // returns; from any other thread it is posted to the main Handler and runs later.
        if (Thread.currentThread() == getMainThread(runnable)) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    /**
     * 根据 resId 获取 String
     *
     * @param resId String 的 资源ID
     * @return String 的 值
     */
    public static String getString(int resId) {
        return getAppContext().getResources().getString(resId);
    }

    /**
     * 根据 resId 获取 Drawable
     *
     * @param resId Drawable 的 资源ID
     * @return Drawable 对象
     */
    public static Drawable getDrawable(int resId) {
        return getAppContext().getResources().getDrawable(resId);
    }

    /**
     * 根据 resId 获取 String 数组
     *
     * @param resId String 数组 的 资源ID
     * @return String 数组 的 值
     */
    public static String[] getStringArray(int resId) {
        return getAppContext().getResources().getStringArray(resId);
    }

    /**
     * 根据 resId 获取 Boolean
     *
     * @param resId Boolean 的 资源ID
     * @return Boolean 的 值
     */
    public static boolean getBoolean(int resId) {
        return getAppContext().getResources().getBoolean(resId);
    }

    /**
     * 根据 resId 获取 int
     *
     * @param resId 整型 的 资源ID
     * @return int 的 值
     */
    public static int getInteger(int resId) {
        return getAppContext().getResources().getInteger(resId);
    }

    /**
     * [进行单位转换]dp -> px
     *
     * @param value 要转换的值
     * @return 转换后的值
     */
    public static int dpToPx(int value) {
        final float scale = getAppContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel. For
        // example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (value * scale + 0.5);
    }

    /**
     * [进行单位转换]dp -> px
     *
     * @param value 要转换的值
     * @return 转换后的值
     */
    public static float dpToPxFloat(float value) {
        final float scale = getAppContext().getResources().getDisplayMetrics().density;
        // No rounding here, so fractional pixels are kept.
        return value * scale;
    }

    /**
     * [进行单位转换]px -> dp
     *
     * @param value 要转换的值
     * @return 转换后的值
     */
    public static int pxToDp(int value) {
        final float scale = getAppContext().getResources().getDisplayMetrics().density;
        // Rounded the same way as dpToPx: 5 px at density 2 gives 2.5 + 0.5, so 3 dp.
        return (int) (value / scale + 0.5);
    }

    /**
     * [单位转换] px -> sp
     *
     * @param value 要转换的值
     * @return 转换后的值
     */
    public static int pxToSp(float value) {
        // scaledDensity also includes the user's font scale, so the result changes with that
        // system setting.
        final float scale = getAppContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) ((value / scale) + 0.5f);
    }

    /**
     * [单位转换] sp -> px
     *
     * @param value 要转换的值
     * @return 转换后的值
     */
    public static int spToPx(float value) {
        final float scale = getAppContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) ((value * scale) + 0.5f);
    }

    /**
     * 根据 resId 获取 ColorStateList 对象
     *
     * @param resId 要获取值的 资源ID
     * @return ColorStateList 对象
     */
    public static ColorStateList getColorStateList(int resId) {
        return getAppContext().getResources().getColorStateList(resId);
    }

    /**
     * 加载布局文件生成 View
     *
     * @param layoutId 要加载 View 的布局文件
     */
    public static View inflateView(int layoutId) {
        // With a null root, the layout parameters declared on the XML root element are not applied
        // to the returned view.
        return View.inflate(getAppContext(), layoutId, null);
    }

    /**
     * 根据 资源ID 获取尺寸
     *
     * @param resId 要获取的 尺寸 的 资源ID
     * @return int 尺寸 的 值
     */
    public static int getDimensionPixelSize(int resId) {
        return getAppContext().getResources().getDimensionPixelSize(resId);
    }

    /**
     * 根据 colorId 获取color.
     *
     * @param colorId 颜色ID
     * @return 颜色值
     */
    public static int getColor(int colorId) {
        return getAppContext().getResources().getColor(colorId);
    }

    /**
     * 获取int id的整型数组.
     *
     * @param resId 整型数组的ID
     * @return 整型数组
     */
    public static int[] getIntArray(int resId) {
        return getAppContext().getResources().getIntArray(resId);
    }

    /**
     * 根据文件后缀名获得对应的MIME类型。
     *
     * @param file 文件
     */
    public static String getMimeType(File file) {

        String mime = "*/*";

        if (file.exists()) {
            String fileName = file.getName();
            // Takes the text after the last dot, so "a.tar.gz" gives "gz". With no dot,
            // lastIndexOf returns -1 and the whole name is used as the extension.
            String keyExt = fileName.substring(fileName.lastIndexOf(".") + 1);
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(keyExt);
            if (TextUtils.isEmpty(mime)) {
                mime = "*/*";
            }
        }
        return mime;
    }

    /**
     * 获取view相对于其父控件ContentView的顶部坐标（不能对ActionBar和其子元素使用）.
     */
    public static int getViewTop(View view) {

        // Recursion adds each ancestor's top until it reaches the view with id
        // android.R.id.content, whose own top is also included. The view must therefore sit inside
        // that content view.
        if (view.getId() == android.R.id.content) {
            return view.getTop();
        } else {
            return view.getTop() + getViewTop((View) view.getParent());
        }
    }

    /**
     * 获取view相对于其父控件ContentView的左侧坐标（不能对ActionBar和其子元素使用）.
     */
    public static int getViewLeft(View view) {

        // Same walk as getViewTop, summing left offsets up to and including the content view.
        if (view.getId() == android.R.id.content) {
            return view.getLeft();
        } else {
            return view.getLeft() + getViewLeft((View) view.getParent());
        }
    }

    /**
     * 设置边距.
     */
    public static void setViewMargins(final View view, final int left, final int top, final int right, final int bottom) {

        // Layout params that don't extend MarginLayoutParams leave the view unchanged, without an
        // error. requestLayout is needed so the new margins take effect on the next layout pass.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {

            final ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * 给定两个值x和y，通过给定的分数返回一个线性插值的值.
     *
     * @param fraction 分数
     * @param x        第一个值
     * @param y        第二个值
     * @return 插值
     */
    public static float lerp(float fraction, float x, float y) {
        // The fraction is not clamped. A fraction of 0 gives x and 1 gives y, but 1.5 with x = 0
        // and y = 10 gives 15.
        return x + ((y - x) * fraction);
    }

    /**
     * 获取指定Uri下图片的Bitmap对象.
     *
     * @param uri Uri(可通过本地图片、拍照的intent返回对象的getData()得到，如：Uri: content://media/external/images/media/2)
     * @return uri下的图片Bitmap对象，如果获取失败，返回null。
     */
    public static Bitmap getBitmapFromUri(Uri uri) {

        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media
                    .getBitmap(getAppContext().getContentResolver(), uri);
        } catch (Exception e) {
            // Any failure, including a bad or unreadable uri, is logged and the method returns
            // null instead of throwing.
            LevelLogger.error("[Android]", e.getMessage());
            LevelLogger.error("[Android]", "目录为：" + uri);
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Drawabl转换成Bitmap.
     *
     * @param drawable 要转换的Drawable
     * @return 转换后的Bitmap对象
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // 取 drawable 的长宽
        int w = drawable.getIntrinsicWidth();
        // The bitmap takes the drawable's intrinsic size. createBitmap throws when either side is
        // 0 or less, which a drawable with no intrinsic size reports.
        int h = drawable.getIntrinsicHeight();
        // 取 drawable 的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // Without these bounds, draw would use whatever bounds the drawable already had and might
        // not fill the bitmap.
        drawable.setBounds(0, 0, w, h);
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 压缩图片质量.
     *
     * @param bitmap 要压缩的图片
     * @return 压缩后的新图片
     */
    public static Bitmap compressBitmapQuality(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Integer KB division keeps the loop going while the JPEG is at least 101 KB. The first
        // pass re-encodes at 100 before dropping to 90, then 80 and so on. The last encode is at
        // quality 0, after which options becomes -10 and the loop stops even if the data is still
        // large.
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        // The result is a new bitmap decoded from JPEG data, so any transparency is lost. The
        // input bitmap is not recycled.
        bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * 压缩文件大小
     *
     * @param bitmap 图片
     * @return 压缩后的图片
     */
    public static Bitmap compressBitmapSize(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Only data over 1024 KB at quality 100 is re-encoded, once, at quality 50. Smaller data
        // goes on at quality 100.
        if (baos.toByteArray().length / 1024 > 1024) {// 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
            baos.reset();// 重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 这里压缩50%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(
                baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, the decode only fills outWidth and outHeight and returns no
        // pixels.
        Bitmap withOutImg = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // 设置缩放比,由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        // Landscape images wider than 480 are sampled by width / 480, portrait images taller than
        // 800 by height / 800, and square images keep 1. For example, 2000x1000 gives 2000 / 480 =
        // 4.16, truncated to 4. The decoder rounds inSampleSize down to a power of two, so 3 acts
        // as 2.
        if (w > h && w > 480) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / 480f);
        } else if (w < h && h > 800) {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / 800f);
        }
        // Keeps the sample size at least 1.
        if (be <= 0) {
            be = 1;
        }
        newOpts.inSampleSize = be;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        isBm = new ByteArrayInputStream(baos.toByteArray());
        withOutImg = BitmapFactory.decodeStream(isBm, null, newOpts);
        // 压缩好比例大小后再进行质量压缩
        return compressBitmapQuality(withOutImg);
    }

    /**
     * 按尺寸压缩图片
     *
     * @param filePath 图片路径
     * @return 正常尺寸的图片
     */
    public static Bitmap decodeSampledFile(String filePath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Same two-pass decode and the same 480/800 sampling rule as compressBitmapSize, but read
        // directly from the file path.
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        // 设置缩放比
        int be = 1;
        if (w > h && w > 480) {
            be = (int) (options.outWidth / 480f);
        } else if (w < h && h > 800) {
            be = (int) (options.outHeight / 800f);
        }
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;
        Bitmap bm = BitmapFactory.decodeFile(filePath, options);
        return AndroidUtils.compressBitmapQuality(bm);

    }

    /**
     * 保存图片
     *
     * @param bitmap   要保存的图片
     * @param fileName 保存的文件路径
     */
    public static void saveBitmap(Bitmap bitmap, String fileName) {
        String state = Environment.getExternalStorageState();
        // Nothing is written unless external storage reports MEDIA_MOUNTED, and the caller is not
        // told either way.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(fileName);
                // PNG is lossless, so the quality value 100 has no effect. fileName is used as a
                // full path, and write errors are only printed.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if(outputStream != null){
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 显示 Slide 简易提示文字.
     * <p/>
     * <p>
     * 一段时间后隐藏
     * </p>
     *
     * @param viewContainer 放置Slide提示的容器
     * @param tipHeight     Slide的高度
     * @param tipMsg        提示的消息
     * @param msgColor      提示消息的颜色值
     * @param msgSize       提示消息的文字大小
     * @param animDuration  进行Slide进场的持续时间
     * @param delay         Slide退场的延时时间
     * @param background    Slide的背景图片
     */
    public static void showSlideTip(final RelativeLayout viewContainer, int tipHeight, int animDuration, int delay,
                                    Drawable background, int msgColor, int msgSize, String tipMsg) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, AndroidUtils.dpToPx(tipHeight));
        // The tip is as tall as tipHeight dp and has a negative top margin of the same size, so it
        // starts just above the container's top edge. Sliding translationY from 0 to that height
        // brings it into view.
        params.topMargin = -AndroidUtils.dpToPx(tipHeight);
        final RelativeLayout slider = new RelativeLayout(getAppContext());
        slider.setBackgroundDrawable(background);
        slider.setLayoutParams(params);
        viewContainer.addView(slider);
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView tipTextview = new AppCompatTextView(getAppContext());
        tipTextview.setTextColor(msgColor);
        // msgSize is taken as dp, not sp, so the text does not follow the user's font scale.
        tipTextview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, msgSize);
        tipTextview.setText(tipMsg);
        tipTextview.setLayoutParams(tipParams);
        slider.addView(tipTextview);
        slider.setVisibility(View.VISIBLE);
        // 进场动画
        final ObjectAnimator rightAnimator = ObjectAnimator.ofFloat(slider, "translationY", 0f,
                AndroidUtils.dpToPx(tipHeight)).setDuration(animDuration);
        rightAnimator.start();
        // 退场动画
        final ObjectAnimator leftAnimator = ObjectAnimator.ofFloat(slider, "translationY",
                AndroidUtils.dpToPx(tipHeight), 0f).setDuration(animDuration);
        // The exit animator is started right away with a start delay, so the delay counts from
        // this call, not from the end of the entry slide. With a delay shorter than animDuration,
        // the exit begins while the entry is still running.
        leftAnimator.setStartDelay(delay);
        leftAnimator.start();
        // When the exit finishes, the entry animator is cancelled and the tip is removed from the
        // container. Each call therefore leaves nothing behind after delay + animDuration.
        leftAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rightAnimator.cancel();
                viewContainer.removeView(slider);
            }
        });

    }

    /**
     * 获取 statusBar 的高度
     *
     * @param context 上下文
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {

        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. If it is not found, the id
        // is 0 and the method returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 获得剩余内存
     *
     * @return 剩余内存(KB)
     */
    public static long getAvailableMemory() {
        ActivityManager manager = (ActivityManager) getAppContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(outInfo);
        // availMem is in bytes; dividing by 1024 gives KB.
        return outInfo.availMem / 1024;
    }

    /**
     * 获得总内存.
     *
     * @return 总内存(KB)
     */
    public static long getTotalMemory() {
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String memTotalLine = null;
        BufferedReader localBufferedReader = null;

        try {
            // The second argument sets the reader's buffer size to 8 characters. Only the first
            // line of the file is read.
            localBufferedReader = new BufferedReader(new FileReader(memInfoPath), 8);
            String line = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
            if (line != null) {
                memTotalLine = line;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // 取出冒号与"kB"之间的数值，单位是KB
        memTotalLine = memTotalLine.substring(memTotalLine.indexOf(':') + 1, memTotalLine.indexOf('k')).trim();
        return Integer.parseInt(memTotalLine);
    }

    /**
     * 居中裁剪,返回新的指定大小的Bitmap.
     *
     * @param bitmap 要裁剪的Bitmap
     * @param length 指定裁剪大小
     */
    public static Bitmap centerCropSquare(Bitmap bitmap, int length) {

        // A null bitmap or a length of 0 or less gives null. If either side of the bitmap is no
        // larger than length, the original is returned as is, not cropped to a square.
        if (bitmap == null || length <= 0) {
            return null;
        }
        Bitmap src = bitmap;
        int w = src.getWidth();
        int h = src.getHeight();
        // 宽或高不大于指定大小时，返回原图
        if (w <= length || h <= length) {
            return bitmap;
        }
        int side = Math.min(w, h);
        // side equals min(w, h), so both sizes start out equal to length. The longer axis is then
        // scaled to keep the aspect ratio. For example, 1000x600 with length 300 gives afterHeight
        // 300 and afterWidth 300 * 1000 / 600 = 500.
        int afterWidth = side * length / Math.min(w, h);
        int afterHeight = side * length / Math.min(w, h);
        if (w > h) {
            afterWidth = afterHeight * w / h;
        } else {
            afterHeight = afterWidth * h / w;
        }
        Bitmap scaled = null;
        try {
            scaled = Bitmap
                    .createScaledBitmap(bitmap, afterWidth, afterHeight,
                            true);
        } catch (Exception e) {
            return null;
        }
        // Offsets center the square: in the example above diffX = (500 - 300) / 2 = 100 and diffY
        // = 0, so a 300x300 crop is taken from x = 100.
        int diffX = Math.abs(afterWidth - length) / 2;
        int diffY = Math.abs(afterHeight - length) / 2;
        Bitmap clipped = null;
        try {
            clipped = Bitmap.createBitmap(scaled, diffX, diffY, length, length);
            // Only the intermediate scaled bitmap is recycled; the caller's bitmap stays valid.
            // Any failure while scaling or clipping returns null.
            scaled.recycle();
        } catch (Exception e) {
            return null;
        }
        return clipped;
    }

    // 获取图片缩略图
    public static Bitmap getThumbnail(String path, int screenWidth, int screenHeight) {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        Bitmap startBitmap = BitmapFactory.decodeFile(path, opts);
        opts.inJustDecodeBounds = false;
        int be = 1;
        // 计算宽、高方向的缩小倍数，取较小者
        int be_w = opts.outWidth / screenWidth;
        int be_h = opts.outHeight / screenHeight;
        if (be_w < be_h) {
            be = be_w;
        } else {
            be = be_h;
        }
        if (be <= 0) {
            be = 1;
        }
        opts.inSampleSize = be;// 设置缩放比例
        // 重新读入图片
        startBitmap = BitmapFactory.decodeFile(path, opts);
        // extractThumbnail center-crops to exactly screenWidth x screenHeight, and
        // OPTIONS_RECYCLE_INPUT recycles the decoded startBitmap.
        Bitmap thumb = ThumbnailUtils.extractThumbnail(startBitmap, screenWidth, screenHeight,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return thumb;

    }

    /**
     * Instance method: takes a frame of the given thumbnail kind from the video, prints its size
     * to standard output, then center-crops it to width x height and recycles the first bitmap.
     */
    private Bitmap createVideoThumbnail(String filePath, int width, int height, int kind) {
        Bitmap bitmap = null;
        bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
        System.out.println("w" + bitmap.getWidth());
        System.out.println("h" + bitmap.getHeight());
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * 获取 statusBar 的高度
     *
     * @return 状态栏高度
     */
    private int getStatusBarHeightDefault() {

        // Same status_bar_height lookup as getStatusBarHeight, using the application context;
        // returns 0 when the id is not found.
        int result = 0;
        int resourceId = getAppContext().getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getAppContext().getResources().getDimensionPixelSize(
                    resourceId);
        }

        return result;
    }

    /**
     * Returns an explicit copy of the intent only when exactly one service matches it. No match or
     * several matches give null. The copy keeps the original's contents plus the resolved
     * component, and the passed intent is left unchanged.
     */
    public static Intent resolveExplicitIntent(
            Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo =
                pm.queryIntentServices(implicitIntent, 0);
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);
        Intent explicitInent = new Intent(implicitIntent);
        explicitInent.setComponent(component);
        return explicitInent;
    }

    public static void restrictSpecialInput(EditText et) {
        Pattern pattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|" +
                        "[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]|[`~!@#$%^&*()+=|{}':;',\\\\[\\\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"
                , Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        // setFilters replaces every filter already on the EditText, including any length limit.
        et.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The filter runs on each inserted chunk. A chunk that is exactly a space or a
                // newline is rejected. A chunk containing any match is dropped whole, so pasting
                // "hi!" inserts nothing. Returning null keeps the input unchanged.
                Matcher matcher = pattern.matcher(source);
                if (source.equals(" ") || source.toString().contentEquals("\n")) {
                    return "";
                }
                return matcher.find() ? "" : null;
            }
        }});
    }
}
