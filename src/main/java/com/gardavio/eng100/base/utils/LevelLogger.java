package com.gardavio.eng100.base.utils;

import android.util.Log;

/**
 * 日志工具类
 *
 */
public class LevelLogger {
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_VERBOSE = 1;
    public static final int LEVEL_DEBUG = 2;
    public static final int LEVEL_INFO = 3;
    public static final int LEVEL_WARN = 4;
    public static final int LEVEL_ERROR = 5;

    private static String TAG = "LogUtils";

    /**
     * A call prints only when its level constant is <= logLevel. The default LEVEL_ERROR prints
     * every level, LEVEL_WARN (4) all but error, and LEVEL_NONE silences everything.
     */
    public static int logLevel = LEVEL_ERROR;

    /**
     * print an verbose log msg
     *
     */
    public static void verbose(String msg) {
        if (logLevel >= LEVEL_VERBOSE) {
            Log.v(TAG, msg);
        }
    }

    /**
     * print an verbose log msg
     *
     */
    public static void verbose(String tag, String msg) {
        if (logLevel >= LEVEL_VERBOSE) {
            Log.v(tag, msg);
        }
    }

    /**
     * print an debug log msg
     *
     */
    public static void debug(String msg) {
        if (logLevel >= LEVEL_DEBUG) {
            Log.d(TAG, msg);
        }
    }

    /**
     * print an debug log msg
     *
     */
    public static void debug(String tag, String msg) {
        if (logLevel >= LEVEL_DEBUG) {
            Log.d(tag, msg);
        }
    }

    /**
     * print an info log msg
     *
     */
    public static void info(String msg) {
        if (logLevel >= LEVEL_INFO) {
            Log.i(TAG, msg);
        }
    }

    /**
     * print an info log msg
     *
     */
    public static void info(String tag, String msg) {
        if (logLevel >= LEVEL_INFO) {
            // Only this overload goes through printLong, so long info messages are split rather
            // than cut.
            printLong(tag, msg);
        }
    }

    /**
     * print an warn log msg
     *
     */
    public static void warn(String msg) {
        if (logLevel >= LEVEL_WARN) {
            Log.w(TAG, msg);
        }
    }

    /**
     * print an warn log msg
     *
     */
    public static void warn(String tag, String msg) {
        if (logLevel >= LEVEL_WARN) {
            Log.w(tag, msg);
        }
    }

    /**
     * print an warn log msg
     *
     */
    public static void warn(Throwable throwable) {
        if (logLevel >= LEVEL_WARN) {
            Log.w(TAG, "", throwable);
        }
    }

    /**
     * print an warn log msg
     *
     */
    public static void warn(String msg, Throwable throwable) {
        // A null msg logs nothing, not even the throwable.
        if (logLevel >= LEVEL_WARN && msg != null) {
            Log.w(TAG, msg, throwable);
        }
    }

    /**
     * print an error log msg
     *
     */
    public static void error(String msg) {
        if (logLevel >= LEVEL_ERROR) {
            Log.e(TAG, msg);
        }
    }

    /**
     * print an error log msg
     *
     */
    public static void error(String tags, String msg) {
        if (logLevel >= LEVEL_ERROR) {
            Log.e(tags, msg);
        }
    }

    /**
     * print an error log msg
     *
     */
    public static void error(Throwable throwable) {
        if (logLevel >= LEVEL_ERROR) {
            Log.e(TAG, "", throwable);
        }
    }

    /**
     * print an error log msg
     *
     */
    public static void error(String msg, Throwable throwable) {
        if (logLevel >= LEVEL_ERROR && msg != null) {
            Log.e(TAG, msg, throwable);
        }
    }

    /**
     * print an info log msg in chunks so that long messages are not truncated
     *
     */
    public static void printLong(String tag, String paramString) {
        // The chunk length shrinks as the tag grows. A 10-char tag gives chunks of 1991 chars.
        int i = 2001 - tag.length();
        while (paramString.length() > i) {
            Log.i(tag, paramString.substring(0, i));
            paramString = paramString.substring(i);
        }

        // The last chunk holds 1 to i chars; it is empty only when the message is empty.
        Log.i(tag, paramString);
    }
}
