/*
 * Plays one audio path or URI at a time through a single MediaPlayer held by one shared instance,
 * and reports start, completion and errors to a Listener. play() resets the player, installs
 * callbacks bound to the given listener, checks that local files exist, and starts asynchronous
 * preparation. The prepared callback then starts playback and the completion callback stops it.
 * cancel() sets a flag that every handler checks under the instance lock, so events after a cancel
 * notify no one until the next play() clears the flag. Listener methods run on
 * SharedExecutor.callbackExecutor, and the time each one takes is logged.
 */
package com.lanvatia.media;

import android.media.MediaPlayer;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.lanvatia.aiengine.inner.AILog;
import com.lanvatia.aiengine.inner.SharedExecutor;

import java.io.File;
import java.io.IOException;

/*
 * 音频播放器
 * 单例类
 */
public class AudioPlayer {

    private static final String LOG_TAG = "lanvatia_audio_player";

    public interface Listener {
        /*
         * 开始播放
         * @param player 音频播放器
         */
        void onStarted(AudioPlayer player);

        /*
         * 停止播放
         * @param player 音频播放器
         */
        void onStopped(AudioPlayer player);

        /*
         * 播放错误
         * @param player 音频播放器
         * @param info 错误信息
         */
        void onError(AudioPlayer player, String info);
    }

    /**
     * Created lazily by sharedInstance() and assigned nowhere else.
     */
    private static AudioPlayer instance = null;

    // Returns the singleton instance.
    public static AudioPlayer sharedInstance() {
        if (instance == null) {
            synchronized (AudioPlayer.class) {
                if (instance == null) {
                    instance = new AudioPlayer();
                }
            }
        }
        return instance;
    }

    /* The media playback control is an asynchronous state machine */
    private final MediaPlayer _player;

    // whether called by cancel()
    private boolean _cancelFlag;

    /**
     * Private, so the one MediaPlayer is made here and reused for every play() call.
     */
    private AudioPlayer() {
        _player = new MediaPlayer();
        _cancelFlag = false;
    }

    /* Play audio file by client who should implement the interface Listener and keep the listener not being recycled by GC.
     * <param name='path'>Audio file path.</param>
     * <param name='listener'>Listener in which business methods would be called in a working thread.</param> */
    public void play(String path, final Listener listener) {
        // The whole setup runs under the lock that cancel() and the handlers also take, so a
        // cancel cannot interleave with the reset or the listener swap.
        synchronized (this) {
            _cancelFlag = false;

            // reset() stops any current playback and returns the player to its idle state, which
            // setDataSource requires.
            _player.reset();

            // onError in internal state machine
            _player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    _dealError(listener, "what: " + what + ", extra:" + extra);
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener for it.
                    return true;
                }
            });

            // onStart in internal state machine
            _player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    _doStart(listener);
                }
            });

            // onStop in internal state machine
            _player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    _doStop(listener);
                }
            });

            // A null path is reported at once and nothing is prepared.
            if (path == null) {
                _dealError(listener, "the argument 'path' is null");
            } else {
                // check path
                try {
                    _checkPath(path);
                } catch (IOException e) {
                    _dealError(listener, e.getMessage());
                    return;
                }
                // setup source
                try {
                    // The original untrimmed string is passed to the player. prepareAsync then
                    // returns immediately, and onPrepared later calls _doStart.
                    _player.setDataSource(path);
                } catch (IOException e) {
                    _dealError(listener, e.getMessage());
                    return;
                }
                // start async media play
                _player.prepareAsync();
            }
        }
    }

    private void _checkPath(@NonNull String s) throws IOException {
        boolean isLocal = false;
        String scheme;
        Uri uri = Uri.parse(s);
        String path = s;
        scheme = uri.getScheme();
        if (scheme == null) {
            path = path.trim();
            if (path.isEmpty()) isLocal = true;
            if (path.startsWith(File.separator)) isLocal = true;
        } else if ("file".equals(scheme)) {
            isLocal = true;
            path = uri.getPath();
        }

        if (isLocal) {
            File file = new File(path);
            if (!file.exists()) throw new IOException("path not exists: " + path);
        }
    }

    public void cancel() {
        synchronized (this) {
            // The flag is set before reset(), so any prepared, completion or error callback still
            // pending for this run returns without notifying the listener. A listener call that
            // was already submitted to the executor still runs.
            _cancelFlag = true;
            _player.reset();
        }
    }

    private void _doStart(final Listener listener) {
        // not call listener when cancel
        synchronized (this) {
            // The flag check and start() share the lock with cancel(), so playback cannot start
            // after a cancel has reset the player.
            if (_cancelFlag) return;
            _player.start();
        }

        // The listener is invoked outside the lock through the executor, so a slow listener does
        // not block play() or cancel().
        if (listener != null) {
            final AudioPlayer that = this;
            SharedExecutor.callbackExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    long b = System.currentTimeMillis();
                    listener.onStarted(that);
                    AILog.i(LOG_TAG, "fire AudioPlayer.onStarted() cost: " + (System.currentTimeMillis() - b));
                }
            });
        }
    }

    private void _doStop(final Listener listener) {
        // not call listener when cancel
        synchronized (this) {
            if (_cancelFlag) return;
            // stop() leaves the player in the stopped state; the next play() begins with reset().
            _player.stop();
        }

        if (listener != null) {
            final AudioPlayer that = this;
            SharedExecutor.callbackExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    long b = System.currentTimeMillis();
                    listener.onStopped(that);
                    AILog.i(LOG_TAG, "fire AudioPlayer.onStopped() cost: " + (System.currentTimeMillis() - b));
                }
            });
        }
    }

    private void _dealError(final Listener listener, final String info) {
        // not call listener when cancel
        synchronized (this) {
            // Only the flag check needs the lock here, because error reporting does not touch
            // _player.
            if (_cancelFlag) return;
        }

        if (listener != null) {
            final AudioPlayer that = this;
            SharedExecutor.callbackExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    long b = System.currentTimeMillis();
                    listener.onError(that, info);
                    AILog.i(LOG_TAG, "fire AudioPlayer.onError() cost time: " + (System.currentTimeMillis() - b));
                }
            });
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Frees the MediaPlayer's native resources when this object is finalized.
        _player.release();
        super.finalize();
    } //finalize
}
