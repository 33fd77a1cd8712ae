/*
 * Runs one evaluation session whose audio comes from the shared Recorder instead of the caller.
 * start claims the inner engine and then the recorder. The nested _RecorderListener feeds each
 * recorded frame to the engine and tells the engine to stop when recording ends. Engine results
 * return through _onEvalResult, which attaches the recording's file path and dispatches them
 * through Eval.fireEvalResult. Public calls, the engine callback and the recorder callbacks all
 * lock this object, and the engine lock is only taken inside it. mAgnUseByMe and mRecorderUseByMe
 * record which shared resource this session still holds, so each is released at most once.
 */
package com.lanvatia.aiengine;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lanvatia.aiengine.inner.AILog;
import com.lanvatia.aiengine.inner.CommonSdkCallback;
import com.lanvatia.aiengine.inner.ErrIdException;
import com.lanvatia.aiengine.inner.FUN;
import com.lanvatia.media.RecordParam;
import com.lanvatia.media.Recorder;
import com.lanvatia.media.RecorderException;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

class EvalByRecord extends Eval {

    private final WeakReference<Engine> mWkEngine;
    /**
     * Built from the audio source's parameters at construction and passed to the recorder on
     * start.
     */
    private final RecordParam recordParam;
    private EvalResultListener mResultListener = null;
    private String mTokenId = null;
    /**
     * Set by onRecordStop. Until then it is null, so results dispatched earlier carry a null path.
     */
    private String mRecFilePath = null;
    private boolean mStarted = false;
    private boolean mStopped = false;
    private boolean mCanceled = false;
    private boolean mAgnUseByMe = false;
    /**
     * True while this session holds the shared Recorder. It is cleared by stop, by reset, or by
     * the recorder's own stop callback.
     */
    private boolean mRecorderUseByMe = false;
    private boolean mRecvedLast = false;
    private boolean mFiredLast = false;

    EvalByRecord(@NonNull Engine engine, AudioSrc.InnerRecorder audioSrc) {
        this.mWkEngine = new WeakReference<>(engine);
        this.recordParam =  new RecordParam(audioSrc.recordParam);
    }

    @Override
    @NonNull
    protected RetValue start(Context context, StringBuilder outTokenId, JSONObject cfg, EvalResultListener rstLst) {
        synchronized (EvalByRecord.this) {
            AILog.i("lanvatia", "Eval.start()");

            if(context == null) {
                return RetValue.err(900002, "the argument 'context' is null");
            }

            if (cfg == null) {
                return RetValue.err(900002, "the argument 'param' is null");
            }

            String strCfg;
            try {
                strCfg = cfg.toString(2);
            } catch (JSONException e) {
                return RetValue.err(900004, "make start-text fail: encode json to string fail");
            }

            if (null == strCfg) {
                return RetValue.err(900004, "make start-text fail: encode json to string fail");
            }

            if (mStarted) {
                return RetValue.err(900005, "don't call 'start' repeatedly");
            }

            Engine engine = mWkEngine.get();
            if (engine == null || engine.isDestroyed()) {
                return RetValue.err(900006, "don't call 'start' after engine destroyed");
            }

            // Permission, recorder availability and engine availability are all checked before
            // anything is claimed, so these failures leave no state behind.
            if (!Recorder.recordPermissionGranted(context)) {
                return RetValue.err(900007, "record audio permission not granted");
            }

            if(Recorder.sharedInstance().isInUse()) {
                return RetValue.err(900008, "the recorder is in use");
            }

            if (engine.innerEgn().isStarted()) {
                return RetValue.err(900011, "the aiengine is in use");
            }

            byte[] tokenIdByte = new byte[64];
            Arrays.fill(tokenIdByte, (byte)0);

            final EvalByRecord that = this;
            try {
                engine.innerEgn().aiengine_start(strCfg, tokenIdByte, new CommonSdkCallback() {
                    @Override
                    public void onResult(EvalResult result) {
                       synchronized (that) {
                           that._onEvalResult(result);
                       }
                    }
                }, context);
            } catch (ErrIdException e) {
                return RetValue.err(e.errId, e.error, e);
            }

            // The engine is claimed before the recorder. outTokenId is appended here, so a caller
            // whose recorder start then fails gets both error 900009 and a token.
            mAgnUseByMe = true;
            mTokenId = FUN.bytesToUTF8String(tokenIdByte);
            outTokenId.append(mTokenId);

            try {
                Recorder.sharedInstance().start(context, recordParam, new _RecorderListener(this));
                mRecorderUseByMe = true;
            } catch (RecorderException e) {
                // The native session is cancelled and mStarted stays false, so start may be called
                // again.
                _cancelAgnIfUseByMe(engine);
                return RetValue.err(900009, "recorder.start() fail: " + e.getMessage(), e);
            }

            // mStarted and the listener are set only after both resources are held. Results that
            // arrive earlier are dropped by _onEvalResult.
            mStarted = true;
            this.mResultListener = rstLst;

            return RetValue.ok();
        }
    }

    @Override
    @NonNull
    protected RetValue feed(byte[] data, int size) {
        // Audio comes from the recorder, so caller data is ignored and success is returned at any
        // time.
        AILog.i("lanvatia", "Eval.feed()");
        return RetValue.ok();
    }

    @Override
    @NonNull
    protected RetValue stop() {
        synchronized (EvalByRecord.this) {
            AILog.i("lanvatia", "Eval.stop()");

            if (!mStarted) {
                return RetValue.err(900005, "don't call 'stop' before start");
            }

            if (mCanceled || mStopped) {
                return RetValue.ok();
            }

            // Only the recorder is stopped here. mAgnUseByMe stays set so that onRecordStop can
            // stop the engine, which then delivers the final results.
            _stopRecorderIfTakenByMe();
            mStopped = true;
            return RetValue.ok();
        }
    }

    @Override
    protected void cancel() {
        synchronized (EvalByRecord.this) {
            AILog.i("lanvatia", "Eval.cancel()");
            if (!mStarted || mCanceled) {
                return;
            }

            // Each resource is released only if still owned. After stop, the recorder is already
            // released, so only the engine is cancelled.
            _cancelAgnIfUseByMe(mWkEngine.get());
            _resetRecorderIfTakenByMe();

            if (null != mTokenId) {
                AILog.d("lanvatia", "");
            }

            mCanceled = true;
            if (!mFiredLast) {
                mFiredLast = true;
            }
        }
    }

    private void _stopRecorderIfTakenByMe() {
        if (mRecorderUseByMe) {
            Recorder.sharedInstance().stop();
            mRecorderUseByMe = false;
        }
    }

    /**
     * Sends RecorderNotify's stop directly, the same notice that onRecordStop and
     * onRecordException send.
     */
    private void _resetRecorderIfTakenByMe() {
        if (mRecorderUseByMe) {
            Recorder.sharedInstance().reset();
            mRecorderUseByMe = false;
            RecorderNotify.sharedInstance().fireOnStop();
        }
    }

    private void _cancelAgnIfUseByMe(Engine engine) {
        if (mAgnUseByMe) {
            if (null != engine && !engine.isDestroyed()) {
                engine.innerEgn().aiengine_cancel();
            }
            mAgnUseByMe = false;
        }
    }

    /**
     * Works like the feed variant but drops results without logging when the session is not
     * started or is canceled.
     */
    private void _onEvalResult(EvalResult result) {
        synchronized (EvalByRecord.this) {
            AILog.n("lanvatia", "_onEvalResult(): " + result);
            if (!mStarted || mCanceled) {
                return;
            }

            if (mRecvedLast) {
                AILog.e("lanvatia",  "aiengine still callback after eof");
            }

            if (mFiredLast) {
                AILog.i("lanvatia",  "the eof has fired, just discard this result");
                return;
            }

            boolean tokenIdMatch = (mTokenId != null
                    && result.tokenId() != null
                    && mTokenId.equals(result.tokenId()));
            if (!tokenIdMatch) {
                AILog.e("lanvatia",
                        "the tokenId not match, expect " + mTokenId + ", but " + result.tokenId());
            }

            if (result.isLast() && tokenIdMatch) {
                mRecvedLast = true;
            }

            // A matching error releases both the engine and the recorder, so recording halts and
            // no more frames are fed. It then clears the engine slot if it still points here.
            if (result.type() == EvalResult.Type.ERROR && tokenIdMatch) {
                _cancelAgnIfUseByMe(mWkEngine.get());
                _resetRecorderIfTakenByMe();
                Engine engine = mWkEngine.get();
                if (engine != null) {
                    synchronized (engine) {
                        if (engine._curEval == this) {
                            engine._curEval = null;
                        }
                    }
                }
            }

            if (!mFiredLast) {
                // Every dispatched result carries the latest recording path, which stays null
                // until onRecordStop has run.
                result.setRecFilePath(mRecFilePath);
                fireEvalResult(mResultListener, mTokenId, result);

                if (result.isLast()) {
                    mFiredLast = true;
                }
            }
        }
    }

    /**
     * Bridges recorder callbacks into the session and holds it strongly. Each callback that reads
     * session state locks the session first.
     */
    private static class _RecorderListener implements Recorder.Listener {

        private final EvalByRecord eval;

        _RecorderListener(@NonNull EvalByRecord eval) {
            this.eval = eval;
        }

        @Override
        public void onRecordStart(Recorder recorder) {
            RecorderNotify.sharedInstance().fireOnStart();
        }

        @Override
        public void onRecordPause(Recorder recorder) {

        }

        @Override
        public void onRecordResume(Recorder recorder) {

        }

        @Override
        public void onRecordFrame(Recorder recorder, byte[] data) {
            synchronized (eval) {
                // Frames that arrive after the engine is released, whether by the stop callback,
                // cancel or an error, are dropped.
                if (!eval.mAgnUseByMe) {
                    AILog.i("lanvatia", "onRecordFrame: mAgnUseByMe == false");
                    return;
                }

                Engine engine = eval.mWkEngine.get();
                // A vanished engine becomes a final 900006 error on the normal result path. For
                // example, with mTokenId "abc" the result's token is "abc" too, the match holds,
                // the recorder is reset, the listener gets the error, and mFiredLast is set.
                if (engine == null || engine.isDestroyed()) {
                    EvalResult result = new EvalResult();
                    result.setTokenId(eval.mTokenId);
                    result.setIsLast(true);
                    result.setType(EvalResult.Type.ERROR);
                    result.setTextAsError(900006, "the engine has been destroyed");
                    result.setRecFilePath(eval.mRecFilePath);
                    eval._onEvalResult(result);
                    return;
                }

                try {
                    // The whole frame is fed. A feed failure becomes a final error result carrying
                    // the engine's own code and message.
                    engine.innerEgn().aiengine_feed(data, data.length);
                } catch (ErrIdException e) {
                    EvalResult result = new EvalResult();
                    result.setTokenId(eval.mTokenId);
                    result.setIsLast(true);
                    result.setType(EvalResult.Type.ERROR);
                    result.setTextAsError(e.errId, e.error);
                    result.setRecFilePath(eval.mRecFilePath);
                    eval._onEvalResult(result);
                }

            }
        }

        @Override
        public void onRecordStop(Recorder recorder, String filePath, double duration) {
            AILog.d("lanvatia", "onRecordStop");
            RecorderNotify.sharedInstance().fireOnStop();

            synchronized (eval) {

                // Recording has ended, so the recorder is no longer held, whichever path stopped
                // it.
                if (eval.mRecorderUseByMe) {
                    eval.mRecorderUseByMe = false;
                }

                // The path is stored before the ownership check, so a stop after cancel or an
                // error still records it, although no further result is dispatched then.
                eval.mRecFilePath = filePath;

                if (!eval.mAgnUseByMe) {
                    AILog.i("lanvatia", "onRecordStop: mAgnUseByMe == false");
                    return;
                }

                Engine engine = eval.mWkEngine.get();

                if (engine == null || engine.isDestroyed()) {
                    EvalResult result = new EvalResult();
                    result.setTokenId(eval.mTokenId);
                    result.setIsLast(true);
                    result.setType(EvalResult.Type.ERROR);
                    result.setTextAsError(900006, "the engine has been destroyed");
                    result.setRecFilePath(eval.mRecFilePath);
                    eval._onEvalResult(result);
                    return;
                }

                try {
                    // Stopping the engine lets it deliver its final results. mAgnUseByMe is
                    // cleared only on success; on failure, the error result path cancels the
                    // engine and clears it.
                    engine.innerEgn().aiengine_stop();
                    eval.mAgnUseByMe = false;
                } catch (ErrIdException e) {
                    EvalResult result = new EvalResult();
                    result.setTokenId(eval.mTokenId);
                    result.setIsLast(true);
                    result.setType(EvalResult.Type.ERROR);
                    result.setTextAsError(e.errId, e.error);
                    result.setRecFilePath(eval.mRecFilePath);
                    eval._onEvalResult(result);
                }

                // Clears the engine's current eval without checking that it points to this
                // session.
                synchronized (engine) {
                    engine._curEval = null;
                }
            }
        }

        @Override
        public void onRecordException(Recorder recorder, RecorderException e) {
            RecorderNotify.sharedInstance().fireOnStop();

            synchronized (eval) {
                // The engine and recorder are released and the slot is cleared before the error is
                // built. _onEvalResult then finds both already released and only dispatches the
                // 900010 error, so RecorderNotify's stop is not sent a second time.
                eval._cancelAgnIfUseByMe(eval.mWkEngine.get());
                if (eval.mRecorderUseByMe) {
                    Recorder.sharedInstance().reset();
                    eval.mRecorderUseByMe = false;
                }
                Engine engine = eval.mWkEngine.get();
                if (engine != null) {
                    synchronized (engine) {
                        engine._curEval = null;
                    }
                }

                EvalResult result = new EvalResult();
                result.setTokenId(eval.mTokenId);
                result.setIsLast(true);
                result.setType(EvalResult.Type.ERROR);
                result.setTextAsError(900010, e.getMessage());
                result.setRecFilePath(eval.mRecFilePath);
                eval._onEvalResult(result);
            }
        }
    }
}
