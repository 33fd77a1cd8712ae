/*
 * Sends the quiz POST requests for an activity: fetching a stage's questions, saving answers, and
 * fetching the user's final result. Each method fills a fresh HttpParams with the base fields
 * (param, ucode, activity code, devicetoken) plus grade and, where needed, stage. All three use
 * NO_CACHE, so every call reaches the server. Errors while building a request are printed and
 * swallowed, with no callback.
 */
package com.gardavio.eng100.game.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

public class ActivityQuestionApi extends BaseApiComponent{

    /*
   * 保存答案
   * /Activity/SaveAnswer/
   */
    private String saveAnswerPath = "/Activity/SaveAnswer/";

    /*
   * 获取答题信息
   * /Activity/GetQuestionData/
   */
    private String questionDataPath = "/Activity/GetQuestionData/";

    /*
   * 查看用户最终结果
   */
    private String userResultPath = "/Activity/GetUserResult/";

    /**
     * Takes grade and stage as ints, which go through the int overload of HttpParams.put. Callers
     * elsewhere pass these values as strings.
     */
    public void fetchQuestionData(Object tag,String userCode,String activityCode,int grade,int stage,String deviceToken,Callback callback){
        try {
            HttpParams params = new HttpParams();
            params.put("param", DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken));
            params.put("ucode", userCode);
            params.put("activitycode", activityCode);
            params.put("grade",grade);
            params.put("stage",stage);
            params.put("devicetoken",deviceToken);
            LevelLogger.info("参数", params.toString());
            OkGo.<String>post(appendBaseUrl(questionDataPath))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)//不做任何缓存
                    .params(params)
                    .execute(callback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Saves a stage's answers. answerInfo and stageTime are sent exactly as the caller formats
     * them, with no parsing or checks here. grade and stage arrive as strings, unlike in
     * fetchQuestionData.
     */
    public void saveAnswer(Object tag,String userCode,String activityCode,String grade,String stage,String answerInfo,String stageTime,String deviceToken,Callback callback){
        try {
            HttpParams params = new HttpParams();
            params.put("param", DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken));
            params.put("ucode", userCode);
            params.put("activitycode", activityCode);
            params.put("grade",grade);
            params.put("stage",stage);
            params.put("answerinfo",answerInfo);
            params.put("stagetime",stageTime);
            params.put("devicetoken",deviceToken);
            LevelLogger.info("onSuccess", params.toString());
            OkGo.<String>post(appendBaseUrl(saveAnswerPath))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)//不做任何缓存
                    .params(params)
                    .execute(callback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user's final result for one grade. It sends no stage, so the result covers the
     * whole grade rather than a single stage.
     */
    public void fetchUserResult(Object tag,String userCode,String activityCode,String grade,String deviceToken,Callback callback){
        try {
            HttpParams params = new HttpParams();
            params.put("param", DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken));
            params.put("ucode", userCode);
            params.put("activityCode", activityCode);
            params.put("grade",grade);
            params.put("devicetoken",deviceToken);
            LevelLogger.info("onSuccess", params.toString());
            OkGo.<String>post(appendBaseUrl(userResultPath))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)//不做任何缓存
                    .params(params)
                    .execute(callback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
