// Stand-in for android-gif-drawable (pl.droidsonroids.gif, native-only: needs its .so): an animated
// GIF drawable decoded with android.graphics.Movie; when Movie cannot decode it (or is unavailable)
// it shows the first frame decoded by BitmapFactory.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable implements Animatable {
    private static final long FRAME_DELAY_MS = 20;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Runnable invalidator = this::invalidateSelf;
    private Movie movie;
    private Bitmap firstFrame;
    private int width, height;
    private boolean running = true;
    private long startMs;
    private int pausedAt;

    /** Decodes a GIF from a raw or drawable resource; throws IOException if it is no image. */
    public GifDrawable(Resources res, int id) throws IOException {
        byte[] data;
        try (InputStream in = res.openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            data = out.toByteArray();
        }
        try {
            movie = Movie.decodeByteArray(data, 0, data.length);
        } catch (Throwable t) { // Movie is native; fall back to the first frame
            movie = null;
        }
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            width = movie.width();
            height = movie.height();
        } else {
            movie = null;
            firstFrame = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (firstFrame == null) throw new IOException("resource " + id + " is not an image");
            width = firstFrame.getWidth();
            height = firstFrame.getHeight();
        }
    }

    /** True when the bytes start with a GIF signature. */
    static boolean isGif(byte[] head, int len) {
        return len >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (b.isEmpty()) return;
        if (movie != null) {
            int duration = movie.duration();
            long now = SystemClock.uptimeMillis();
            if (startMs == 0) startMs = now;
            // The frame time wraps by modulo, so the animation repeats without end; the library
            // instead stops after the loop count stored in the GIF.
            int time = running && duration > 0 ? (int) ((now - startMs) % duration) : pausedAt;
            movie.setTime(time);
            int save = canvas.save();
            canvas.translate(b.left, b.top);
            canvas.scale(b.width() / (float) width, b.height() / (float) height);
            movie.draw(canvas, 0, 0, paint);
            canvas.restoreToCount(save);
            // A redraw is asked for every 20 ms, whatever each frame's own delay is; the library
            // schedules the next frame from that frame's delay.
            if (running && duration > 0) scheduleSelf(invalidator, now + FRAME_DELAY_MS);
        } else if (firstFrame != null && !firstFrame.isRecycled()) {
            canvas.drawBitmap(firstFrame, null, b, paint);
        }
    }

    @Override
    public void start() {
        if (running) return;
        running = true;
        startMs = SystemClock.uptimeMillis() - pausedAt;
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (!running) return;
        running = false;
        if (movie != null && movie.duration() > 0 && startMs != 0) {
            pausedAt = (int) ((SystemClock.uptimeMillis() - startMs) % movie.duration());
        }
        unscheduleSelf(invalidator);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** Frees the decoded frames; the drawable draws nothing afterwards. */
    public void recycle() {
        stop();
        movie = null;
        if (firstFrame != null) firstFrame.recycle();
        firstFrame = null;
    }

    /** Nothing can be added here, so there is never a listener to remove; returns false. */
    public boolean removeAnimationListener(AnimationListener listener) {
        return false;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
