/*
 * Requests the special content for a question type, for either a practice or a homework answer,
 * through OkGo. It chooses the endpoint from questiontype and sends the user code, the device
 * token and the DesCryptoUtils-derived param, without caching.
 */
package com.wh.tlbfb.qv.question.request

import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.Callback
import com.lzy.okgo.model.HttpParams
import com.gardavio.eng100.base.ui.BaseApiComponent
import com.gardavio.eng100.base.utils.DesCryptoUtils
import com.gardavio.eng100.base.utils.LevelLogger

/**
 * 相似题相关 api
 */
class SimilarQuestionApi : BaseApiComponent() {

    /**
     * 获取相似题
     */
    private val similarQuestionUrl = "/QuestionPaper/GetSimilarQuestion/"

    /**
     * 保存相似题答案接口地址
     */
    private val saveSimilarAnswerUrl = "/Answer/SaveSimilarAnswer/"

    /**
     * 获取题型个性化内容
     * param questiontype 1 练习；2 作业
     */
    fun getQuestionSpecialItem(
        tag: String?,
        questiontype: Int?,
        ucode: String?,
        answercode: String?,
        calltype: String?,
        devicetoken: String?,
        callback: Callback<String>
    ) {
        //加密地址
        val secUrlPath = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken)

        val httpParams = HttpParams().apply {
            put("ucode", ucode)
            put("devicetoken", devicetoken)
            put("version", "1")//版本号
            put("answercode", answercode)
            put("calltype", calltype)
            put("param", secUrlPath)
        }
        // Defaults to the practice endpoint: only questiontype 2 selects the homework path, and 1,
        // null or any other value posts to /Answer/GetQuestionSpecialItem/.
        var url = appendBaseUrl(answerSpecialItemUrl)
        when (questiontype) {
            1 -> url = appendBaseUrl(answerSpecialItemUrl)
            2 -> url = appendBaseUrl(homeworkSpecialItemUrl)
        }
        LevelLogger.info(httpParams.toString())
        OkGo.post<String>(url)
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(httpParams)
            .execute(callback)
    }

    /**
     * 获取题型个性化内容 url
     */
    private val homeworkSpecialItemUrl = "/HomeWork/GetQuestionSpecialItem/"
    /**
     * These properties are declared after the method, but all property initializers run when the
     * instance is created, so they are set before any call can read them.
     */
    private val answerSpecialItemUrl = "/Answer/GetQuestionSpecialItem/"

}
