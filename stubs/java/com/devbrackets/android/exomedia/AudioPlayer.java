// Stand-in for ExoMedia 4.x (com.devbrackets.android.exomedia, 4.x not served here): an audio
// player over android.media.MediaPlayer. setDataSource starts preparing at once, start() before
// the source is ready plays as soon as it is, and calls in an unsuitable state are ignored.
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;

public class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    private static final int IDLE = 0, SOURCE_SET = 1, PREPARING = 2, PREPARED = 3;

    private final Context context;
    private MediaPlayer player;
    private int state = IDLE;
    private Uri source;
    private boolean playWhenReady;
    private float speed = 1f;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnBufferUpdateListener onBufferUpdateListener;
    private OnSeekCompletionListener onSeekCompletionListener;

    public AudioPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        player = newPlayer();
    }

    private MediaPlayer newPlayer() {
        MediaPlayer mp = new MediaPlayer();
        mp.setOnPreparedListener(p -> {
            state = PREPARED;
            if (onPreparedListener != null) onPreparedListener.onPrepared();
            if (playWhenReady) start();
        });
        mp.setOnCompletionListener(p -> {
            playWhenReady = false;
            if (onCompletionListener != null) onCompletionListener.onCompletion();
        });
        mp.setOnBufferingUpdateListener((p, percent) -> {
            if (onBufferUpdateListener != null) onBufferUpdateListener.onBufferingUpdate(percent);
        });
        mp.setOnSeekCompleteListener(p -> {
            if (onSeekCompletionListener != null) onSeekCompletionListener.onSeekComplete();
        });
        mp.setOnErrorListener((p, what, extra) -> {
            state = IDLE;
            playWhenReady = false;
            Exception e = new Exception("MediaPlayer error what=" + what + " extra=" + extra);
            Log.w(TAG, e.getMessage());
            return onErrorListener != null && onErrorListener.onError(e);
        });
        return mp;
    }

    public void setAudioStreamType(int streamType) {
        if (player != null) player.setAudioStreamType(streamType);
    }

    /** Sets the source and starts preparing it. */
    public void setDataSource(Uri uri) {
        if (player == null) return;
        reset();
        source = uri;
        if (uri == null) return;
        try {
            player.setDataSource(context, uri);
            state = SOURCE_SET;
            prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot open " + uri, e);
            if (onErrorListener != null) onErrorListener.onError(e);
        }
    }

    /** Prepares the source again after stopPlayback; does nothing while preparing or prepared. */
    public void prepareAsync() {
        if (player == null || state != SOURCE_SET) return;
        state = PREPARING;
        player.prepareAsync();
    }

    public void start() {
        playWhenReady = true;
        if (player != null && state == PREPARED) {
            player.start();
            if (Build.VERSION.SDK_INT >= 23 && speed != 1f) setPlaybackSpeed(speed);
        }
    }

    public void pause() {
        playWhenReady = false;
        if (player != null && state == PREPARED && player.isPlaying()) player.pause();
    }

    public boolean isPlaying() {
        return player != null && state == PREPARED && player.isPlaying();
    }

    public void seekTo(long milliSeconds) {
        if (player != null && state == PREPARED) player.seekTo((int) milliSeconds);
    }

    public long getDuration() {
        return player != null && state == PREPARED ? Math.max(0, player.getDuration()) : 0;
    }

    public long getCurrentPosition() {
        return player != null && state == PREPARED ? player.getCurrentPosition() : 0;
    }

    /** Returns false when the speed could not be applied (before API 23). */
    public boolean setPlaybackSpeed(float speed) {
        this.speed = speed;
        if (Build.VERSION.SDK_INT < 23) return false;
        if (isPlaying()) {
            try {
                if (player.getPlaybackParams().getSpeed() != speed) {
                    player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
                }
            } catch (RuntimeException e) {
                return false;
            }
        }
        return true;
    }

    /** Stops playback; the source stays set, so prepareAsync() can prepare it again. */
    public void stopPlayback() {
        playWhenReady = false;
        if (player == null || source == null) return;
        player.reset();
        state = IDLE;
        try {
            player.setDataSource(context, source);
            state = SOURCE_SET;
        } catch (Exception e) {
            Log.w(TAG, "cannot reopen " + source, e);
        }
    }

    /** Stops playback and forgets the source. */
    public void reset() {
        playWhenReady = false;
        source = null;
        if (player != null) player.reset();
        state = IDLE;
    }

    public void release() {
        playWhenReady = false;
        if (player != null) {
            player.release();
            player = null;
        }
        state = IDLE;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnBufferUpdateListener(OnBufferUpdateListener listener) {
        onBufferUpdateListener = listener;
    }

    public void setOnSeekCompletionListener(OnSeekCompletionListener listener) {
        onSeekCompletionListener = listener;
    }
}
