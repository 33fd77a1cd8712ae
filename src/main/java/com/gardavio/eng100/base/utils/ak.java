package com.gardavio.eng100.base.utils;

/**
 * 混淆后的旧名称（listen/special 仍在使用）：URL 解码，交给 TextFormatUtils
 */
public class ak {

    public static String b(String text) {
        return TextFormatUtils.decodeUrl(text);
    }
}
