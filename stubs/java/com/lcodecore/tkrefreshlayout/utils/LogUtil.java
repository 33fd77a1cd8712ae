// Stand-in for com.lcodecore.tkrefreshlayout (TwinklingRefreshLayout, not served here): its small
// log helper, handing the message on to android.util.Log.
package com.lcodecore.tkrefreshlayout.utils;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void i(String msg) {
        Log.i("TwinklingRefreshLayout", String.valueOf(msg));
    }
}
