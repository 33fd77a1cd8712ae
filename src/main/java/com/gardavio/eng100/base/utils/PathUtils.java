/*
 * Builds local directory paths. The paper path is AppUtils' book path plus the separator and
 * qpCode.
 */
package com.gardavio.eng100.base.utils;

import java.io.File;

/**
 * 书籍与试卷的本地目录，交给 AppUtils
 */
public class PathUtils {

    public static String getBookPath(String bookCode) {
        return AppUtils.getBookPath(bookCode);
    }

    public static String getQuestionPaperPath(String bookCode, String qpCode) {
        return AppUtils.getBookPath(bookCode).concat(File.separator).concat(qpCode);
    }
}
