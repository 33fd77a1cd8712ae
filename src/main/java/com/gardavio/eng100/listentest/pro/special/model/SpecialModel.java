package com.gardavio.eng100.listentest.pro.special.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;

public class SpecialModel extends BaseModel {
    private String specialBooksUrl = "/Book/GetData/";
    private String specialItemUrl = "/SpecialQuestion/GetData/";

    public void getLoadData(String tag, String uCode, String bookCate, String devicetoken, Callback callback) {
        String params = DESUtils.encryptString(devicetoken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", uCode);
        httpParams.put("bookcate", bookCate);
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("param", params);

        LogUtils.i(httpParams.toString());

        OkGo.<String>post(getUri(specialBooksUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(httpParams)
                .execute(callback);
    }

    public void getLoadItemData(String tag, String uCode, String devicetoken, String bookCode, Callback callback) {
        String params = DESUtils.encryptString(devicetoken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", uCode);
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("param", params);
        httpParams.put("bookcode", bookCode);
        LogUtils.i(httpParams.toString());
        OkGo.<String>post(getUri(specialItemUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(httpParams)
                .execute(callback);
    }

}
