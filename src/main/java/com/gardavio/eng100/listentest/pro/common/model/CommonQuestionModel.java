/*
 * Sends the POST requests for similar-question practice: two fetch the question-type item for a
 * finished paper, one fetches a similar question and one saves the practice result. Each method
 * builds an OkGo HttpParams set with the user code, the plain device token, a fixed version of
 * "1", the answer code and a calltype string chosen from an int argument. It then adds the
 * DES-encrypted device token as "param", logs the set and posts it uncached to a path resolved by
 * getUri. Results come back only through the caller's Callback, and the tag groups the request for
 * the caller.
 */
package com.gardavio.eng100.listentest.pro.common.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.gardavio.eng100.base.ui.BaseModel;
import com.gardavio.eng100.base.utils.DESUtils;
import com.gardavio.eng100.base.utils.LogUtils;

public class CommonQuestionModel extends BaseModel {

    /**
     * Endpoint paths are passed through the base model's getUri before posting.
     */
    private String getSimilarQuestionUrl = "/QuestionPaper/GetSimilarQuestion/";
    private String saveSimilarAnswerUrl = "/Answer/SaveSimilarAnswer/";

    private String getHomeworkQuestionSpecialItemUrl = "/HomeWork/GetQuestionSpecialItem/";
    private String getAnswerQuestionSpecialItemUrl = "/Answer/GetQuestionSpecialItem/";

    /**
     * 作业获取同类题型转接口
     *
     * @param tag
     * @param ucode
     * @param answerCode
     * @param type       1答卷卡，其他为回顾
     * @param deviceToken
     * @param callback
     */

    public void getQuestionSpecialItem(String tag, String ucode, String answerCode, int type, String deviceToken, Callback callback) {
        HttpParams params = null;
        //1、对DevToke进行加密
        String param = DESUtils.encryptString(deviceToken);
        //2组装参数
        params = new HttpParams();
        // The empty boolean array passes no replace flag, so OkGo's default handling of a repeated
        // key applies.
        params.put("ucode", ucode, new boolean[0]);
        params.put("devicetoken", deviceToken, new boolean[0]);//不加密
        params.put("version", "1", new boolean[0]);
        params.put("answercode", answerCode, new boolean[0]);
        // Only 1 selects "card"; every other int, including 0 or a negative value, selects
        // "review".
        if (type == 1) {
            params.put("calltype", "card", new boolean[0]);//练习答卷卡
        } else {
            params.put("calltype", "review", new boolean[0]);//练习回顾
        }
        params.put("param", param, new boolean[0]);//param参数加密

        LogUtils.i(params.toString());

        // NO_CACHE sends every call to the network and never stores the response, and the tag lets
        // the caller cancel requests by that tag.
        OkGo.<String>post(getUri(getHomeworkQuestionSpecialItemUrl))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * 获取同类题型转接口
     *
     * @param tag
     * @param ucode
     * @param answerCode
     * @param type        1答卷卡，其他为回顾
     * @param devicetoken
     * @param callback
     */

    public void getAnswerQuestionSpecialItem(String tag, String ucode, String answerCode, int type, String devicetoken, Callback callback) {
        HttpParams params = null;
        //1、对DevToke进行加密
        String param = DESUtils.encryptString(devicetoken);
        //2组装参数
        params = new HttpParams();
        params.put("ucode", ucode, new boolean[0]);
        params.put("devicetoken", devicetoken, new boolean[0]);//不加密
        params.put("version", "1", new boolean[0]);
        params.put("answercode", answerCode, new boolean[0]);
        if (type == 1) {
            params.put("calltype", "card", new boolean[0]);//练习答卷卡
        } else {
            params.put("calltype", "review", new boolean[0]);//练习回顾
        }
        params.put("param", param, new boolean[0]);//param参数加密

        LogUtils.i(params.toString());

        // Takes the same parameters as getQuestionSpecialItem; only the endpoint differs, the
        // answer path instead of the homework path.
        OkGo.<String>post(getUri(getAnswerQuestionSpecialItemUrl))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * 获取同类题
     *
     * @param tag
     * @param ucode
     * @param answerCode
     * @param questioncode
     * @param workID
     * @param calltype     1考试，2作业
     * @param deviceToken
     * @param callback
     */
    public void getSimilarQuestion(String tag, String ucode, String answerCode, String questioncode, String workID, int calltype, String deviceToken, Callback callback) {

        HttpParams params = null;
        //1、对DeviceToken进行加密
        String param = DESUtils.encryptString(deviceToken);

        params = new HttpParams();
        params.put("ucode", ucode, new boolean[0]);
        params.put("devicetoken", deviceToken, new boolean[0]);
        params.put("version", "1", new boolean[0]);
        params.put("answercode", answerCode, new boolean[0]);
        params.put("questioncode", questioncode, new boolean[0]);//练习的questioncode
        // Calltype 1 sends "examination" with no workid key; any other value sends "homework" and
        // adds workid.
        if (calltype == 1) {
            params.put("calltype", "examination", new boolean[0]);
        } else {
            params.put("calltype", "homework", new boolean[0]);
            params.put("workid", workID, new boolean[0]);
        }
        params.put("param", param, new boolean[0]);
        LogUtils.i(params.toString());
        OkGo.<String>post(getUri(getSimilarQuestionUrl))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * 保存同类题所得成绩
     *
     * @param tag
     * @param ucode
     * @param answerCode
     * @param questioncode
     * @param workID
     * @param calltype
     * @param mark
     * @param rightrate
     * @param answerdata
     * @param deviceToken
     * @param callback
     */
    public void saveSimilarAnswer(String tag, String ucode, String answerCode, String questioncode, String workID, int calltype, String mark, String rightrate, String answerdata, String deviceToken, Callback callback) {

        HttpParams params = null;
        //1、对DeviceToken进行加密
        String param = DESUtils.encryptString(deviceToken);
        params = new HttpParams();
        params.put("ucode", ucode, new boolean[0]);
        params.put("devicetoken", deviceToken, new boolean[0]);
        params.put("version", "1", new boolean[0]);
        params.put("answercode", answerCode, new boolean[0]);
        params.put("questioncode", questioncode, new boolean[0]);//练习的questioncode
        // Unlike getSimilarQuestion, workid is sent for both call types, so an examination save
        // still posts whatever workID is passed.
        params.put("workid", workID, new boolean[0]);
        if (calltype == 1) {
            params.put("calltype", "examination", new boolean[0]);
        } else {
            params.put("calltype", "homework", new boolean[0]);
        }
        // Score, right rate and answer data are passed through as given, with no checks or
        // formatting here.
        params.put("mark", mark, new boolean[0]);
        params.put("rightrate", rightrate, new boolean[0]);
        params.put("answerdata", answerdata, new boolean[0]);
        params.put("param", param, new boolean[0]);
        LogUtils.i(params.toString());
        // Whether the save succeeded is reported only to callback; this method returns before the
        // server answers.
        OkGo.<String>post(getUri(saveSimilarAnswerUrl))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }


}
