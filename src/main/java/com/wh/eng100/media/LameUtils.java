package com.wh.eng100.media;

import java.io.IOException;
import java.io.OutputStream;

/**
 * None of the native methods takes a handle, so the encoder state is process-wide. Call init, then
 * encode, then flush, then close, with one recorder encoding at a time.
 */
public class LameUtils {
    static {
        // Runs once, on first use of the class; a missing library fails here.
        System.loadLibrary("whMedia-lib");
    }

    /**
     * Initialize the parameter
     * 初始化参数
     * @param inSamplerate   input samplerate  输入采样率 例如：44100
     * @param inChannelNum   input channel  输入声道 例如：1 单声道
     * @param outSamplerate  output samplerate 输出采样率 例如：44100
     * @param outBitrate     out bitrate 输出比特率 例如：16
     * @param quality        transcoding quality 转码质量
     */
    public static native void init(int inSamplerate, int inChannelNum,
                                    int outSamplerate, int outBitrate, int quality);

    /**
     * Convert read the buffer to mp3
     * 转换读取的缓存为mp3
     * @param buffer_l       left channel data  左声道数据
     * @param buffer_r       right channel data  右声道数据
     * @param samples        samples length  采样长度
     * @param mp3buf         mp3 output buffer  mp3数据缓存
     * @return number of mp3 bytes written to mp3buf
     */
    public static native int encode(short[] buffer_l, short[] buffer_r,
                                     int samples, byte[] mp3buf);


    /**
     * Write the remaining mp3 data to the file
     * 写入剩下的mp3数据到文件
     * @param mp3buf mp3 data 数据流
     * @return number of mp3 bytes written to mp3buf
     */
    public static native int flush(byte[] mp3buf);


    /**
     * close
     * 关闭流
     */
    public static native void close();

    /**
     * Writes the frames LAME still holds in its buffer to out, then closes out and the encoder,
     * also when the write fails. Both recorders end a recording with this.
     */
    static void flushAndClose(byte[] mp3Buffer, OutputStream out) {
        int flushResult = flush(mp3Buffer);
        try {
            if (flushResult > 0) {
                out.write(mp3Buffer, 0, flushResult);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            close();
        }
    }
}
