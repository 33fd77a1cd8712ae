/*
 * Wraps two answer-statistics endpoints as asynchronous POST calls through OkGo. Each method
 * builds the same form and logs it before posting. The form holds the question, class and
 * answer-type codes, the raw device token, and a param value made from that token by
 * DesCryptoUtils.encryptUrlWithDefaultKey. The form is posted to a path that appendBaseUrl,
 * inherited from BaseApiComponent, joins onto the base URL. Results reach the caller only through
 * the Callback.
 */
package com.gardavio.eng100.listening.pro.mine.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.gardavio.eng100.base.ui.BaseApiComponent;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.LevelLogger;

public class AnswerStatApi extends BaseApiComponent {
    private String questionStatUrl = "/Answer/GetQuestionStatData/";//做题统计
    private String stuStatUrl = "/Answer/GetStuStatData/";//做题记录


    /**
     * 接口名称 :  Answer/GetQuestionStatData/
     * 接口描述 :  获取做题统计数据
     * 调用方式 :  POST
     * @param tag         标识符
     * @param questioncode 题编码
     * @param classcode   班级编码
     * @param answertype  题类型
     * @param devicetoken 设备标识
     */
    public void fetchQuestionStat(String tag, String questioncode, String classcode, String answertype, String devicetoken, Callback callback) {

        String params = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("questioncode", questioncode);
        httpParams.put("classcode", classcode);
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("answertype", answertype);
        httpParams.put("param", params);

        LevelLogger.info(httpParams.toString());
        // FIRST_CACHE_THEN_REQUEST makes OkGo hand any cached reply to the callback first and then
        // send the request, so the callback can run twice per call. The tag lets the caller cancel
        // the request later by that tag.
        OkGo.<String>post(appendBaseUrl(questionStatUrl))
                .tag(tag)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params(httpParams)
                .execute(callback);
    }

    /**
     * 接口名称 :  Answer/GetStuStatData/
     * 接口描述 :  获取做题统计数据
     * 调用方式 :  POST
     * @param tag         标识符
     * @param classcode   班级编码
     * @param questioncode 题编码
     * @param answertype  题类型
     * @param devicetoken 设备标识
     */
    public void fetchStuStat(String tag, String classcode, String questioncode, String answertype, String devicetoken, Callback callback) {

        // Unlike fetchQuestionStat, this method takes classcode before questioncode, so callers
        // must order the arguments to match. The form it sends is otherwise identical; only the
        // target path differs.
        String params = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("questioncode", questioncode);
        httpParams.put("classcode", classcode);
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("answertype", answertype);
        httpParams.put("param", params);
        LevelLogger.info(httpParams.toString());

        OkGo.<String>post(appendBaseUrl(stuStatUrl))
                .tag(tag)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params(httpParams)
                .execute(callback);


    }
}
