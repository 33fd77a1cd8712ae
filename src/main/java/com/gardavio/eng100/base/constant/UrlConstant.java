/*
 * Turns a relative request path into a full address by handing it to ApiUrls.prependBaseUrl.
 */
package com.gardavio.eng100.base.constant;

/**
 * 旧名称：完整地址，交给 ApiUrls
 */
public class UrlConstant {

    public static String getFullUrl(String url) {
        return ApiUrls.prependBaseUrl(url);
    }
}
