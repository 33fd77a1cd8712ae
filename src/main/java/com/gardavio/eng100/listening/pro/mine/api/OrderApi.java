/*
 * Reads order data for a user through two POST calls that share one form layout. The form holds
 * the user code, the raw device token, and that token passed through
 * DesCryptoUtils.encryptUrlWithDefaultKey as param; fetchOrderPrice also adds the order code. Both
 * methods log the form, and OkGo returns a cached reply first and then the network reply to the
 * same callback.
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
 * 订单
 */

public class OrderApi extends BaseApiComponent {

    private String userDataUrl = "/SOrder/GetUserData/";//订单列表
    private String orderPriceUrl = "/SOrder/GetOrderPrice/ ";//订单价格

    public void fetchUserData(String tag, String ucode, String devicetoken, Callback callback) {

        String params = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", ucode);
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("param", params);
        LevelLogger.info(httpParams.toString());

        OkGo.<String>post(appendBaseUrl(userDataUrl))
                .tag(tag)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params(httpParams)
                .execute(callback);
    }

    /**
     * Because the cache mode is FIRST_CACHE_THEN_REQUEST, the price in the first callback can be a
     * stored value, replaced when the second callback arrives with the server's answer.
     */
    public void fetchOrderPrice(String tag, String ucode, String ordercode, String devicetoken, Callback callback) {
        String params = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", ucode);
        httpParams.put("ordercode", ordercode);
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("param", params);
        LevelLogger.info(httpParams.toString());
        OkGo.<String>post(appendBaseUrl(orderPriceUrl))
                .tag(tag)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params(httpParams)
                .execute(callback);
    }


}
