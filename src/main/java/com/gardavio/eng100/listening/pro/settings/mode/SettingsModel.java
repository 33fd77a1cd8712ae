/*
 * Sends the account cancellation request. cancelAccount posts the user code, the device token and
 * the DESUtils-encrypted form of that token to the logout endpoint through getUri. It skips OkGo's
 * cache and hands the raw response to the caller's callback, tagged so the request can be
 * cancelled by tag.
 */
package com.gardavio.eng100.listening.pro.settings.mode;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;

public class SettingsModel extends BaseModel {

    private String cancelAccountUrl = "/Users/LogOut/";

    public void cancelAccount(String tag,String userCode,String devicetoken,Callback callback){
        String param= DESUtils.encryptString(devicetoken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode",userCode);
        httpParams.put("devicetoken",devicetoken);
        httpParams.put("param",param);

        OkGo.<String>post(getUri(cancelAccountUrl))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams)
                .execute(callback);
    }

}
