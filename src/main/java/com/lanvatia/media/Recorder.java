/*
 * Provides one process-wide recorder. start() checks permission and parameters, opens a mono
 * AudioRecord and hands it to a RecorderThread running on a new thread. stop, pause and resume
 * only set flags in the shared _control object, and the recording thread picks those flags up
 * between reads. _recThread marks the recorder as busy. It is set at the end of a successful
 * start(), cleared by the recording thread through clearRecThread when a session ends by stop or
 * by its duration limit, and cleared by reset() after it interrupts and joins the thread.
 */
package com.lanvatia.media;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import com.lanvatia.aiengine.inner.AILog;

/**
 * 录音器 Recorder
 *
 * 录音约束: 当前录音未处于 stop 状态时，只允许开启一次录音
 */
public class Recorder {

	///////////////////////////////////////////////////////////////////

    static final String LOG_TAG = "lanvatia_recorder";

	/**
	 * 录音器监听接口
     *
     * Events
     *
     * start-1       stop-1
     *
     * start- pause-1    stop-1
     *
     * start- pause- resume-1    stop-1
     *
     * start- pause- resume-    pause-1    stop-1
     *
     *
     * start-  exception-
     *
     * start- pause-   exception-
     *
	 */
	public interface Listener {

		/**
		 * on recorder start to work
		 */
		void onRecordStart(Recorder recorder);

		/**
		 * on recorder read a frame of audio data
         *
         * @param frame Exclusively passed to you
		 */
		void onRecordFrame(Recorder recorder, byte[] frame);

		/**
		 * on recorder work exception
		 */
		void onRecordException(Recorder recorder, RecorderException exception);

		/**
		 * on recorder is paused
		 * after call Recorder.pause()
		 */
		void onRecordPause(Recorder recorder);

		/**
		 * on recorder continue to work
		 * after call Recorder.resume()
		 */
		void onRecordResume(Recorder recorder);

		/**
		 * on recorder work stop
		 * after call Recorder.stop()
		 *
		 * @param recFilePath if <NULL> save record file fail, else <Not NULL>
         * @param duration record duration in milliseconds
		 */
		void onRecordStop(Recorder recorder, String recFilePath, double duration);

	}

	///////////////////////////////////////////////////////////////////

	final RecorderThread.Control _control = new RecorderThread.Control();

	/**
	 * Private, so the only instance is the one handed out by sharedInstance().
	 */
	private Recorder() {
	}

	/**
	 * While non-null, start() throws as busy and isInUse() returns true.
	 */
	private Thread _recThread = null;

	// 单例对象
	private static Recorder instance = null;
	// 获取单例
	public static Recorder sharedInstance() {
		// The unlocked test skips locking once the instance exists, and the second test inside the
		// lock keeps two threads that both saw null from creating two recorders.
		if(null == instance) {
			synchronized(Recorder.class) {
				if(null == instance) {
					instance = new Recorder();
				}
			}
		}
		return instance;
	}

	/**
	 * 开始录音
	 *
	 * @param context the activity context
	 * @param paramObj is "recordParam"
	 * @param listener if <NULL> don't tell you any event
	 */
	public void start(Context context, final RecordParam paramObj, final Listener listener) throws RecorderException {

        // The whole setup runs under the instance lock, so the busy check on _recThread and its
        // assignment at the end cannot interleave with another start().
        synchronized (this) {

            // Permission is checked before the null test, so a missing permission is reported even
            // when paramObj is null.
            if(!recordPermissionGranted(context)) {
                throw new RecorderException(
                        "start recorder fail: no permission " + Manifest.permission.RECORD_AUDIO);
            }

            if(paramObj == null) {
                throw new RecorderException("start recorder fail: illegal argument: 'recordParam' is null");
            }

            // Filtering a clone leaves the caller's object unchanged; if cloning is refused, only
            // a warning is logged and the caller's own object is filtered and used.
            RecordParam params = paramObj;
            try {
                params = (RecordParam) paramObj.clone();
            } catch (CloneNotSupportedException e) {
                AILog.w(LOG_TAG, e.getMessage());
            }

            try {
                params.filterParams();
            } catch (RecorderException re) {
                throw new RecorderException("start recorder fail: " + re.getMessage());
            }

            // The busy check comes after parameter validation, so bad parameters are reported even
            // while a session is running.
            if (_recThread != null) {
                throw new RecorderException("start recorder fail: busy, already started");
            }

            // Only sampleBytes == 1 selects 8-bit PCM; every other value records 16-bit, and the
            // channel mask passed below is fixed to mono.
            int encoding = (params.sampleBytes == 1) ?
                    AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
            int bufsize = AudioRecord.getMinBufferSize(params.sampleRate, AudioFormat.CHANNEL_IN_MONO, encoding);
            if (bufsize == AudioRecord.ERROR /* -1 */) {
                throw new RecorderException(
                        "start recorder fail: AudioRecord.getMinBufferSize() fail " + bufsize
                );
            } else if (bufsize == AudioRecord.ERROR_BAD_VALUE /* -2 */) {
                throw new RecorderException(
                        "start recorder fail: unsupported channel(" + params.channel + "), sampleBytes("
                                + params.sampleBytes + "), sampleRate(" + params.sampleRate +
                                ") : AudioRecord.getMinBufferSize() fail " + bufsize
                );
            }

            // 录音缓存取最小缓存大小的 30 倍
            int readbufSize = bufsize * 30;

            // The device buffer is 30 times the reported minimum; for example a minimum of 1280
            // bytes gives 38400.
            AudioRecord audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.DEFAULT,
                    params.sampleRate,
                    AudioFormat.CHANNEL_IN_MONO,
                    encoding,
                    readbufSize
            );

            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                // A failed construction is released before throwing so its native resources are
                // not held.
                audioRecord.release();
                throw new RecorderException("start recorder fail: new AudioRecord fail");
            }

            // 清除之前可能残留的控制信息
            _control.clearApply();

            // 启动录音线程
            RecorderThread recThread = new RecorderThread(this, params, audioRecord, listener);
            // _recThread is assigned only after every check has passed, so any throw above leaves
            // the recorder idle and startable.
            _recThread = new Thread(recThread);
            _recThread.start();
        }

    }

    /**
     * 是否正在录音中
     */
    public boolean isInUse() {
        synchronized (this) {
            return _recThread != null;
        }
    }

	/**
	 * 停止录音
	 */
	public void stop() {
	    // Only raises the stop flag and wakes a paused thread; saving, stopping the device and
	    // onRecordStop happen later on the recording thread.
	    synchronized (this) {
            final long timeStart = System.currentTimeMillis();
            _control.stop();
            AILog.i(LOG_TAG, "Recorder.stop() cost:" + (System.currentTimeMillis() - timeStart));
        }
	}

	/**
	 * 暂停录音
	 * 暂停后可通过 resume() 恢复录音
	 */
	public void pause() {
	    synchronized (this) {
            final long timeStart = System.currentTimeMillis();
            // Sets pause and cancels a pending resume without notifying; the recording thread sees
            // it at its next poll.
            _control.pause();
            AILog.i(LOG_TAG, "Recorder.pause() cost:" + (System.currentTimeMillis() - timeStart));
        }
	}

	/**
	 * 暂停后恢复录音
	 * 只有在 start() 或 pause() 调用之后才有效
	 */
	public void resume() {
        synchronized (this) {
            final long timeStart = System.currentTimeMillis();
            // Sets resume, cancels a pending pause and notifies, which wakes a thread blocked in
            // waitResume().
            _control.resume();
            AILog.i(LOG_TAG, "Recorder.resume() cost:" + (System.currentTimeMillis() - timeStart));
        }
	}

    /**
     * 重置录音
     * 当前录音消失，但可以重新 start()
     */
	public void reset() {
        // _recThread is read under the lock but interrupted and joined outside it, because the
        // recording thread may call clearRecThread(), which takes the same lock, while being
        // joined; holding the lock here would deadlock.
        final long timeStart = System.currentTimeMillis();
        final Thread recThread;
        synchronized (this) {
            recThread = _recThread;
        }
        if (recThread != null) {
            // The interrupt ends the session at the thread's next poll or wakes it from
            // waitResume(); no onRecordStop is posted, and the thread's exit cleanup deletes an
            // unsaved file.
            recThread.interrupt();
            try {
                recThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            synchronized (this) {
                // Cleared only if it still refers to the joined thread, so a thread from a newer
                // start() is not dropped.
                if (_recThread == recThread) {
                    _recThread = null;
                }
            }
        }
        AILog.i(LOG_TAG, "Recorder.reset() cost:" + (System.currentTimeMillis() - timeStart));
    }


	///////////////////////////////////////////////////////////////////


    void clearRecThread() {
        synchronized (this) {
            // Called by the recording thread as a session finishes, so start() may succeed again
            // before that thread's cleanup has run.
            _recThread = null;
        }
    }

	///////////////////////////////////////////////////////////////////

    public static boolean recordPermissionGranted(Context context) {
        // Runtime permissions exist only from API 23 (M); below that the install-time grant is
        // assumed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return PackageManager.PERMISSION_GRANTED ==
                    context.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
        }
    }

}
