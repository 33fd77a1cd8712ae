/*
 * Posts to a URL read from a scanned code, passed through getUri, with a fixed scanway value
 * marking the scan source; the response goes to the caller's callback, and on request failure OkGo
 * falls back to its cached response.
 */
package com.gardavio.eng100.listening.pro.home.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.gardavio.eng100.base.ui.BaseModel;

/**
 * @Package:com.gardavio.eng100.listening.pro.home.model
 * @ClassName: QRDataModel
 */

public class QRDataModel extends BaseModel{
    /**
     * 通过扫码获取数据
     */
    public void getQRData(Object tag, String url, Callback callback){
        HttpParams params = new HttpParams();
        params.put("scanway", "tlbfb_app_scan"); // 扫码来源标志
        PostRequest<String> postRequest = OkGo.<String>post(getUri(url))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE);
        postRequest.params(params)
                .execute(callback);
    }
}
