/*
 * Saves recorded PCM bytes as a WAV file in three steps. begin() opens the file and writes a
 * zeroed 44-byte placeholder, append() buffers raw sample bytes after it, and end() closes the
 * stream and overwrites the placeholder with a RIFF/WAVE PCM header whose sizes come from the
 * final file length. The first failure is stored in mSaveError, makes every later call do nothing,
 * and is what end() returns. mFinished makes a repeated end() return null, and calls made out of
 * order are recorded as errors.
 */
package com.lanvatia.media;

import com.lanvatia.aiengine.inner.AILog;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/*
 * 存成wav文件
 */
class RecSaveWav extends RecSave {
    // parms
    private final File mFile;
    /**
     * The channel count, bytes per sample and sample rate are written into the header as given.
     */
    private final int mChannel;
    private final int mSampleBytes;
    private final int mSampleRate;

    /**
     * Open only between a successful begin() and end(), or until a write fails.
     */
    private BufferedOutputStream mBos = null;
    private boolean mBegun = false;
    private SaveError mSaveError = null;
    private boolean mFinished = false;


    RecSaveWav(File file, int channel, int sampleBytes, int sampleRate) {
        mFile = file;
        mChannel = channel;
        mSampleBytes = sampleBytes;
        mSampleRate = sampleRate;
    }

    @Override
    void begin() {
        // begin() does nothing after an error, after end() has finished, or when it has already
        // run.
        if (mSaveError != null) return;
        if (mFinished) return;
        if (mBegun) return;
        if (mFile == null) {
            mSaveError = new SaveError("save record file fail: file is null");
            AILog.e("lanvatia_recorder", mSaveError.msg);
            return;
        }

        // check file
        if (mFile.exists()) {
            if (!mFile.isFile()) {
                mSaveError = new SaveError("save record file fail: file is a directory");
                AILog.e("lanvatia_recorder", mSaveError.msg + ", " + mFile.getPath());
                return;
            }
            if (!mFile.canWrite()) {
                mSaveError = new SaveError("save record file fail: file cannot write");
                AILog.e("lanvatia_recorder", mSaveError.msg + ", " + mFile.getPath());
                return;
            }
        } else {
            final File parentDir = mFile.getParentFile();
            // getParentFile() is null for a bare file name, and in that case no directory is
            // created.
            if (parentDir != null && !parentDir.exists()) {
                if (!parentDir.mkdirs()) {
                    mSaveError = new SaveError("save record file fail: file cannot create");
                    AILog.e("lanvatia_recorder", mSaveError.msg + ", " + mFile.getPath());
                    return;
                }
            }

            try {
                if (!mFile.createNewFile()) {
                    // createNewFile returns false when the file appeared after the exists() check;
                    // it is kept and then truncated below.
                    AILog.i("lanvatia_recorder", "already exists: " + mFile.getPath() + ", will cover it");
                }
            } catch (IOException e) {
                mSaveError = new SaveError("save record file fail: file cannot create");
                AILog.e("lanvatia_recorder", mSaveError.msg + ", " + mFile.getPath());
                return;
            }
        }

        // open file
        try {
            // Passing false as the append flag truncates any old content.
            FileOutputStream os = new FileOutputStream(mFile, false);
            mBos = new BufferedOutputStream(os);

            // write a 44 bytes space
            byte[] head = new byte[44];
            Arrays.fill(head, (byte) 0);
            // The placeholder makes audio data start at offset 44, the size of the PCM WAV header
            // that end() writes over it.
            mBos.write(head);

            mBegun = true;
        } catch (IOException e) {
            try {
                if (mBos != null) {
                    mBos.close();
                    mBos = null;
                }
            } catch (IOException closeErr) {
                ThrowableExtension.printStackTrace(closeErr);
            }
            mSaveError = new SaveError("save record file fail: " + e.getMessage());
            AILog.e("lanvatia_recorder", mSaveError.msg + ", " + mFile.getPath());
        }
    }

    @Override
    void append(byte[] data, int length) {
        if (mSaveError != null) return;
        if (mFinished) return;

        // An append before begin records an error, which also disables every later call.
        if (!mBegun) {
            mSaveError = new SaveError("save record file fail: don't call 'append' before 'begin'");
            AILog.e("lanvatia_recorder", mSaveError.msg + ", " + mFile.getPath());
            return;
        }

        // write the data
        try {
            // Writes the first length bytes of data.
            mBos.write(data, 0, length);
        } catch (IOException e) {
            try {
                if (mBos != null) {
                    mBos.close();
                    mBos = null;
                }
            } catch (IOException closeErr) {
                ThrowableExtension.printStackTrace(closeErr);
            }
            mSaveError = new SaveError("save record file fail: " + e.getMessage());
            AILog.e("lanvatia_recorder", mSaveError.msg + ", " + mFile.getPath());
        }
    }

    @Override
    SaveError end() {
        // A stored error is returned on every call, and an end() after success returns null again.
        if (mSaveError != null) return mSaveError;
        if (mFinished) return null;

        if (!mBegun) {
            mSaveError = new SaveError("save record file fail: don't call 'end' before 'begin'");
            AILog.e("lanvatia_recorder", mSaveError.msg + ", " + mFile.getPath());
            return mSaveError;
        }

        // close output stream
        try {
            // Closing flushes the buffered bytes, so the file length read below includes all audio
            // data.
            if (mBos != null) {
                mBos.close();
                mBos = null;
            }
        } catch (IOException e) {
            mSaveError = new SaveError("save record file fail: " + e.getMessage());
            AILog.e("lanvatia_recorder", mSaveError.msg + ", " + mFile.getPath());
            return mSaveError;
        }

        // write wav header
        RandomAccessFile raf = null;
        try {
            // Mode "rw" opens the file without truncating it, so only the header is overwritten.
            // RandomAccessFile writes numbers big-endian, so each value passes through
            // reverseBytes to get WAV's little-endian order.
            raf = new RandomAccessFile(mFile, "rw");
            // seek
            raf.seek(0);
            // Example for one second of mono 16-bit audio at 16000 Hz: 32000 data bytes plus 44
            // gives fileLen 32044. The header then stores a RIFF size of 32036, a byte rate of
            // 32000, a block align of 2, 16 bits per sample, and a data size of 32000.
            long fileLen = raf.length();
            // RIFF
            raf.writeBytes("RIFF");
            // size of the file minus 8
            raf.writeInt(Integer.reverseBytes((int) (fileLen - 8)));
            // WAVE
            raf.writeBytes("WAVE");
            // fmt
            raf.writeBytes("fmt ");
            // chunk size -> 16 bytes section
            raf.writeInt(Integer.reverseBytes(16));
            // wav format(PCM) 2bytes
            raf.writeShort(Short.reverseBytes((short) 1));
            // channal 2bytes
            raf.writeShort(Short.reverseBytes((short) mChannel));
            // sample rate 4bytes
            raf.writeInt(Integer.reverseBytes(mSampleRate));
            // byte rate 4bytes
            raf.writeInt(Integer.reverseBytes(mChannel * mSampleRate * mSampleBytes));
            // block align 2bytes
            raf.writeShort(Short.reverseBytes((short) (mChannel * mSampleBytes)));
            // significant bits 2bytes
            raf.writeShort(Short.reverseBytes((short) (mSampleBytes * 8)));
            // data
            raf.writeBytes("data");
            // pcm data size
            raf.writeInt(Integer.reverseBytes((int) (fileLen - 44)));
            // close
            raf.close();
            // Clearing raf keeps the catch block from closing it a second time.
            raf = null;
        } catch (IOException e) {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ioe) {
                    ThrowableExtension.printStackTrace(ioe);
                }
            }
            // mFinished stays false, so a later end() returns this error through the first check.
            mSaveError = new SaveError("save record file fail: " + e.getMessage());
            mSaveError = new SaveError("save record file fail: " + e.getMessage());
            return mSaveError;
        }

        mFinished = true;

        return null;
    }
}
