/*
 * Requests a question's shared data of a given type (calltype) for an answer code, and picks the
 * test or the homework endpoint by answerWorkType. The parameters go out as an uncached version
 * "1" form POST with a param made from devicetoken, and the response string goes to the callback.
 */
package com.wh.tlbfb.qv.question.model

import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.Callback
import com.lzy.okgo.model.HttpParams
import com.gardavio.eng100.base.ui.BaseModel
import com.gardavio.eng100.base.utils.DesCryptoUtils

class CommonModel : BaseModel() {
    //获取相关题
    private val getSimilarQuestionUrl = "/QuestionPaper/GetSimilarQuestion/"

    //  提交答案
    private val saveSimilarAnswerUrl = "/Answer/SaveSimilarAnswer/"

    private val getHomeworkQuestionCommonItemUrl = "/HomeWork/GetQuestionSpecialItem/";
    private val getTestQuestionCommonItemUrl = "/Answer/GetQuestionSpecialItem/";

    /**
     * 按类型获取题目的公共数据
     */

    fun getCommonQuestionMessage(
        tag: String?,
        answerWorkType: Int?,
        ucode: String?,
        answerCode: String?,
        commonType: String?,
        deviceToken: String?,
        callback: Callback<String>
    ) {
        // Nullable arguments are passed to HttpParams as they are, with no checks.
        val param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("devicetoken", deviceToken)
        params.put("version", "1")
        params.put("answercode", answerCode)
        params.put("calltype", commonType)  //类型参数
        params.put("param", param)

        //默认使用测试题接口
        var requestUrl = getTestQuestionCommonItemUrl
        // Only 2 selects the homework endpoint; 1, null or any other value, such as 3, keeps the
        // test endpoint set above.
        if (answerWorkType == 1) {
            requestUrl = getTestQuestionCommonItemUrl
        } else {
            if (answerWorkType == 2) {
                requestUrl = getHomeworkQuestionCommonItemUrl
            }
        }
        params.toString();
        OkGo.post<String>(getUri(requestUrl))
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params)
            .execute(callback)
    }
}
