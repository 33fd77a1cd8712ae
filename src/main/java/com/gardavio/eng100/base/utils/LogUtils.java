/*
 * Short aliases for LevelLogger. i and info log at info level; d, debug and log log at debug
 * level; e and error log at error level. Each one is filtered by LevelLogger.logLevel.
 */
package com.gardavio.eng100.base.utils;

/**
 * 日志，输出交给 LevelLogger
 */
public class LogUtils {

    public static void i(String msg) {
        LevelLogger.info(msg);
    }

    /**
     * Only this info overload reaches LevelLogger's chunked printing for long messages.
     */
    public static void i(String tag, String msg) {
        LevelLogger.info(tag, msg);
    }

    public static void info(String msg) {
        LevelLogger.info(msg);
    }

    public static void d(String msg) {
        LevelLogger.debug(msg);
    }

    public static void d(String tag, String msg) {
        LevelLogger.debug(tag, msg);
    }

    public static void debug(String msg) {
        LevelLogger.debug(msg);
    }

    /**
     * log is another name for debug level, not a separate level.
     */
    public static void log(String msg) {
        LevelLogger.debug(msg);
    }

    public static void log(String tag, String msg) {
        LevelLogger.debug(tag, msg);
    }

    public static void e(String msg) {
        LevelLogger.error(msg);
    }

    public static void error(String msg) {
        LevelLogger.error(msg);
    }

    /**
     * 写入日志目录下的文件
     */
    public static void writeLog(String fileName, String content) {
        // Forwards to AppUtils.toWriteLogLocal, so LevelLogger.logLevel does not filter it.
        AppUtils.toWriteLogLocal(fileName, content);
    }
}
