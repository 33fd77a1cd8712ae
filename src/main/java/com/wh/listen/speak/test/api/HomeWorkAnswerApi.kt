/*
 * Sends three POST requests about homework answer records. The requests fetch saved answer data,
 * fetch homework answer info, and reset a homework answer. Each one sends ucode, devicetoken,
 * version "1" and param, which is the device token encrypted with the default key. A single id is
 * added: answercode for the fetches and workid for the reset. Requests carry the caller's tag, and
 * the response reaches the callback as a String.
 */
package com.wh.listen.speak.test.api

import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.Callback
import com.lzy.okgo.model.HttpParams
import com.gardavio.eng100.base.ui.BaseApiComponent
import com.gardavio.eng100.base.utils.DesCryptoUtils
import com.gardavio.eng100.base.utils.LevelLogger

/**
 * description：作业记录的Api
 */
class HomeWorkAnswerApi : BaseApiComponent() {
    /**
     * These paths are relative and are joined to the server base URL by appendBaseUrl.
     */
    private val answerDataUrl = "/OralAnswer/GetAnswerData/"
    private val homeWorkAnswerInfoUrl = "/HomeWork/GetAnswerInfo/"
    private val resetAnswerUrl = "/HomeWork/ResetAnswer/"

    /**
     * 答题记录
     */
    fun fetchAnswerData(tag: String?, answerCode: String?, ucode: String?, deviceToken: String?, callback: Callback<String>?) {
        // The param field is derived only from deviceToken, so it changes whenever the token
        // changes.
        val param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("answercode", answerCode)
        params.put("devicetoken", deviceToken)
        params.put("version", "1")
        params.put("param", param)

        // REQUEST_FAILED_READ_CACHE falls back to the last cached response when the network
        // request fails, so the caller may get stale answer data.
        val request = OkGo.post<String>(appendBaseUrl(answerDataUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
        request.execute(callback)

    }

    /**
     * 作业答题
     */
    fun fetchHomeWorkAnswerInfo(tag: String?, answerCode: String?, ucode: String?, deviceToken: String?, callback: Callback<String>?) {
        val param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("answercode", answerCode)
        params.put("devicetoken", deviceToken)
        params.put("version", "1")
        params.put("param", param)
        val request = OkGo.post<String>(appendBaseUrl(homeWorkAnswerInfoUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)

        request.execute(callback)
    }


    /**
     * 重置答案
     */
    fun resetHomeWorkAnswer(tag: String?, workId: String?, ucode: String?, deviceToken: String?, callback: Callback<String>?) {
        val param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("workid", workId)
        params.put("devicetoken", deviceToken)
        params.put("version", "1")
        params.put("param", param)
        LevelLogger.info(params.toString())
        // NO_CACHE is used because a reset changes server state; a cached reply could report a
        // reset that never reached the server.
        val request = OkGo.post<String>(appendBaseUrl(resetAnswerUrl))
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params)
        request.execute(callback)
    }

}
