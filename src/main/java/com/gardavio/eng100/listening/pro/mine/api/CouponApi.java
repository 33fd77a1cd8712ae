/*
 * Fetches a user's coupons by posting the user code, the raw device token and the token's
 * encrypted form as param to the coupon path under the base URL. OkGo gives the callback any
 * cached copy before the network reply, so the callback can run twice for one call.
 */
package com.gardavio.eng100.listening.pro.mine.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

/**
 * 优惠券
 */

public class CouponApi extends BaseApiComponent {

    private String userCouponsUrl = "/Users/GetUserCoupons/";

    public void fetchUserCoupons(String tag, String ucode, String devicetoken, Callback callback) {

        String params = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", ucode);
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("param", params);
        LevelLogger.info(httpParams.toString());

        OkGo.<String>post(appendBaseUrl(userCouponsUrl))
                .tag(tag)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params(httpParams)
                .execute(callback);
    }


}
