/*
 * Service started and stopped by push messages; on each start command it logs one line and does
 * nothing else.
 */
package com.gardavio.eng100.base.utils.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gardavio.eng100.base.utils.LevelLogger;

/**
 * 推送的自定义消息 appName:startService / appName:stopService 启停的服务
 */
public class NotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LevelLogger.info("NotificationService", "started");
        // If the process is killed, the system does not recreate the service; it runs again only
        // on a new start command.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; returning null lets only startService use it.
        return null;
    }
}
