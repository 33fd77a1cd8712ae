/*
 * Sends one POST request asking the server for an activity's information, identified by user code,
 * activity code and device token. The request is asynchronous and its outcome reaches the caller
 * only through the supplied OkGo callback. The tag allows requests to be cancelled by tag.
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

public class GameActiveModel extends BaseModel {
    private String gameActiveResult_Url = "/Activity/GetActivityInfo/";

    public GameActiveModel() {
    }

    public void loadGameActiveInfo(Object tag, String userCode, String activityCode, String deviceToken, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            // The token is sent twice: once under param after passing through
            // DESUtils.encryptString, and once unchanged under devicetoken.
            String httptoken = DESUtils.encryptString(deviceToken);

            params.put("param", httptoken);
            params.put("ucode", userCode);
            params.put("activitycode", activityCode);
            params.put("devicetoken", deviceToken);

            //参数log
            LogUtils.i("参数", params.toString());

            ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(getUri(gameActiveResult_Url)).tag(tag))
                        .cacheMode(CacheMode.NO_CACHE))
                        .params(params))
                        .execute(callback);
        } catch (Exception ex) {
            // Only exceptions thrown while building the request land here. They are printed, and
            // the callback is never called.
            ex.printStackTrace();
        }
    }


}
