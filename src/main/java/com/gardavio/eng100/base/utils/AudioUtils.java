/*
 * Reads an audio file's duration through FileHelper and appends a stream's bytes onto a file.
 */
package com.gardavio.eng100.base.utils;

import android.text.TextUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 音频文件：时长与拼接
 */
public class AudioUtils {

    /**
     * @return 时长（毫秒），读取不到时为-1
     */
    public static long getAudioDuration(String path) {
        String duration = FileHelper.getMediaDurationString(path);
        // A null or empty duration string gives -1. A non-numeric one makes parseLong throw
        // NumberFormatException.
        return TextUtils.isEmpty(duration) ? -1 : Long.parseLong(duration);
    }

    /**
     * 把输入流的内容追加写入文件，写完后关闭输入流
     */
    public static void appendToFile(InputStream input, String path) throws IOException {
        // With append set to true, bytes go after any existing content, and the file is created if
        // it is absent. Try-with-resources closes both streams even when read or write throws, and
        // the IOException still reaches the caller.
        try (InputStream in = input; FileOutputStream out = new FileOutputStream(path, true)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        }
    }
}
