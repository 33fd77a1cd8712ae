/*
 * Records microphone audio at 44.1 kHz mono and encodes it to MP3 with the native LAME wrapper on
 * one background worker. setOutputPath opens the output file and, when idle, submits the worker.
 * The worker creates the AudioRecord, calls start and initialises the encoder. It then loops: it
 * reads PCM, encodes and writes it, and reports an RMS amplitude to the VolumeListener. stop
 * clears the volatile recording flag, so the worker ends after its current read, releases the
 * device, and flushes and closes the stream through LameUtils.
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class LameRecorder implements RecordController {

    private static final int SAMPLE_RATE = 44100;  // e.g. 44100
    private static final int MONO_CHANNELS = 1;
    private static final int BITS_PER_SAMPLE = 16;
    private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.VOICE_COMMUNICATION; // MIC VOICE_COMMUNICATION
    private static final PCMFormat PCM_FORMAT = PCMFormat.PCM_16BIT;

    private static final int LAME_QUALITY = 7;
    private static final int LAME_CHANNELS = 1;
    private static final int LAME_BIT_RATE = 32;

    /**
     * The capture buffer is rounded up to a multiple of this many frames, and position
     * notifications use it as their period.
     */
    private static final int FRAME_SIZE = 160;

    private Context context;
    private int savedVolume;
    private VolumeListener volumeListener;
    private AudioManager audioManager;
    private AudioRecord audioRecord = null;
    private FileOutputStream outputStream;
    private byte[] mp3Buffer;

    private HandlerThread handlerThread;
    private Handler handler;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Future encodeTask;

    private int bufferSize;
    private short[] pcmBuffer;
    /**
     * The caller writes this in setOutputPath and stop, and the worker writes it on a write
     * failure; the worker loop checks it before every read.
     */
    private volatile boolean recording;
    /**
     * start sets this and stop resets it to 0, so a second stop returns -1.
     */
    private long startTime;

    /**
     * Runs on the executor's only thread, so device and encoder work from two recordings is never
     * interleaved.
     */
    private Runnable recordTask = new Runnable() {
        @Override
        public void run() {
            createAudioRecord();
            start();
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
        }
    };

    public LameRecorder(Context context) {
        this.context = context;
        // Each instance starts its own looper thread here, which receives the AudioRecord position
        // callbacks.
        startHandlerThread();
    }

    @Override
    public void setVolumeListener(VolumeListener volumeListener) {
        this.volumeListener = volumeListener;
    }

    /**
     * Switches to in-call mode and saves the current voice-call volume; only if the speakerphone
     * was off does it turn it on at the maximum voice-call volume. Exceptions are printed and
     * ignored.
     */
    public void enableSpeaker() {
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

    /**
     * Only when the speakerphone is on does it turn it off and restore the volume saved by
     * enableSpeaker; it then sets normal mode whenever an AudioManager is available.
     */
    public void disableSpeaker() {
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

    @Override
    public void setOutputPath(String path) {
        if (!recording && encodeTask != null) {
            try {
                // A worker stopped just now ends after its current read; its flush and close must
                // not reach the new file.
                encodeTask.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // While recording, later frames go to the new file and the old stream is closed; if the
        // new file can't be opened, the old stream stays in place and no worker starts.
        try {
            FileOutputStream previous = outputStream;
            outputStream = new FileOutputStream(path);
            if (previous != null) {
                previous.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only an idle recorder submits a worker, and isDone keeps a second task from being queued
        // behind one that is still finishing.
        if (!recording) {
            recording = true;
            if (encodeTask == null || encodeTask.isDone()) {
                encodeTask = executor.submit(recordTask);
            }
        }
    }

    private void startHandlerThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("converMp3Thread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
    }

    /**
     * Sets up mono 44.1 kHz input, encoded to 44.1 kHz output at 32 kbps and quality 7; this runs
     * once per recording, and flushEncoder closes it.
     */
    private void initEncoder() {
        LameUtils.init(SAMPLE_RATE, MONO_CHANNELS, SAMPLE_RATE, LAME_BIT_RATE, LAME_QUALITY);
    }

    /**
     * Example: if getMinBufferSize returns 3584 and getBytesPerFrame returns 2, that is 1792
     * frames; 1792 % 160 = 32, so the count rises by 128 to 1920, and bufferSize becomes 3840.
     */
    private void createAudioRecord() {
        //根据录制采样率、声道和格式计算最小缓存大小
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, BITS_PER_SAMPLE, PCM_FORMAT.getAudioFormat());
        int bytesPerFrame = PCM_FORMAT.getBytesPerFrame();   // 录制格式 pcm16 每帧字节：采样数*位深度（格式）/8
        int frameSize = bufferSize / bytesPerFrame;
        if (frameSize % FRAME_SIZE != 0) {//确保缓存帧数为 FRAME_SIZE的倍数
            frameSize += (FRAME_SIZE - frameSize % FRAME_SIZE);
            bufferSize = frameSize * bytesPerFrame;
        }
        // The MP3 buffer is 7200 plus 2.5 × bufferSize bytes; for a bufferSize of 3840 that is
        // 16800.
        int bufferSizeInBytes = (int) (7200 + bufferSize * 2 * 1.25);
        mp3Buffer = new byte[bufferSizeInBytes];
        audioRecord = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, BITS_PER_SAMPLE, PCM_FORMAT.getAudioFormat(), bufferSize);
        pcmBuffer = new short[bufferSize];
        audioRecord.setRecordPositionUpdateListener(new AudioRecord.OnRecordPositionUpdateListener() {
            @Override
            public void onMarkerReached(AudioRecord recorder) {
            }

            @Override
            public void onPeriodicNotification(AudioRecord recorder) {
            }
        }, handler);
        // Notifications every FRAME_SIZE frames are delivered on the handler thread; both
        // callbacks are empty.
        audioRecord.setPositionNotificationPeriod(FRAME_SIZE);
    }

    @Override
    public void pause() {
        // Reads the field once, because the worker may set it to null after the loop exits;
        // capture stops, but recording stays set.
        AudioRecord record = audioRecord;
        if (record != null) {
            record.stop();
        }
    }

    @Override
    public void start() {
        // The worker calls this after createAudioRecord; stop measures the duration from
        // startTime.
        startTime = System.currentTimeMillis();
        audioRecord.startRecording();
    }

    @Override
    public long stop() {
        // Example: start at 1000 ms and stop at 4500 ms returns 3500; with no start, or after an
        // earlier stop, it returns -1.
        recording = false;
        long duration = -1;
        if (startTime != 0) {
            duration = System.currentTimeMillis() - startTime;
            startTime = 0;
        }
        return duration;
    }

    /**
     * Computes the RMS amplitude of the samples read; for the samples 3 and -4 it is sqrt((9 + 16)
     * / 2) ≈ 3.54, reported as 3.
     */
    private void notifyVolume(short[] buffer, int readSize) {
        double sum = 0;
        for (int i = 0; i < readSize; i++) {
            // here sum can be large, so using double.
            sum += buffer[i] * buffer[i];
        }
        if (readSize > 0) {
            int amplitude = (int) Math.sqrt(sum / readSize);
            // here can do volume update, but this is rather frequent.
            if (volumeListener != null) {
                volumeListener.onVolume(amplitude);
            }
        }
    }

    private int encodeAndWrite(short[] buffer, final int readSize) {
        // The same mono buffer is passed for both channel arguments; a write failure clears
        // recording, which ends the worker loop.
        int encodedSize = LameUtils.encode(buffer, buffer, readSize, mp3Buffer);
        if (encodedSize > 0) {
            try {
                outputStream.write(mp3Buffer, 0, encodedSize);
            } catch (IOException e) {
                e.printStackTrace();
                recording = false;
            }
        }
        return readSize;
    }

    private void flushEncoder() {
        LameUtils.flushAndClose(mp3Buffer, outputStream);
    }
}
