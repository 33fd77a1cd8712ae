/*
 * Sends one uncached POST that saves a user's profile details for an activity, with the base
 * fields plus name, gender, school and grade.
 */
package com.gardavio.eng100.game.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

public class UserInfoApi extends BaseApiComponent{

    /*
   * 保存用户信息
   */
    private String saveUserInfoPath = "/Activity/SaveUserInfo/";

    /**
     * Every profile value is sent as a string exactly as given, with no empty or format checks. A
     * failure while building the request is printed, and the callback is not called.
     */
    public void saveUserInfo(Object tag,String userCode,String activityCode,String realName,String gender,String schoolName,String grade,String deviceToken,Callback callback){
        try {
            HttpParams params = new HttpParams();
            params.put("param", DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken));
            params.put("ucode", userCode);
            params.put("activitycode", activityCode);
            params.put("gender",gender);
            params.put("realname",realName);
            params.put("schoolName",schoolName);
            params.put("grade",grade);
            params.put("devicetoken",deviceToken);
            // Logs through the single-argument form of LevelLogger.info, unlike the other
            // requests, which pass a label first.
            LevelLogger.info(params.toString());
            OkGo.<String>post(appendBaseUrl(saveUserInfoPath))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)//不做任何缓存
                    .params(params)
                    .execute(callback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
