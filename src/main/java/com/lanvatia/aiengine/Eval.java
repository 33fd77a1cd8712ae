/*
 * Defines the lifecycle each evaluation session follows (start, feed, stop, cancel) and the shared
 * dispatcher that hands results to a listener. fireEvalResult logs the result and then posts a
 * task on the shared callback executor, so listener methods run from that executor rather than
 * from the caller. Inside the task, the result's type selects exactly one listener method.
 */
package com.lanvatia.aiengine;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lanvatia.aiengine.inner.AILog;
import com.lanvatia.aiengine.inner.SharedExecutor;

import org.json.JSONObject;

abstract class Eval {

    @NonNull
    protected abstract RetValue start(Context context, StringBuilder outTokenId, JSONObject cfg, EvalResultListener resultListener);

    @NonNull
    protected abstract RetValue feed(byte[] data, int size);

    @NonNull
    protected abstract RetValue stop();

    protected abstract void cancel();

    static void fireEvalResult(final EvalResultListener listener,
                               @NonNull final String tokenId,
                               @NonNull final EvalResult result) {

        // A null listener drops the result after an error log, and nothing is queued.
        if (null == listener) {
            AILog.e("lanvatia", "fireEvalResult() fail: listener is null. result: " + result);
            return;
        }

        AILog.d("lanvatia", "fireEvalResult(): " + result);
        SharedExecutor.callbackExecutor.submit(
                new Runnable() {
                    @Override
                    public void run() {
                        if (result.type() == EvalResult.Type.ERROR) {
                            listener.onError(tokenId, result);
                        } else if (result.type() == EvalResult.Type.RESULT) {
                            listener.onEvalResult(tokenId, result);
                        } else if (result.type() == EvalResult.Type.BIN) {
                            listener.onBinResult(tokenId, result);
                        } else if (result.type() == EvalResult.Type.VAD) {
                            listener.onVad(tokenId, result);
                        } else if (result.type() == EvalResult.Type.SOUND_INTENSITY) {
                            listener.onSoundIntensity(tokenId, result);
                        } else if (result.type() == EvalResult.Type.UNKNOWN) {
                            listener.onOther(tokenId, result);
                        } else {
                            listener.onOther(tokenId, result);
                        }
                    }
                }
        );
    }
}
