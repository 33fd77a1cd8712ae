/*
 * Builds the file paths under the app's private "word" directory. Static strings join the root
 * with subfolders for audio, temp files and the database, and the methods append a module, voice
 * or file name. Only getPropUrl and getTempUrl create folders; getAudioUrl only builds a path.
 */
package com.gardavio.eng100.word.data;

import android.content.Context;
import android.text.TextUtils;

import com.gardavio.eng100.base.utils.AndroidUtils;

import java.io.File;

public class Dir {

    /**
     * Evaluated once when the class loads, so the app context must already be available; every
     * other path here is derived from it.
     */
    public static String root_path = AndroidUtils.getAppContext().getDir("word", Context.MODE_PRIVATE).getPath();
    public static String data = "/data";
    public static String audio = "/audio";
    public static String temp = "/temp";
    public static String db = "/db";
    public static String db_dir = root_path.concat(db);

    public static String audio_path = root_path.concat(audio).concat("/");

    public static String temp_path = root_path.concat(temp).concat("/");
    public static String USA_Dir = "/US";
    public static String ENGLISH_Dir = "/EN";
    public static String audio_zip = "audio.zip";
    public static String audio_temp = "audio.wh";
    public static String word_record_audio_temp = "word_record_audio_temp.amr";
    public static String CUT_PIC_PATH = temp_path.concat("word_test_share.jpg");
    public static String async_word_file_zip = "async_word_file.zip";

    /**
     * 获取配置文件的路径
     */
    public static String getPropUrl(String module, String filename) {
        File path = new File(root_path.concat(File.separator).concat(module).concat(File.separator).concat(data));
        if (!path.exists())
            path.mkdirs();
        return path.getPath().concat(File.separator).concat(filename);
    }

    /**
     * A type of 1 picks the US folder, and any other value, such as 0 or 2, picks the EN folder.
     * An empty or null name returns "" instead of a path.
     */
    public static String getAudioUrl(int type, String audioName) {
        String dirName = "";
        if (type == 1)
            dirName = USA_Dir;
        else
            dirName = ENGLISH_Dir;
        if (TextUtils.isEmpty(audioName))
            return "";
        else {
            return new File(audio_path.concat(dirName).concat("/").concat(audioName)).getPath();
        }
    }

    public static String getTempUrl(String name) {
        new File(Dir.temp_path).mkdirs();
        return Dir.temp_path.concat(name);
    }
}
