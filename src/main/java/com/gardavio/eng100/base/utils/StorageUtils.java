/*
 * Names record and audio directories through PathUtils. Records go in the question-paper directory
 * and audio in the book directory.
 */
package com.gardavio.eng100.base.utils;

/**
 * 录音与音频目录，交给 PathUtils
 */
public class StorageUtils {

    public static String getRecordDir(String bookCode, String qpCode) {
        return PathUtils.getQuestionPaperPath(bookCode, qpCode);
    }

    public static String getAudioDir(String bookCode) {
        return PathUtils.getBookPath(bookCode);
    }
}
