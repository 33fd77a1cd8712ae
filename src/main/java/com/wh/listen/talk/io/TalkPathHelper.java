/*
 * Builds storage paths for talk content under AppDirs.listenDirPath. A part type code picks a
 * subfolder from TalkConstants, and a file name is joined to it with the platform separator. For
 * example, type "2" with "a.mp3" gives listenDirPath + "/Talk/PartB" + separator + "a.mp3".
 */
package com.wh.listen.talk.io;

import com.gardavio.eng100.base.constant.AppDirs;
import com.gardavio.eng100.base.utils.AppUtils;
import com.wh.listen.talk.constant.TalkConstants;

import java.io.File;

public class TalkPathHelper {

    public static String getFilePath(String partType, String fileName) {
        return getBaseDir(partType)
                .concat(File.separator)
                .concat(fileName);
    }

    public static String getBaseDir(String partType) {
        return AppDirs.listenDirPath
                .concat(getPartDir(partType));
    }

    // "1"-"3": parts A-C, "4": test, anything else: book
    public static String getPartDir(String partType) {
        // A switch on a String calls hashCode on it, so a null partType throws
        // NullPointerException instead of falling through to the book folder.
        switch (partType) {
            case "1":
                return TalkConstants.PART_A_DIR;
            case "2":
                return TalkConstants.PART_B_DIR;
            case "3":
                return TalkConstants.PART_C_DIR;
            case "4":
                return TalkConstants.TEST_DIR;
        }
        return TalkConstants.BOOK_DIR;
    }

    public static boolean isFileOutdated(String partType, String fileName) {
        String filePath = getFilePath(partType, fileName);
        // Passes the built path and that file's current lastModified time to
        // AppUtils.isLastModifySame and returns its answer unchanged; File.lastModified reports 0
        // for a file that does not exist.
        return AppUtils.isLastModifySame(filePath, new File(filePath).lastModified());
    }
}
