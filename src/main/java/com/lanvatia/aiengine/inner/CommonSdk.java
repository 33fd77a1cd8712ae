/*
 * Wraps a native engine handle so that Java code can create it, run one request at a time on it,
 * feed audio data, and stop, cancel or delete it. aiengine_new stores the handle in _cEngine, and
 * aiengine_start, aiengine_feed and aiengine_stop throw ErrIdException 900013 while no handle
 * exists. Each aiengine_start wraps the caller's CommonSdkCallback in a new CallbackTransmit,
 * which turns each native message into an EvalResult and forwards it unless the callback is marked
 * canceled. Every public method locks the instance, and start also holds the static callbackGuard
 * so callback logging waits until start has recorded its state. When a native call fails, the
 * native last-error code and text are fetched, and 900012 is used when the code is 0 or the lookup
 * throws LinkageError.
 */
package com.lanvatia.aiengine.inner;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lanvatia.AIEngine;
import com.lanvatia.aiengine.EvalResult;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 *  Java wrapper around the native common-sdk engine handle (cEngine).
 * </p>
 */
@SuppressWarnings("unused")
public class CommonSdk
{
    // guards aiengine_start() against the native callbacks
    private final static Object callbackGuard = new Object();

    /**
     * Callback of the current request. It is set only after a successful start and cleared by
     * stop, cancel, delete and a repeated new. Before a native cancel or delete, its canceled flag
     * is set so the transmit stops forwarding results.
     */
    private CommonSdkCallback _callback = null;

    /**
     * Native handle, where 0 means there is no engine. start, feed and stop throw while it is 0;
     * cancel, cancel_all and delete do nothing.
     */
    private long _cEngine = 0;
    /**
     * True from a successful start until stop, a successful cancel, delete or a repeated new.
     * aiengine_cancel is a no-op while it is false.
     */
    private boolean _started = false;

    /**
     * Holds the transmit only weakly, so this thread never keeps it alive. Once the request has
     * finished or the timeout has run out, it nulls the transmit's callback so later native
     * messages are dropped.
     */
    private static class ReleaseCallbackThread extends Thread
    {
        private final WeakReference<CallbackTransmit> wkCallbackTransmit;
        ReleaseCallbackThread (@NonNull CallbackTransmit callbackTransmit)
        {
            super();
            wkCallbackTransmit = new WeakReference<>(callbackTransmit);
        }

        @Override
        public void run()
        {
            // Counts one-second polls. At most 500 polls run, so the loop ends after about 500 s
            // even if no last result arrives.
            int timeout = 500;

            while (true)
            {
                try
                {
                    // An interrupt is only printed, and the loop goes on counting.
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                // Pre-decrement: after the first sleep the count is 499, and on the 500th poll it
                // reaches 0 and the loop breaks.
                if(--timeout <= 0)    // 500s in max
                    break;
                final CallbackTransmit callbackTransmit = wkCallbackTransmit.get();
                // If the transmit has been collected there is nothing left to clear, so the thread
                // ends without the 60 s wait.
                if (callbackTransmit == null)   // obj not here any more
                    return;
                // The handlers set finished on eof, on a nonzero errId, or on a binary message.
                if (callbackTransmit.finished)   // got the last result already, wait 60s more
                    break;
            }

            try
            {
                // Grace period: messages arriving within 60 s after finished still reach the
                // callback.
                Thread.sleep(60 * 1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            final CallbackTransmit callbackTransmit = wkCallbackTransmit.get();
            // After this, CallbackTransmit.run reads a null callback and discards results.
            if (callbackTransmit != null)
                callbackTransmit._callback = null;
        }
    }

    /**
     * Redeclares EvalResult's protected setters in this package, so CallbackTransmit, nested in
     * the same class, can call them on SubEvalResult references. Each override only delegates to
     * the superclass.
     */
    private static class SubEvalResult extends EvalResult
    {
        @Override protected void setTokenId(String tokenId)
        {
            super.setTokenId(tokenId);
        }
        @Override protected void setIsLast(boolean isLast)
        {
            super.setIsLast(isLast);
        }
        @Override protected void setType(EvalResult.Type type)
        {
            super.setType(type);
        }
        @Override protected void setText(String text)
        {
            super.setText(text);
        }
        @Override protected void setTextAsError(int errId, String errMsg)
        {
            super.setTextAsError(errId, errMsg);
        }
        @Override protected void setData(byte[] data)
        {
            super.setData(data);
        }
        @Override protected void setRecFilePath(String recFilePath)
        {
            super.setRecFilePath(recFilePath);
        }
    }

    /**
     * Native callback adapter, created anew for every aiengine_start. Its handlers fill a
     * SubEvalResult per message and update finished, and run forwards the result.
     */
    private static class CallbackTransmit implements AIEngine.aiengine_callback
    {
        /**
         * Volatile because it is written on the native callback thread and read by the release
         * thread.
         */
        private volatile boolean        finished = false;
        /**
         * Volatile because the release thread nulls it while callbacks may be reading it.
         */
        private volatile CommonSdkCallback _callback;

        /**
         * The release thread starts here, so its timeout counts from the construction made inside
         * aiengine_start.
         */
        CallbackTransmit(CommonSdkCallback callback)
        {
            _callback = callback;
            new ReleaseCallbackThread(this).start();
        }

        @Override
        public int run(byte[] tokenId, int type, byte[] buffer, int bufferSize)
        {
            final String tokenId_;
            // If a callback arrives while aiengine_start holds callbackGuard on another thread, it
            // waits here until start has set _started and _callback.
            synchronized (callbackGuard)
            {
                tokenId_ = tokenId != null ? FUN.bytesToUTF8String(tokenId) : null;
                AILog.n("lanvatia", "common-sdk callback: tokenId=" + tokenId_ + " type=" + type + " size=" + bufferSize);
            }

            SubEvalResult result;
            // Chooses the handler by native message type. Any type other than JSON or BIN goes to
            // _handleOther.
            if (type == AIEngine.AIENGINE_MESSAGE_TYPE_JSON)
                result = _handleJson(tokenId_, buffer, bufferSize);
            else if (type == AIEngine.AIENGINE_MESSAGE_TYPE_BIN)
                result = _handleBin(tokenId_, buffer, bufferSize);
            else
                result = _handleOther(tokenId_, buffer, bufferSize);

            // Reads the volatile field once, so the null check and the call use the same value
            // even if the release thread clears it in between.
            final CommonSdkCallback callback = _callback;
            // canceled is set by cancel, cancel_all, delete and a repeated new, so results that
            // arrive after any of them are dropped.
            if (callback != null && !callback.canceled)
            {
                callback.onResult(result);
            }

            // Returns 0 to the native layer in every case, whether the result was forwarded or
            // dropped.
            return 0;
        }

        /**
         * Result fields start as not last, UNKNOWN, with no text or data, and are then refined.
         * The type is chosen in this priority order: nonzero errId gives ERROR, vad_status gives
         * VAD, sound_intensity gives SOUND_INTENSITY, and anything else gives RESULT. For example,
         * {"eof":1} gives a last RESULT and sets finished.
         */
        private SubEvalResult _handleJson(String tokenId, byte[] buffer, int bufferSize)
        {
            SubEvalResult result = new SubEvalResult();
            result.setTokenId(tokenId);
            result.setIsLast(false);
            result.setType(EvalResult.Type.UNKNOWN);
            result.setText(null);
            result.setData(null);
            result.setRecFilePath(null);

            // A null buffer or a size of 0 yields a RESULT with empty text that is not last, and
            // finished is left untouched.
            if (buffer != null && bufferSize > 0)
            {
                String json = FUN.bytesToUTF8String(buffer, bufferSize);
                result.setText(json);

                AILog.n("lanvatia", "common-sdk result: " + json);

                JSONObject jo;
                try
                {
                    jo = new JSONObject(json);
                }
                catch (JSONException e)
                {
                    // Unparsable text is still delivered as a RESULT carrying the raw string,
                    // marked not last.
                    AILog.e("lanvatia", "common-sdk result is not valid json");

                    result.setType(EvalResult.Type.RESULT);
                    return result;
                }

                if (jo.has("eof"))
                {
                    try
                    {
                        // If eof is not numeric, getInt throws, the error is logged and isLast
                        // stays false. The assignment also makes eof 0 set finished back to false.
                        int eof = jo.getInt("eof");
                        result.setIsLast(eof != 0);
                        finished = (eof != 0);
                    }
                    catch (JSONException e)
                    {
                        AILog.e("lanvatia", e.getMessage());
                    }
                }

                int err_id = 0;
                if (jo.has("errId"))
                {
                    try
                    {
                        err_id = jo.getInt("errId");
                    }
                    catch (JSONException e)
                    {
                        AILog.e("lanvatia", e.getMessage());
                    }
                }
                // An error overrides eof. For example, {"eof":0,"errId":5} is still marked last
                // and finished.
                if (err_id != 0)
                {
                    result.setIsLast(true);
                    result.setType(EvalResult.Type.ERROR);
                    finished = true;
                }
                else if (jo.has("vad_status"))
                {
                    result.setType(EvalResult.Type.VAD);
                }
                else if (jo.has("sound_intensity"))
                {
                    result.setType(EvalResult.Type.SOUND_INTENSITY);
                }
                else
                {
                    result.setType(EvalResult.Type.RESULT);
                }
            }
            else
            {
                AILog.e("lanvatia", "common-sdk result is null/empty");

                result.setType(EvalResult.Type.RESULT);
                result.setText("");
            }

            return result;
        }

        /**
         * A binary message is always treated as the last result of the request and sets finished.
         * It carries data but no text.
         */
        private SubEvalResult _handleBin(String tokenId, byte[] buffer, int bufferSize)
        {
            SubEvalResult result = new SubEvalResult();
            result.setTokenId(tokenId);
            result.setIsLast(true);
            result.setType(EvalResult.Type.BIN);
            result.setText(null);
            if (buffer != null && bufferSize > 0)
            {
                // Copies exactly bufferSize bytes. For example, a 4096-byte buffer with bufferSize
                // 1000 gives 1000 bytes of data.
                byte[] tmp_buffer = Arrays.copyOf(buffer, bufferSize);
                result.setData(tmp_buffer);
            }
            else
            {
                // Gives an empty array instead of null, so binary results always carry non-null
                // data.
                result.setData(new byte[0]);
            }
            result.setRecFilePath(null);
            finished = true;
            return result;
        }

        /**
         * Keeps both the decoded text and a raw byte copy. The type stays UNKNOWN unless the JSON
         * shows an error, vad_status or sound_intensity; unlike _handleJson, there is no fallback
         * to RESULT.
         */
        private SubEvalResult _handleOther(String tokenId, byte[] buffer, int bufferSize)
        {
            SubEvalResult result = new SubEvalResult();
            result.setTokenId(tokenId);
            result.setIsLast(false);
            result.setType(EvalResult.Type.UNKNOWN);
            result.setText(null);
            result.setData(null);
            result.setRecFilePath(null);

            if (buffer != null && bufferSize > 0)
            {
                String json = FUN.bytesToUTF8String(buffer, bufferSize);

                AILog.n("lanvatia", "common-sdk result: " + json);

                result.setText(json);
                result.setData(Arrays.copyOf(buffer, bufferSize));

                JSONObject jo;
                try
                {
                    jo = new JSONObject(json);
                }
                catch (JSONException e)
                {
                    // Text that is not JSON is returned as UNKNOWN, not last, with both text and
                    // data set.
                    return result;
                }

                if (jo.has("eof"))
                {
                    try
                    {
                        int eof = jo.getInt("eof");
                        result.setIsLast(eof != 0);
                        finished = (eof != 0);
                    }
                    catch (JSONException e)
                    {
                        AILog.e("lanvatia", e.getMessage());
                    }
                }

                int err_id = 0;
                if (jo.has("errId"))
                {
                    try
                    {
                        err_id = jo.getInt("errId");
                    }
                    catch (JSONException e)
                    {
                        AILog.e("lanvatia", e.getMessage());
                    }
                }
                if (err_id != 0)
                {
                    result.setIsLast(true);
                    result.setType(EvalResult.Type.ERROR);
                    finished = true;
                }
                else if (jo.has("vad_status"))
                {
                    result.setType(EvalResult.Type.VAD);
                }
                else if (jo.has("sound_intensity"))
                {
                    result.setType(EvalResult.Type.SOUND_INTENSITY);
                }
            }
            else
            {
                // An empty message yields empty text and zero-length data, not nulls.
                AILog.e("lanvatia", "common-sdk result is null/empty");

                result.setText("");
                result.setData(new byte[0]);
            }

            return result;
        }
    }

    /**
     * <p>
     *  创建引擎。已有引擎时先删除旧引擎。
     *  @param cfg 引擎配置。
     *  @param app 应用程序。
     *
     *  @throws ErrIdException 创建失败时抛出。
     * </p>
     */
    public void aiengine_new(@NonNull String cfg, @NonNull Context app) throws ErrIdException
    {
        // Fallback error code, used when the native layer reports 0 or its error getters cannot be
        // linked.
        final int err_id_not_found = 900012;
        synchronized(this)
        {
            AILog.i("lanvatia", "aiengine_new(): " + cfg);

            // An existing engine is deleted first. Its callback is marked canceled before the
            // delete, so late results from the old request are not forwarded.
            if (0 != _cEngine)
            {
                AILog.w("lanvatia", "repeatedly call aiengine_new(), now will call aiengine_delete() first.");
                if (_callback != null)
                    _callback.canceled = true;
                AIEngine.aiengine_delete(_cEngine);
                _cEngine = 0;
                _started = false;
                _callback = null;
            }

            // The native layer returns 0 on failure. In that case _cEngine stays 0 even if an
            // older engine was just deleted.
            final long cEngine = AIEngine.aiengine_new(cfg, app);
            if (0 != cEngine)
            {
                _cEngine = cEngine;
            }
            else
            {
                try
                {
                    int err_id = AIEngine.aiengine_get_last_error_code();
                    String err_msg = AIEngine.aiengine_get_last_error_text();

                    // A code of 0 is replaced so that the thrown error never carries 0.
                    if (0 == err_id)
                    {
                        err_id = err_id_not_found;
                    }

                    String err_text = "aiengine_new" + " fail" + ": " + err_msg;

                    AILog.e("lanvatia", err_text + " (" + err_id + ")");

                    throw ErrIdException.e(err_id, err_text);
                }
                catch (LinkageError e)
                {
                    // LinkageError means the native error getters could not be called, so only the
                    // fallback code and a generic text are thrown.
                    AILog.n("lanvatia", e.getMessage());

                    int err_id = err_id_not_found;
                    String err_text = "aiengine_new" + " fail";

                    AILog.e("lanvatia", err_text + " (" + err_id + ")");

                    throw ErrIdException.e(err_id, err_text);
                }
            }
        }
    }

    /**
     * <p>
     *  开始一次通用SDK请求，结果通过回调返回。
     *  @param cfg 请求参数。
     *
     *  @throws ErrIdException 引擎未创建或启动失败时抛出。
     * </p>
     */
    public void aiengine_start(@NonNull String cfg, @NonNull byte[] skill, @NonNull CommonSdkCallback callback, @NonNull Object userdata) throws ErrIdException
    {
        final int err_id_not_found = 900012;
        synchronized (this)
        {
            AILog.i("lanvatia", "aiengine_start(): " + cfg);

            if (0 == _cEngine)
            {
                // 900013 marks calls made without a live engine.
                int err_id = 900013;
                String err_text = "the common-sdk engine is not created or has been deleted";

                AILog.e("lanvatia", err_text + " (" + err_id + ")");

                throw ErrIdException.e(err_id, err_text);
            }

            final int ret;
            // The guard covers both the native start and the state update, so callbacks blocked on
            // callbackGuard see _started and _callback already set.
            synchronized (callbackGuard) {
                // A fresh CallbackTransmit wraps the caller's callback, and its release thread
                // starts before the native call returns.
                ret = AIEngine.aiengine_start(_cEngine, cfg, skill, new CallbackTransmit(callback), userdata);
                boolean success = (ret == 0);
                if (success)
                {
                    _started = true;
                    _callback = callback;
                    return;
                }
            }

            // On failure _started and _callback keep their previous values.
            try
            {
                int err_id = AIEngine.aiengine_get_last_error_code();
                String err_msg = AIEngine.aiengine_get_last_error_text();

                if (0 == err_id)
                {
                    err_id = err_id_not_found;
                    // Without a native code the message reports ret instead. For example, ret=-1
                    // gives "aiengine_start fail: ret=-1" with code 900012.
                    err_msg = "aiengine_start" + " fail: " + "ret=" + ret;
                }
                else
                {
                    err_msg = "aiengine_start" + " fail" + ": " + err_msg;
                }

                AILog.e("lanvatia", err_msg + " (" + err_id + ")");

                throw ErrIdException.e(err_id, err_msg);
            }
            catch (LinkageError e)
            {
                AILog.n("lanvatia", e.getMessage());

                int err_id = err_id_not_found;
                String err_msg = "aiengine_start" + " fail" + ": " + "ret=" + ret;

                AILog.e("lanvatia", err_msg + " (" + err_id + ")");

                throw ErrIdException.e(err_id, err_msg);
            }
        }
    }

    /**
     * <p>
     *  将音频数据输入引擎。
     *
     *  @param data 音频数据。
     *  @param dataLen 音频数据长度。
     *
     *  @throws ErrIdException 引擎未创建或输入失败时抛出。
     * </p>
     */
    public void aiengine_feed(@NonNull byte[] data, int dataLen) throws ErrIdException
    {
        final int err_id_not_found = 900012;
        synchronized(this)
        {
            // Logs only the length, not the data.
            AILog.i("lanvatia", "aiengine_feed(): " + dataLen);

            if (0 == _cEngine)
            {
                int err_id = 900013;
                String err_text = "the common-sdk engine is not created or has been deleted";

                AILog.e("lanvatia", err_text + " (" + err_id + ")");

                throw ErrIdException.e(err_id, err_text);
            }

            // dataLen is passed through unchecked against data.length, and the method does not
            // require _started.
            final int ret = AIEngine.aiengine_feed(_cEngine, data, dataLen);
            boolean success = (ret == 0);
            if (success)
            {
                return;
            }

            try
            {
                int err_id = AIEngine.aiengine_get_last_error_code();
                String err_msg = AIEngine.aiengine_get_last_error_text();

                if (0 == err_id)
                {
                    err_id = err_id_not_found;
                    err_msg = "aiengine_feed" + " fail: " + "ret=" + ret;
                }
                else
                {
                    err_msg = "aiengine_feed" + " fail" + ": " + err_msg;
                }

                AILog.e("lanvatia", err_msg + " (" + err_id + ")");

                throw ErrIdException.e(err_id, err_msg);
            }
            catch (LinkageError e)
            {
                AILog.n("lanvatia", e.getMessage());

                int err_id = err_id_not_found;
                String err_msg = "aiengine_feed" + " fail" + ": " + "ret=" + ret;

                AILog.e("lanvatia", err_msg + " (" + err_id + ")");

                throw ErrIdException.e(err_id, err_msg);
            }
        }
    }

    /**
     * <p>
     *  停止音频数据输入，等待最终结果。如果要取消，请调用aiengine_cancel()。
     * </p>
     */
    public void aiengine_stop() throws ErrIdException
    {
        final int err_id_not_found = 900012;
        synchronized(this)
        {
            AILog.i("lanvatia", "aiengine_stop()");

            if (0 == _cEngine)
            {
                int err_id = 900013;
                String err_text = "the common-sdk engine is not created or has been deleted";

                AILog.e("lanvatia", err_text + " (" + err_id + ")");

                throw ErrIdException.e(err_id, err_text);
            }

            // On success only this wrapper's references are cleared. The callback is not marked
            // canceled and the transmit keeps its own reference, so the final results are still
            // delivered after stop returns.
            final int ret = AIEngine.aiengine_stop(_cEngine);
            boolean success = (ret == 0);
            if (success)
            {
                _started = false;
                _callback = null;
                return;
            }

           // Builds the error the same way as start and feed: native code and text, or 900012 with
           // ret.
           try
           {
               int err_id = AIEngine.aiengine_get_last_error_code();
               String err_msg = AIEngine.aiengine_get_last_error_text();

               if(0 == err_id)
               {
                   err_id = err_id_not_found;
                   err_msg = "aiengine_stop" + " fail: " + "ret=" + ret;
               }
               else
               {
                   err_msg = "aiengine_stop" + " fail" + ": " + err_msg;
               }

               AILog.e("lanvatia", err_msg + " (" + err_id + ")");

               throw ErrIdException.e(err_id, err_msg);
           }
            catch (LinkageError e)
            {
                AILog.n("lanvatia", e.getMessage());

                int err_id = err_id_not_found;
                String err_msg = "aiengine_stop" + " fail" + ": " + "ret=" + ret;

                AILog.e("lanvatia", err_msg + " (" + err_id + ")");

                throw ErrIdException.e(err_id, err_msg);
            }
        }
    }

    /**
     * <p>
     *  取消引擎中的请求，不论是否已经开始。失败只记录日志。
     * </p>
     */
    public void aiengine_cancel_all()
    {
        final int err_id_not_found = 900012;
        synchronized(this)
        {
            AILog.i("lanvatia", "aiengine_cancel_all()");

            // Unlike aiengine_cancel, it cancels whenever an engine exists, even if no start
            // succeeded.
            if (0 != _cEngine)
            {
                // The callback is marked canceled before the native cancel, so results racing with
                // the cancel are dropped in CallbackTransmit.run.
                final CommonSdkCallback callback = _callback;
                if (callback != null)
                    callback.canceled = true;

                final int ret = AIEngine.aiengine_cancel(_cEngine);
                boolean success = (ret == 0);
                if (success)
                {
                    _started = false;
                    _callback = null;
                    return;
                }

                // Failure is only logged. _started and _callback stay set, but the callback
                // remains marked canceled.
                try
                {
                    int err_id = AIEngine.aiengine_get_last_error_code();
                    String err_msg = AIEngine.aiengine_get_last_error_text();

                    if(0 == err_id)
                    {
                        err_id = err_id_not_found;
                        err_msg = "aiengine_cancel" + " fail: " + "ret=" + ret;
                    }
                    else
                    {
                        err_msg = "aiengine_cancel" + " fail" + ": " + err_msg;
                    }

                    AILog.e("lanvatia", err_msg + " (" + err_id + ")");
                }
                catch (LinkageError e)
                {
                    AILog.n("lanvatia", e.getMessage());

                    int err_id = err_id_not_found;
                    String err_msg = "aiengine_cancel" + " fail" + ": " + "ret=" + ret;

                    AILog.e("lanvatia", err_msg + " (" + err_id + ")");
                }
            }
        }
    }

    /**
     * <p>
     *  取消由aiengine_start()开始的请求。未开始时不做任何事。失败只记录日志。
     * </p>
     */
    public void aiengine_cancel()
    {
        final int err_id_not_found = 900012;
        synchronized(this)
        {
            AILog.i("lanvatia", "aiengine_cancel()");

            // Does nothing unless a start has succeeded and no stop, cancel or delete has
            // followed.
            if (0 != _cEngine && _started)
            {
                final CommonSdkCallback callback = _callback;
                if (callback != null)
                    callback.canceled = true;

                // The same native cancel as cancel_all, gated by _started.
                final int ret = AIEngine.aiengine_cancel(_cEngine);
                boolean success = (ret == 0);
                if (success)
                {
                    _started = false;
                    _callback = null;
                    return;
                }

                // As in cancel_all, a failed cancel leaves the state unchanged apart from the
                // canceled flag.
                try
                {
                    int err_id = AIEngine.aiengine_get_last_error_code();
                    String err_msg = AIEngine.aiengine_get_last_error_text();

                    if(0 == err_id)
                    {
                        err_id = err_id_not_found;
                        err_msg = "aiengine_cancel" + " fail: " + "ret=" + ret;
                    }
                    else
                    {
                        err_msg = "aiengine_cancel" + " fail" + ": " + err_msg;
                    }

                    AILog.e("lanvatia", err_msg + " (" + err_id + ")");
                }
                catch (LinkageError e)
                {
                    AILog.n("lanvatia", e.getMessage());

                    int err_id = err_id_not_found;
                    String err_msg = "aiengine_cancel" + " fail" + ": " + "ret=" + ret;

                    AILog.e("lanvatia", err_msg + " (" + err_id + ")");
                }
            }
        }
    }

    /**
     * <p>
     *  删除引擎。没有引擎时不做任何事。
     * </p>
     */
    public void aiengine_delete()
    {
        synchronized(this)
        {
            AILog.i("lanvatia", "aiengine_delete()");

            if (0 != _cEngine)
            {
                // The callback is marked canceled before the handle is freed, so no further
                // results reach it.
                final CommonSdkCallback callback = _callback;
                if (callback != null)
                    callback.canceled = true;

                AIEngine.aiengine_delete(_cEngine);

                // Resetting the handle makes later start, feed and stop calls throw 900013 until
                // aiengine_new succeeds again.
                _cEngine = 0;
                _started = false;
                _callback = null;
            }
        }
    }

    /** 返回底层引擎句柄，没有引擎时为0 */
    public long cEngine()
    {
        synchronized(this)
        {
            // Reads the handle under the instance lock. The returned value is 0 after delete or
            // after a failed aiengine_new.
            return _cEngine;
        }
    }

    /** if a engine is started and not stopped */
    public boolean isStarted()
    {
        synchronized(this)
        {
            // Becomes false only through stop, a successful cancel, delete or a repeated new, not
            // when the last result arrives.
            return _started;
        }
    }
}
