/*
 * Sends one uncached POST that reports a share action for an activity, with the usual base fields
 * plus where the share happened, its target and its content.
 */
package com.gardavio.eng100.game.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

public class ShareApi extends BaseApiComponent {

    /*
   * 分享反馈
   */
    private String shareBackPath = "/Activity/ShareBack/";

    /**
     * sharePage, shareTo and shareInfo are sent unchanged as sharepage, shareto and shareinfo. The
     * outcome reaches the caller only through the callback, and an exception while building the
     * request is printed and dropped.
     */
    public void reportShare(Object tag,String userCode,String activityCode,String sharePage
    ,String shareTo,String shareInfo,String deviceToken,Callback callback){
        try {
            HttpParams params = new HttpParams();
            params.put("param", DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken));
            params.put("ucode", userCode);
            params.put("activitycode", activityCode);
            params.put("sharepage",sharePage);
            params.put("shareto",shareTo);
            params.put("shareinfo",shareInfo);
            params.put("devicetoken",deviceToken);
            LevelLogger.info("onSuccess", params.toString());
            OkGo.<String>post(appendBaseUrl(shareBackPath))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)//不做任何缓存
                    .params(params)
                    .execute(callback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
