/*
 * Sends form POST requests to the book endpoints through OkGo, each resolved against the base URL
 * by appendBaseUrl. Every request sends the device token both in plain form and encrypted with the
 * default key as param. The parameters are logged before sending. The caller's tag is attached so
 * requests can be grouped by it. Most calls read the cache only when the network fails, while
 * loadUserBookData serves the cache first and then the network.
 */
package com.gardavio.eng100.listentest.pro.book.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

public class BookApi extends BaseApiComponent {
    /**
     * Relative endpoint paths that appendBaseUrl turns into full URLs.
     */
    private String bookDataPath = "/Book/GetData/";
    @Deprecated
    private String classBookPath = "/Book/GetClassBook/";
    private String userDataPath = "/SOrder/GetUserData/";
    private String overCourseDataPath = "/OverCourse/GetData/";

    /**
     * 首页-我的书籍
     *
     * @param ucode       用户ID
     * @param devicetoken 设备token
     * @param bookType    书籍类型
     */
    public void loadBookList(String tag, String ucode, String devicetoken, String bookType, Callback callback) {
        // Encrypted copy of the device token, sent as param next to the plain token.
        String param = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("booktype", bookType);
        params.put("devicetoken", devicetoken);
        // This endpoint is sent version "3".
        params.put("version", "3");
        params.put("param", param);
        LevelLogger.info(params.toString());
        // REQUEST_FAILED_READ_CACHE hits the network first and falls back to the cached response
        // only when the request fails.
        OkGo.<String>post(appendBaseUrl(bookDataPath))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }


    /**
     * 获取班级书籍
     */
    @Deprecated
    public void loadClassBookList(String tag, String classCode, String devicetoken, Callback callback) {
        String param = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);
        HttpParams params = new HttpParams();
        params.put("devicetoken", devicetoken);
        params.put("param", param);
        params.put("classcode", classCode);
        LevelLogger.info(params.toString());
        OkGo.<String>post(appendBaseUrl(classBookPath))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * 获取用户数据
     */
    public void loadUserBookData(String tag, String ucode, String devicetoken, Callback callback) {
        String param = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        params.put("param", param);
        LevelLogger.info(params.toString());
        // FIRST_CACHE_THEN_REQUEST delivers any cached response first and then the network one, so
        // the callback can receive data twice.
        OkGo.<String>post(appendBaseUrl(userDataPath))
                .tag(tag)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params(params)
                .execute(callback);
    }

    /**
     * 考完英语
     */
    public void loadOverCourseData(String tag, String ucode, String devicetoken, Callback callback) {
        String param = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        // This endpoint is sent version "1".
        params.put("version", "1");
        params.put("param", param);
        LevelLogger.info(params.toString());
        OkGo.<String>post(appendBaseUrl(overCourseDataPath))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }
}
