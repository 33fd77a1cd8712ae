/*
 * Runs the audio download as a long-lived service. Creation builds a foreground notification on
 * Android O and later, reads the user code and download path once, holds a partial wake lock and
 * registers a receiver for two broadcast actions. Binding or starting the service stores the
 * downloadUrl and version extras. Each start command, each binder call and each start-or-stop
 * broadcast hands all four values to the attached presenter's toggle method. The static running
 * flag is true from onCreate to onDestroy, and onDestroy unregisters the receiver and releases the
 * wake lock.
 */
package com.gardavio.eng100.word.pro;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.annotation.Nullable;

import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.mvp.presenter.impl.WeakViewPresenter;
import com.gardavio.eng100.base.mvp.view.impl.MvpService;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.pro.presenter.AudioDownloadPresenter;

/**
 * 音频资源下载服务
 */
public class DownloadAudioService extends MvpService {

    /**
     * Static, so other code can check whether an instance is alive without binding to it; set in
     * onCreate and cleared in onDestroy.
     */
    public static boolean running = false;

    private DownloadTask downloadTask = null;
    private String channelId = "1100";
    private String channelName = "com.gardavio.eng100.word_audio";
    private int notificationId = 2;

    public String dbName;
    public String downloadPath;
    private String version;
    private String downloadUrl;

    @SuppressLint("WakelockTimeout")
    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        // Notification channels exist only from Android O, so the channel and the foreground
        // notification are built only there; below O the service is never put in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Tapping the notification opens DownloadAudioActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, DownloadAudioActivity.class), 0);

            NotificationChannel channel = new NotificationChannel(channelId
                    , channelName
                    , NotificationManager.IMPORTANCE_HIGH);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(this, channelId);
            builder.setSmallIcon(R.mipmap.icon_app);
            Notification notification = builder.build();
            notification.iconLevel = R.mipmap.icon_app;
            notification.contentIntent = pendingIntent;
            startForeground(notificationId, notification);
        }

        // dbName and downloadPath are read once at creation and reused unchanged for every later
        // toggle call.
        dbName = new LocalDbDao(AndroidUtils.getAppContext()).getLastLoginUserCode();
        downloadPath = AppUtils.getUPID();

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if(powerManager != null){
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, DownloadAudioService.class.getName());
            if(wakeLock != null){
                // Acquired without a timeout, which is what the SuppressLint above covers, so the
                // CPU stays awake until onDestroy releases the lock.
                wakeLock.acquire();
            }
        }

        actionReceiver = new ActionDownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(startOrStopDownloadAction);
        intentFilter.addAction(stopDownloadAudioServiceAction);
        // Both action strings are static fields declared further down; the receiver stays
        // registered until onDestroy.
        registerReceiver(actionReceiver, intentFilter);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding only stores the URL and version and starts nothing; the client must call
        // DownloadBinder.startDownload to reach the presenter.
        downloadUrl = intent.getStringExtra("downloadUrl");
        version = intent.getStringExtra("version");
        return new DownloadBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the service, and then the previously stored
        // URL and version are kept.
        if(intent != null){
            downloadUrl = intent.getStringExtra("downloadUrl");
            version = intent.getStringExtra("version");
        }
        // Every start command reaches the presenter again, so a second startService with the same
        // extras is not ignored.
        downloadAudio();
        return super.onStartCommand(intent, flags, startId);
    }

    public AudioDownloadPresenter newPresenter(){
        return new AudioDownloadPresenter(this);
    }

    @Override
    public WeakViewPresenter createPresenter() {
        return newPresenter();
    }

    private void queryAudio(){
        if(getPresenter() != null){
            ((AudioDownloadPresenter) getPresenter()).startAudioDownload(dbName, downloadPath, downloadUrl, version);
        }
    }

    /**
     * Does nothing when getPresenter returns null; otherwise the result depends on the presenter's
     * toggleAudioDownload.
     */
    public void downloadAudio(){
        if(getPresenter() != null){
            ((AudioDownloadPresenter) getPresenter()).toggleAudioDownload(dbName, downloadPath, downloadUrl, version);
        }
    }

    /**
     * Handed to bound clients by onBind; its one action runs the same path as a start command.
     */
    public class DownloadBinder extends Binder {
        public void startDownload(){
            downloadAudio();
        }
    }

    public class ActionDownloadReceiver extends BroadcastReceiver{


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // action is compared without a null check, relying on the filter to deliver only the
            // two registered actions.
            if(action.equals(startOrStopDownloadAction)){
                //下载或暂停下载
                downloadAudio();
            }else if(action.equals(stopDownloadAudioServiceAction)){
                //停止服务
                stopSelf();
                // The notification is removed right after the stop request; the later onDestroy
                // unregisters this receiver and releases the wake lock.
                stopForeground(true);
            }
        }
    }

    private ActionDownloadReceiver actionReceiver;
    /**
     * Public action strings that senders broadcast to reach the receiver registered in onCreate.
     */
    public static String startOrStopDownloadAction = "start_or_stop_download_action";
    public static String stopDownloadAudioServiceAction = "stop_download_audio_service_action";

    private PowerManager.WakeLock wakeLock;

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }

        // Released only if it was created, then nulled so the lock is not released a second time.
        if(wakeLock != null){
            wakeLock.release();
            wakeLock = null;
        }
    }
}
