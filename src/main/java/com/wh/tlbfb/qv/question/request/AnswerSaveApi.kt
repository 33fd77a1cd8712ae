/*
 * Posts answer data for a chapter exercise or a homework to the server through OkGo, both as
 * version "2" requests with caching and automatic retry turned off. The caller passes the answers
 * as a string. saveHomeworkAnswer also reads score fields out of that string as JSON and sends
 * them as separate parameters alongside the full text.
 */
package com.wh.tlbfb.qv.question.request

import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.Callback
import com.lzy.okgo.model.HttpParams
import com.gardavio.eng100.base.ui.BaseApiComponent
import com.gardavio.eng100.base.utils.DesCryptoUtils
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.TextFormatUtils

class AnswerSaveApi : BaseApiComponent() {

    /**
     * 答案数据保存接口地址
     */
    val answerSaveUrl = "/Answer/SaveAnswerData/"

    /**
     * 作业数据保存接口地址
     */
    val homeworkSaveUrl = "/HomeWork/SaveAnswerData/"

    fun saveAnswerData(
        tag: String,
        ucode: String,
        deviceToken: String,
        data: String,
        callback: Callback<String>
    ) {
        //加密地址
        val secUrlPath = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken)
        val httpParams = HttpParams().apply {
            put("ucode", ucode)
            put("devicetoken", deviceToken)
            put("param", secUrlPath)
            put("data", TextFormatUtils.encodeUrl(data))
            put("version", "2")
        }
        // retryCount(0) makes OkGo send the request only once, so a failed save goes to the
        // callback's error path instead of being resent.
        val request = OkGo.post<String>(appendBaseUrl(answerSaveUrl))
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .retryCount(0)
            .params(httpParams)
        request.execute(callback)
    }

    fun saveHomeworkAnswer(
        tag: String,
        workID: String,
        ucode: String,
        deviceToken: String,
        data: String,
        callback: Callback<String>
    ) {
        // The data string is parsed as a JSON object. Star, UserMark and RightRate are looked up
        // by these exact keys and sent as star, mark and rightrate, while the whole string still
        // goes in answerdata.
        val dataMap = JsonHelper.jsonToMap(data)
        val star = dataMap["Star"]
        val userMark = dataMap["UserMark"]
        val rightRate = dataMap["RightRate"]
        val secUrlPath = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken)
        val httpParams = HttpParams().apply {
            put("ucode", ucode)
            put("workid", workID)
            // errorlist is always an encoded empty JSON array here.
            put("errorlist", TextFormatUtils.encodeUrl("[]"))
            put("mark", userMark)
            put("star", star)
            put("rightrate", rightRate)
            put("answerdata", TextFormatUtils.encodeUrl(data))
            put("devicetoken", deviceToken)
            put("param", secUrlPath)
            put("version", "2")
        }
        val request = OkGo.post<String>(appendBaseUrl(homeworkSaveUrl))
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .retryCount(0)
            .params(httpParams)
        request.execute(callback)
    }
}
