/*
 * Read-only holder of seven payment parameters as Strings, filled by Gson and handed on unchanged.
 */
package com.gardavio.eng100.base.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付订单参数（服务器返回，原样交给微信）
 */
public class WxPayInfo {

    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    /**
     * package is a Java keyword, so the field is named packageX and this annotation maps the JSON
     * key package to it.
     */
    @SerializedName("package")
    private String packageX;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getSign() {
        return sign;
    }
}
