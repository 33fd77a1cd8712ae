/*
 * Runs one evaluation session in which the caller pushes the audio itself. start hands the JSON
 * config to the inner engine and keeps the token it writes back, feed forwards byte chunks, stop
 * ends input, and cancel aborts. Every entry point and the engine callback lock this object, so
 * the state flags change under one lock. Engine results arrive through _onEvalResult, which drops
 * stale, canceled or post-eof results and passes the rest to Eval.fireEvalResult. An instance is
 * single-use: mStarted is never reset, so start succeeds at most once.
 */
package com.lanvatia.aiengine;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lanvatia.aiengine.inner.AILog;
import com.lanvatia.aiengine.inner.CommonSdkCallback;
import com.lanvatia.aiengine.inner.ErrIdException;
import com.lanvatia.aiengine.inner.FUN;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

class EvalByFeed extends Eval {

    /**
     * Held weakly so this session does not keep the engine alive. Each use re-reads it and checks
     * for null.
     */
    private final WeakReference<Engine> mWkEngine;
    private EvalResultListener mResultListener = null;
    private String mTokenId = null;
    private boolean mStarted = false;
    private boolean mStopped = false;
    private boolean mCanceled = false;
    /**
     * True while this session owns the inner engine. It is set after aiengine_start succeeds and
     * cleared by stop or cancel, and feed and stop do nothing without it.
     */
    private boolean mAgnUseByMe = false;
    /**
     * Set when a last result with the matching token arrives. It is only used to log an eof that
     * comes more than once.
     */
    private boolean mRecvedLast = false;
    /**
     * Once set, _onEvalResult discards every result. It is set after a last result is dispatched,
     * or by cancel.
     */
    private boolean mFiredLast = false;

    EvalByFeed(@NonNull Engine e) {
        this.mWkEngine = new WeakReference<>(e);
    }

    @Override
    @NonNull
    protected RetValue start(Context context,
                             StringBuilder outTokenId,
                             JSONObject cfg,
                             EvalResultListener rstLst) {

        synchronized (EvalByFeed.this) {
            AILog.i("lanvatia", "Eval.start()");

            if(context == null) {
                return RetValue.err(900002, "the argument 'context' is null");
            }

            if (cfg == null) {
                return RetValue.err(900002, "the argument 'param' is null");
            }

            String strCfg;
            try {
                // toString(2) indents by two spaces, and a JSONException becomes error 900004.
                strCfg = cfg.toString(2);
            } catch (JSONException e) {
                return RetValue.err(900004, "make start-text fail: encode json to string fail");
            }

            if (strCfg == null) {
                return RetValue.err(900004, "make start-text fail: encode json to string fail");
            }

            // Argument checks run before this check, so a repeated call with a null context
            // reports 900002, not 900005.
            if (mStarted) {
                return RetValue.err(900005, "don't call 'start' repeatedly");
            }

            Engine engine = mWkEngine.get();
            if (engine == null || engine.isDestroyed()) {
                return RetValue.err(900006, "don't call 'start' after engine destroyed");
            }

            // Refuses to start while the inner engine reports it is already started by another
            // session.
            if (engine.innerEgn().isStarted()) {
                return RetValue.err(900011, "the aiengine is in use");
            }

            // The token bytes are read from this zeroed buffer after aiengine_start returns.
            byte[] tokenIdByte = new byte[64];
            Arrays.fill(tokenIdByte, (byte) 0);

            final EvalByFeed that = this;
            try {
                // The callback takes this object's lock, so a result delivered while start, feed
                // or stop holds the lock waits until that call returns.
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

            // State is committed only after a successful native start. On ErrIdException nothing
            // changes, so start can be retried.
            mAgnUseByMe = true;
            mTokenId = FUN.bytesToUTF8String(tokenIdByte);
            // mStarted is still false while aiengine_start runs, so any result delivered on this
            // same thread during that call is discarded by _onEvalResult.
            mStarted = true;
            this.mResultListener = rstLst;
            outTokenId.append(mTokenId);
            return RetValue.ok();
        }
    }

    @Override
    @NonNull
    protected RetValue feed(byte[] data, int size) {
        synchronized (EvalByFeed.this) {
            AILog.i("lanvatia", "Eval.feed()");

            // Empty input or a non-positive size is accepted as a no-op, even before start.
            if (data == null || data.length == 0 || size <= 0) {
                return RetValue.ok();
            }

            if (!mStarted) {
                return RetValue.err(900005, "don't call 'feed' before start");
            }

            if (mStopped) {
                return RetValue.err(900005, "don't call 'feed' after stopped");
            }

            // After cancel, after the engine is released, or once the engine is gone, chunks are
            // dropped with ok rather than an error.
            if (mCanceled) {
                return RetValue.ok();
            }

            if (!mAgnUseByMe) {
                return RetValue.ok();
            }

            Engine engine = mWkEngine.get();
            if (engine == null || engine.isDestroyed()) {
                return RetValue.ok();
            }

            try {
                engine.innerEgn().aiengine_feed(data, size);
            } catch (ErrIdException e) {
                return RetValue.err(e.errId, e.error, e);
            }

            return RetValue.ok();
        }
    }

    @Override
    @NonNull
    protected RetValue stop() {
        synchronized (EvalByFeed.this) {
            AILog.i("lanvatia", "Eval.stop()");

            if (!mStarted) {
                return RetValue.err(900005, "don't call 'stop' before start");
            }

            // A repeated stop, or a stop after cancel, succeeds without doing anything.
            if (mCanceled || mStopped) {
                return RetValue.ok();
            }

            if (!mAgnUseByMe) {
                return RetValue.ok();
            }

            // If the engine is already gone, the session is still marked stopped. A native stop
            // failure returns before the flags change, so stop can be retried.
            Engine engine = mWkEngine.get();
            if (engine != null && !engine.isDestroyed()) {
                try {
                    engine.innerEgn().aiengine_stop();
                } catch (ErrIdException e) {
                    return RetValue.err(e.errId, e.error, e);
                }
            }
            mAgnUseByMe = false;
            mStopped = true;
            return RetValue.ok();
        }
    }

    @Override
    protected void cancel() {
        synchronized (EvalByFeed.this) {
            AILog.i("lanvatia", "Eval.cancel()");
            if (!mStarted || mCanceled) {
                return;
            }

            // The native session is cancelled only if this object still owns it. After a
            // successful stop, cancel only marks the state.
            _cancelAgnIfUseByMe(mWkEngine.get());

            if (null != mTokenId) {
                AILog.d("lanvatia", "");
            }

            // From here on no result reaches the listener, not even a final one.
            mCanceled = true;
            if (!mFiredLast) {
                mFiredLast = true;
            }
        }
    }

    /**
     * Applies filters in order: not started, canceled, eof already sent. A token mismatch is only
     * logged, and that result is still forwarded.
     */
    private void _onEvalResult(EvalResult result) {
        synchronized (EvalByFeed.this) {
            AILog.n("lanvatia", "_onEvalResult(): " + result);

            if (!mStarted) {
                AILog.n("lanvatia", "discard result: the eval has not started");
                return;
            }

            if (mCanceled) {
                AILog.n("lanvatia", "discard result: the eval has been canceled");
                return;
            }

            if (mRecvedLast) {
                AILog.e("lanvatia", "received the eof result more than one time");
            }

            if (mFiredLast) {
                AILog.n("lanvatia", "discard result: the eval has fired the eof result");
                return;
            }

            boolean tokenIdMatch = (mTokenId != null
                    && result.tokenId() != null
                    && mTokenId.equals(result.tokenId()));
            if (!tokenIdMatch) {
                AILog.e("lanvatia", "result's tokenId not match, expect " + mTokenId + ", but " + result.tokenId());
            }

            if (result.isLast() && tokenIdMatch) {
                mRecvedLast = true;
            }

            // A matching error detaches this session from the engine's current-eval slot. The lock
            // order here is this object first, then the engine.
            if (result.type() == EvalResult.Type.ERROR && tokenIdMatch) {
                AILog.d("lanvatia", "pass");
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
                // Passes mTokenId, not result.tokenId(), so the listener sees this session's token
                // even when the two differ.
                Eval.fireEvalResult(mResultListener, mTokenId, result);

                // Only a last result closes the stream. For example, an ERROR with isLast false is
                // forwarded and later results still flow.
                if (result.isLast()) {
                    mFiredLast = true;
                }
            }
        }
    }

    /**
     * Callers hold this object's lock. Ownership is cleared even when the engine is already gone,
     * so no later call touches the engine.
     */
    private void _cancelAgnIfUseByMe(Engine engine) {
        if (mAgnUseByMe) {
            if (engine != null && !engine.isDestroyed()) {
                engine.innerEgn().aiengine_cancel();
            }
            mAgnUseByMe = false;
        }
    }

}
