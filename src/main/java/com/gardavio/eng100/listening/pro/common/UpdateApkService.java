/*
 * Downloads an APK from a URL passed in an Intent and announces the finished file through a sticky
 * EventBus event. onStartCommand stores the version extras in fields, prepares the folder and
 * calls downloadApk. The download listener reads those fields when it builds its EventApkInstall.
 * On Android O and later the service stays in the foreground from onCreate until stopUpdateService
 * runs. That happens after a finished download, after a download error, or at once when no Intent
 * arrives.
 */
package com.gardavio.eng100.listening.pro.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.bean.eventbus.EventApkInstall;
import com.gardavio.eng100.base.constant.AppDirs;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.listening.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class UpdateApkService extends Service {

    private String channelId = "1000";
    private String channelName = "update_eng100_apk";
    private int notificationId = 1;

    /**
     * Each onStartCommand overwrites these fields, and the listener reads them only when the
     * download finishes, so a second start during a download changes what the first listener
     * posts.
     */
    private String versionName;
    private String versionCode;
    private String versionDescript;
    private String apkFileName;
    private String apkDir;

    @Override
    public void onCreate() {
        // Android O needs a notification channel before startForeground can show its notification;
        // below O the service runs as a plain background service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            Notification notification = new Notification.Builder(this, channelId).setSmallIcon(R.mipmap.icon_app).build();
            notification.iconLevel = R.mipmap.icon_app;
            startForeground(notificationId, notification);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null Intent when it restarts a sticky service; with no URL to fetch,
        // the service stops instead.
        if (intent == null) {
            stopUpdateService();
            return START_NOT_STICKY;
        }
        String apkUrl = intent.getStringExtra("ApkUrl");
        versionName = intent.getStringExtra("VersionName");
        versionCode = intent.getStringExtra("VersionCode");
        versionDescript = intent.getStringExtra("VersionDescript");

        // The file name comes from the version name and code and also serves as the download
        // task's tag.
        apkFileName = AppUtils.getDownloadApkFileName(versionName, versionCode);
        apkDir = AppUtils.getDownloadApkFolder();

        File dir = new File(apkDir);
        if (!dir.exists()) dir.mkdirs();
        downloadApk(apkUrl);
        // super returns the default start mode of Service, which allows the restart with a null
        // Intent handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    private void downloadApk(String apkUrl) {
        GetRequest<File> request = OkGo.get(apkUrl);
        DownloadTask downloadTask = OkDownload.request(apkFileName, request);
        downloadTask.folder(AppDirs.apkDir.concat(File.separator)).fileName(apkFileName).folder(apkDir).save()
                .register(new DownloadListener(apkUrl) {
                    @Override
                    public void onStart(Progress progress) {
                    }

                    @Override
                    public void onProgress(Progress progress) {
                        LevelLogger.info("正在下载：" + progress.fraction);
                    }

                    @Override
                    public void onError(Progress progress) {
                        LevelLogger.info("下载出错：" + progress.exception.getMessage());
                        stopUpdateService();
                    }

                    @Override
                    public void onFinish(File file, Progress progress) {
                        LevelLogger.info("下载完成：" + file.getPath());
                        if (file.exists()) {
                            EventApkInstall apkInstall = new EventApkInstall();
                            apkInstall.setDownloadApk(true);
                            apkInstall.setApkPath(file.getPath());
                            apkInstall.setApkUrl(apkUrl);
                            apkInstall.setVersionName(versionName);
                            apkInstall.setVersionCode(versionCode);
                            apkInstall.setVersionDescript(versionDescript);
                            EventBus.getDefault().postSticky(apkInstall);
                        }

                        stopUpdateService();
                    }

                    @Override
                    public void onRemove(Progress progress) {

                    }
                });

        // 根据任务当前状态选择开始下载或重新下载
        int status = downloadTask.progress.status;
        // Because the tag is the file name, a later start for the same version reuses that tag,
        // and the status read here chooses between start and restart.
        if (status != 4 && status != 5) {
            downloadTask.start();
        } else {
            downloadTask.restart();
        }
    }

    /**
     * Leaves the foreground on Android O and later, where onCreate entered it, then stops the
     * service.
     */
    private void stopUpdateService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(notificationId);
        }
        stopSelf();
    }
}
