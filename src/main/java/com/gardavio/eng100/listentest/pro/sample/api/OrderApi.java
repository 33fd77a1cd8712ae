/*
 * Posts order data to the server: saveOrder submits a purchase with its prices and coupon, and
 * getPayInfo asks for the price to pay for a book. Both send the user code, the raw device token
 * and its encrypted form, log their parameters and skip the cache, so every call goes to the
 * server.
 */
package com.gardavio.eng100.listentest.pro.sample.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

public class OrderApi extends BaseApiComponent {
    private String saveOrderUrl = "/SOrder/SaveOrder/";
    private String payPriceUrl = "/SOrder/GetPayPrice/";

    /**
     * The signature takes userCouponId before couponId, so callers must pass them in that order.
     * Prices and the coupon value are sent as strings exactly as given.
     */
    public void saveOrder(String tag, String ucode, String bookCode, String bookPrice, String payPrice, String userCouponId, String couponId, String couponValue, String payCate, String deviceToken, Callback callback) {
        String encryptedParam = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);

        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("bookcode", bookCode);
        params.put("bookprice", bookPrice);
        params.put("payprice", payPrice);
        params.put("couponid", couponId);
        params.put("usercouponid", userCouponId);
        params.put("couponvalue", couponValue);
        params.put("paycate", payCate);
        params.put("devicetoken", deviceToken);
        params.put("param", encryptedParam);
        LevelLogger.info("订单发送请求参数：", params.toString());
        // NO_CACHE keeps an order from ever being answered from a stored response.
        OkGo.<String>post(appendBaseUrl(saveOrderUrl))
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params)
            .execute(callback);
    }

    public void getPayInfo(String tag, String ucode, String bookCode, String deviceToken, Callback callback) {
        String encryptedParam = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);

        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("bookcode", bookCode);
        params.put("devicetoken", deviceToken);
        params.put("param", encryptedParam);
        LevelLogger.info("PayInfo参数：", params.toString());
        // A price from an earlier call is never reused because no cache is used.
        OkGo.<String>post(appendBaseUrl(payPriceUrl))
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params)
            .execute(callback);
    }
}
