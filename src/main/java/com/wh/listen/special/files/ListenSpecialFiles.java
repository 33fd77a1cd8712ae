/*
 * Holds the names and paths for listening downloads under the app-private "listen_special"
 * directory, plus keys. It builds each user's per-unit download folder and checks whether a
 * downloaded file for a given work id is current.
 */
package com.wh.listen.special.files;

import android.content.Context;

import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;

import java.io.File;

public class ListenSpecialFiles {
    /**
     * This is computed once when the class loads, so the app context must already be available by
     * then.
     */
    public static String listenSpecialDir = AndroidUtils.getAppContext().getDir("listen_special", Context.MODE_PRIVATE).getPath();
    public static String downloadDir = listenSpecialDir.concat("/download");
    public static String sectionTextName = "Section.txt";
    public static String sectionAudioName = "Section.mp3";
    public static String topicTextName = "Topic.txt";
    public static String topicAudioName = "Topic.mp3";
    public static String listenShareKey = "listen_special_share";
    public static String answerProgressKey = "listen_answer_progress";
    public static String answerTextKey = "listen_answer_text";

    public static String getUnitDownloadPath(String userId, String unitCode) {
        return listenSpecialDir.concat(File.separator)
                .concat(userId)
                .concat(File.separator)
                .concat("download")
                .concat(File.separator)
                .concat(unitCode);
    }

    public static boolean isFileUpToDate(String userId, String unitCode, String worId) {
        // For user "12", unit "U3" and work "W1", the path is <dir>/12/download/U3/W1. If that
        // file does not exist, lastModified returns 0.
        String path = getUnitDownloadPath(userId, unitCode).concat(File.separator).concat(worId);
        File file = new File(path);
        return AppUtils.isLastModifySame(path, file.lastModified());
    }
}
