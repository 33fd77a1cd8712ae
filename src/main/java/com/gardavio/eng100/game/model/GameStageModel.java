/*
 * Fetches stage data for an activity. One call asks about a single stage of a grade, and the other
 * asks about the user's pass record across a grade. Both build the common parameter set of user
 * code, activity code, grade and the device token in raw and DESUtils.encryptString form. Both
 * then POST asynchronously via OkGo with NO_CACHE and deliver results only to the given callback.
 */
package com.gardavio.eng100.game.model;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;

public class GameStageModel extends BaseModel {
    private String loadStageUrl = "/Activity/GetStageInfo/";
    private String loadNetStageUrl = "/Activity/GetUserPassInfo/";

    public GameStageModel() {
    }

    public void loadGameStageInfo(Object tag, String userCode, String activityCode, int grade, int stage, String deviceToken, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            // Encryption runs before any parameter is added, so a failure there skips the request
            // entirely.
            String httptoken = DESUtils.encryptString(deviceToken);
            params.put("param", httptoken);
            params.put("ucode", userCode);
            params.put("grade", grade);
            // stage is the one parameter that separates this request from loadNetGameStageInfo.
            params.put("stage", stage);
            params.put("activitycode",activityCode);
            params.put("devicetoken", deviceToken);

            //参数log
            LogUtils.i("参数",params.toString());

            ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(getUri(loadStageUrl)).tag(tag))
                    .cacheMode(CacheMode.NO_CACHE))
                    .params(params))
                    .execute(callback);
        } catch (Exception ex) {
            // Exceptions from building the request are printed through ThrowableExtension and
            // swallowed, so the callback receives nothing.
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /*联网获取过关情况*/
    public void loadNetGameStageInfo(Object tag, String userCode, String activityCode, int grade,String deviceToken, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String httptoken = DESUtils.encryptString(deviceToken);
            params.put("param", httptoken);
            params.put("ucode", userCode);
            params.put("grade", grade);
            params.put("activitycode",activityCode);
            params.put("devicetoken", deviceToken);

            //参数log
            LogUtils.i("参数",params.toString());

            ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(getUri(loadNetStageUrl)).tag(tag))
                    .cacheMode(CacheMode.NO_CACHE))
                    .params(params))
                    .execute(callback);
        } catch (Exception ex) {
            // As in the method above, a build failure is printed only and no callback fires.
            ThrowableExtension.printStackTrace(ex);
        }
    }

}
