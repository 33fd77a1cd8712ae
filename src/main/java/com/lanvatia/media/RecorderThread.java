/*
 * Runs one recording session. A loop polls the shared Control for stop, pause and resume requests
 * and reads PCM in chunks of about 1/30 s. It regroups the bytes into frameSize frames for the
 * listener and, when a save file is set, appends them to a WAV writer. Each listener callback is
 * posted to SharedExecutor.callbackExecutor, and frames are posted as copies. The session ends on
 * a stop request, on reaching the duration limit, on a failed read or on an interrupt; every one
 * of these exits ends in _clearOnExit, which releases the AudioRecord and deletes the file unless
 * it was written successfully.
 */
package com.lanvatia.media;

import android.media.AudioRecord;
import android.os.Process;
import android.util.Log;

import com.lanvatia.aiengine.inner.AILog;
import com.lanvatia.aiengine.inner.SharedExecutor;

import java.io.File;
import java.util.Arrays;

class RecorderThread implements Runnable {

    private final Recorder mRecorder;
    private final RecordParam mParam;
    private final AudioRecord mAudioRecord;
    private final Recorder.Listener mListener;

    private final Control mControl;

    /**
     * The read chunk is channel*sampleRate/30*sampleBytes bytes; for mono at 16000 Hz and 16-bit
     * that is 16000/30 = 533, times 2 = 1066 bytes.
     */
    private final byte[] mReadSpace;
    /**
     * Accumulates bytes until frameSize is reached; mBufferedSize is its fill level, from 0 up to
     * frameSize.
     */
    private final byte[] mBufferedFrame;
    private int mBufferedSize;

    private long mTotalRead;
    /**
     * Byte limit derived from duration in ms, with 0 meaning no limit; 5000 ms of mono 16000 Hz
     * 16-bit gives 5000*16000/1000*2 = 160000. Casting to long before multiplying keeps the
     * product from overflowing an int.
     */
    private final long mMaxRead;

    private File mRecFile;
    private RecSave mRecSave = null;
    /**
     * Becomes true only when the writer's end() reports no error; it decides both the path passed
     * to onRecordStop and whether _clearOnExit deletes the file.
     */
    private volatile boolean mRecFileWriteOK = false;
    /**
     * Holds a setup or save error; _fireOnStop only logs it and never passes it to the listener.
     */
    private volatile RecorderException mSaveFileException = null;

    RecorderThread(Recorder recorder, RecordParam param,
                   AudioRecord audioRecord, Recorder.Listener listener) {
        mRecorder = recorder;
        mControl = recorder._control;
        mParam = param;
        mAudioRecord = audioRecord;
        mListener = listener;

        // 每次读取约 1/30 秒的音频数据
        mReadSpace = new byte[mParam.channel * mParam.sampleRate / 30 * mParam.sampleBytes];
        mBufferedFrame = new byte[mParam.frameSize];
        mBufferedSize = 0;

        mTotalRead = 0;
        mMaxRead = (mParam.duration > 0 ? (long)
                mParam.duration * mParam.channel * mParam.sampleRate / 1000 * mParam.sampleBytes : 0);

        mRecFile = mParam.getSaveFile();
        // A null or unsupported saveAudioType leaves mRecSave null, so recording goes on unsaved
        // and onRecordStop receives a null path.
        if (mRecFile != null) {
            try {
                if (mParam.saveAudioType == null) {
                    throw new RecorderException("cannot save audio as type: null");
                } else if (mParam.saveAudioType.equals("wav")) {
                    mRecSave = new RecSaveWav(mRecFile, mParam.channel, mParam.sampleBytes, mParam.sampleRate);
                } else {
                    throw new RecorderException("cannot save audio as type: " + mParam.saveAudioType);
                }
            } catch (RecorderException e) {
                mSaveFileException = e;
            }
        }
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        // The device starts before onRecordStart is posted and before the writer is begun.
        mAudioRecord.startRecording();

        _fireOnStart();

        _saveFileBegin();

        Control.ApplyInfo applyInfo;
        do {
            // Each poll takes and clears the pending flags, so a request is acted on once; stop
            // takes precedence over pause or resume seen in the same poll.
            applyInfo = mControl.popApplyInfo();
            // An interrupt from reset() ends the session here without saving or onRecordStop; the
            // popped flags are discarded.
            if (Thread.currentThread().isInterrupted()) {
                break;
            }

            // The file is finished first so that mRecFileWriteOK is final before
            // _pathOfSavedFile() reads it, and the partial frame is posted before onRecordStop.
            if (applyInfo.stop) {
                // 保存文件
                _saveFileEnd();
                // 停止录音
                if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    mAudioRecord.stop();
                }
                // 清除record引用
                mRecorder.clearRecThread();
                // 发送剩余的帧数据
                _fireOnFrameIfNeed();
                _fireOnStop(_pathOfSavedFile(), _calcDuration());
                break;
            } else if (applyInfo.pause) {
                // Stopping the device makes the following _doRead see readSize 0, which leads it
                // into waitResume().
                if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    mAudioRecord.stop();
                }
            } else if (applyInfo.resume) {
                // A resume that arrives while the device is still recording posts no
                // onRecordResume.
                if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    mAudioRecord.startRecording();
                    _fireOnResume();
                }
            }

            // 不直接 break, 持续采集
            if (_doRead(applyInfo.pause)) {
                // _doRead returns true only after it has already ended the session through a read
                // error, the duration limit or an interrupted wait.
                break;
            }

        } while (true);

        _clearOnExit();
    }

    /**
     * With pause false it reads one chunk and returns false. With pause true the stopped device
     * yields 0, so it flushes the frame, posts onRecordPause and blocks until resumed. It returns
     * true when the session must end.
     */
    private boolean _doRead(boolean pause) {
        do {
            final int readSize;

            if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                readSize = mAudioRecord.read(mReadSpace, 0, mReadSpace.length);
                Log.d(Recorder.LOG_TAG, "recorder read size: " + readSize);
            } else {
                readSize = 0;
            }

            // A negative value is an AudioRecord error code; the session ends with
            // onRecordException and no onRecordStop, so the file is not finished and _clearOnExit
            // deletes it.
            if (readSize < 0) {
                _fireOnFrameIfNeed();
                _fireOnException(new RecorderException("recorder read fail " + readSize));
                return true; /* exit */
            }

            if (readSize == 0) {
                if (pause) {
                    _fireOnFrameIfNeed();
                    _fireOnPause();
                    try {
                        // Returns on resume, on stop or on any notify; the next poll in run() then
                        // restarts the device or stops the session.
                        mControl.waitResume();
                    } catch (InterruptedException e) {
                        // Interrupted by reset(): the session ends without onRecordStop.
                        return true; /* exit */
                    }
                }
                // Returns false both when idle and after waking from a pause, handing control back
                // to the poll loop.
                break;
            }

            boolean isOver = false;
            int realReadSize = readSize;

            // Trims the chunk so the limit is hit exactly; with mMaxRead 160000, mTotalRead 159500
            // and a read of 1066, realReadSize becomes 500 and isOver is set.
            if (mParam.duration > 0 && mTotalRead + realReadSize >= mMaxRead) {
                isOver = true;
                realReadSize = (int) (mMaxRead - mTotalRead);
            }

            mTotalRead += realReadSize;

            // 帧缓存 (凑满一帧有效数据触发回调)
            _bufferedFrameAppend(realReadSize, isOver);

            // 写入文件
            _saveFileAppend(mReadSpace, realReadSize);

            // 检查, 是否超过最大录制时长
            if (isOver) {
                // Finishes in the same order as a stop request; the partial frame was already
                // posted by _bufferedFrameAppend because isOver was passed.
                _saveFileEnd();
                mAudioRecord.stop();
                mRecorder.clearRecThread();
                _fireOnStop(_pathOfSavedFile(), _calcDuration());
                return true; /* exit */
            }

            // 由 applyPause 决定是否停止读取
        } while (pause);

        return false;
    }

    /**
     * Posts a frame each time the buffer fills. For example, with frameSize 640, 600 bytes
     * buffered and readSize 1066: 40 bytes complete one frame, 640 more fill a second frame, and
     * 386 stay buffered.
     */
    private void _bufferedFrameAppend(final int readSize, final boolean isOver) {
        int doneLen = 0, remainLen = readSize - doneLen;
        while (true) {
            int appendSize = Math.min(remainLen, mBufferedFrame.length - mBufferedSize);
            System.arraycopy(mReadSpace, doneLen, mBufferedFrame, mBufferedSize, appendSize);
            mBufferedSize += appendSize;
            doneLen += appendSize;
            remainLen = readSize - doneLen;
            if (remainLen > 0) {
                // Inside the loop a full frame is posted only when more bytes remain; a frame
                // completed by the last byte is posted after the loop.
                if (mBufferedSize == mBufferedFrame.length) {
                    _fireOnFrame(mBufferedFrame, mBufferedSize);
                    mBufferedSize = 0;
                }
                continue;
            }
            break;
        }
        // At the duration limit a partial last frame is posted as well; otherwise it waits for
        // more data.
        if (isOver) {
            _fireOnFrameIfNeed();
        } else if (mBufferedSize == mBufferedFrame.length) {
            _fireOnFrame(mBufferedFrame, mBufferedSize);
            mBufferedSize = 0;
        }
    }

    private String _pathOfSavedFile() {
        return mRecFileWriteOK ? mRecFile.getAbsolutePath() : null;
    }

    private double _calcDuration() {
        // Milliseconds come from the bytes counted, not wall time, so paused time is excluded;
        // 160000 bytes of mono 16000 Hz 16-bit gives 160000/16000/2*1000 = 5000 ms.
        return
                ((double)mTotalRead / mParam.channel / mParam.sampleRate / mParam.sampleBytes) * 1000
                ;
    }

    private void _saveFileBegin() {
        if (mRecSave != null) {
            mRecSave.begin();
        }
    }

    private void _saveFileAppend(byte[] buf, int len) {
        if (mRecSave != null) {
            mRecSave.append(buf, len);
        }
    }

    private void _saveFileEnd() {
        if (mRecSave != null) {
            RecSave.SaveError saveError = mRecSave.end();
            if (saveError != null) {
                AILog.e(Recorder.LOG_TAG, saveError.msg);
                mSaveFileException = new RecorderException(saveError.msg);
                mRecFileWriteOK = false;
            } else {
                mRecFileWriteOK = true;
            }
            // Nulling the writer makes later calls, including the one in _clearOnExit, do nothing.
            mRecSave = null;
        }
    }

    private void _clearOnExit() {
        // Still set only after a read error or an interrupt; end() is called to close the writer,
        // its result is ignored, and the file is then deleted below.
        if (mRecSave != null) {
            mRecSave.end();
            mRecSave = null;
        }
        if (!mRecFileWriteOK) { /* Save File Fail */
            if (mRecFile != null && mRecFile.exists()) {
                if (!mRecFile.delete()) {
                    AILog.d(Recorder.LOG_TAG, "delete file fail: " + mRecFile.getAbsolutePath());
                }
            }
        }
        // Runs on every exit path; the AudioRecord must not be used after this.
        mAudioRecord.release();
    }

    private void _fireOnStart() {
        // Callbacks are posted rather than called so listener code does not run on the read loop;
        // the null check happens on the executor.
        SharedExecutor.callbackExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRecordStart(mRecorder);
                }
            }
        });
    }

    private void _fireOnPause() {
        SharedExecutor.callbackExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRecordPause(mRecorder);
                }
            }
        });
    }

    private void _fireOnResume() {
        SharedExecutor.callbackExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRecordResume(mRecorder);
                }
            }
        });
    }

    private void _fireOnStop(final String path, final double duration) {
        if (mSaveFileException != null) {
            AILog.e(Recorder.LOG_TAG, mSaveFileException.getMessage());
        }
        SharedExecutor.callbackExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRecordStop(mRecorder, path, duration);
                }
            }
        });
    }

    private void _fireOnFrame(byte[] frame, int frameLen) {
        // Copied because mBufferedFrame is refilled for the next frame while the callback may run
        // later, so each listener receives a buffer of its own.
        final byte[] frameCopy = Arrays.copyOf(frame, frameLen);
        SharedExecutor.callbackExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRecordFrame(mRecorder, frameCopy);
                }
            }
        });
    }

    private void _fireOnFrameIfNeed() {
        if (mBufferedSize > 0) {
            _fireOnFrame(mBufferedFrame, mBufferedSize);
            mBufferedSize = 0;
        }
    }

    private void _fireOnException(final RecorderException e) {
        final Recorder.Listener listener = mListener;
        SharedExecutor.callbackExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRecordException(mRecorder, e);
                }
            }
        });
    }


    /**
     * Pending requests shared between Recorder's public methods and the recording thread; every
     * access locks on apply, which is also the monitor waitResume() waits on.
     */
    static class Control {

        static class ApplyInfo {
            boolean stop = false;
            boolean pause = false;
            boolean resume = false;

            void clear() {
                stop = false;
                pause = false;
                resume = false;
            }
        }

        private final ApplyInfo apply = new ApplyInfo();

        /**
         * start() calls this so that a request left from an earlier session is not applied to the
         * new one.
         */
        void clearApply() {
            synchronized (apply) {
                apply.clear();
            }
        }

        void stop() {
            synchronized (apply) {
                apply.stop = true;
                apply.notify();
            }
        }

        void pause() {
            // Pause and resume cancel each other, so only the latest of the two stays pending.
            synchronized (apply) {
                apply.pause = true;
                apply.resume = false;
            }
        }

        void resume() {
            synchronized (apply) {
                apply.resume = true;
                apply.pause = false;
                apply.notify();
            }
        }

        void waitResume() throws InterruptedException {
            synchronized (apply) {
                // A pending resume or stop skips the wait. There is no condition loop, so any
                // notify ends the wait.
                if (!apply.stop && !apply.resume) {
                    apply.wait();
                }
            }
        }

        ApplyInfo popApplyInfo() {
            // Copies and clears the flags in one locked step, so a request that arrives just after
            // this is kept for the next poll instead of being lost.
            ApplyInfo applyInfo = new ApplyInfo();
            synchronized (apply) {
                applyInfo.stop = apply.stop;
                applyInfo.pause = apply.pause;
                applyInfo.resume = apply.resume;
                apply.clear();
            }
            return applyInfo;
        }

    }

}
