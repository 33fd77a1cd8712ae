/*
 * Builds the app's storage paths once, in the static block, from the application context. The app
 * root is the external storage root plus a separator and the package name, with cache, image,
 * audio, log, upload and apk folders under it; a private listen folder comes from Context.getDir.
 * The lazily created singleton makes the log and upload folders when it is constructed.
 * clearImageCache empties Glide's memory cache, and clearExternalFiles deletes everything under
 * the app root. The static block runs on first use of the class, so AndroidUtils.getAppContext
 * must already return a context by then.
 */
package com.gardavio.eng100.base.constant;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.CacheUtils;

import java.io.File;

/**
 * 资源目录
 *
 */
public class AppDirs {
    private static final String packageSuffix;
    private static final String externalRoot; //程序外部目录

    public static final String listenDirPath;//内部目录
    public static final String appRootDir; //外部应用目录
    public static final String cacheDir; //外部缓存目录
    public static final String imageDir; //外部图片缓存目录

    public static final String questionCardImage;

    public static final String listeningGameImage;
     public static final String audioDir; //外部音频缓存目录
    public static final String subjectSuffix = "/Subject"; //外部subject文件目录
    public static final String commonSuffix = "/common"; //外部common文件目录

    public static final String logDir; //外部日志目录
    public static final String logFile; //外部日志文件

    public static final String apkDir;
    public static final String logFileName = "/engLog.txt";
    public static final String apkSuffix = "/apk";

    private static final String bookUploadSuffix = "/UploadFile/Book";
    private static final String logSuffix = "/log";
    private static final String imageSuffix = "/image";
    private static final String audioSuffix = "/audio";
    private static final String cacheSuffix = "/cache";
    /**
     * Same text as bookUploadSuffix, so the folder the constructor creates is uploadBookDir.
     */
    private static final String uploadBookSuffix = "/UploadFile/Book";


    public static final File listenDir;
    public static final String listenUploadBookDir; //内部作品上传目录

    public static final String uploadBookDir; //外部作品上传目录
    public static AppDirs instance = null;

    public static String cacheDirPath; //内部缓存目录

    private static Context appContext;

    /**
     * Listening paths sit under a fixed "com.gardavio.eng100.listening" folder on external storage,
     * whatever this app's package name is. This overload appends "/type" after the file name.
     */
    public static String getListeningPath(String fileName, String type) {
        String parentPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.gardavio.eng100.listening/";
        // Example: fileName "abc" and type "mp3" give the storage root plus
        // "/com.gardavio.eng100.listening/abc/mp3".
        return parentPath + fileName + "/" + type;
    }

    public static String getListeningPath(String fileName) {
        String parentPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.gardavio.eng100.listening/";
        return parentPath + fileName;
    }

    /**
     * Both paths sit under externalRoot plus packageSuffix, which equals appRootDir, so they match
     * logDir and uploadBookDir.
     */
    private AppDirs() {
        ensureDirectory(packageSuffix.concat(logSuffix));
        ensureDirectory(packageSuffix.concat(uploadBookSuffix));
    }

    public static AppDirs getInstance() {

        // Double-checked locking: once the instance exists, the outer test skips the lock; the
        // inner test stops two threads from both constructing it.
        if (instance == null) {
            synchronized (AppDirs.class) {
                if (instance == null) {
                    instance = new AppDirs();
                }
            }
        }

        return instance;
    }

    public void ensureDirectory(String id) {
        try {
            // id is appended to the external storage root, not to appRootDir. mkdirs also makes
            // parent folders, and its false result on failure is ignored.
            File dir = new File(externalRoot.concat(id));
            if (!dir.exists()) dir.mkdirs();
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    public void clearImageCache() {
        // Clears only the memory cache; files in imageDir stay on disk.
        Glide.get(appContext).clearMemory();
    }

    public void clearExternalFiles() {
        File file = new File(appRootDir);
        if (file.exists()) {
            // Children are deleted one by one and appRootDir itself is kept. listFiles returns
            // null when the path is not a readable directory.
            File[] files = file.listFiles(); // 读取目录下所有文件
            if (files != null) {
                for (File file1 : files) {
                    CacheUtils.deleteRecursively(file1.getPath(), true);
                }
            }
        }
    }

    static {
        // Order matters: appContext must be set before getDir, and appRootDir must be set before
        // every folder derived from it.
        appContext = AndroidUtils.getAppContext();
        packageSuffix = File.separator.concat(AndroidUtils.getAppContext().getPackageName());
        externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

        appRootDir = externalRoot.concat(packageSuffix);
        // getDir creates the folder if needed, in app-private storage.
        listenDir = appContext.getDir("listen", Context.MODE_PRIVATE);
        listenDirPath = listenDir.getPath();

        listenUploadBookDir = listenDirPath.concat(bookUploadSuffix);

        cacheDirPath = AndroidUtils.getAppContext().getCacheDir().getAbsolutePath();

        cacheDir = appRootDir.concat(cacheSuffix);
        imageDir = appRootDir.concat(imageSuffix);
        questionCardImage = imageDir.concat(File.separator).concat("question-card.jpeg");
        listeningGameImage = imageDir.concat(File.separator).concat("listening_game_image.jpeg");
        audioDir = appRootDir.concat(audioSuffix);

        logDir = appRootDir.concat(logSuffix);
        logFile = logDir.concat(logFileName);

        uploadBookDir = appRootDir.concat(bookUploadSuffix);

        apkDir = appRootDir.concat(apkSuffix);
    }
}
