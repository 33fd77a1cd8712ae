/*
 * Service that, on creation, finds the last logged-in user code and uses it as a database file
 * name. If no file with that name exists under Dir.root_path, it calls loadUrls on the
 * DownloadPresenter with that name and the user ID. On Android O and later it first becomes a
 * foreground service, showing a notification on a high-importance channel. Both the success and
 * failure callbacks stop the service and remove its notification.
 */
package com.gardavio.eng100.word.pro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.mvp.presenter.impl.WeakViewPresenter;
import com.gardavio.eng100.base.mvp.view.impl.MvpService;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.data.Dir;
import com.gardavio.eng100.word.pro.presenter.DownloadPresenter;
import com.gardavio.eng100.word.pro.view.WordListView;

import java.io.File;

public class AsyncWordDataService extends MvpService implements WordListView {
    /**
     * The channel id links the foreground notification built in onCreate to the channel created
     * there.
     */
    private String channelId = "1200";
    private String channelName = "com.gardavio.eng100.word_ayncData";

    /**
     * The same id is used by startForeground, and stopForeground(true) removes that notification.
     */
    private int notificationId = 3;

    public String userId;
    public String dbName;

    /**
     * The flag is set before the file check, so the check runs at most once for this instance.
     */
    public boolean initialized = false;

    @Override
    public WeakViewPresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification.Builder with a channel id and NotificationChannel exist only from API 26.
        // Below that, the service starts without a foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(this, channelId)
                    .setSmallIcon(R.mipmap.icon_app)
                    .build();
            notification.iconLevel = R.mipmap.icon_app;
            startForeground(notificationId, notification);
        }

        LocalDbDao dao = new LocalDbDao(AndroidUtils.getAppContext());
        // The user code doubles as the file name checked below.
        dbName = dao.getLastLoginUserCode();
        userId = AppUtils.getUPID();
        // 本地文件不存在时才加载
        if (!initialized) {
            initialized = true;
            // The path is root_path, then the separator, then the user code. For example, "/data"
            // and "u1" give "/data/u1".
            File file = new File(Dir.root_path.concat(File.separator).concat(dbName));
            if (!file.exists()) {
                DownloadPresenter presenter = (DownloadPresenter) getPresenter();
                presenter.loadUrls(dbName, userId);
            }
        }
    }

    public DownloadPresenter buildPresenter() {
        DownloadPresenter presenter = null;
        return presenter;
    }

    @Override
    public void onDownloadSuccess() {
        // stopSelf ends the service, and stopForeground(true) also removes the notification. The
        // failure path does the same.
        stopSelf();
        stopForeground(true);
    }

    @Override
    public void onDownloadFailed() {
        stopSelf();
        stopForeground(true);
    }

    @Override
    public void onDownloadProgress(String code, String result, int action) {

    }

    @Override
    public void onSyncError(String message) {

    }

    @Override
    public void onDownloadStart() {

    }
}
