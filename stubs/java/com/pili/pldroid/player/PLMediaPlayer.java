// Stand-in for PLDroidPlayer (com.pili.pldroid.player, vendor jar, not served here): an audio
// player that hands on to android.media.MediaPlayer, tolerating calls made in the "wrong" state
// (setDataSource on a used player resets it; start before prepare, stop/seek after release are ignored).
package com.pili.pldroid.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

public class PLMediaPlayer {
    private static final String TAG = "PLMediaPlayer";
    private static final int IDLE = 0, PREPARING = 1, PREPARED = 2, STOPPED = 3;

    private final Context context;
    private MediaPlayer player;
    private int state = IDLE;
    private long prepareStartMs;
    private float speed = 1f;

    private PLOnPreparedListener onPreparedListener;
    private PLOnCompletionListener onCompletionListener;
    private PLOnBufferingUpdateListener onBufferingUpdateListener;

    public PLMediaPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private MediaPlayer player() {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(mp -> {
                state = PREPARED;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared((int) (SystemClock.elapsedRealtime() - prepareStartMs));
                }
            });
            player.setOnCompletionListener(mp -> {
                if (onCompletionListener != null) onCompletionListener.onCompletion();
            });
            player.setOnBufferingUpdateListener((mp, percent) -> {
                if (onBufferingUpdateListener != null) onBufferingUpdateListener.onBufferingUpdate(percent);
            });
            player.setOnErrorListener((mp, what, extra) -> {
                Log.w(TAG, "playback error what=" + what + " extra=" + extra);
                state = IDLE;
                return false; // MediaPlayer then reports completion
            });
        }
        return player;
    }

    public void setDataSource(String path) throws IOException {
        MediaPlayer mp = player();
        mp.reset();
        state = IDLE;
        Uri uri = Uri.parse(path);
        if (uri.getScheme() != null && uri.getScheme().length() > 1) {
            mp.setDataSource(context, uri);
        } else {
            mp.setDataSource(path);
        }
    }

    public void prepareAsync() {
        if (player == null || state == PREPARING || state == PREPARED) return;
        prepareStartMs = SystemClock.elapsedRealtime();
        state = PREPARING;
        player.prepareAsync();
    }

    public void start() {
        if (player == null || state != PREPARED) return;
        player.start();
        applySpeed();
    }

    public void pause() {
        if (player != null && state == PREPARED && player.isPlaying()) player.pause();
    }

    public void stop() {
        if (player != null && state == PREPARED) {
            player.stop();
            state = STOPPED;
        }
    }

    public void seekTo(long msec) {
        if (player != null && state == PREPARED) player.seekTo((int) msec);
    }

    public boolean isPlaying() {
        return player != null && state == PREPARED && player.isPlaying();
    }

    public long getCurrentPosition() {
        return player != null && (state == PREPARED || state == STOPPED) ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        if (player == null || (state != PREPARED && state != STOPPED)) return 0;
        return Math.max(0, player.getDuration());
    }

    /** Playback speed, 1.0 = normal. Applied now if playing, otherwise on the next start. */
    public void setPlaySpeed(float speed) {
        this.speed = speed;
        if (isPlaying()) applySpeed();
    }

    private void applySpeed() {
        // Below API 23 this stub never applies the speed, because MediaPlayer has no
        // PlaybackParams there. PLDroidPlayer changes speed with its own decoder and has no such
        // platform limit.
        if (Build.VERSION.SDK_INT >= 23 && speed > 0) {
            try {
                PlaybackParams params = player.getPlaybackParams();
                if (params.getSpeed() != speed) player.setPlaybackParams(params.setSpeed(speed));
            } catch (RuntimeException e) {
                Log.w(TAG, "speed not applied", e);
            }
        }
    }

    public void reset() {
        if (player != null) player.reset();
        state = IDLE;
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        state = IDLE;
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener listener) {
        this.onBufferingUpdateListener = listener;
    }
}
