/*
 * Submits user feedback by posting the content and contact details to the opinion path, together
 * with the user code, the device token and the encrypted token. NO_CACHE makes each submission a
 * fresh network call and never replays a stored reply.
 */
package com.gardavio.eng100.listening.pro.mine.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;

public class SuggestModel extends BaseModel {
    private String suggestUrl;

    public SuggestModel() {
        suggestUrl = "/System/AddOpinion/";
    }

    public void uploadSuggest(String tag, String ucode, String content, String linkWay, String deviceToken, Callback callback) {
        String param = DESUtils.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        // The category is fixed at "1" for every submission; callers cannot choose another one.
        params.put("cate", "1");
        params.put("content", content);
        params.put("linkWay", linkWay);
        params.put("devicetoken", deviceToken);
        params.put("param", param);
        LogUtils.i(params.toString());
        OkGo.<String>post(getUri(suggestUrl)).tag(tag).cacheMode(CacheMode.NO_CACHE).params(params).execute(callback);
    }
}
