package com.gardavio.eng100.base.utils;

/**
 * 混淆后的旧名称（listen/special 仍在使用）：日志，交给 LogUtils2
 */
public class q {

    public static void c(String msg) {
        LogUtils2.info(msg);
    }
}
