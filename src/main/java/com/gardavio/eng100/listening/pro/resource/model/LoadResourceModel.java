/*
 * Posts resource queries to five endpoints: forum data, a list selected by fcode, two
 * fcode-plus-sortnum queries, and home data. Every method sends the device token twice, as is
 * under devicetoken and DES-encrypted by DESUtils under param. Each tags the request with the
 * caller's tag and hands the raw reply to the caller's Callback, so parsing happens wherever that
 * callback lives.
 */
package com.gardavio.eng100.listening.pro.resource.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;

public class LoadResourceModel extends BaseModel {


    /**
     * Relative paths resolved through the inherited getUri; each method posts to exactly one of
     * them.
     */
    private String loadForumUrl = "/SForum/GetData/";
    private String loadUrl = "/Source/GetSourceData/";
    private String loadNewUrl = "/Source/GetNewData/";
    private String loadOldUrl = "/Source/GetOldData/";
    private String loadHomeUrl = "/Source/GetTopData/";

    /**
     * 获取论坛数据
     *
     * @param tag
     * @param devicetoken
     * @param callback
     */
    public void getLoadForumData(final String tag, String devicetoken, final Callback callback) {
        // The ciphertext goes under param while the plain token is still sent under devicetoken.
        String enDevicetoken = DESUtils.encryptString(devicetoken);//进行加密
        HttpParams params = new HttpParams();
        // The true flag makes each put replace any earlier value for that key instead of adding a
        // second one.
        params.put("devicetoken", devicetoken, true);
        // With REQUEST_FAILED_READ_CACHE below, OkGo tries the network first and falls back to a
        // cached reply if the call fails, so a screen can still show its last data offline.
        params.put("param", enDevicetoken, true);
        ((PostRequest) OkGo.post(getUri(loadForumUrl)).tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)).execute(callback);
    }

    /**
     * 获取资源列表数据
     *
     * @param tag
     * @param fCode
     * @param devicetoken
     * @param callback
     */
    public void getLoadData(final String tag, String fCode, String devicetoken, final Callback callback) {
        String enDevicetoken = DESUtils.encryptString(devicetoken);//进行加密
        HttpParams params = new HttpParams();
        params.put("fcode", fCode, true);
        params.put("devicetoken", devicetoken, true);
        params.put("param", enDevicetoken, true);
        LogUtils.i("资源：", fCode);
        ((PostRequest) OkGo.post(getUri(loadUrl)).tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)).execute(callback);
    }

    /**
     * 获取新的 数据
     *
     * @param tag
     * @param fCode
     * @param sortnum
     * @param devicetoken
     * @param callback
     */
    public void getLoadNewData(final String tag, String fCode, String sortnum, String devicetoken,final Callback callback) {
        String enDevicetoken = DESUtils.encryptString(devicetoken);//进行加密
        HttpParams params = new HttpParams();
        params.put("fcode", fCode, true);
        params.put("sortnum", sortnum, true);
        params.put("devicetoken", devicetoken, true);
        params.put("param", enDevicetoken, true);
        ((PostRequest) OkGo.post(getUri(loadNewUrl)).tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)).execute(callback);
    }

    /**
     * 获取旧的数据
     *
     * @param tag
     * @param fCode
     * @param sortnum
     * @param devicetoken
     * @param callback
     */
    public void getLoadOldData(final String tag, String fCode, String sortnum, String devicetoken, final Callback callback) {
        String enDevicetoken = DESUtils.encryptString(devicetoken);//进行加密
        HttpParams params = new HttpParams();
        params.put("fcode", fCode, true);
        params.put("sortnum", sortnum, true);
        params.put("devicetoken", devicetoken, true);
        params.put("param", enDevicetoken, true);
        ((PostRequest) OkGo.post(getUri(loadOldUrl)).tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)).execute(callback);
    }

    /**
     * 获取首页资源数据
     *
     * @param tag
     * @param devicetoken
     * @param callback
     */
    public void getLoadData(final String tag, String devicetoken, final Callback callback) {
        String enDevicetoken = DESUtils.encryptString(devicetoken);//进行加密
        HttpParams params = new HttpParams();
        params.put("devicetoken", devicetoken, true);
        params.put("param", enDevicetoken, true);
        LogUtils.i("首页获取资源数据：");
        ((PostRequest) OkGo.post(getUri(loadHomeUrl)).tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
        ).execute(callback);
    }
}
