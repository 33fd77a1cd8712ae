/*
 * Keeps the running Application and a main-looper Handler in statics, so other code can reach the
 * context, post work to the main thread and tell which thread it is on. instance and mainHandler
 * are set in onCreate and are null before it runs.
 */
package com.gardavio.eng100.base.app;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.multidex.MultiDex;

import com.gardavio.eng100.base.utils.SystemUtils;

/**
 * 全局单例
 */
public class App extends Application {
    private static App instance;
    public static Handler mainHandler;

    /**
     * False unless changed at runtime; AppStartup reads it for SDK logging, debug tools and the
     * HTTP logging interceptor.
     */
    public static boolean DEBUG = false;
    public static String pushAction = "eng100-student-register-push-action";
    private String umengPushName = "umeng_push";
    private String pushGardavioName = "push_gardavio";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        SystemUtils.enableHiddenApi();

        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static App getInstance() {
        return instance;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static Thread getMainThread() {
        return Looper.getMainLooper().getThread();
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the secondary dex files are installed before
        // any onCreate code loads classes from them.
        MultiDex.install(this);
    }
}
