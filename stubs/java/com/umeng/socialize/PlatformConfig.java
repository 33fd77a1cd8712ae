// Stand-in for Umeng Share (com.umeng.socialize, not served here): app ids of the share platforms; kept only.
package com.umeng.socialize;

public final class PlatformConfig {
    private static String weixinId, qqId, wxFileProvider;

    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
        weixinId = appId;
    }

    public static void setWXFileProvider(String authority) {
        wxFileProvider = authority;
    }

    public static void setQQZone(String appId, String appKey) {
        qqId = appId;
    }
}
