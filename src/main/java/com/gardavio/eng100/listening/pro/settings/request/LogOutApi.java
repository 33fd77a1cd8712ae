/*
 * Builds the logout POST against the base URL plus the logout path and sends it with caching off.
 * The caller's tag is attached to the request.
 */
package com.gardavio.eng100.listening.pro.settings.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;

public class LogOutApi extends BaseApiComponent {
    private String logOutPath = "/Users/LogOut/";

    public void logOut(String tag, String ucode, String devicetoken, Callback callback) {
        // The device token goes out twice: as given under devicetoken, and encrypted with the
        // default key under param.
        String param = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", ucode);
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("param", param);
        ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(appendBaseUrl(logOutPath)).tag(tag))
                .cacheMode(CacheMode.NO_CACHE))
                .params(httpParams))
                .execute(callback);
    }
}
