/*
 * Builds and sends the three home-screen POST requests for the carousel, activity images and
 * course info, each to appendBaseUrl plus a fixed path. Every method runs the same steps in the
 * same order: derive the "param" field from one input through DesCryptoUtils, fill HttpParams, log
 * them, then post with the caller's tag and callback. The tag lets callers cancel or group
 * requests in OkGo. REQUEST_FAILED_READ_CACHE makes a failed request fall back to any cached
 * response for the same request.
 */
package com.gardavio.eng100.listening.pro.home.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

/**
 * 主页面的网络请求
 */
public class HomeApi extends BaseApiComponent {

    /**
     * 轮播图
     * 地址：……/Carousel/GetData
     */
    private String carouselUrl = "/Carousel/GetData/";

    /**
     * 首页活动图
     * 地址：……/Home/GetActivity
     */
    private String activityUrl = "/Home/GetActivity/";

    /**
     * 首页课程信息
     * 地址：……/Home/GetCourseInfo
     * 参数：bookcate网络参数
     */
    private String courseUrl = "/Home/GetCourseInfo";

    /**
     * 首页轮播图
     *
     * @param tag
     * @param bookCate
     * @param place    轮播图广告位
     * @param callback
     */
    public void loadCarousel(Object tag, String bookCate, String place, Callback callback) {
        // param is derived from bookCate, and bookCate is also sent unchanged under the
        // devicetoken key below.
        String param = DesCryptoUtils.encryptUrlWithDefaultKey(bookCate);
        HttpParams params = new HttpParams();
        params.put("devicetoken", bookCate);
        params.put("place", place);
        params.put("param", param);

        LevelLogger.info(params.toString());
        // Requests are async; the response or error reaches the caller only through the callback
        // passed in.
        OkGo.<String>post(appendBaseUrl(carouselUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }


    /**
     * 首页活动图
     *
     * @param tag
     * @param deviceToken
     * @param callback
     */
    public void loadActivity(Object tag, String deviceToken, Callback callback) {
        String param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
        HttpParams params = new HttpParams();
        params.put("devicetoken", deviceToken);
        params.put("param", param);

        LevelLogger.info(params.toString());
        OkGo.<String>post(appendBaseUrl(activityUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }


    /**
     * 课程信息
     *
     * @param tag
     * @param bookCate    分类
     * @param deviceToken
     * @param callback
     */
    public void loadCourseInfo(String tag, String bookCate, String deviceToken, Callback callback) {
        // Unlike loadCarousel, param here is derived from deviceToken rather than from bookCate,
        // and bookCate travels as its own field.
        String param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);

        HttpParams params = new HttpParams();
        params.put("devicetoken", deviceToken);
        params.put("bookcate", bookCate);
        params.put("version", "1");
        params.put("param", param);

        LevelLogger.info(params.toString());
        OkGo.<String>post(appendBaseUrl(courseUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

}
