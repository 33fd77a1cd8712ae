/*
 * Builds and sends the two home-banner POST requests through OkGo, each carrying the device token
 * both as plain text and DES-encrypted as "param". Results reach the caller only through the
 * callback passed in, and the tag groups requests for OkGo's tag-based cancellation. Both use
 * REQUEST_FAILED_READ_CACHE, so if the network request fails OkGo serves the last cached response
 * for it.
 */
package com.gardavio.eng100.listening.pro.home.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;

/**
 * @Package:com.gardavio.eng100.listening.pro.home.model
 * @ClassName: BannerModel
 */

public class BannerModel extends BaseModel {
    
    /**
     * Relative paths; getUri from BaseModel turns them into the request address.
     */
    String bannerUrl = "/Carousel/GetData/";
    String smallBannerUrl = "/Home/GetActivity/";

    /**
     * 获取首页banner数据
     */
    public void getBanners(Object tag, String deviceToken, String place,
                              Callback callback) {
        // Encrypted once per call and sent beside the plain token.
        String param = DESUtils.encryptString(deviceToken); // 参数加密
        HttpParams params = new HttpParams();
        params.put("devicetoken", deviceToken); // 设备号
        // Only the large-banner request sends place; getSmallBanners has no such parameter.
        params.put("place", place);
        params.put("param", param); // 传参加密
        LogUtils.i(params.toString());
        PostRequest<String> postRequest = OkGo.<String>post(getUri(bannerUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE);
        postRequest.params(params)
                .execute(callback);
    }

    /**
     * 获取首页小Banner
     */
    public void getSmallBanners(Object tag, String deviceToken,
                           Callback callback) {
        String param = DESUtils.encryptString(deviceToken); // 参数加密
        HttpParams params = new HttpParams();
        params.put("devicetoken", deviceToken); // 设备号
        params.put("param", param); // 传参加密
        LogUtils.i(params.toString());
        PostRequest<String> postRequest = OkGo.<String>post(getUri(smallBannerUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE);
        postRequest.params(params)
                .execute(callback);
    }
}
