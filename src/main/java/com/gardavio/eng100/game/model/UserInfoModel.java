/*
 * Saves the user's profile for an activity. Real name, gender, school and class are posted
 * together with the user and activity codes and the device token. The call is an asynchronous OkGo
 * POST with NO_CACHE, and its response reaches only the given callback.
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

public class UserInfoModel extends BaseModel {
    private String uploadUserInfo_Url = "/Activity/SaveUserInfo/";

    public UserInfoModel() {
    }

    /**
     * The Java parameter names differ from the keys that are sent: userName goes out as realname
     * and className as grade.
     */
    public void loadUserInfo(Object tag, String userCode, String activityCode, String userName, String gender, String schoolName, String className, String deviceToken, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String httptoken = DESUtils.encryptString(deviceToken);
            params.put("param", httptoken);
            params.put("ucode", userCode);
            params.put("activitycode",activityCode);
            params.put("gender", gender);
            params.put("realname", userName);
            params.put("schoolName", schoolName);
            params.put("grade", className);
            params.put("devicetoken", deviceToken);

            //参数log
            LogUtils.i(params.toString());

            ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(this.getUri(this.uploadUserInfo_Url)).tag(tag))
                    .cacheMode(CacheMode.NO_CACHE))
                    .params(params))
                    .execute(callback);
        } catch (Exception ex) {
            // Errors while building the request are only printed, and no callback fires.
            ex.printStackTrace();
        }
    }

}
