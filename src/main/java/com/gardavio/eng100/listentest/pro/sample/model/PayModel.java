/*
 * Sends two order requests for a book: one fetches the price to pay and one saves an order. Both
 * are uncached POSTs that add ucode, bookcode, devicetoken and the DESUtils-encrypted device token
 * under param. They log the parameters and pass the raw response to the caller's callback under
 * the caller's tag.
 */
package com.gardavio.eng100.listentest.pro.sample.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;

public class PayModel extends BaseModel {
    private String payUrl = "/SOrder/SaveOrder/";
    private String orderUrl = "/SOrder/GetPayPrice/";

    /**
     * 创建订单
     *
     * @param tag
     * @param ucode
     * @param bookCode
     * @param payprice
     * @param callback
     */
    public void payOrder(String tag, String ucode, String bookCode, String bookPrice, String payprice, String userCouponId, String couponId, String couponValue, String payCate, String devicetoken, Callback callback) {

        String param = DESUtils.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("bookcode", bookCode);
        params.put("bookprice", bookPrice);
        params.put("payprice", payprice);
        params.put("couponid", couponId);
        params.put("usercouponid", userCouponId);
        params.put("couponvalue", couponValue);
        params.put("paycate", payCate);
        params.put("devicetoken", devicetoken);
        params.put("param", param);
        LogUtils.i("订单发送请求参数：", params.toString());

        PostRequest<String> postRequest = OkGo.<String>post(getUri(payUrl)).tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params);

        postRequest.execute(callback);
    }

    /**
     * 获取订单信息
     *
     * @param tag
     * @param ucode
     * @param bookCode
     * @param devicetoken
     * @param callback
     */
    public void getOrderInfo(String tag, String ucode, String bookCode, String devicetoken, Callback callback) {
        String para = DESUtils.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("bookcode", bookCode);
        params.put("devicetoken", devicetoken);
        params.put("param", para);
        LogUtils.i("PayInfo参数：", params.toString());
        PostRequest<String> postRequest = OkGo.<String>post(getUri(orderUrl)).tag(tag)

                .cacheMode(CacheMode.NO_CACHE)
                .params(params);
        postRequest.execute(callback);
    }
}
