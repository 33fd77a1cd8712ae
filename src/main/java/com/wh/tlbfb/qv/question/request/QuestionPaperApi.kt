/*
 * Fetches question paper content through OkGo: getQuestionData for ordinary papers and
 * getOralQuestionData for oral ones. Both post the user code, the paper code, the device token and
 * a DesCryptoUtils value derived from the token. Both skip the cache, log their parameters and
 * pass the string response to the callback.
 */
package com.wh.tlbfb.qv.question.request

import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.Callback
import com.lzy.okgo.model.HttpParams
import com.gardavio.eng100.base.ui.BaseApiComponent
import com.gardavio.eng100.base.utils.DesCryptoUtils
import com.gardavio.eng100.base.utils.LevelLogger

class QuestionPaperApi : BaseApiComponent() {

    /**
     *  题目获取接口地址
     */
    private val questionDataUrl = "/QuestionPaper/GetQuestionData/"

    private var oralQuestionDataUrl = "/OralQuestionPaper/GetQuestionData"

    /**
     * 获取普通试卷数据 非口语试卷
     */
    fun getQuestionData(
        ucode: String?,
        questionpapercode: String?,
        devicetoken: String?,
        callback: Callback<String>?
    ) {
        //加密地址
        val secUrlPath = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken)
        val httpParams = HttpParams().apply {
            put("ucode", ucode)
            put("questionpapercode", questionpapercode)
            put("devicetoken", devicetoken)
            put("version", "2")//版本号
            put("param", secUrlPath)
        }
        LevelLogger.info(httpParams.toString())
        // The paper code itself is the request tag, so pending loads of one paper can be cancelled
        // by its code. The version here is "2", but "1" for oral papers.
        OkGo.post<String>(appendBaseUrl(questionDataUrl))
            .tag(questionpapercode)
            .cacheMode(CacheMode.NO_CACHE)
            .params(httpParams)
            .execute(callback)
    }

    /**
     * 获取口语试卷 数据
     */
    fun getOralQuestionData(
        tag: String,
        questionPaperCode: String?,
        userCode: String?,
        devicetoken: String?,
        callback: Callback<String>
    ) {
        //加密地址
        val secUrlPath = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken)
        val httpParams = HttpParams().apply {
            put("questionpapercode", questionPaperCode)
            put("ucode", userCode)
            put("devicetoken", devicetoken)
            put("param", secUrlPath)
            put("version", "1")//版本号
        }
        LevelLogger.info(httpParams.toString())
        // Oral papers use the caller's tag rather than the paper code.
        OkGo.post<String>(appendBaseUrl(oralQuestionDataUrl))
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(httpParams)
            .execute(callback)
    }

}
