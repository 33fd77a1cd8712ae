/*
 * Builds the app's file paths once, when the class loads. Most of them sit under a package-named
 * folder on external storage, and book downloads also sit under the private listen folder from
 * Context.getDir. init() makes the single instance, whose constructor creates the log and book
 * download folders. That instance also creates folders, clears Glide's disk cache and schedules
 * removal of files at the external root. Loading the class needs UIUtils.getContext() to return a
 * context.
 */
package com.gardavio.eng100.base.constant;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.gardavio.eng100.base.utils.UIUtils;

import java.io.File;

public class DirManger {
    /**
     * Static fields are set in text order, so ROOT_NAME and EXTERNAL_STORAGE_DIR must stay above
     * ROOT_DIR; for a storage root /sdcard and package p, ROOT_DIR becomes /sdcard/p.
     */
    private static final String ROOT_NAME = File.separator.concat(UIUtils.getContext().getPackageName());
    private static final String EXTERNAL_STORAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String ROOT_DIR = EXTERNAL_STORAGE_DIR.concat(ROOT_NAME);
    private static Context context = UIUtils.getContext();
    /**
     * Needs context from the line above; getDir creates the private listen folder if missing, so
     * DOWNLOAD__DIR and DOWNLOAD_BOOK_DIR lie in internal storage, not under ROOT_DIR.
     */
    public static final File DOWNLOAD__FILE = context.getDir("listen", context.MODE_PRIVATE);
    public static final String DOWNLOAD__DIR = DOWNLOAD__FILE.getPath();
    public static final String DOWNLOAD_BOOK_DIR = DOWNLOAD__DIR.concat("/UploadFile/Book");

    public static String ENG100_DIR_IMAGE_CACHE = UIUtils.getContext().getCacheDir().getAbsolutePath();

    private static final String DOWNLOAD_ENG100_BOOK = "/UploadFile/Book";
    public static final String ENG100_APK_NAME = "/apk";

    public static final String CACHE_DIR = ROOT_DIR.concat("/cache");

    public static final String IMAGE_DIR = ROOT_DIR.concat("/image");
    public static final String QUESTION_CARD_IMAGE = IMAGE_DIR.concat(File.separator).concat("question-card.jpeg");

    public static final String SHARED_LISTENING_GAME_IMAGE = IMAGE_DIR.concat(File.separator).concat("listening_game_image.jpeg");

    /**
     * 本地音频资源
     */
    public static final String AUDIO_DIR = ROOT_DIR.concat("/audio");

    public static final String LOG_DIR = ROOT_DIR.concat("/log");
    public static final String LOG_TXT_DIR = LOG_DIR.concat("/engLog.txt");

    private static final String DOWNLOAD_ENG100_NAME ="/UploadFile/Book";

    public static final String DOWNLOAD_ENG100_DIR = ROOT_DIR.concat(DOWNLOAD_ENG100_NAME);

    public static final String ENG100_QUESTION_NAME ="/Subject";

    public static final String ENG100_PUBLIC_AUDIO_NAME = "/common";

    public static final String ENG100_APK_DIR = ROOT_DIR.concat(ENG100_APK_NAME);

    private static final String CACHE = "/cache";
    private static final String IMAGE_NAME = "/image";
    private static final String AUDIO_NAME = "/audio";
    private static final String LOG_NAME = "/log";

    public static final String LOG_TXT = "/engLog.txt";


    /**
     * 新版获取资源路径
     */
    public static String getQuestionPath(String bookCode,String qcode){
        // The folder name is fixed here and not taken from ROOT_NAME. Example: bookCode "B1" and
        // qcode "Q2" give <external>/com.gardavio.eng100.listening/B1/Q2.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.gardavio.eng100.listening/";
        return path + bookCode + "/"+qcode;

    }

    public static String getBookPath(String bookCode){
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.gardavio.eng100.listening/";
        return path + bookCode;
    }
    public static DirManger externalDirManger = null;

    /**
     * Runs only through init(). Each call joins ROOT_NAME with a suffix, so createDir receives
     * /p/log and makes LOG_DIR, then makes DOWNLOAD_ENG100_DIR.
     */
    private DirManger() {
        createDir(ROOT_NAME.concat(LOG_NAME));
        createDir(ROOT_NAME.concat(DOWNLOAD_ENG100_NAME));
    }

    public static DirManger init() {
        // The outer test skips the lock once the instance exists, and the inner one stops two
        // threads that both passed it from building two instances.
        if (externalDirManger == null) {
            synchronized (DirManger.class) {
                if (externalDirManger == null) {
                    externalDirManger = new DirManger();
                }
            }
        }
        return externalDirManger;
    }

    /**
     * 创建目录
     *
     * @param dirPath 地址
     */
    public void createDir(String dirPath) {
        try {
            // dirPath must begin with a separator, since none is added between it and the storage
            // root; mkdirs also makes any missing parent folders.
            File file = new File(EXTERNAL_STORAGE_DIR.concat(dirPath));
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除缓存图片
     */
    public void clearImageDiskCache() {
        // Glide requires disk cache clearing to run on a background thread; calling it on the main
        // thread throws.
        Glide.get(context).clearDiskCache();
    }

    /**
     * 清除缓外部存储
     */
    public void clearEngStorageCache() {
        File file = new File(EXTERNAL_STORAGE_DIR);
        if (file.exists()) {
            File[] files = file.listFiles();
            // listFiles returns null when the root cannot be read, so the method stops there.
            if (files == null) {
                return;
            }
            //清理外部存储根目录下的所有文件
            for (File f : files) {
                // deleteOnExit only schedules removal for when the JVM ends, and a directory is
                // removed then only if it is empty.
                f.deleteOnExit();
            }
        }
    }
}
