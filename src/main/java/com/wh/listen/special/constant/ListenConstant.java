/*
 * Holds storage locations and preference keys for the listening-practice module, with every path
 * rooted in a private app directory.
 */
package com.wh.listen.special.constant;

import android.content.Context;

import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.UIUtils;

import java.io.File;

public class ListenConstant {
    /**
     * Computed at class load through the shared context; getDir creates the "listen_special"
     * directory if it is missing, so the context must exist before this class is first touched.
     */
    public static String SPECIAL__ROOT = UIUtils.getContext().getDir("listen_special", Context.MODE_PRIVATE).getPath();
    /**
     * A single download folder directly under the root, not split per user like getDownloadPath.
     */
    public static String DOWNLOAD_PATH = SPECIAL__ROOT.concat("/download");

    public static String SECTION_TEXT = "Section.txt";
    public static String SECTION_AUDIO = "Section.mp3";
    public static String TOPIC_TEXT = "Topic.txt";
    public static String TOPIC_AUDIO = "Topic.mp3";

//    专项训练模块
    public static String SHARE_NAME = "listen_special_share";
    public static String ANSWER_PROGRESS = "listen_answer_progress";
    public static String ANSWER_TEST = "listen_answer_text";

    /**
     * Per-user, per-unit folder: ucode "u1" and unitID "7" give <root>/u1/download/7.
     */
    public static String getDownloadPath(String ucode, String unitID) {
        return SPECIAL__ROOT.concat(File.separator).concat(ucode).concat(File.separator).concat("download").concat(File.separator).concat(unitID);
    }

    /**
     * Checks the item folder <root>/ucode/download/unitCode/itemID; if that folder is missing,
     * File.lastModified returns 0 and that 0 is what AppUtils compares against.
     */
    public static boolean isListenSpecialDirLastModifyTime(String ucode, String unitCode, String itemID) {

        String filePath = getDownloadPath(ucode, unitCode).concat(File.separator).concat(itemID);
        File file = new File(filePath);

        return AppUtils.isLastModifySame(filePath, file.lastModified());
    }
}
