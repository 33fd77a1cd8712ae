/*
 * Drives the native scoring engine through one shared instance. start() creates the engine on
 * first use, ends any earlier recording or file feed, and opens an engine session with JSON built
 * from the current Builder. It then starts either a RecordThread, which writes WAV and feeds 100
 * ms chunks, or a feed thread that streams the existing file; each thread ends the session by
 * stopping it for a score or cancelling it. Engine messages come back through ResultCallback to
 * the Builder's OnAIEngineListener, and the static isRunning and isPlayAudio flags expose
 * recording and playback state. start, stop, destroy and playAudio are synchronized on the
 * instance, so they never overlap.
 */
package com.wh.chvoxlib;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import com.lanvatia.AIEngine;
import com.lanvatia.aiengine.EvalResult;
import com.wh.eng100.media.RecordListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Singleton front end of the scoring engine. start() either records from the microphone (16 kHz
 * mono PCM, saved as WAV at the builder's audio path and fed to the engine as it arrives) or feeds
 * the existing file at that path. The result or error goes to the builder's OnAIEngineListener.
 */
public class AIEngineCommon {

    private static final String TAG = "AIEngineCommon";
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    /**
     * All audio is 16-bit mono at this rate, so one second is 32000 bytes; the chunk size, the WAV
     * header and the start config all derive from it.
     */
    private static final int SAMPLE_RATE = 16000;
    /**
     * Counted in recorded audio time, not wall-clock time, and measured from the last loud chunk.
     */
    private static final int VAD_SILENCE_MS = 1500;

    /** True while the microphone is recording for an evaluation. */
    public static volatile boolean isRunning = false;
    /** True while playAudio is playing a recording. */
    public static volatile boolean isPlayAudio = false;

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static AIEngineCommon instance;

    private Builder builder;
    /**
     * Native engine handle, 0 when not created or already deleted. It is created on first start
     * and reused by later evaluations until destroy deletes it.
     */
    private long engine;
    /**
     * Null when no recording runs; it is set only after the thread is joined by endRecordThread.
     */
    private RecordThread recordThread;
    /**
     * Thread streaming a file to the engine, or null; it is joined before a new session starts or
     * the engine is deleted.
     */
    private Thread feedThread;
    /**
     * Non-null only while a recording plays.
     */
    private MediaPlayer mediaPlayer;

    public static synchronized AIEngineCommon getInstance() {
        if (instance == null) {
            instance = new AIEngineCommon();
        }
        return instance;
    }

    /**
     * Not synchronized. Threads already running keep the builder captured when they started, but
     * fail() reports through whichever builder is current when it runs.
     */
    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    /** Starts one evaluation with the current builder. */
    public synchronized void start() {
        if (builder == null) {
            throw new IllegalStateException("setBuilder must be called before start");
        }
        // The engine is built once, with the asset copied into the app's files directory passed as
        // the provision path.
        if (engine == 0L) {
            String provision = AIEngineHelper.extractResourceOnce(builder.context, "wh-aiengine.provision", false);
            JSONObject cfg = new JSONObject();
            try {
                cfg.put("appKey", APP_KEY).put("secretKey", SECRET_KEY).put("provision", provision);
            } catch (JSONException ignored) {
            }
            engine = AIEngine.aiengine_new(cfg.toString(), builder.context);
            // A failed creation leaves engine at 0, so the next start tries again.
            if (engine == 0L) {
                fail(AIEngine.aiengine_get_last_error_code(), AIEngine.aiengine_get_last_error_text());
                return;
            }
        }
        // An earlier recording is cancelled rather than scored, and both old threads are joined,
        // so only one thread ever feeds the engine.
        endRecordThread(true);
        awaitEnd(feedThread);
        feedThread = null;
        // Captured so the threads started below keep this run's settings even if setBuilder is
        // called meanwhile.
        final Builder b = builder;
        // Filled by the engine with the session's token id, which ResultCallback reads back as
        // text.
        byte[] id = new byte[64];
        // A nonzero return means the session did not open; no thread is started then.
        if (AIEngine.aiengine_start(engine, startConfig(b), id, new ResultCallback(b), b.context) != 0) {
            fail(AIEngine.aiengine_get_last_error_code(), AIEngine.aiengine_get_last_error_text());
            return;
        }
        if (b.recordEnable) {
            recordThread = new RecordThread(b, engine);
            recordThread.start();
        } else {
            // The handle is copied so the feed thread never reads the engine field; destroy joins
            // this thread before deleting the engine.
            final long handle = engine;
            feedThread = new Thread(() -> feedFile(b, handle), "aiengine-feed");
            feedThread.start();
        }
    }

    /** Ends the recording; the engine then scores what was recorded. */
    public synchronized void stop() {
        // Lets the record thread stop the session for a score, then waits for it. In file mode
        // there is no record thread, so this has no effect and the feed thread ends by itself.
        endRecordThread(false);
    }

    /** Drops the running evaluation and starts it again with the same builder. */
    public void restart() {
        // destroy deletes the engine, so the following start creates a new one; the two calls are
        // locked separately.
        destroy();
        start();
    }

    /** Stops recording and playback without a result and frees the engine. */
    public synchronized void destroy() {
        // The threads are joined before the handle is deleted, so no thread is left feeding a
        // freed engine.
        endRecordThread(true);
        awaitEnd(feedThread);
        feedThread = null;
        if (engine != 0L) {
            // The open session is cancelled before the engine is freed, so no score is produced.
            AIEngine.aiengine_cancel(engine);
            AIEngine.aiengine_delete(engine);
            engine = 0L;
        }
        stopPlayback();
        isRunning = false;
    }

    /** Plays the recording at path, or stops it when it is already playing. */
    public synchronized void playAudio(String path) {
        // A second call while playing acts as a toggle and stops playback.
        if (isPlayAudio) {
            stopPlayback();
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            // Completion releases the player and clears isPlayAudio through the same synchronized
            // path.
            player.setOnCompletionListener(mp -> stopPlayback());
            player.prepare();
            player.start();
            // The field and flag are set only after start succeeds, so a failed attempt leaves no
            // half-ready player behind.
            mediaPlayer = player;
            isPlayAudio = true;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot play " + path, e);
            // Released here because it was never stored in mediaPlayer.
            player.release();
        }
    }

    private synchronized void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPlayAudio = false;
    }

    /**
     * Finishes the record thread and waits for it to end; with cancel the thread cancels the engine
     * session instead of stopping it for a score.
     */
    private void endRecordThread(boolean cancel) {
        // Sets the thread's flags, then joins it; the thread itself stops or cancels the engine
        // session before it ends.
        if (recordThread != null) {
            recordThread.finish(cancel);
            awaitEnd(recordThread);
            recordThread = null;
        }
    }

    private static void awaitEnd(Thread t) {
        // Joining the current thread would never return; this happens when a record listener
        // called on the record thread, such as onEndRecord, calls start or destroy.
        if (t == null || t == Thread.currentThread()) return;
        try {
            t.join();
        } catch (InterruptedException e) {
            // Restores the interrupt status that join cleared.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Errors go nowhere when no builder or listener is set.
     */
    private void fail(int code, String info) {
        if (builder != null && builder.onAIEngineListener != null) {
            builder.onAIEngineListener.onError(code, info);
        }
    }

    private static String startConfig(Builder b) {
        try {
            // Example: recordEnable false with path "a.MP3" gives "mp3"; any recording, or any
            // other extension, gives "wav".
            String audioType = !b.recordEnable && b.audioPath != null && b.audioPath.toLowerCase().endsWith(".mp3")
                    ? "mp3" : "wav";
            JSONObject clientParams = new JSONObject()
                    .put("ext_word_details", b.extWordDetails ? 1 : 0)
                    .put("ext_cur_snt", b.extCurSnt ? 1 : 0)
                    .put("ext_subitem_rank4", b.extSubitemRank4 ? 1 : 0);
            JSONObject request = new JSONObject()
                    .put("coreType", b.coreType != null ? b.coreType.getScoreType() : CoreType.en_word_score.getScoreType())
                    .put("refText", b.refText != null ? b.refText : "")
                    .put("rank", b.rank)
                    .put("attachAudioUrl", b.attachAudioUrl ? 1 : 0)
                    .put("client_params", clientParams);
            // The keywords member is omitted entirely when keyWord is null.
            if (b.keyWord != null) {
                request.put("keywords", b.keyWord);
            }
            return new JSONObject()
                    .put("app", new JSONObject().put("userId", b.userId != null ? b.userId : ""))
                    .put("audio", new JSONObject().put("audioType", audioType).put("sampleRate", SAMPLE_RATE)
                            .put("channel", 1).put("sampleBytes", 2))
                    .put("vadEnable", b.vadEnable ? 1 : 0)
                    .put("soundIntensityEnable", b.soundIntensityEnable ? 1 : 0)
                    .put("request", request)
                    .toString();
        } catch (JSONException e) {
            // Rethrown unchecked, so it propagates out of start.
            throw new IllegalStateException(e);
        }
    }

    private void feedFile(Builder b, long handle) {
        // A null audioPath makes FileInputStream throw NullPointerException, which the catch below
        // handles.
        try (InputStream in = new FileInputStream(b.audioPath)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of file, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                // On a feed error the session is left without aiengine_stop, so no score follows.
                if (AIEngine.aiengine_feed(handle, buffer, n) != 0) {
                    fail(AIEngine.aiengine_get_last_error_code(), AIEngine.aiengine_get_last_error_text());
                    return;
                }
            }
        } catch (IOException | NullPointerException e) {
            // Cancels the session so an unreadable file does not leave it open.
            AIEngine.aiengine_cancel(handle);
            fail(-1, "cannot read audio " + b.audioPath);
            return;
        }
        // Reached only after the whole file was fed; stop asks the engine to score it.
        if (AIEngine.aiengine_stop(handle) != 0) {
            fail(AIEngine.aiengine_get_last_error_code(), AIEngine.aiengine_get_last_error_text());
        }
    }

    /** Hands the engine's JSON messages to the builder's listener. */
    private static final class ResultCallback implements AIEngine.aiengine_callback {
        private final Builder b;

        ResultCallback(Builder b) {
            this.b = b;
        }

        @Override
        public int run(byte[] id, int type, byte[] data, int size) {
            // Non-JSON messages and builders without a listener are ignored; 0 is returned in
            // every case.
            if (type != AIEngine.AIENGINE_MESSAGE_TYPE_JSON || b.onAIEngineListener == null) {
                return 0;
            }
            // trim also strips the NUL padding after the id, because it removes every leading and
            // trailing char at or below U+0020.
            String tokenId = new String(id).trim();
            String text = new String(data, 0, size).trim();
            try {
                JSONObject json = new JSONObject(text);
                // An absent errId counts as 0, meaning success.
                int errId = json.optInt("errId", 0);
                if (errId != 0) {
                    b.onAIEngineListener.onError(errId, json.optString("error"));
                } else if (json.has("result")) {
                    b.onAIEngineListener.onResult(new Result(tokenId, text, b.audioPath));
                }
            } catch (JSONException e) {
                // Text that is not valid JSON is reported with code -1.
                b.onAIEngineListener.onError(-1, "unreadable engine result");
            }
            return 0;
        }
    }

    /** EvalResult's setters are protected; this fills one final result. */
    private static final class Result extends EvalResult {
        /**
         * Each result is marked final and carries the audio path, so the listener can locate the
         * recording or input file.
         */
        Result(String tokenId, String text, String recFilePath) {
            setTokenId(tokenId);
            setIsLast(true);
            setType(Type.RESULT);
            setText(text);
            setRecFilePath(recFilePath);
        }
    }

    /**
     * Records 16-bit mono PCM, writes it as WAV to the audio path and feeds it to the engine. With
     * VAD on, recording ends by itself after VAD_SILENCE_MS of silence that follows speech.
     */
    private final class RecordThread extends Thread {
        private final Builder b;
        private final long handle;
        /**
         * Both flags are written by the calling thread and read by the record loop, hence
         * volatile.
         */
        private volatile boolean finishing;
        private volatile boolean cancelled;

        RecordThread(Builder b, long handle) {
            super("aiengine-record");
            this.b = b;
            this.handle = handle;
        }

        void finish(boolean cancel) {
            // cancelled is written before finishing, so when the loop sees finishing it also sees
            // the cancel choice.
            cancelled = cancel;
            finishing = true;
        }

        @Override
        public void run() {
            int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // 16000 / 10 * 2 = 3200 bytes, which is 100 ms of 16-bit mono audio.
            int chunk = SAMPLE_RATE / 10 * 2; // 100 ms
            AudioRecord record;
            try {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, chunk * 2));
            } catch (RuntimeException e) {
                record = null;
            }
            // Without a working recorder the session is cancelled and an error is reported;
            // onEndRecord is not called on this path.
            if (record == null || record.getState() != AudioRecord.STATE_INITIALIZED) {
                if (record != null) record.release();
                AIEngine.aiengine_cancel(handle);
                fail(-1, "recorder unavailable");
                return;
            }
            File file = new File(b.audioPath);
            // Creates missing parent directories so the RandomAccessFile below can be opened.
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            long dataBytes = 0;
            // lastVoiceMs stays -1 until the first loud chunk, so VAD cannot end a recording
            // before speech is heard.
            long lastVoiceMs = -1, recordedMs = 0;
            try (RandomAccessFile wav = new RandomAccessFile(file, "rw")) {
                // Truncates any earlier file at the path, then reserves 44 zero bytes for the
                // header written after recording.
                wav.setLength(0);
                wav.write(new byte[44]);
                record.startRecording();
                // Set after startRecording, so the flag is true only while audio is actually
                // captured.
                isRunning = true;
                if (b.onAIRecordListener != null) b.onAIRecordListener.onStartRecord();
                byte[] buffer = new byte[chunk];
                while (!finishing) {
                    int n = record.read(buffer, 0, buffer.length);
                    // Negative values are AudioRecord error codes and end the recording; 0 just
                    // reads again.
                    if (n <= 0) {
                        if (n < 0) break;
                        continue;
                    }
                    wav.write(buffer, 0, n);
                    dataBytes += n;
                    AIEngine.aiengine_feed(handle, buffer, n);
                    double volume = volume(buffer, n);
                    // Example: a full chunk of 3200 bytes adds 3200 * 1000 / 32000 = 100 ms.
                    recordedMs += n * 1000L / (SAMPLE_RATE * 2);
                    // 45 corresponds to an RMS of about 178, since 20 * log10(178) is about 45.
                    if (volume > 45) lastVoiceMs = recordedMs;
                    if (b.onAIRecordListener != null) {
                        b.onAIRecordListener.onRecording(buffer, b.soundIntensityEnable ? volume : 0);
                    }
                    // Example: speech last heard at 2000 ms ends the loop at 3600 ms, the first
                    // point where the gap exceeds 1500.
                    if (b.vadEnable && lastVoiceMs >= 0 && recordedMs - lastVoiceMs > VAD_SILENCE_MS) {
                        break;
                    }
                }
                // Overwrites the placeholder with a header holding the real data size.
                wav.seek(0);
                wav.write(wavHeader(dataBytes));
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "recording failed", e);
                // A write or recorder failure cancels the session instead of scoring partial
                // audio.
                cancelled = true;
            } finally {
                try {
                    // stop can throw when recording never started; that is ignored so release
                    // still runs.
                    record.stop();
                } catch (RuntimeException ignored) {
                }
                record.release();
                isRunning = false;
            }
            // Either cancel or stop ends the session, so none is left open.
            if (cancelled) {
                AIEngine.aiengine_cancel(handle);
            } else if (AIEngine.aiengine_stop(handle) != 0) {
                fail(AIEngine.aiengine_get_last_error_code(), AIEngine.aiengine_get_last_error_text());
            }
            // Called on every path after the recorder opened, including cancel and failure, always
            // after the session has ended.
            if (b.onAIRecordListener != null) b.onAIRecordListener.onEndRecord(b.audioPath);
        }
    }

    /** Loudness of 16-bit PCM as 20*log10(rms), 0..about 90. */
    private static double volume(byte[] pcm, int length) {
        // Each s * s is at most 32768 squared, which still fits in an int before it is added to
        // the double sum.
        double sum = 0;
        int samples = length / 2;
        for (int i = 0; i < samples; i++) {
            // Little-endian sample: the low byte is masked to 0..255 and the sign-extended high
            // byte supplies the sign.
            short s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += s * s;
        }
        double rms = samples == 0 ? 0 : Math.sqrt(sum / samples);
        // RMS below 1, including silence, gives 0 instead of a negative or infinite log. Example:
        // RMS 1000 gives 60; full scale 32768 gives about 90.3.
        return rms < 1 ? 0 : 20 * Math.log10(rms);
    }

    private static byte[] wavHeader(long dataBytes) {
        int byteRate = SAMPLE_RATE * 2;
        byte[] h = new byte[44];
        putAscii(h, 0, "RIFF");
        // RIFF chunk size is the file length minus 8: 36 header bytes plus data. Example: one
        // second gives 32036.
        putLe(h, 4, 36 + dataBytes, 4);
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putLe(h, 16, 16, 4);
        putLe(h, 20, 1, 2);          // PCM
        putLe(h, 22, 1, 2);          // mono
        putLe(h, 24, SAMPLE_RATE, 4);
        // 16000 samples times 2 bytes is 32000 bytes per second.
        putLe(h, 28, byteRate, 4);
        putLe(h, 32, 2, 2);          // block align
        putLe(h, 34, 16, 2);         // bits per sample
        putAscii(h, 36, "data");
        // Size of the PCM data that follows the 44-byte header.
        putLe(h, 40, dataBytes, 4);
        return h;
    }

    /**
     * Each char is cast straight to a byte, so only ASCII text is written correctly.
     */
    private static void putAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) b[at + i] = (byte) s.charAt(i);
    }

    /**
     * Writes the lowest bytes of v, least significant first. Example: 32000 (0x7D00) with 4 bytes
     * gives 00 7D 00 00.
     */
    private static void putLe(byte[] b, int at, long v, int bytes) {
        for (int i = 0; i < bytes; i++) b[at + i] = (byte) (v >> (8 * i));
    }

    /** Settings of one evaluation; each setter returns the builder. */
    public static class Builder {
        /**
         * Used to copy the provision asset, to create the engine, and in each aiengine_start call.
         */
        private final Context context;
        private String audioPath;
        private CoreType coreType;
        private String refText;
        private String keyWord;
        private String userId;
        /**
         * Sent as the request's rank when setRank is never called.
         */
        private int rank = 100;
        private boolean attachAudioUrl;
        private boolean extCurSnt;
        private boolean extWordDetails;
        private boolean extSubitemRank4;
        private boolean vadEnable;
        /**
         * Defaults to false, so start scores the file at audioPath unless recording is turned on.
         */
        private boolean recordEnable;
        private boolean soundIntensityEnable;
        private OnAIEngineListener onAIEngineListener;
        /**
         * Called on the record thread for start, every chunk and end of recording.
         */
        private RecordListener onAIRecordListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** Where the recording is written (recordEnable) or the file to score (otherwise). */
        public Builder setAudioPath(String audioPath) {
            this.audioPath = audioPath;
            return this;
        }

        public Builder setCoreType(CoreType coreType) {
            this.coreType = coreType;
            return this;
        }

        public Builder setRefText(String refText) {
            this.refText = refText;
            return this;
        }

        public Builder setKeyWord(String keyWord) {
            this.keyWord = keyWord;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /** Top of the score scale, e.g. 100. */
        public Builder setRank(int rank) {
            this.rank = rank;
            return this;
        }

        public Builder setAttachAudioUrl(boolean attachAudioUrl) {
            this.attachAudioUrl = attachAudioUrl;
            return this;
        }

        public Builder setExt_cur_snt(boolean extCurSnt) {
            this.extCurSnt = extCurSnt;
            return this;
        }

        public Builder setExt_word_details(boolean extWordDetails) {
            this.extWordDetails = extWordDetails;
            return this;
        }

        public Builder setExt_subitem_rank4(boolean extSubitemRank4) {
            this.extSubitemRank4 = extSubitemRank4;
            return this;
        }

        /** With VAD on, recording stops by itself after a pause that follows speech. */
        public Builder setVadEnable(boolean vadEnable) {
            this.vadEnable = vadEnable;
            return this;
        }

        /** true: record from the microphone; false: score the existing file at the audio path. */
        public Builder setRecordEnable(boolean recordEnable) {
            this.recordEnable = recordEnable;
            return this;
        }

        /** When on, onRecording reports the loudness of each chunk; otherwise it reports 0. */
        public Builder setSoundIntensityEnable(boolean soundIntensityEnable) {
            this.soundIntensityEnable = soundIntensityEnable;
            return this;
        }

        public Builder setOnAIEngineListener(OnAIEngineListener onAIEngineListener) {
            this.onAIEngineListener = onAIEngineListener;
            return this;
        }

        public Builder setOnAIRecordListener(RecordListener onAIRecordListener) {
            this.onAIRecordListener = onAIRecordListener;
            return this;
        }
    }
}
