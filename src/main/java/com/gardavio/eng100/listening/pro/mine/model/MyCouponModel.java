/*
 * Requests one user's coupon list by posting ucode, the device token and its DES-encrypted copy as
 * "param" to a fixed path. The response goes to the supplied Callback. With
 * FIRST_CACHE_THEN_REQUEST a cached copy can arrive first, followed by the network result.
 */
package com.gardavio.eng100.listening.pro.mine.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;

public class MyCouponModel extends BaseModel {
    private String couponUrl;

    public MyCouponModel() {
        couponUrl = "/Users/GetUserCoupons/";
    }

    public void loadCoupon(String tag, String ucode, String deviceToken, Callback callback) {
        String param = DESUtils.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", deviceToken);
        params.put("param", param);
        LogUtils.i(params.toString());
        OkGo.<String>post(getUri(couponUrl)).tag(tag).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).params(params).execute(callback);
    }
}
