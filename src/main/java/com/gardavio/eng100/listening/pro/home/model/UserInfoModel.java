/*
 * Posts one user-info request through OkGo with the user code, the device token and its
 * DES-encrypted form, and an optional linked device token. Caching is off and retries are zero, so
 * each call hits the network once and any failure goes straight to the callback.
 */
package com.gardavio.eng100.listening.pro.home.model;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;

/**
 * @Package:com.gardavio.eng100.listening.pro.home.model
 * @ClassName: UserInfoModel
 */

public class UserInfoModel extends BaseModel{
    private String url = "/Users/GetUserInfo/";
    /**
     * @param uCode 用户标识
     * @param deviceToken 设备标识
     * @param uDeviceToken 关联设备号
     * @param callback 回调
     */
    public void getUserInfo(Object tag, String uCode, String  deviceToken,
                            String uDeviceToken, Callback callback) {
        String param = DESUtils.encryptString(deviceToken); // 参数加密
        HttpParams params = new HttpParams();
        params.put("ucode", uCode);
        params.put("devicetoken", deviceToken);
        // udevicetoken is sent only when non-empty; null and "" both leave it out.
        if (!TextUtils.isEmpty(uDeviceToken)) {
            params.put("udevicetoken", uDeviceToken);
        }
        params.put("param", param);
        OkGo.<String>post(getUri(url))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .retryCount(0)
                .params(params)
                .execute(callback);
    }
}
