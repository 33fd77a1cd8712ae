/*
 * Sends three POST requests about answer records through OkGo: chapter answer info, homework
 * answer info and a homework answer reset. Each builds an HttpParams set with the user code, the
 * device token, version "1" and a "param" value derived from the device token by DesCryptoUtils.
 * It posts that set to a path joined onto the base URL by appendBaseUrl and hands the string
 * response to the caller's callback. The tag argument is attached to the request so that callers
 * can cancel it by tag.
 */
package com.wh.tlbfb.qv.question.request

import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.Callback
import com.lzy.okgo.model.HttpParams
import com.gardavio.eng100.base.ui.BaseApiComponent
import com.gardavio.eng100.base.utils.DesCryptoUtils
import com.gardavio.eng100.base.utils.LevelLogger

class AnswerInfoApi : BaseApiComponent() {

    /**
     *  章节答案信息地址
     */
    private val answerInfoUrl = "/Answer/GetAnswerInfo/"

    /**
     *  作业答案信息地址
     */
    private val homeworkAnswerInfoUrl = "/HomeWork/GetAnswerInfo/"

    /**
     *  作业重置答案地址
     */
    private val resetAnswerUrl = "/HomeWork/ResetAnswer/"

    /**
     * 获取章节答案信息
     */
    fun getAnswerInfo(
        tag: String?,
        answercode: String?,
        ucode: String?,
        devicetoken: String?,
        callback: Callback<String>?
    ) {
        //加密地址
        val secUrlPath = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken)
        val httpParams = HttpParams().apply {
            put("ucode", ucode)
            put("answercode", answercode)
            put("devicetoken", devicetoken)
            put("version", "1")//版本号
            put("param", secUrlPath)
        }
        // REQUEST_FAILED_READ_CACHE tries the network first and falls back to a cached response
        // only when the network call fails.
        OkGo.post<String>(appendBaseUrl(answerInfoUrl))
            .tag(tag)
            .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
            .params(httpParams)
            .execute(callback)

    }

    /**
     * 获取作业答案信息
     */
    fun getHomeworkAnswerInfo(
        tag: String?,
        workid: String?,
        ucode: String?,
        devicetoken: String?,
        callback: Callback<String>?
    ){
        //加密地址
        val secUrlPath = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken)
        val httpParams = HttpParams().apply {
            put("ucode", ucode)
            // The homework id is sent under the same answercode key as in the chapter call; only
            // the path differs.
            put("answercode", workid)
            put("devicetoken", devicetoken)
            put("version", "1")//版本号
            put("param", secUrlPath)
        }
        OkGo.post<String>(appendBaseUrl(homeworkAnswerInfoUrl))
            .tag(tag)
            .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
            .params(httpParams)
            .execute(callback)
    }

    /**
     * 重置作业答案
     */
    fun resetHomeworkAnswer(
        tag: String?,
        workid: String?,
        ucode: String?,
        devicetoken: String?,
        callback: Callback<String>?
    ){
        //加密地址
        val secUrlPath = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken)
        // Reset sends the id as workid and is never answered from cache.
        val httpParams = HttpParams().apply {
            put("ucode", ucode)
            put("workid", workid)
            put("devicetoken", devicetoken)
            put("version", "1")//版本号
            put("param", secUrlPath)
        }
        // The parameter set is logged before the request is posted.
        LevelLogger.info(httpParams.toString())
        OkGo.post<String>(appendBaseUrl(resetAnswerUrl))
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(httpParams)
            .execute(callback)
    }
}
