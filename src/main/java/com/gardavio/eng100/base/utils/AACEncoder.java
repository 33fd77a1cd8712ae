package com.gardavio.eng100.base.utils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 把录音的PCM数据(16位、单声道、8000Hz)编码成AAC，以ADTS帧写入文件
 */
public class AACEncoder {

    private static final String MIME = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int SAMPLE_RATE = 8000;
    private static final int CHANNEL_COUNT = 1;
    private static final int BIT_RATE = 16000;
    //ADTS头中8000Hz对应的采样率序号
    private static final int SAMPLE_RATE_INDEX = 11;

    private MediaCodec codec;
    private FileOutputStream out;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    /**
     * 准备编码器和输出文件
     *
     * @param filePath 输出的aac文件
     */
    public void initAACEncoder(String filePath) {
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MIME, SAMPLE_RATE, CHANNEL_COUNT);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 8192);
            codec = MediaCodec.createEncoderByType(MIME);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            out = new FileOutputStream(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            stopSendRecordData();
        }
    }

    /**
     * 送入一段PCM数据并写出已编码好的帧
     */
    public synchronized void sendRecordData(byte[] data) {
        if (codec == null || out == null) {
            return;
        }
        try {
            int inIndex = codec.dequeueInputBuffer(10000);
            if (inIndex >= 0) {
                ByteBuffer in = codec.getInputBuffer(inIndex);
                in.clear();
                int length = Math.min(data.length, in.remaining());
                in.put(data, 0, length);
                codec.queueInputBuffer(inIndex, 0, length, System.nanoTime() / 1000, 0);
            }
            drain();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束编码，关闭文件
     */
    public synchronized void stopSendRecordData() {
        try {
            if (codec != null) {
                codec.stop();
                codec.release();
            }
            if (out != null) {
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        codec = null;
        out = null;
    }

    private void drain() throws IOException {
        int outIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
        while (outIndex >= 0) {
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && bufferInfo.size > 0) {
                ByteBuffer encoded = codec.getOutputBuffer(outIndex);
                byte[] frame = new byte[bufferInfo.size + 7];
                addADTSHeader(frame, frame.length);
                encoded.position(bufferInfo.offset);
                encoded.get(frame, 7, bufferInfo.size);
                out.write(frame);
            }
            codec.releaseOutputBuffer(outIndex, false);
            outIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
        }
    }

    /**
     * 7字节ADTS头：AAC LC，无CRC
     */
    private static void addADTSHeader(byte[] packet, int packetLen) {
        int profile = 2;
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF1;
        packet[2] = (byte) (((profile - 1) << 6) + (SAMPLE_RATE_INDEX << 2) + (CHANNEL_COUNT >> 2));
        packet[3] = (byte) (((CHANNEL_COUNT & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }
}
