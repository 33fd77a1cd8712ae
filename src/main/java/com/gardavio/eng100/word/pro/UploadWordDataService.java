/*
 * Runs a service that packs the user's word data and uploads it through SyncServicePresenter. On
 * API 26 and above, onCreate first creates a high-importance notification channel and enters the
 * foreground. It then reads the last logged-in user code and the UPID. If the network is
 * connected, it starts the upload once; otherwise it stops at once. The presenter's showTitle and
 * showHint callbacks log their text and stop the service, so either one ends the run.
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
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.pro.presenter.SyncServicePresenter;
import com.gardavio.eng100.word.pro.view.WordDetailView;

public class UploadWordDataService extends MvpService implements WordDetailView {


    private String logTag = "UploadWordDataService";
    public String dbPath;
    public String wordDbName;

    private String channelId = "1300";
    private String channelName = "com.gardavio.eng100.word_uploadWordData";
    private int notificationId = 4;
    /**
     * Guards the zipAndUpload call so a given instance starts it at most once.
     */
    public boolean uploadStarted = false;


    @Override
    public WeakViewPresenter createMvpPresenter() {
        return createPresenter();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist from API 26. On those versions the service calls
        // startForeground with this notification before starting any work.
        if (Build.VERSION.SDK_INT >= 26) {
            //创建NotificationChannel
            NotificationChannel notificationChannel = new NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(this, channelId)
                    .setSmallIcon(R.mipmap.icon_app)
                    .build();
            notification.iconLevel = R.mipmap.icon_app;
            startForeground(notificationId, notification);
        }
        // dbPath holds the last logged-in user code, and it is passed to the presenter as the
        // first argument to zipAndUpload.
        dbPath = new LocalDbDao(AndroidUtils.getAppContext()).getLastLoginUserCode();
        wordDbName = AppUtils.getUPID();
        if (NetworkUtils.isNetworkConnected()) {
            // The cast holds because createMvpPresenter returns a SyncServicePresenter built by
            // createPresenter.
            if (!uploadStarted) {
                ((SyncServicePresenter) getPresenter()).zipAndUpload(dbPath, wordDbName);
                uploadStarted = true;
            }
        } else {
            // With no network, the service stops itself. stopForeground(true) also removes the
            // notification.
            stopSelf();
            stopForeground(true);
        }
    }

    public SyncServicePresenter createPresenter() {
        return new SyncServicePresenter(this);
    }


    @Override
    public void showTitle(String title) {
        LevelLogger.info(logTag, title);
        // A title or a hint ends the upload run. The service stops and its foreground notification
        // is removed.
        stopSelf();
        stopForeground(true);
    }

    @Override
    public void showHint(String hint) {
        LevelLogger.info(logTag, hint);
        stopSelf();
        stopForeground(true);
    }

    @Override
    public void showToast(String message) {

    }

    @Override
    public void showMessage(String title, String message) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onRetry() {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LevelLogger.info(logTag, "服务销毁");
    }
}
