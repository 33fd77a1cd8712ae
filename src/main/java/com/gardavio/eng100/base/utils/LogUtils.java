package com.gardavio.eng100.base.utils;

/**
 * 日志，输出交给 LogUtils2
 */
public class LogUtils {

    public static void i(String msg) {
        LogUtils2.info(msg);
    }

    public static void i(String tag, String msg) {
        LogUtils2.info(tag, msg);
    }

    public static void info(String msg) {
        LogUtils2.info(msg);
    }

    public static void d(String msg) {
        LogUtils2.debug(msg);
    }

    public static void d(String tag, String msg) {
        LogUtils2.debug(tag, msg);
    }

    public static void debug(String msg) {
        LogUtils2.debug(msg);
    }

    public static void log(String msg) {
        LogUtils2.debug(msg);
    }

    public static void log(String tag, String msg) {
        LogUtils2.debug(tag, msg);
    }

    public static void e(String msg) {
        LogUtils2.error(msg);
    }

    public static void error(String msg) {
        LogUtils2.error(msg);
    }

    /**
     * 写入日志目录下的文件
     */
    public static void writeLog(String fileName, String content) {
        AppUtils.toWriteLogLocal(fileName, content);
    }
}
