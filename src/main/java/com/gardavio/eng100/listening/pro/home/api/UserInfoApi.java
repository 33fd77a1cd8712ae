/*
 * Requests user info from /Users/GetUserInfo/ through OkGo, sending the user code, the device
 * token and a param field derived from audevicetoken. OkGo retries a failed request up to two more
 * times before the callback sees the error.
 */
package com.gardavio.eng100.listening.pro.home.api;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;

public class UserInfoApi extends BaseApiComponent {

    /**
     * 用户信息
     */
    private String userInfoUrl= "/Users/GetUserInfo/";

    public void loadUserInfo(Object tag, String aucode,String audevicetoken, String udeviceToken, Callback callback) {
        String param = DesCryptoUtils.encryptUrlWithDefaultKey(audevicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", aucode);
        params.put("devicetoken", audevicetoken);
        // udevicetoken is sent only when it is non-empty; null or "" leaves the key out of the
        // request entirely.
        if(!TextUtils.isEmpty(udeviceToken)){
            params.put("udevicetoken", udeviceToken);
        }
        params.put("param", param);
        OkGo.<String>post(appendBaseUrl(userInfoUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .retryCount(2)
                .params(params)
                .execute(callback);
    }
}
