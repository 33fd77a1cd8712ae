/*
 * Draws an animated sine wave of several lines on a surface and records microphone audio, using
 * how loud the recording is to set the wave's height. Recording goes one of two ways, chosen by
 * recordType. One is a MediaRecorder writing AMR, polled every 120 ms through amplitudeHandler.
 * The other is an AudioRecord read loop on AudioRecordThread that feeds an AAC encoder and posts
 * each buffer's peak sample. Both ways turn a peak into the shared decibel field. Each rendered
 * frame starts a delayed task whose message to volumeHandler maps decibel to targetVolume, and
 * currentAmplitude steps toward that target to scale the paths.
 */
package com.gardavio.eng100.word.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.gardavio.eng100.base.utils.AACEncoder;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.word.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WaveLineView extends RenderView {


    /**
     * 0 selects the MediaRecorder/AMR branch in startRecording, stopRecording and cancelRecording;
     * any other value selects the AudioRecord/AAC branch.
     */
    private int recordType;

    public int getRecord_type() {
        return recordType;
    }

    public void setRecord_type(int type) {
        recordType = type;
    }
    /**
     * Paint to draw the lines
     */
    private final Paint paint;
    /**
     * x-position of each sampling point
     */
    private float[] xPositions;
    /**
     * normalization for xPositions
     */
    private float[] normalizedPositions;
    /**
     * Attenuation factor
     * see func:{@link #computeWaveAmplitude}
     **/
    private SparseArray<Double> attenuationCache;
    /**
     * one path per wave
     */
    private List<Path> paths;
    /**
     * amplitude weight for each wave
     */
    private float[] waveWeights;
    /**
     * current view width
     */
    private int width;
    /**
     * current view height
     */
    private int height;
    /**
     * vertical center position
     */
    private int centerY;
    /**
     * Max magnification of amplitude
     */
    private float amplitudeScale;
    /**
     * split line number
     */
    private int samplingSize;
    /**
     * Thick Line width
     */
    private int thickLineWidth;
    /**
     * Fine Line width
     */
    private int fineLineWidth;
    /**
     * line color
     */
    private int lineColor;
    /**
     * background color
     */
    private int backgroundColor;
    /**
     * whether the intro animation has finished
     */
    private boolean introFinished;
    /**
     * progress of the intro animation
     */
    private int introProgress;
    private boolean introStarted;
    /**
     * Whether need to support transparency (lines out of the background color)
     */
    private boolean fadeEnabled;
    /**
     * Transparency
     */
    private float fadeAlpha;
    /**
     * 最大录音时间
     */
    private int maxDuration = 10000;
    /**
     * 录音机
     */
    private MediaRecorder mediaRecorder;
    /**
     * Default split line number
     */
    private final int defaultSamplingSize = 64;
    /**
     * default move speed
     */
    private final float defaultMoveSpeed = 200F;
    /**
     * default sensibility
     **/
    private final int defaultSensibility = 5;
    /**
     * current volume
     */
    private float currentAmplitude = 10;
    /**
     * target volume
     */
    private int targetVolume = 0;
    /**
     * move speed
     */
    private float moveSpeed;
    /**
     * sensibility
     **/
    private int sensibility;

    /**
     * volume callback
     */
    Handler volumeHandler = new Handler() {
        // Runs on the thread that owns this Handler, fed by the 200 ms task started in
        // updateVolumeAnimation.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Readings under 60 are shifted down by 53, so a decibel of 55 gives a
                    // targetVolume of 2, while 70 stays 70. Values below 53 give a negative
                    // target.
                    if( WaveLineView.this.decibel<60) {
                        targetVolume =(int) WaveLineView.this.decibel - 53;
                    }  else{
                        targetVolume =(int) WaveLineView.this.decibel;
                    }
                    break;
            }
        }
    };

    /**
     * PCM recorder
     */
    private AudioRecord audioRecord;
    /**
     * whether recording is running
     */
    private boolean recording;
    /**
     * 每次回调时的分贝值
     */
    public double decibel = 0;
    /**
     * 录音的声道，单声道
     */
    int channelCount = 1;
    /**
     * 采样率
     */
    int sampleRate = channelCount * 8000;
    /**
     * 编码码率
     */
    int bitRate = 16;

    private AACEncoder aacEncoder;
    /**
     * 录音对象
     */
    private AudioRecordThread recordThread;
    /**
     * 输出文件路径
     */
    private String outputPath;


    /**
     * 音量回调，更新音量
     */

    Handler amplitudeHandler = new Handler() {
        // Message 0 comes from the MediaRecorder poll, 1 carries a PCM peak from
        // AudioRecordThread, and 2 reports the end of the PCM loop.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:

                    if (mediaRecorder != null) {
                        // getMaxAmplitude returns the peak since the previous call, so each 120 ms
                        // poll reads one interval. A peak of 1000 gives 20 * log10(1000) = 60.
                        double ratio = (double) mediaRecorder.getMaxAmplitude() / 1;
                        decibel = 0;

                        if (ratio > 1) {
                            decibel = 20 * Math.log10(ratio);
                        }
                        // Rescheduling only while mediaRecorder is non-null makes a self-repeating
                        // poll that ends once stop, cancel or the max-duration listener clears the
                        // field.
                        scheduleAmplitudeUpdate();
                    }
                    break;
                case 1:
                    short value = (short) msg.obj;
                    // Ratios of 1 or less, including negative peaks, leave decibel at 0, which
                    // keeps log10 away from zero and negative inputs.
                    double ratio = (double) value / 1;
                    decibel = 0;

                    if (ratio > 1) {
                        decibel = 20 * Math.log10(ratio);
                    }
                    break;

                case 2:
                    if (onRecordStateChangeListener != null) {
                        String path = (String) msg.obj;
                        // arg1 is 1 only when the record thread saw itself interrupted, so a
                        // cancel reports true and a normal stop reports false.
                        onRecordStateChangeListener.onRecordStop(path, msg.arg1 == 1);
                    }
                    break;
            }
        }
    };






    public WaveLineView(Context context) {
        this(context, null);
    }

    public WaveLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        introFinished = false;
        introProgress = 0;
        introStarted = false;
        fadeAlpha = 0.0F;
        fadeEnabled = false;
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paths = new ArrayList<Path>();
        // Four paths pair with the four entries of waveWeights below; the negative last weight
        // mirrors that line across the center.
        for (int i = 0; i < 4; i++) {
            paths.add(new Path());
        }
        waveWeights = new float[]{0.6f, 0.35f, 0.1f, -0.1f};
        attenuationCache = new SparseArray<Double>();
        // Reads XML attributes and clamps sensibility to 1..10 before the first frame derives
        // volumeStep from it.
        initAttributes(attrs);
    }

    /**
     * fetch attributes defined in the XML
     */
    private void initAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.WaveLineView);
        backgroundColor = ta.getColor(R.styleable.WaveLineView_wlvBackgroundColor, Color.WHITE);
        samplingSize = ta.getInt(R.styleable.WaveLineView_wlvSamplingSize, defaultSamplingSize);
        // Values not set in the layout fall back to the defaults given here, for example 64
        // sampling points and a move speed of 200.
        lineColor = ta.getColor(R.styleable.WaveLineView_wlvLineColor, AndroidUtils.getColor(R.color.line_border_app_theme_color));
        thickLineWidth = (int) ta.getDimension(R.styleable.WaveLineView_wlvThickLineWidth, 4F);
        fineLineWidth = (int) ta.getDimension(R.styleable.WaveLineView_wlvFineLineWidth, 2F);
        moveSpeed = ta.getFloat(R.styleable.WaveLineView_wlvMoveSpeed, defaultMoveSpeed);
        sensibility = ta.getInt(R.styleable.WaveLineView_wlvSensibility, defaultSensibility);
        ta.recycle();

        clampVolume();
        clampSensibility();
    }

    @Override
    protected void drawBackground(Canvas canvas) {
        canvas.drawColor(backgroundColor);
    }

    @Override
    protected void onRender(Canvas canvas, long timeElapsed) {
        // Dividing the time value passed in by moveSpeed sets the phase speed. With moveSpeed 200,
        // 400 units of time advance the phase by 2, one full sine period.
        float deltaOffset = timeElapsed / moveSpeed;
        // The first frame after construction or resetState only measures the canvas and draws
        // nothing.
        if (xPositions == null) {
            initGeometry(canvas);
            return;
        }

        if (!drawIntro(canvas)) {
            return;
        }

        // Paths are rewound to the left edge at center height each frame before the new points are
        // appended.
        rewindPaths();
        updateVolumeAnimation();

        // reach from one farthest left point to one farthest right point
        for (int x = 0; x <= samplingSize; x++) {
            float posX = xPositions[x];
            float amplitude = (float) (amplitudeScale * computeWaveAmplitude(normalizedPositions[x], deltaOffset));
            for (int k = 0; k < paths.size(); k++) {
                float multiplyFactor = 0.1f;
                // Vertical offset = 0.1 * weight * scaled sine * currentAmplitude. With height 400
                // (amplitudeScale 200), sine 1, weight 0.6 and currentAmplitude 10, the point sits
                // 120 px from center.
                float positionY = multiplyFactor * (waveWeights[k] * amplitude * currentAmplitude);
                paths.get(k).lineTo(posX, positionY + centerY);
            }
        }
        for (int k = 0; k < paths.size(); k++) {
            paths.get(k).moveTo(width, centerY);
        }
        for (int k = 0; k < paths.size(); k++) {
            if (k == 0) {
                paint.setStrokeWidth(thickLineWidth);
                paint.setAlpha((int) (255 * updateFadeAlpha()));
            } else {
                paint.setStrokeWidth(fineLineWidth);
                paint.setAlpha((int) (100 * updateFadeAlpha()));
            }
            Path path = paths.get(k);
            canvas.drawPath(path, paint);
        }
        return;
    }

    /**
     * make sure the volume is in the allowed range
     */
    private void clampVolume() {
        // Only an upper bound is applied; negative targets from volumeHandler pass through.
        if (targetVolume > 100) {
            targetVolume = 100;
        }
    }

    /**
     * make sure the sensitivity is in the allowed range
     */
    private void clampSensibility() {
        if (sensibility > 10) {
            sensibility = 10;
        }
        if (sensibility < 1) {
            sensibility = 1;
        }
    }

    /**
     * Update volume animation
     **/
    private void updateVolumeAnimation() {
        // Each call, that is each rendered frame, starts a thread that sleeps 200 ms and then asks
        // volumeHandler to refresh targetVolume from decibel.
        Runnable updateRun = new Runnable() {
            public void run() {
                //采样频率
                try {
                    // 每200毫秒更新一次
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //通知handler更新音量
                volumeHandler.obtainMessage(0).sendToTarget();
            }
        };

        new Thread(updateRun).start();


        // currentAmplitude moves one volumeStep per frame toward the target and snaps to it when
        // within a step. With step 1.75, current 10 and target 2, it drops to 8.25.
        if (currentAmplitude < (targetVolume - volumeStep)) {
            currentAmplitude += volumeStep;
        } else if (currentAmplitude > (targetVolume + volumeStep)) {
            // When lowering toward a target more than a step below, the value never goes below 2 *
            // step. For example, 3.0 with target -1 becomes 3.5.
            if (currentAmplitude < volumeStep * 2) {
                currentAmplitude = volumeStep * 2;
            } else {
                currentAmplitude -= volumeStep;
            }
        } else {
            currentAmplitude = targetVolume;
        }
    }

    /**
     * Change transparency value, start a render line (will appear gradient)
     *
     * @return current alpha factor
     */
    private float updateFadeAlpha() {
        if (fadeEnabled) {
            if (fadeAlpha < 1.0f) {
                // Adds 0.02 per call until 1.0 is reached, giving the lines a gradual fade-in
                // after the intro.
                fadeAlpha += 0.02f;
            } else {
                fadeAlpha = 1.0f;
            }
            return fadeAlpha;
        }
        return 1.0f;
    }

    /**
     * about rendering the startup animation
     *
     * @return true if the animation is not needed or has finished
     */
    private boolean drawIntro(Canvas canvas) {
        // The intro runs only while fadeEnabled is true and has not yet finished; otherwise normal
        // rendering proceeds at once.
        if (introFinished || !fadeEnabled) {
            return true;
        }

        paths.get(0).moveTo(0, centerY);
        paths.get(1).moveTo(width, centerY);
        for (int x = 1; x <= samplingSize; x++) {
            // Integer arithmetic: introProgress * x / samplingSize truncates before the float
            // conversion, spreading points from the edge toward introProgress.
            float space = introProgress * x / samplingSize;
            paths.get(0).lineTo(space, centerY);
            paths.get(1).lineTo(width - space, centerY);
        }

        paths.get(0).moveTo(width / 2, centerY);
        paths.get(1).moveTo(width / 2, centerY);
        // Two lines grow inward from both edges by width / 60 per frame. At width 600 that is 10
        // px, so the intro ends after about 31 frames, once progress passes 300.
        introProgress += (width / 60);
        canvas.drawPath(paths.get(0), paint);
        canvas.drawPath(paths.get(1), paint);

        if (introProgress > (width / 2)) {
            introFinished = true;
            return true;
        }
        return false;
    }

    /**
     * 准备路径
     */
    private void rewindPaths() {
        for (int k = 0; k < paths.size(); k++) {
            // rewind clears the path but keeps its internal storage, which suits rebuilding every
            // frame.
            paths.get(k).rewind();
            paths.get(k).moveTo(0, centerY);
        }
    }

    private void resetState() {
        introProgress = 0;
        fadeAlpha = 0;
        introFinished = false;
        introStarted = false;
        // Clearing xPositions makes the next onRender re-measure the canvas, so a size change
        // between runs is picked up.
        xPositions = null;
    }

    @Override
    public void stopAnim() {
        // State is reset before the base class stops, so a later startAnim begins with the intro
        // and fade from zero.
        resetState();
        super.stopAnim();
    }

    @Override
    public void startAnim() {
        super.startAnim();
        // Paints one frame of background with empty paths right after starting.
        drawPathsToSurface();
    }

    /**
     * draws one frame with the background color and empty paths
     */
    public void drawPathsToSurface() {
        Canvas canvas = null;
        try {
            // A null canvas here, or any other failure, is absorbed by the catch, and only a
            // canvas actually locked is posted in finally.
            canvas = getHolder().lockCanvas(null);
            canvas.drawColor(backgroundColor);
            rewindPaths();
            for (int k = 0; k < paths.size(); k++) {
                canvas.drawPath(paths.get(k), paint);
            }
        } catch (Exception e) {
            // not init?
        } finally {
            if (canvas != null) {
                getHolder().unlockCanvasAndPost(canvas);
            }
        }
    }

    /***
     * 初始化view的尺寸
     */
    private void initGeometry(Canvas canvas) {
        width = canvas.getWidth();
        height = canvas.getHeight();
        // Center and scale both equal half the height, so a sine value of ±1 at full amplitude
        // spans the whole view.
        centerY = height >> 1;
        amplitudeScale = height / 2.0f;
        // The easing step comes from sensibility at measuring time; sensibility 5 gives 1.75 per
        // frame. A later setSensibility only takes effect after resetState forces a new
        // measurement.
        volumeStep = sensibility * 0.35f;
        xPositions = new float[samplingSize + 1];
        normalizedPositions = new float[samplingSize + 1];
        float span = ((float) width) / samplingSize;
        for (int i = 0; i <= samplingSize; i++) {
            float x = span * i;
            xPositions[i] = x;
            // Maps x from 0..width onto -2..2. At width 640 with 64 samples, span is 10, x=0 gives
            // -2, x=320 gives 0 and x=640 gives 2.
            normalizedPositions[i] = (x / width) * 4 - 2;
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(lineColor);
        paint.setStrokeWidth(thickLineWidth);
    }

    /**
     * duplicated calculation performance will low
     * so use sparseArray instead
     * <p/>
     * x--cached key which is in the array
     *
     * @param x value in pathArray
     * @param e time offset
     * @return attenuated sine value
     */
    private double computeWaveAmplitude(float x, float e) {
        // The key truncates x to thousandths (x = 0.5 gives 500). Positions are fixed after
        // initGeometry, so each key's attenuation is computed once.
        int xKey = (int) (x * 1000);
        // e % 2 keeps the phase shift within one period, so the sine repeats every 2 units of e.
        double ret = Math.sin(x * Math.PI - e % 2 * Math.PI);
        double a;
        if (attenuationCache.indexOfKey(xKey) >= 0) {
            a = attenuationCache.get(xKey);
        } else {
            // The attenuation 4 / (x^4 + 4) is 1 at the center and 4/20 = 0.2 at x = ±2, pinning
            // the wave toward both edges.
            a = 4 / (Math.pow(x, 4) + 4);
            attenuationCache.put(xKey, a);
        }
        ret *= a;
        return ret;
    }


    /**
     * step by which the current volume follows the target volume
     */
    private float volumeStep;

    /**
     * set move speed
     *
     * @param v divisor applied to the elapsed time
     */
    public void setMoveSpeed(float v) {
        moveSpeed = v;
    }

    /**
     * set Volume, Controls the height of the wave
     *
     * @param targetVolume aim at getting to aim volume
     */
    public void setVolume(int targetVolume) {
        //Do not let the volume change too much
        if (Math.abs(this.targetVolume - targetVolume) > volumeStep) {
            // Changes no larger than volumeStep are ignored, so small jitter does not move the
            // target.
            this.targetVolume = targetVolume;
            clampVolume();
        }
    }

    /**
     * set background color, the default is white
     *
     * @param color whatever color you like
     */
    public void setBackGroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * wave line color
     */
    public void setLineColor(int color) {
        lineColor = color;
    }

    /**
     * set sensibility, the default is 5
     * the Max is 10, bigger than 10 will equal to 10
     * the Min is 1, smaller than 1 will equal to 1
     * bigger will let the wave rise and fall faster
     */
    public void setSensibility(int level) {
        sensibility = level;
        clampSensibility();
    }

    /**
     * 开始录音
     *
     * @param path 录音存放路径，后缀会按录音类型替换为.amr或.aac
     */
    public void startRecording(final String path) {
        if (recordType == 0) {
            // path must contain a dot, otherwise substring(0, -1) throws. Everything from the last
            // dot is replaced, so "a/b.wav" becomes "a/b.amr".
            String localPath = path.substring(0, path.lastIndexOf("."));
            outputPath = localPath.concat(".amr");

            // MediaRecorder requires this order: audio source before output format, format before
            // encoder, output file before prepare, prepare before start.
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioChannels(channelCount);
            mediaRecorder.setAudioSamplingRate(sampleRate);

            // After 10000 ms the recorder raises MAX_DURATION_REACHED; the listener then releases
            // it and clears mediaRecorder, which also ends the amplitude poll.
            mediaRecorder.setMaxDuration(maxDuration);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setAudioEncodingBitRate(bitRate);

            mediaRecorder.setOutputFile(outputPath);
            mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    switch (what) {
                        case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                            LevelLogger.info("WaveLineView", "MEDIA_RECORDER_INFO_MAX_DURATION_REACHED");
                            mr.release();
                            mediaRecorder = null;
                            if (onRecordStateChangeListener != null) {
                                // This reports the renamed outputPath.
                                onRecordStateChangeListener.onRecordStop(outputPath, true);
                            }
                            break;
                        case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                            LevelLogger.info("WaveLineView", "MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED");
                            break;
                        case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
                            LevelLogger.info("WaveLineView", "MEDIA_RECORDER_INFO_UNKNOWN");
                            break;
                    }
                }
            });
            try {
                mediaRecorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                // On prepare failure the recorder is released and nulled, so no start callback or
                // poll follows.
                mediaRecorder.release();
                mediaRecorder = null;
                return;
            }
            mediaRecorder.start();// 开始录音
            if (onRecordStateChangeListener != null) {
                onRecordStateChangeListener.onRecordStart();
            }
            scheduleAmplitudeUpdate();
        } else {

            String localPath = path.substring(0, path.lastIndexOf("."));
            outputPath = localPath.concat(".aac");

            // 根据定义好的几个配置，来获取合适的缓冲大小
            int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);

            // Mono 16-bit PCM at sampleRate, which is 8000 given one channel.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);


            recording = true;
            // The encoder must exist before the thread is built, because the AudioRecordThread
            // constructor calls initAACEncoder on it.
            aacEncoder = new AACEncoder();
            recordThread = new AudioRecordThread(outputPath);
            recordThread.start();
        }
    }

    /**
     * 录音停止
     */
    public void stopRecording() {
        if (getRecord_type() == 0) {
            if (mediaRecorder != null) {
                // The listener hears of the stop before the recorder is released.
                mediaRecorder.stop();
                if (onRecordStateChangeListener != null) {
                    onRecordStateChangeListener.onRecordStop(outputPath, false);
                }
                mediaRecorder.setOutputFile(outputPath);
                mediaRecorder.release();// 释放资源
                mediaRecorder = null;
            }
        } else {
            if (audioRecord != null) {
                recording = false;

                // Setting the flags lets the read loop finish its current read and post message 2
                // with arg1 0, so the listener gets false.
                if (recordThread != null && !recordThread.isStopped()) {
                    recordThread.setStopped(true);
                }

                releaseAudioRecord();
            }
        }
    }

    /**
     * 录音取消
     */
    public void cancelRecording() {
        if (getRecord_type() == 0) {
            if (mediaRecorder != null) {
                mediaRecorder.stop();// 停止录音
                mediaRecorder.release();// 释放资源
                mediaRecorder = null;
            }
        } else {
            // The interrupt comes before the flags, so the thread reports a cancel; then the encoder
            // and AudioRecord are released.
            if (audioRecord != null) {
                if (recordThread != null && !recordThread.isInterrupted()) {
                    recordThread.interrupt();
                    recordThread.setStopped(true);
                }

                recording = false;

                releaseAudioRecord();
            }
        }
    }

    /**
     * Stops feeding the AAC encoder and releases the AudioRecord, for both stop and cancel.
     */
    private void releaseAudioRecord() {
        // Feeding to the encoder stops before the AudioRecord is stopped and released; the field
        // is nulled so the read loop's null check skips further frames.
        if (aacEncoder != null) {
            aacEncoder.stopSendRecordData();
            aacEncoder = null;
        }

        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * 用于更新录音时的振幅
     */
    public void scheduleAmplitudeUpdate() {
        // Each call starts one thread that sleeps 120 ms and then posts message 0; the handler's
        // reschedule turns this into a repeating poll.
        Runnable updateRun = new Runnable() {
            public void run() {
                //采样频率
                try {
                    // 每120毫秒更新一次
                    Thread.sleep(120);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //通知handler更新分贝值
                amplitudeHandler.obtainMessage(0).sendToTarget();
            }
        };

        new Thread(updateRun).start();
    }


    /**
     * 从一个short数组中找出最大值
     */
    private short findMaxAmplitude(short[] shorts) {
        int length = shorts.length;
        // An empty array yields 0, which amplitudeHandler turns into 0 dB.
        if (length == 0) return 0;

        short max = shorts[0];

        for (int i = 1; i < length; i++) {
            // Compares signed values rather than magnitudes, so a buffer of only negative samples
            // returns a negative peak.
            if (shorts[i] > max) {
                max = shorts[i];
            }
        }
        return max;
    }

    /**
     * Reads PCM from the shared audioRecord, sends each filled slice to aacEncoder and posts peaks
     * to amplitudeHandler until stop or cancel changes the flags.
     */
    private class AudioRecordThread extends Thread {
        private boolean stopped = false;
        private String filePath;

        public AudioRecordThread(String file) {
            filePath = file;
            aacEncoder.initAACEncoder(file);
        }

        public boolean isStopped() {
            return stopped;
        }

        public void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        @Override
        public void run() {
            // The outer loop repeats as long as stopped is false. An exception sets both flags so
            // every loop exits.
            while (!stopped) {
                try {

                    // 根据定义好的几个配置，来获取合适的缓冲大小
                    int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT);
                    short[] buffer = new short[bufferSize];
                    audioRecord.startRecording();

                    while (!stopped && recording) {
                        // Only the bufferReadResult samples actually read are converted and sent
                        // to the encoder.
                        int bufferReadResult = audioRecord.read(buffer, 0, bufferSize);
                        if (bufferReadResult > 0 && aacEncoder != null) {
                            aacEncoder.sendRecordData(shortsToBytes(Arrays.copyOf(buffer, bufferReadResult)));
                        }
                        short max = findMaxAmplitude(buffer);
                        Message msg = amplitudeHandler.obtainMessage(1);
                        msg.obj = max;
                        msg.sendToTarget();
                    }
                    //通知handler录音结束
                    Message msg = amplitudeHandler.obtainMessage(2);
                    msg.obj = filePath;
                    // An interrupt from cancelRecording makes arg1 1, which the handler passes on
                    // as the listener's second argument.
                    msg.arg1 = isInterrupted() ? 1 : 0;
                    msg.sendToTarget();

                } catch (Exception e) {
                    recording = false;
                    stopped = true;
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Splits each 16-bit sample into two bytes, high byte first: 0x1234 becomes 0x12, 0x34, and -1
     * becomes 0xFF, 0xFF.
     */
    public static byte[] shortsToBytes(short[] data) {
        int arraySize = data.length;
        byte[] bs = new byte[arraySize << 1];

        for (int i = 0; i < arraySize; i++) {

            bs[i * 2] = (byte) (data[i] >> 8);
            bs[i * 2 + 1] = (byte) (data[i] >> 0);
        }
        return bs;
    }

    /**
     * 录音状态改变监听器
     */
    public interface OnRecordStateChangeListener {
        /**
         * Called after MediaRecorder.start succeeds; the AudioRecord branch does not call it.
         */
        void onRecordStart();
        /**
         * path is the renamed output file. The flag is true on cancel, on reaching max duration,
         * and on an interrupted PCM loop, and false on a normal stop.
         */
        void onRecordStop(String path, boolean cancel);
    }

    /*
     * 录音状态改变监听器
     * */
    private OnRecordStateChangeListener onRecordStateChangeListener;

    /**
     * 设置录音状态改变监听器
     */
    public void setOnRecordStateChangeListener(OnRecordStateChangeListener onRecordStateChangeListener) {
        this.onRecordStateChangeListener = onRecordStateChangeListener;
    }


}
