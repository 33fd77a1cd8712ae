/*
 * Sends a user's answers to the server as form POSTs, one for homework and one for other answer
 * sheets. Both send ucode, devicetoken, a param made from devicetoken by DesCryptoUtils, version
 * "2" and the URL-encoded answer JSON. Each request carries the caller's tag so it can be
 * cancelled by that tag, and the raw string response goes to the caller's callback.
 */
package com.wh.tlbfb.qv.question.model

import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.Callback
import com.lzy.okgo.model.HttpParams
import com.gardavio.eng100.base.ui.BaseModel
import com.gardavio.eng100.base.utils.DesCryptoUtils
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.TextFormatUtils

class AboutQuestionRequestModel : BaseModel() {
    val submitQuestionRequestUrl = "/Answer/SaveAnswerData/"
    val submitQuestionHomeworkRequestUrl = "/HomeWork/SaveAnswerData/"

    fun submitQuestionHomeworkRequest(
        tag: String,
        workID: String,
        ucode: String,
        deviceToken: String,
        data: String,
        callback: Callback<String>
    ) {
        // The homework save also sends Star, UserMark and RightRate as separate fields. These are
        // read from the same answer JSON that goes whole in answerdata, so data is expected to be
        // a JSON object carrying those keys.
        var mapData = JsonHelper.jsonToMap(data)
        var star = mapData["Star"]
        var userMark = mapData["UserMark"]
        var rightRate = mapData["RightRate"]
        val param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("workid", workID)
        // The error list is always sent as an encoded empty JSON array.
        params.put("errorlist", TextFormatUtils.encodeUrl("[]"))
        params.put("mark", userMark)
        params.put("star", star)
        params.put("rightrate", rightRate)
        params.put("answerdata", TextFormatUtils.encodeUrl(data))
        params.put("devicetoken", deviceToken)
        params.put("param", param)
        params.put("version", "2")
        // A failed submission is never answered from cache.
        OkGo.post<String>(getUri(submitQuestionHomeworkRequestUrl))
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params)
            .execute(callback)
    }

    fun submitQuestionRequest(
        tag: String,
        ucode: String,
        deviceToken: String,
        data: String,
        callback: Callback<String>
    ) {
        val param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("devicetoken", deviceToken)
        params.put("param", param)
        // Here the whole answer JSON goes in data, with no fields split out of it.
        params.put("data", TextFormatUtils.encodeUrl(data))
        params.put("version", "2")
        OkGo.post<String>(getUri(submitQuestionRequestUrl))
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params)
            .execute(callback)
    }

}
