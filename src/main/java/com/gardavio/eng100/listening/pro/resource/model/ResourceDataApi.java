/*
 * Builds the POST requests for forum and resource lists. Each method encrypts the device token
 * with DesCryptoUtils.encryptUrlWithDefaultKey and sends it both raw ("devicetoken") and encrypted
 * ("param"), along with any forum code and sort number. The request goes to a fixed path joined to
 * the base address by appendBaseUrl and is tagged so it can be cancelled by tag. The response goes
 * to the caller's callback. Every request uses REQUEST_FAILED_READ_CACHE, so OkGo falls back to
 * cached data when the network request fails.
 */
package com.gardavio.eng100.listening.pro.resource.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

public class ResourceDataApi extends BaseApiComponent {

    private String forumDataUrl = "/SForum/GetData/";
    private String sourceDataUrl = "/Source/GetSourceData/";
    private String newDataUrl = "/Source/GetNewData/";
    private String oldDataUrl = "/Source/GetOldData/";
    private String topDataUrl = "/Source/GetTopData/";

    /**
     * 获取版块列表
     */
    public void fetchForumData(String tag, String deviceToken, Callback callback) {
        // Needs only the token pair. OkGo.post is called without a type argument, so each chained
        // call returns the erased base type and is cast back to PostRequest to keep the chain
        // going.
        String encrypt = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
        HttpParams params = new HttpParams();
        params.put("devicetoken", deviceToken);
        params.put("param", encrypt);
        ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(appendBaseUrl(forumDataUrl)).tag(tag))
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE))
                .params(params))
                .execute(callback);
    }


    /**
     * 获取资源列表
     *
     * @param forumCode   版块编号
     * @param deviceToken 设备通用标识
     */
    public void fetchSourceData(String tag, String forumCode, String deviceToken, Callback callback) {
        // The first page of a forum. Unlike the refresh and load-more requests, it sends no
        // sortnum.
        String encodeData = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
        HttpParams params = new HttpParams();
        params.put("fcode", forumCode);
        params.put("devicetoken", deviceToken);
        params.put("param", encodeData);
        LevelLogger.info("资源：", params.toString());
        ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(appendBaseUrl(sourceDataUrl)).tag(tag))
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE))
                .params(params))
                .execute(callback);


    }


    /**
     * 用于下拉刷新
     */
    public void fetchNewData(String tag, String fcode, String sortnum, String deviceToken, Callback callback) {
        String encodeData = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);

        HttpParams params = new HttpParams();
        params.put("fcode", fcode);
        // Carries the anchor row's sort number; the list fragment passes its first row's number
        // when refreshing.
        params.put("sortnum", sortnum);
        params.put("devicetoken", deviceToken);
        params.put("param", encodeData);

        ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(appendBaseUrl(newDataUrl)).tag(tag))
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE))
                .params(params))
                .execute(callback);
    }


    /**
     * 用于上拉加载更多
     */
    public void fetchOldData(String tag, String fcode, String sortnum, String deviceToken, Callback callback) {
        String encodeData = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
        HttpParams params = new HttpParams();
        params.put("fcode", fcode);
        // Same parameters as fetchNewData but sent to the old-data path, with the last row's sort
        // number for load more.
        params.put("sortnum", sortnum);
        params.put("devicetoken", deviceToken);
        params.put("param", encodeData);

        ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(appendBaseUrl(oldDataUrl)).tag(tag))
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE))
                .params(params))
                .execute(callback);
    }

    /**
     * 首页获取资源列表
     */
    public void fetchTopData(String tag, String deviceToken, Callback callback) {
        // Sends no forum code, only the token pair, for the home page's resource list.
        String encodeData = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);
        HttpParams params = new HttpParams();
        params.put("devicetoken", deviceToken);
        params.put("param", encodeData);
        LevelLogger.info("首页获取资源数据：" + params.toString());
        ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(appendBaseUrl(topDataUrl)).tag(tag))
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE))
                .params(params))
                .execute(callback);
    }


}
