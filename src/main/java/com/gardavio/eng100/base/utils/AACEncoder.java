/*
 * Encodes raw PCM chunks to AAC with a MediaCodec encoder and appends each encoded frame, prefixed
 * with a 7-byte ADTS header, to a file. Call initAACEncoder first, then sendRecordData for each
 * chunk, then stopSendRecordData. Stopping sends end-of-stream, drains the remaining frames,
 * releases the codec and closes the file. Feeding and stopping are synchronized on the instance
 * and share the codec, output stream and buffer-info state.
 */
package com.gardavio.eng100.base.utils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 把 8000Hz 单声道 16 位 PCM 编码为 AAC（ADTS）写入文件
 */
public class AACEncoder {
    /**
     * Must match the ADTS sampling index below; changing one without the other produces headers
     * that misdescribe the audio.
     */
    private static final int SAMPLE_RATE = 8000;
    /**
     * ADTS 头中 8000Hz 的采样率序号
     */
    private static final int SAMPLE_RATE_INDEX = 11;

    /**
     * Null before init, after a failed init, and after stop; sendRecordData then does nothing.
     */
    private MediaCodec codec;
    private FileOutputStream output;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public void initAACEncoder(String filePath) {
        try {
            // One channel at 8000 Hz, AAC LC profile, 32000 bits per second.
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 32000);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            output = new FileOutputStream(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            // Releases whatever was created before the failure and nulls both fields, so later
            // feeds are ignored.
            stopSendRecordData();
        }
    }

    public synchronized void sendRecordData(byte[] data) {
        if (codec == null) {
            return;
        }
        try {
            // Waits up to 10000 microseconds (10 ms) for a free input buffer; if none frees up,
            // this chunk is not queued.
            int inputIndex = codec.dequeueInputBuffer(10000);
            if (inputIndex >= 0) {
                ByteBuffer input = codec.getInputBuffer(inputIndex);
                input.clear();
                // Only as many bytes as the buffer holds are queued. Example: a 4096-byte chunk
                // into a buffer with 2048 bytes free queues 2048.
                int length = Math.min(data.length, input.remaining());
                input.put(data, 0, length);
                // The presentation time is in microseconds, as MediaCodec expects, derived from
                // the nanosecond clock.
                codec.queueInputBuffer(inputIndex, 0, length, System.nanoTime() / 1000, 0);
            }
            int outputIndex;
            // A zero timeout drains only frames that are ready now. Any negative status, such as
            // try-again-later or a format change, ends the loop.
            while ((outputIndex = codec.dequeueOutputBuffer(bufferInfo, 0)) >= 0) {
                writeFrame(outputIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void stopSendRecordData() {
        // End-of-stream is sent only when both codec and file exist; otherwise the code goes
        // straight to release.
        if (codec != null && output != null) {
            try {
                int inputIndex = codec.dequeueInputBuffer(10000);
                if (inputIndex >= 0) {
                    // An empty buffer flagged end-of-stream tells the encoder to flush its
                    // remaining frames.
                    codec.queueInputBuffer(inputIndex, 0, 0, System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    int outputIndex;
                    // Each wait is up to 10 ms. Other negative statuses are skipped, the loop
                    // stops once the end-of-stream frame is written, and it also stops if the
                    // encoder goes quiet for a full wait.
                    while ((outputIndex = codec.dequeueOutputBuffer(bufferInfo, 10000)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
                        if (outputIndex < 0) {
                            continue;
                        }
                        writeFrame(outputIndex);
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Release and close run even if draining failed, so the codec is not left allocated.
        try {
            if (codec != null) {
                codec.stop();
                codec.release();
            }
            if (output != null) {
                output.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing both fields makes a second stop and any later feed harmless no-ops.
        codec = null;
        output = null;
    }

    /**
     * 写出一个编码帧（加 ADTS 头，跳过配置帧）并归还输出缓冲
     */
    private void writeFrame(int outputIndex) throws IOException {
        // Codec config output is skipped because the ADTS header carries the stream settings
        // itself; empty buffers, such as a bare end-of-stream, are skipped too.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && bufferInfo.size > 0) {
            // Room for the 7-byte header plus the payload. Example: a 200-byte payload gives a
            // 207-byte frame, and 207 is the length written into the header.
            byte[] frame = new byte[bufferInfo.size + 7];
            writeAdtsHeader(frame, frame.length);
            ByteBuffer encoded = codec.getOutputBuffer(outputIndex);
            // The payload starts at bufferInfo.offset, which is not necessarily the start of the
            // buffer.
            encoded.position(bufferInfo.offset);
            encoded.get(frame, 7, bufferInfo.size);
            output.write(frame);
        }
        // Every dequeued buffer is returned, including skipped ones; otherwise the encoder runs
        // out of output buffers.
        codec.releaseOutputBuffer(outputIndex, false);
    }

    /**
     * ADTS 头：AAC LC，单声道，frameLength 含 7 字节头
     */
    private static void writeAdtsHeader(byte[] frame, int frameLength) {
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        // The profile field holds object type minus one (LC is 2), followed by the 4-bit sampling
        // index; the channel count continues into the next byte.
        frame[2] = (byte) (((2 - 1) << 6) + (SAMPLE_RATE_INDEX << 2));
        // The 13-bit frame length is split across three bytes: 2 bits here, 8 in the next and 3 in
        // the one after. Example: for 207, this byte gets 207 >> 11 = 0 plus the channel bits
        // 0x40.
        frame[3] = (byte) ((1 << 6) + (frameLength >> 11));
        // Example: (207 & 0x7FF) >> 3 = 25.
        frame[4] = (byte) ((frameLength & 0x7FF) >> 3);
        // Example: (207 & 7) << 5 = 224, plus 0x1F gives 255. Together with the final 0xFC this
        // sets buffer fullness to all ones and marks one raw block per frame.
        frame[5] = (byte) (((frameLength & 7) << 5) + 0x1F);
        frame[6] = (byte) 0xFC;
    }
}
