// Stand-in for ExoMedia 4.x (com.devbrackets.android.exomedia, 4.x not served here): a video view
// that plays a path or URL with android.media.MediaPlayer into a TextureView, keeping the picture's
// aspect ratio (FIT_CENTER). It has no built-in controls.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

/**
 * Plays a path or URL through android.media.MediaPlayer into a TextureView. setVideoPath starts an
 * asynchronous prepare, and start only takes effect once the prepared callback has run. ExoMedia's
 * VideoView is built on ExoPlayer and can show its own playback controls; this stub shows no
 * controls and ignores the view passed to setControls.
 */
public class VideoView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private static final String TAG = "VideoView";

    private final TextureView textureView;
    private Surface surface;
    private MediaPlayer player;
    private boolean prepared;
    private boolean playWhenReady;
    private float volume = 1f;
    private int videoWidth, videoHeight;
    private boolean measureBasedOnAspectRatio;
    private ScaleType scaleType = ScaleType.FIT_CENTER;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** This stand-in shows no playback controls; the argument is only accepted. */
    public void setControls(View controls) {
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        requestLayout();
    }

    /** When enabled the view shrinks one side so it matches the video's aspect ratio. */
    public void setMeasureBasedOnAspectRatioEnabled(boolean enabled) {
        measureBasedOnAspectRatio = enabled;
        requestLayout();
    }

    public void setVideoPath(String path) {
        release();
        if (path == null) return;
        player = new MediaPlayer();
        if (surface != null) player.setSurface(surface);
        player.setVolume(volume, volume);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (onPreparedListener != null) onPreparedListener.onPrepared();
            if (playWhenReady) start();
        });
        player.setOnCompletionListener(mp -> {
            playWhenReady = false;
            if (onCompletionListener != null) onCompletionListener.onCompletion();
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            Log.w(TAG, "playback error what=" + what + " extra=" + extra);
            prepared = false;
            return false;
        });
        try {
            player.setDataSource(getContext(), Uri.parse(path));
            player.prepareAsync();
        } catch (Exception e) {
            // A source that cannot be opened is only logged here, and no listener hears of it.
            // ExoMedia reports playback errors to an OnErrorListener.
            Log.w(TAG, "cannot open " + path, e);
        }
    }

    public void start() {
        playWhenReady = true;
        if (prepared) player.start();
    }

    public void pause() {
        playWhenReady = false;
        if (prepared && player.isPlaying()) player.pause();
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public long getDuration() {
        return prepared ? Math.max(0, player.getDuration()) : 0;
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    /** Volume from 0 (mute) to 1; kept for sources set later. */
    public boolean setVolume(float volume) {
        this.volume = volume;
        if (player != null) player.setVolume(volume, volume);
        return true;
    }

    public void stopPlayback() {
        playWhenReady = false;
        if (prepared) {
            player.stop();
            prepared = false;
        }
    }

    /** Stops playback and drops the source; setVideoPath loads a new one. */
    public void reset() {
        playWhenReady = false;
        prepared = false;
        if (player != null) player.reset();
    }

    public void release() {
        playWhenReady = false;
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (videoWidth == 0 || videoHeight == 0) return;
        int w = getMeasuredWidth(), h = getMeasuredHeight();
        // FIT_CENTER: the largest picture of the video's ratio that fits
        float scale = Math.min(w / (float) videoWidth, h / (float) videoHeight);
        int picW = Math.round(videoWidth * scale), picH = Math.round(videoHeight * scale);
        if (measureBasedOnAspectRatio) {
            setMeasuredDimension(picW, picH);
        }
        LayoutParams lp = (LayoutParams) textureView.getLayoutParams();
        if (lp.width != picW || lp.height != picH) {
            lp.width = picW;
            lp.height = picH;
        }
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) player.setSurface(null);
        if (surface != null) surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
