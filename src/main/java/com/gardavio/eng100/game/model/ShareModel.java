/*
 * Reports a share event to the server: which page was shared, where it was shared to, and a
 * free-form description, for a given user and activity. The POST runs asynchronously through OkGo
 * with NO_CACHE, and its outcome reaches only the supplied callback.
 */
package com.gardavio.eng100.game.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;

public class ShareModel extends BaseModel {

    private String shareResult_Url = "/Activity/ShareBack/";

    public void uploadShareResultInfo(Object tag, String ucode, String activityCode, String sharepage, String shareto, String shareinfo,String deviceToken, Callback callback) {
        try {
            HttpParams params = new HttpParams();

            // The device token is sent both through DESUtils.encryptString under param and
            // unchanged under devicetoken.
            String httptoken = DESUtils.encryptString(deviceToken);
            params.put("param", httptoken);
            params.put("ucode",ucode);
            params.put("activitycode", activityCode);
            params.put("sharepage", sharepage);
            params.put("shareto", shareto);
            params.put("shareinfo", shareinfo);
            params.put("devicetoken", deviceToken);


            //参数log
            LogUtils.i("onSuccess",params.toString());

            ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(getUri(shareResult_Url)).tag(tag))
                    .cacheMode(CacheMode.NO_CACHE))
                    .params(params))
                    .execute(callback);

        } catch (Exception ex) {
            // A failure before execute is printed and swallowed, so the callback is never told.
            ex.printStackTrace();
        }
    }

}
