/*
 * Builds POST requests for two home-screen banner endpoints through OkGo, each sent to the path
 * passed through appendBaseUrl. Both carry the device token twice, once plain and once encrypted
 * as "param", and fall back to OkGo's cached copy when the request fails.
 */
package com.gardavio.eng100.base.ui.a;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

public class BannerApi extends BaseApiComponent {
    String carouselUrl = "/Carousel/GetData/";
    String activityUrl = "/Home/GetActivity/";

    public void loadCarousel(Object tag, String devicetoken, String place, Callback callback) {
        String des = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);
        HttpParams params = new HttpParams();
        params.put("devicetoken", devicetoken);
        params.put("place", place);
        params.put("param", des);
        LevelLogger.info(params.toString());
        // REQUEST_FAILED_READ_CACHE makes OkGo try the network first and hand the cached response
        // to the callback's cache hook only if the request fails; the tag lets callers cancel
        // requests by tag.
        OkGo.<String>post(appendBaseUrl(carouselUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

    public void loadActivity(Object tag, String devicetoken, Callback callback) {
        String des = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);
        HttpParams params = new HttpParams();
        params.put("devicetoken", devicetoken);
        params.put("param", des);
        LevelLogger.info(params.toString());
        OkGo.<String>post(appendBaseUrl(activityUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }
}
