/*
 * Fetches a user's order data and asks for the price or state of one order, both as POST forms
 * keyed by the user code. The constructor fixes both paths. Each call encrypts the device token
 * into "param", sends it with the raw token, logs the parameters and passes the response to the
 * given Callback under the caller's tag. Both calls use FIRST_CACHE_THEN_REQUEST, so a cached
 * reply may arrive before the fresh one.
 */
package com.gardavio.eng100.listening.pro.mine.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;

public class LoadOrderModel extends BaseModel {
    private String orderUrl, orderStatusUrl;

    public LoadOrderModel() {
        orderUrl = "/SOrder/GetUserData/";
        orderStatusUrl = "/SOrder/GetOrderPrice/ ";
    }

    public void getOrderInfo(String tag, String ucode, String devicetoken, Callback callback) {
        String param = DESUtils.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        params.put("param", param);
        LogUtils.i(params.toString());
        OkGo.<String>post(getUri(orderUrl)).tag(tag).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).params(params).execute(callback);
    }

    /**
     * Adds ordercode to the ucode, devicetoken and param set that getOrderInfo sends, and posts to
     * the order-price path instead of the user-data path.
     */
    public void requestOrder(String tag, String ucode, String ordercode, String devicetoken, Callback callback) {
        String param = DESUtils.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("ordercode", ordercode);
        params.put("devicetoken", devicetoken);
        params.put("param", param);
        LogUtils.i(params.toString());
        OkGo.<String>post(getUri(orderStatusUrl)).tag(tag).cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST).params(params).execute(callback);
    }
}
