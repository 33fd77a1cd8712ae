/*
 * Posts a scan request whose endpoint is the scanned address appended to the base URL, sending
 * only a fixed scanway field. A failed request falls back to OkGo's cache.
 */
package com.gardavio.eng100.listening.pro.home.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseApiComponent;

/**
 * 扫描是否有网络课程功能
 */
public class ScanApi extends BaseApiComponent {

    /**
     * 扫描
     *
     * @param tag
     * @param scanUrl 扫描得到的地址
     * @param callback
     */
    public void scan(Object tag, String scanUrl, Callback callback) {
        HttpParams params = new HttpParams();
        params.put("scanway", "tlbfb_app_scan");

        OkGo.<String>post(appendBaseUrl(scanUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }
}
