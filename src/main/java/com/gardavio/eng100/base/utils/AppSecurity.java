/*
 * Checks at start-up whether a network proxy is on and reports the outcome to a listener;
 * finishApp exits the app through AppUtils.
 */
package com.gardavio.eng100.base.utils;

import android.content.Context;

/**
 * 启动时的安全检查：开启网络代理时不允许使用
 */
public class AppSecurity {
    private final Context context;

    private AppSecurity(Context context) {
        this.context = context;
    }

    /**
     * Not a singleton: each call builds a new object holding the given context.
     */
    public static AppSecurity getInstance(Context context) {
        return new AppSecurity(context);
    }

    /**
     * Calls exactly one listener method, synchronously: onSecurityViolation with a fixed message
     * when NetworkUtils reports a proxy, otherwise onSecurityPassed.
     */
    public void run(SecurityListener listener) {
        if (NetworkUtils.isProxyEnabled(context)) {
            listener.onSecurityViolation("检测到网络代理，请关闭代理后再使用");
        } else {
            listener.onSecurityPassed();
        }
    }

    public void finishApp() {
        AppUtils.exit();
    }

    public interface SecurityListener {
        void onSecurityViolation(String violation);

        void onSecurityPassed();
    }
}
