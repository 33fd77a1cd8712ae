/*
 * Wraps three asynchronous POST calls for the question flow: fetching the questions for a grade
 * and stage, saving a stage's answers with the time taken, and fetching the user's result for a
 * grade. Each method builds a fresh HttpParams set and adds the device token both in its
 * DESUtils.encryptString form and as given. It then logs the parameters and hands the request to
 * OkGo with NO_CACHE, so no stored response is ever returned. Results and network errors reach the
 * caller only through the Callback argument.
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

public class GamePlaceModel extends BaseModel {
    private String loadTestUrl = "/Activity/GetQuestionData/";
    private String uploadAnswerResult_Url = "/Activity/SaveAnswer/";
    private String getUrlResult_Url = "/Activity/GetUserResult/";

    public GamePlaceModel() {
    }

    /**
     * grade and stage are ints here, while uploadAnswerResultInfo takes them as Strings. Both
     * methods put them under the same grade and stage keys.
     */
    public void loadGameTest(Object tag, String userCode, String activityCode, int grade, int stage, String deviceToken, Callback callback) {
        try {
            HttpParams params = new HttpParams();

            String httptoken = DESUtils.encryptString(deviceToken);
            params.put("param", httptoken);
            params.put("ucode",userCode);
            params.put("activitycode", activityCode);
            params.put("grade", grade);
            params.put("stage", stage);
            params.put("devicetoken", deviceToken);

            //参数log
            LogUtils.i("参数",params.toString());

            ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(this.getUri(this.loadTestUrl)).tag(tag))
                    .cacheMode(CacheMode.NO_CACHE))
                    .params(params))
                    .execute(callback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * answerinfo and stagetime are passed through unchanged, so their format is whatever the
     * caller builds.
     */
    public void uploadAnswerResultInfo(Object tag, String userCode, String activityCode, String grade, String stage, String answerinfo,String stagetime,String deviceToken,Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String httptoken = DESUtils.encryptString(deviceToken);
            params.put("param", httptoken);
            params.put("ucode",userCode);
            params.put("activitycode", activityCode);
            params.put("grade", grade);
            params.put("stage", stage);
            params.put("answerinfo", answerinfo);
            params.put("stagetime", stagetime);
            params.put("devicetoken", deviceToken);

            //参数log
            LogUtils.i("onSuccess",params.toString());


            ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(this.getUri(this.uploadAnswerResult_Url)).tag(tag))
                    .cacheMode(CacheMode.NO_CACHE))
                    .params(params))
                    .execute(callback);
        } catch (Exception ex) {
            // A failure while building the request is only printed. The callback is not invoked,
            // so the caller receives no error signal.
            ex.printStackTrace();
        }
    }


    /**
     * Unlike the other two calls, no stage parameter is sent, only grade.
     */
    public void getUserResult(Object tag, String userCode, String activityCode, String grade, String deviceToken, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String httptoken = DESUtils.encryptString(deviceToken);
            params.put("param", httptoken);
            params.put("ucode",userCode);
            params.put("activityCode",activityCode);
            params.put("grade", grade);
            params.put("devicetoken", deviceToken);

            //参数log
            LogUtils.i("onSuccess",params.toString());

            ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(this.getUri(this.getUrlResult_Url)).tag(tag))
                    .cacheMode(CacheMode.NO_CACHE))
                    .params(params))
                    .execute(callback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
