/*
 * Sends a single uncached POST that asks for an activity's information. The base fields (param,
 * ucode, activitycode, devicetoken) are sent, logged, and passed to the caller's Callback under
 * the caller's tag.
 */
package com.gardavio.eng100.game.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

public class ActivityInfoApi extends BaseApiComponent{

    /*
   * 获取活动信息
   * GetActivityInfo
   */
    private String activityInfoPath = "/Activity/GetActivityInfo/";

    public void fetchActivityInfo(Object tag,String userCode,String activityCode,String deviceToken,Callback callback){
        try {
            HttpParams params = new HttpParams();
            // If deriving param throws, the catch prints the error and the request is never sent
            // or reported to the callback.
            params.put("param", DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken));
            params.put("ucode", userCode);
            params.put("activitycode", activityCode);
            params.put("devicetoken",deviceToken);
            LevelLogger.info("参数", params.toString());
            OkGo.<String>post(appendBaseUrl(activityInfoPath))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)//不做任何缓存
                    .params(params)
                    .execute(callback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
