// Stand-in for Umeng APM crash SDK (com.umeng.umcrash, native-only here): no crash reports are
// collected or sent; the configuration and callback are only kept.
package com.umeng.umcrash;

import android.os.Bundle;

public final class UMCrash {
    private static Bundle config;
    private static boolean debug;
    private static UMCrashCallback callback;

    private UMCrash() {
    }

    public static void initConfig(Bundle bundle) {
        config = bundle;
    }

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void registerUMCrashCallback(UMCrashCallback crashCallback) {
        callback = crashCallback;
    }
}
