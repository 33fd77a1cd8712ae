/*
 * Builds and sends POST requests to fetch and save similar-question practice and to fetch a
 * question's special items. Each method fills HttpParams with ucode, devicetoken, version "1",
 * answercode, a calltype chosen from an int argument, and param, which is the device token passed
 * through DesCryptoUtils.encryptUrlWithDefaultKey, then logs the parameters. Each request goes to
 * a path joined to the base URL by appendBaseUrl, is tagged with secretKey, bypasses OkGo's cache
 * and reports through the given callback once the call finishes.
 */
package com.gardavio.eng100.listentest.pro.common.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

public class QuestionApi extends BaseApiComponent {

    /**
     * Relative paths; each one is joined to the base URL by appendBaseUrl when a request is built.
     */
    private String similarQuestionPath = "/QuestionPaper/GetSimilarQuestion/"; // 拉取同类题
    private String saveSimilarAnswerPath = "/Answer/SaveSimilarAnswer/"; // 保存同类题答案
    private String homeworkSpecialItemPath = "/HomeWork/GetQuestionSpecialItem/";//获取作业题目专项项目
    private String answerSpecialItemPath = "/Answer/GetQuestionSpecialItem/";//获取答题题目专项项目

    /**
     * Apart from the path, identical to getAnswerSpecialItem. A type of 1 sends calltype "card";
     * any other value, e.g. 0 or 2, sends "review".
     */
    public void getHomeworkSpecialItem(String secretKey, String ucode,
                                       String answerCode, int type,
                                       final String deviceToken, Callback callback) {

        String param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);

        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", deviceToken);
        params.put("version", "1");
        params.put("answercode", answerCode);
        if (type == 1) {
            params.put("calltype", "card");
        } else {
            params.put("calltype", "review");

        }
        params.put("param", param);
        LevelLogger.info(params.toString());

        // The secretKey tag lets a caller cancel this request through OkGo by that tag, and
        // NO_CACHE makes every call go to the network.
        PostRequest request = OkGo.post(appendBaseUrl(homeworkSpecialItemPath))
                .tag(secretKey)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params);
        request.execute(callback);

    }

    /**
     * Same parameters and calltype rule as getHomeworkSpecialItem, posted to the answer
     * special-item path instead.
     */
    public void getAnswerSpecialItem(String secretKey, String ucode,
                                     String answerCode, int type,
                                     final String deviceToken, Callback callback) {

        String param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);

        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", deviceToken);
        params.put("version", "1");
        params.put("answercode", answerCode);
        if (type == 1) {
            params.put("calltype", "card");
        } else {
            params.put("calltype", "review");

        }
        params.put("param", param);
        LevelLogger.info(params.toString());

        PostRequest request = OkGo.post(appendBaseUrl(answerSpecialItemPath))
                .tag(secretKey)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params);
        request.execute(callback);

    }

    /**
     * 获取同类题
     * @param secretKey 请求标签
     * @param ucode 用户编码
     * @param answerCode 答题编码
     * @param questionCode 题目编码
     * @param workId 作业id
     * @param callType 作业还是考试
     * @param deviceToken 设备令牌
     * @param callback 结果回调
     */
    public void getSimilarQuestion(String secretKey, String ucode, String answerCode,
                                 String questionCode, String workId, int callType, final String deviceToken, Callback callback) {

        String param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);

        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", deviceToken);
        params.put("version", "1");
        params.put("answercode", answerCode);
        params.put("questioncode", questionCode);
        // callType 1 sends "examination" without workid; any other value sends "homework" and adds
        // workid, so workId is only used in that case.
        if (callType == 1) {
            params.put("calltype", "examination");
        } else {
            params.put("calltype", "homework");
            params.put("workid", workId);
        }
        params.put("param", param);
        LevelLogger.info(params.toString());

        PostRequest request = OkGo.post(appendBaseUrl(similarQuestionPath))
                .tag(secretKey)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params);
        request.execute(callback);
    }


    /**
     * 保存同类题答案
     * @param secretKey 请求标签
     * @param ucode 用户编码
     * @param answerCode 答题编码
     * @param questionCode 题目编码
     * @param workId 作业id
     * @param callType 作业还是考试
     * @param mark 得分
     * @param rightRate 答案正确率
     * @param answerData 答题数据
     * @param deviceToken 设备令牌
     * @param callback 结果回调
     */
    public void saveSimilarAnswer(String secretKey, String ucode, String answerCode, String questionCode,
                                  String workId, int callType, String mark, String rightRate,
                                  String answerData, final String deviceToken, Callback callback) {

        String param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken);

        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", deviceToken);
        params.put("version", "1");
        params.put("answercode", answerCode);
        params.put("questioncode", questionCode);
        // Unlike getSimilarQuestion, workid is sent for both call types here.
        params.put("workid", workId);
        if (callType == 1) {
            params.put("calltype", "examination");
        } else {
            params.put("calltype", "homework");
        }
        // mark, rightRate and answerData are passed on unchanged as strings; the caller decides
        // their format.
        params.put("mark", mark);
        params.put("rightrate", rightRate);
        params.put("answerdata", answerData);

        params.put("param", param);
        LevelLogger.info(params.toString());

        PostRequest request = OkGo.post(appendBaseUrl(saveSimilarAnswerPath))
                .tag(secretKey)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params);
        request.execute(callback);
    }


}
