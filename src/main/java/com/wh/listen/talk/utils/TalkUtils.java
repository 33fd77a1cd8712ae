/*
 * Builds download paths for listen-and-talk content from DirManger and TalkConstant constants, and
 * checks a downloaded item's directory by passing its last-modified time to AppUtils.
 */
package com.wh.listen.talk.utils;

import com.gardavio.eng100.base.constant.DirManger;
import com.gardavio.eng100.base.utils.AppUtils;
import com.wh.listen.talk.constant.TalkConstant;

import java.io.File;

public class TalkUtils {

    /**
     * The path is the category directory, a file separator, then the code. For example, type "2"
     * and code "c1" give DOWNLOAD__DIR + DOWNLOAD_TALK_PARTB + separator + "c1".
     */
    public static String getListenTalkPath(String type, String code) {
        return getListenTalkPath(type)
                .concat(File.separator)
                .concat(code);
    }

    public static String getListenTalkPath(String type) {
        return DirManger.DOWNLOAD__DIR
                .concat(getListenTalkRoot(type));
    }

    /**
     * "1" to "3" pick parts A to C and "4" picks the test folder. Any other string falls back to
     * the book folder, while a null type throws NullPointerException from the String switch.
     */
    public static String getListenTalkRoot(String type) {
        String listenTakFile;
        switch (type) {
            case "1":
                listenTakFile = TalkConstant.DOWNLOAD_TALK_PARTA;
                break;
            case "2":
                listenTakFile = TalkConstant.DOWNLOAD_TALK_PARTB;
                break;
            case "3":
                listenTakFile = TalkConstant.DOWNLOAD_TALK_PARTC;
                break;
            case "4":
                listenTakFile = TalkConstant.DOWNLOAD_TALK_TEST;
                break;
            default:
                listenTakFile = TalkConstant.DOWNLOAD_TALK_BOOK;
                break;
        }
        return listenTakFile;
    }

    /**
     * 检测文件夹修改时间
     * @param type 说话类别
     * @param talkCode 说话编号
     * @return 检测结果
     */
    public static boolean isTalkDirLastModifyTime(String type, String talkCode) {
        String downloadPath = getListenTalkPath(type, talkCode);
        File downloadFile = new File(downloadPath);
        // For a missing directory File.lastModified gives 0, and that 0 is what is passed on.
        return AppUtils.isLastModifySame(downloadPath, downloadFile.lastModified());
    }

}
