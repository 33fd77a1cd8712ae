/*
 * Fetches a user's statistics with one POST carrying the device token, its encrypted param and the
 * user code.
 */
package com.gardavio.eng100.listening.pro.mine.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

public class UserStatApi extends BaseApiComponent {

    private String statDataUrl = "/Users/StatData/";//个人统计数据

    public void fetchStatData(String tag, String ucode, String devicetoken, Callback callback) {

        String params = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("param", params);
        httpParams.put("ucode", ucode);
        LevelLogger.info(httpParams.toString());

        // REQUEST_FAILED_READ_CACHE asks the server first and falls back to the stored reply only
        // when the request fails. The callback therefore normally gets fresh data, and gets cached
        // data only when the network call fails.
        OkGo.<String>post(appendBaseUrl(statDataUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(httpParams)
                .execute(callback);
    }

}
