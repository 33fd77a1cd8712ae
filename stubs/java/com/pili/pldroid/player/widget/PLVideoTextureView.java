// Stand-in for PLDroidPlayer (com.pili.pldroid.player, vendor jar, not served here): a video view
// that plays a path or URL with android.media.MediaPlayer into a TextureView, sized by the display
// aspect mode (0 = video size, 1 = fit inside, 2 = fill and crop) and rotated by the display orientation.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnSeekCompleteListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;

/**
 * Plays one source at a time. setVideoPath releases any earlier MediaPlayer, builds a new one and
 * prepares it asynchronously, and the buffering indicator stays visible until preparing ends or
 * fails. A start() before preparing only sets a flag, which the prepared callback acts on; pause()
 * or a new source clears that flag. Until the source is prepared, the playing, duration and
 * position queries give false or 0, and seekTo does nothing. The TextureView's surface is handed
 * to the player whenever both exist, in either order. layoutTexture sizes and rotates the inner
 * TextureView from the view size, the decoded size, the aspect mode and the orientation, and does
 * nothing while any of those sizes is still 0.
 */
public class PLVideoTextureView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private static final String TAG = "PLVideoTextureView";

    private final TextureView textureView;
    private Surface surface;
    private MediaPlayer player;
    private String videoPath;
    private boolean prepared;
    private boolean startWhenPrepared;
    private long prepareStartMs;
    private int videoWidth, videoHeight;
    private int aspectRatio = 1;
    private int orientation;
    private float speed = 1f;
    private View bufferingIndicator;

    private PLOnPreparedListener onPreparedListener;
    private PLOnCompletionListener onCompletionListener;
    private PLOnSeekCompleteListener onSeekCompleteListener;
    private PLOnVideoSizeChangedListener onVideoSizeChangedListener;

    public PLVideoTextureView(Context context) {
        this(context, null);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoPath(String path) {
        videoPath = path;
        openVideo();
    }

    private void openVideo() {
        if (videoPath == null) return;
        releasePlayer();
        showBuffering(true);
        player = new MediaPlayer();
        // Preparing does not wait for the surface; pictures appear once the TextureView has one.
        if (surface != null) player.setSurface(surface);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            showBuffering(false);
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared((int) (SystemClock.elapsedRealtime() - prepareStartMs));
            }
            if (startWhenPrepared) start();
        });
        player.setOnCompletionListener(mp -> {
            if (onCompletionListener != null) onCompletionListener.onCompletion();
        });
        player.setOnSeekCompleteListener(mp -> {
            if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete();
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            layoutTexture();
            if (onVideoSizeChangedListener != null) onVideoSizeChangedListener.onVideoSizeChanged(width, height);
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) showBuffering(true);
            else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) showBuffering(false);
            return false;
        });
        player.setOnErrorListener((mp, what, extra) -> {
            Log.w(TAG, "playback error what=" + what + " extra=" + extra);
            showBuffering(false);
            prepared = false;
            return false;
        });
        try {
            player.setDataSource(getContext(), Uri.parse(videoPath));
            prepareStartMs = SystemClock.elapsedRealtime();
            player.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot open " + videoPath, e);
            showBuffering(false);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        startWhenPrepared = false;
    }

    public void start() {
        if (prepared) {
            player.start();
            startWhenPrepared = false;
            if (Build.VERSION.SDK_INT >= 23 && speed != 1f) applySpeed();
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (prepared && player.isPlaying()) player.pause();
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void seekTo(long msec) {
        if (prepared) player.seekTo((int) msec);
    }

    public long getDuration() {
        return prepared ? Math.max(0, player.getDuration()) : 0;
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    /** Stops and frees the player; a later setVideoPath opens the source again. */
    public void stopPlayback() {
        releasePlayer();
        showBuffering(false);
        videoPath = null;
    }

    public void setPlaySpeed(float speed) {
        this.speed = speed;
        if (isPlaying() && Build.VERSION.SDK_INT >= 23) applySpeed();
    }

    private void applySpeed() {
        try {
            PlaybackParams params = player.getPlaybackParams();
            player.setPlaybackParams(params.setSpeed(speed));
        } catch (RuntimeException e) {
            Log.w(TAG, "speed not applied", e);
        }
    }

    /** 0 = the video's own size, 1 = fit inside this view, 2 = fill this view (cropping); ratio kept. */
    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
        layoutTexture();
    }

    /** Clockwise rotation of the picture in degrees (0, 90, 180, 270). */
    public void setDisplayOrientation(int degrees) {
        orientation = ((degrees % 360) + 360) % 360;
        layoutTexture();
    }

    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
        showBuffering(player != null && !prepared);
    }

    private void showBuffering(boolean show) {
        if (bufferingIndicator != null) bufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(this::layoutTexture);
    }

    private void layoutTexture() {
        int viewW = getWidth(), viewH = getHeight();
        if (viewW == 0 || viewH == 0 || videoWidth == 0 || videoHeight == 0) return;
        boolean sideways = orientation == 90 || orientation == 270;
        // picture size as shown (after rotation)
        float shownW = sideways ? videoHeight : videoWidth;
        float shownH = sideways ? videoWidth : videoHeight;
        float scale;
        if (aspectRatio == 0) {
            scale = 1f;
        } else if (aspectRatio == 2) {
            scale = Math.max(viewW / shownW, viewH / shownH);
        } else {
            scale = Math.min(viewW / shownW, viewH / shownH);
        }
        int texW = Math.round((sideways ? shownH : shownW) * scale);
        int texH = Math.round((sideways ? shownW : shownH) * scale);
        LayoutParams lp = (LayoutParams) textureView.getLayoutParams();
        if (lp.width != texW || lp.height != texH) {
            lp.width = texW;
            lp.height = texH;
            lp.gravity = Gravity.CENTER;
            textureView.setLayoutParams(lp);
        }
        textureView.setRotation(orientation);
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

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnSeekCompleteListener(PLOnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }
}
