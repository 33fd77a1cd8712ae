package com.gardavio.eng100.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's started services: initService when created, onHandleIntent for each start,
 * releaseResources when destroyed. Not bound.
 */
public abstract class BaseService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        initService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onHandleIntent(intent);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    protected abstract void initService();

    protected abstract void onHandleIntent(Intent intent);

    protected abstract void releaseResources();
}
