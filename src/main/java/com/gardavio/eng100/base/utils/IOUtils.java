/*
 * Reads, copies and writes text files through TextFileHelper. Read failures become an empty string
 * and write failures become a log entry.
 */
package com.gardavio.eng100.base.utils;

import java.io.File;
import java.io.IOException;

/**
 * 文本文件读写，交给 TextFileHelper
 */
public class IOUtils {

    /**
     * 按 UTF-8 读出整个文件，读不出时为空文本
     */
    public static String readAvailableText(String path) {
        return readAvailableText(path, "utf-8");
    }

    /**
     * Only IOException is caught: the path and message are logged and empty text is returned, so
     * an empty file and a failed read look the same.
     */
    public static String readAvailableText(String path, String charset) {
        try {
            return TextFileHelper.readFileWithCharset(path, charset);
        } catch (IOException e) {
            LevelLogger.error(path + "：" + e.getMessage());
            return "";
        }
    }

    /**
     * Unlike readAvailableText, this lets the IOException reach the caller.
     */
    public static String readText(String path) throws IOException {
        return TextFileHelper.readTextFileDefault(path);
    }

    public static void read2Write(String source, String target) {
        TextFileHelper.copyFileContents(source, target);
    }

    /**
     * 写入文本，目录不存在时先建目录
     */
    public static void toWrite(String path, String content) {
        try {
            // Missing parent directories are created first. Any exception, including one from
            // writing, is logged and swallowed.
            File parent = new File(path).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            TextFileHelper.writeStringToFile(path, content);
        } catch (Exception e) {
            LevelLogger.error(path + "：" + e.getMessage());
        }
    }
}
