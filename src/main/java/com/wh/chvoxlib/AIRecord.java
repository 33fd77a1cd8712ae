/*
 * Puts two recorders behind one start, pause, resume and stop API. startRecord first copies its
 * settings from a Builder, so setBuilder must be called before it; the settings are read again at
 * every start. It then records MP3 through the shared Mp3Recorder or WAV through the engine's
 * shared Recorder, depending on the audio type. Both paths forward start, per-chunk data and end
 * events to the builder's RecordListener, and they set isRecording from the recorder's own
 * callbacks. Pause and stop reach every recorder an earlier start created; resume and reset reach
 * only the WAV recorder.
 */
package com.wh.chvoxlib;

import android.content.Context;

import com.lanvatia.aiengine.AudioSrc;
import com.lanvatia.media.Recorder;
import com.lanvatia.media.RecorderException;
import com.wh.eng100.media.Mp3Recorder;
import com.wh.eng100.media.RecordListener;

import java.io.File;

public class AIRecord {
    private String audioPath;
    /**
     * initRecordConfig overwrites this default with the builder's value, which stays null unless
     * setAudioType was called; in that case neither branch in startRecord runs and nothing is
     * recorded.
     */
    private String audioType = "wav";
    private Builder builder;
    private Context context;
    private boolean isRecording;
    private RecordListener onAIRecordListener;
    private static AIRecord instance = null;
    /**
     * These two fields are assigned by the first WAV or MP3 start and kept afterwards, so later
     * pause and stop calls reach every recorder that has ever run here.
     */
    private Recorder recorder;
    private Mp3Recorder aiMp3Recorder;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards; its
     * builder and recorder fields carry over between recordings.
     */
    public static AIRecord getInstance(){
        if (instance == null) {
            instance = new AIRecord();
        }
        return instance;
    }

    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    public void startRecord() {
        try {
            // Any failure here, including a null builder or the checks in initRecordConfig, is
            // caught below, so the caller gets no exception and no start callback.
            initRecordConfig();
            if ("mp3".equals(audioType)) {
                // The path and the 16 kHz rate are set on the process-wide Mp3Recorder before
                // start, which opens the file and launches capture with them.
                aiMp3Recorder = Mp3Recorder.getInstance(context);
                aiMp3Recorder.setOutputPath(audioPath);
                aiMp3Recorder.setSampleRate(16000);
                // onEndRecord arrives on Mp3Recorder's worker thread, after the file has been
                // flushed and closed.
                aiMp3Recorder.setOnAIRecordListener(new RecordListener() {
                    @Override
                    public void onStartRecord() {
                        isRecording = true;
                        if (onAIRecordListener != null) {
                            onAIRecordListener.onStartRecord();
                        }
                    }

                    @Override
                    public void onRecording(byte[] data, double volume) {
                        if (onAIRecordListener != null) {
                            onAIRecordListener.onRecording(data, volume);
                        }
                    }

                    @Override
                    public void onEndRecord(String path) {
                        isRecording = false;
                        if (onAIRecordListener != null) {
                            onAIRecordListener.onEndRecord(path);
                        }
                    }
                });
                aiMp3Recorder.start();
            } else if ("wav".equals(audioType)) {
                AudioSrc.InnerRecorder aiRecord = new AudioSrc.InnerRecorder();//和引擎配合使用的wav录音格式 引擎支持
                File audioFile = new File(audioPath);
                // Any file already at the path is deleted first, so a failed start leaves no older
                // recording there.
                if (audioFile.exists()) {
                    audioFile.delete();
                }
                aiRecord.recordParam.saveFile = audioFile;
                recorder = Recorder.sharedInstance();
                recorder.start(context, aiRecord.recordParam, new Recorder.Listener() {
                    @Override
                    public void onRecordStart(Recorder recorder) {
                        isRecording = true;
                        if (onAIRecordListener != null) {
                            onAIRecordListener.onStartRecord();
                        }
                    }

                    @Override
                    public void onRecordPause(Recorder recorder) {
                        isRecording = false;
                    }

                    @Override
                    public void onRecordResume(Recorder recorder) {
                        isRecording = true;
                    }

                    @Override
                    public void onRecordFrame(Recorder recorder, byte[] data) {
                        if (onAIRecordListener != null) {
                            // This recorder delivers frames without a volume, so 0 is forwarded.
                            onAIRecordListener.onRecording(data, 0);
                        }
                    }

                    @Override
                    public void onRecordStop(Recorder recorder, String fullPath, double volumeDB) {
                        isRecording = false;
                        if (onAIRecordListener != null) {
                            // Reports the path the builder configured rather than the fullPath the
                            // recorder passes in.
                            onAIRecordListener.onEndRecord(audioFile.getPath());
                        }
                    }

                    @Override
                    public void onRecordException(Recorder recorder, RecorderException e) {
                        // An error only clears isRecording; the listener gets no end callback.
                        isRecording = false;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigns every field before validating, then throws NullPointerException for a null context
     * or a null or empty path; startRecord catches it, so the start simply does nothing.
     */
    private void initRecordConfig() {
        context = builder.getContext();
        audioPath = builder.getAudioPath();
        audioType = builder.getAudioType();
        onAIRecordListener = builder.getOnAIRecordListener();
        if (context == null) {
            throw new NullPointerException("context不能为空！");
        }
        if (audioPath == null || audioPath.isEmpty()) {
            throw new NullPointerException("录音地址不能为空！");
        }
    }

    /**
     * Acts only on the WAV recorder; an MP3 recording is not affected.
     */
    public void resumeRecord() {
        if (recorder != null) {
            recorder.resume();
        }
    }

    public void resetRecord() {
        if (recorder != null) {
            recorder.reset();
        }
    }

    /**
     * The MP3 side also restores the speaker and audio mode, and its worker ends after the current
     * read.
     */
    public void stopRecord() {
        if (recorder != null) {
            recorder.stop();
        }
        if (aiMp3Recorder != null) {
            aiMp3Recorder.stop();//mp3录音结束
        }
    }

    /**
     * The MP3 pause stops device capture but leaves that recorder's recording flag set.
     */
    public void pauseRecord() {
        if (recorder != null) {
            recorder.pause();
        }
        if (aiMp3Recorder != null) {
            aiMp3Recorder.pause();
        }
    }

    /**
     * Holds the settings that startRecord copies at each start; setters return the builder for
     * chaining, and audioType has no default here.
     */
    public static class Builder {
        private Context context;
        private String audioPath;
        private String audioType;
        private RecordListener onAIRecordListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public String getAudioPath() {
            return audioPath;
        }

        public Builder setAudioPath(String audioPath) {
            this.audioPath = audioPath;
            return this;
        }

        public String getAudioType() {
            return audioType;
        }

        public Builder setAudioType(String audioType) {
            this.audioType = audioType;
            return this;
        }

        public RecordListener getOnAIRecordListener() {
            return onAIRecordListener;
        }

        public Builder setOnAIRecordListener(RecordListener onAIRecordListener) {
            this.onAIRecordListener = onAIRecordListener;
            return this;
        }

        public void build() {
        }
    }
}
