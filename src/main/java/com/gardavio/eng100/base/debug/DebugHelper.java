/*
 * Turns on StrictMode through a shared singleton. init sets a thread policy and a VM policy, each
 * detecting every check and only logging violations.
 */
package com.gardavio.eng100.base.debug;

import android.app.Application;
import android.os.StrictMode;

/**
 * 调试版本的辅助：严格模式，把主线程上的磁盘与网络访问、泄漏的资源写进日志
 */
public class DebugHelper {
    private static final DebugHelper instance = new DebugHelper();

    public static DebugHelper getInstance() {
        return instance;
    }

    public void init(Application application) {
        // setThreadPolicy applies only to the thread that calls init, so call it from the main
        // thread to watch main-thread disk and network access.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
    }
}
