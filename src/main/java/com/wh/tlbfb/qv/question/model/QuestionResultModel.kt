/*
 * Fetches stored answer results for an answer code from either the answer endpoint or the homework
 * endpoint, and resets a homework's answers by its work ID. Each method derives param from
 * deviceToken, builds the form fields and posts them through OkGo under the caller's tag, then
 * hands the response string to the optional callback. The two lookups differ only in path. The
 * reset keys on workid instead of answercode.
 */
package com.wh.tlbfb.qv.question.model

import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.Callback
import com.lzy.okgo.model.HttpParams
import com.gardavio.eng100.base.ui.BaseModel
import com.gardavio.eng100.base.utils.DesCryptoUtils

/**
 * All three calls send the same fields with version "1". A failed lookup falls back to any
 * cached response for the request; a failed reset does not.
 */
class QuestionResultModel : BaseModel() {
    private val questionResultUrl = "/Answer/GetAnswerInfo/"
    private val homeworkResultUrl = "/HomeWork/GetAnswerInfo/"
    private val resetAnswerUrl = "/HomeWork/ResetAnswer/"

    /**
     * Because of the cache fallback, a failed request can still reach the callback with earlier
     * stored data, so callers cannot assume a result is fresh.
     */
    fun requestHomeworkResult(tag: String?, answerCode: String?, ucode: String?, deviceToken: String?, callback: Callback<String>?) {
        val param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("answercode", answerCode)
        params.put("devicetoken", deviceToken)
        params.put("version", "1")
        params.put("param", param)
        OkGo.post<String>(getUri(homeworkResultUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback)
    }
    /**
     * Same fields and caching as requestHomeworkResult, but posted to the answer path instead of
     * the homework one.
     */
    fun requestQuestionResult(tag: String?, answerCode: String?, ucode: String?, deviceToken: String?, callback: Callback<String>?) {
        val param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("answercode", answerCode)
        params.put("devicetoken", deviceToken)
        params.put("version", "1")
        params.put("param", param)
        OkGo.post<String>(getUri(questionResultUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback)
    }

    /**
     * Keyed by workid rather than an answer code; nullable arguments go into the form as they are
     * given.
     */
    fun requestResetAnswer(tag: String?, workID: String?, ucode: String?, deviceToken: String?, callback: Callback<String>?) {
        val param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("workid", workID)
        params.put("devicetoken", deviceToken)
        params.put("version", "1")
        params.put("param", param)
        params.toString();
        OkGo.post<String>(getUri(resetAnswerUrl))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback)
    }

}
