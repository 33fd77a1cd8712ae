/*
 * Records microphone audio and encodes it to MP3 through LameUtils, as one process-wide instance
 * whose path, sample rate and RecordListener are set before start. start opens the file on the
 * caller's thread, switches to speakerphone and fires onStartRecord, then submits one worker. The
 * worker creates the AudioRecord, starts capture, initialises the encoder and loops: it reads,
 * encodes and writes each chunk, and reports it with its RMS amplitude. stop restores the audio
 * settings and clears the volatile recording flag. The worker then releases the device, flushes
 * and closes the file, and calls onEndRecord; a following start waits for that worker first.
 */
package com.wh.eng100.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Mp3Recorder {
    private static final int BIT_RATE = 16;
    private static final int LAME_QUALITY = 7;
    private static final int FRAME_SAMPLES = 160;
    private static final int CHANNELS = 1;
    private static final int ENCODE_CHANNELS = 1;
    /**
     * Used for both capture and encoding; a value from setSampleRate takes effect when the next
     * worker creates its AudioRecord.
     */
    private int sampleRate = 44100;
    private int bufferSize;
    private int bitsPerSample = 16;
    private PCMFormat pcmFormat = PCMFormat.PCM_16BIT;
    private Context context;
    private AudioManager audioManager;
    private String outputPath;
    private RecordListener listener;
    private Handler handler;
    private static Mp3Recorder instance = null;
    private volatile boolean recording;
    private AudioRecord audioRecord = null;
    private FileOutputStream outputStream;
    private byte[] mp3Buffer;
    private HandlerThread handlerThread = null;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Future encodeTask;
    private int savedVolume;
    private short[] pcmBuffer;
    private Runnable recordTask = new Runnable() {
        @Override
        public void run() {
            // onRecording still reads the live listener field during capture; only the end
            // callback uses this copy.
            final String path = outputPath;
            final RecordListener endListener = listener;
            createAudioRecord();
            startAudioRecord();
            initEncoder();
            while (recording) {
                int read = audioRecord.read(pcmBuffer, 0, bufferSize);
                if (read > 0) {
                    // encoding pcm to mp3
                    encodeAndWrite(pcmBuffer, read);
                    notifyVolume(pcmBuffer, read);
                }
            }
            // release res
            audioRecord.release();
            audioRecord = null;
            flushEncoder();
            if (endListener != null) {
                // Fires on the worker thread, after the flush, with the path and listener this
                // recording started with.
                endListener.onEndRecord(path);
            }
        }
    };

    /**
     * Synchronized lazy creation; the context from the first call is kept, and the contexts passed
     * in later calls are ignored.
     */
    public static synchronized Mp3Recorder getInstance(Context context) {
        if (instance == null) {
            instance = new Mp3Recorder(context);
        }
        return instance;
    }

    public Mp3Recorder(Context context) {
        this.context = context;
        // Each instance starts its own looper thread for position callbacks.
        startHandlerThread();
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * Behaves like LameRecorder's version; start calls it, and stop undoes it through
     * disableSpeaker, and savedVolume is taken again at every start.
     */
    private void enableSpeaker() {
        try {
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            // 声音已经输出到扬声器就不做处理
            if (!audioManager.isSpeakerphoneOn()) {
                // 设置为扬声器模式后切换到最大音量
                audioManager.setSpeakerphoneOn(true);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void disableSpeaker() {
        try {
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // 恢复扬声器默认的设置
            if (audioManager != null && audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
            }
            if (audioManager != null) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example of the rounding: at 16 kHz with a 1280-byte minimum and 2 bytes per frame, 640
     * frames is already 4 × 160, so bufferSize stays 1280 and mp3Buffer gets 7200 + 3200 = 10400
     * bytes.
     */
    private void createAudioRecord() {
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, bitsPerSample, pcmFormat.getAudioFormat());
        int bytesPerFrame = pcmFormat.getBytesPerFrame();
        int frameSize = bufferSize / bytesPerFrame;
        if (frameSize % FRAME_SAMPLES != 0) {
            frameSize += (FRAME_SAMPLES - frameSize % FRAME_SAMPLES);
            bufferSize = frameSize * bytesPerFrame;
        }
        mp3Buffer = new byte[(int) (7200 + bufferSize * 2 * 1.25)];
        // Captures from the plain MIC source, where LameRecorder uses the voice-communication
        // source.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, bitsPerSample, pcmFormat.getAudioFormat(), bufferSize);
        pcmBuffer = new short[bufferSize];

        audioRecord.setRecordPositionUpdateListener(new AudioRecord.OnRecordPositionUpdateListener() {
            @Override
            public void onMarkerReached(AudioRecord recorder) {
            }

            @Override
            public void onPeriodicNotification(AudioRecord recorder) {

            }
        }, handler);
        audioRecord.setPositionNotificationPeriod(FRAME_SAMPLES);
    }

    private void initEncoder() {
        LameUtils.init(sampleRate, CHANNELS, sampleRate, BIT_RATE, LAME_QUALITY);
    }

    private void startHandlerThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("converMp3Thread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }

    private void notifyVolume(short[] buffer, int readSize) {
        double sum = 0;
        for (int i = 0; i < readSize; i++) {
            // here sum can be large, so using double.
            sum += buffer[i] * buffer[i];
        }
        if (readSize > 0) {
            // The RMS amplitude is computed as in LameRecorder, and the listener receives it with
            // the same samples as little-endian bytes.
            int amplitude = (int) Math.sqrt(sum / readSize);
            // here can do volume update, but this is rather frequent.
            if (listener != null) {
                // Converts only the readSize samples just read, so data is 2 × readSize bytes.
                byte[] data = shortsToBytes(Arrays.copyOf(buffer, readSize));//录音过程 数据写入byte
                listener.onRecording(data, amplitude);
            }
        }
    }

    private int encodeAndWrite(short[] buffer, final int readSize) {
        // A write failure is only printed here; recording stays set, and the loop goes on reading
        // and encoding.
        int encodedSize = LameUtils.encode(buffer, buffer, readSize, mp3Buffer);
        if (encodedSize > 0) {
            try {
                outputStream.write(mp3Buffer, 0, encodedSize);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return readSize;
    }

    /**
     * Pairs bytes little-endian into samples; an odd trailing byte is dropped, so 5 bytes give 2
     * shorts.
     */
    public static short[] bytesToShorts(byte[] bs) {
        if (bs == null) {
            return null;
        }
        short[] shorts = new short[bs.length / 2];
        ByteBuffer.wrap(bs).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);
        return shorts;
    }

    /**
     * Does the reverse of bytesToShorts: each sample becomes its low byte followed by its high
     * byte, so {258} becomes {2, 1}.
     */
    public static byte[] shortsToBytes(short[] shorts) {
        if (shorts == null) {
            return null;
        }
        byte[] bytes = new byte[shorts.length * 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(shorts);
        return bytes;
    }

    /**
     * 开始录音
     */
    public void start() {
        // A start while a recording is running is ignored.
        if (recording) {
            return;
        }
        if (encodeTask != null) {
            try {
                // A worker stopped just now ends after its current read; its flush and close must
                // not reach the new file.
                encodeTask.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Opened on the caller's thread before the worker exists; if the file can't be opened,
            // start returns with no callback and no worker.
            outputStream = new FileOutputStream(outputPath);
            enableSpeaker();
            if (listener != null) {
                // onStartRecord fires synchronously on the caller's thread, before the device has
                // started capturing.
                listener.onStartRecord();//开始录音事件
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        if (!recording) {
            // The flag is set before the worker is submitted, so the worker loop runs from its
            // first check.
            recording = true;
            if (encodeTask == null || encodeTask.isDone()) {
                encodeTask = executor.submit(recordTask);
            }
        }
    }

    public void startAudioRecord() {
        // Only the worker calls this, once createAudioRecord has built the device.
        audioRecord.startRecording();//开始录音音频流
    }

    public void pause() {
        // Reads the field once, because the worker may set it to null; capture stops, but
        // recording stays set, so the worker loop keeps calling read.
        AudioRecord record = audioRecord;
        if (record != null) {
            record.stop();
        }
    }

    /**
     * The file is not finished when this returns: the worker flushes and closes it later, and
     * onEndRecord marks that point.
     */
    public void stop() {
        disableSpeaker();
        recording = false;
    }

    private void flushEncoder() {
        LameUtils.flushAndClose(mp3Buffer, outputStream);
    }

    public void setOnAIRecordListener(RecordListener listener) {
        this.listener = listener;
    }
}
