/*
 * Sends the uncached POST requests for stage data: one stage's information, and the user's pass
 * information for a whole grade. Both methods send the base fields with grade as an int;
 * fetchStageInfo also adds stage. The results arrive asynchronously on the caller's Callback under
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

public class StageInfoApi extends BaseApiComponent{

    /*
   * 获取关卡信息
   */
    private String stageInfoPath = "/Activity/GetStageInfo/";

    /*
     * 获取用户通过信息
     */
    private String userPassInfoPath = "/Activity/GetUserPassInfo/";

    /**
     * Fetches information for one stage. grade and stage are ints sent through the int overload of
     * put, and no range check is made, so any value reaches the server.
     */
    public void fetchStageInfo(Object tag,String userCode,String activityCode,int grade,int stage,String deviceToken,Callback callback){
        try {
            HttpParams params = new HttpParams();
            params.put("param", DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken));
            params.put("ucode", userCode);
            params.put("grade", grade);
            params.put("stage", stage);
            params.put("activitycode", activityCode);
            params.put("devicetoken",deviceToken);
            LevelLogger.info("参数", params.toString());
            OkGo.<String>post(appendBaseUrl(stageInfoPath))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)//不做任何缓存
                    .params(params)
                    .execute(callback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user's pass information for every stage of a grade. Unlike fetchStageInfo, it
     * sends no stage field.
     */
    public void fetchUserPassInfo(Object tag,String userCode,String activityCode,int grade,String deviceToken,Callback callback){
        try {
            HttpParams params = new HttpParams();
            params.put("param", DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken));
            params.put("ucode", userCode);
            params.put("grade", grade);
            params.put("activitycode", activityCode);
            params.put("devicetoken",deviceToken);
            LevelLogger.info("参数", params.toString());
            OkGo.<String>post(appendBaseUrl(userPassInfoPath))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)//不做任何缓存
                    .params(params)
                    .execute(callback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
