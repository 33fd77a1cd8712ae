/*
 * Builds the request parameter param by encrypting the device token through DesCryptoUtils.
 */
package com.gardavio.eng100.base.utils;

/**
 * 请求参数 param：设备令牌的加密文本
 */
public class ParamUtils {

    public static String getParam(String deviceToken) {
        return DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
    }
}
