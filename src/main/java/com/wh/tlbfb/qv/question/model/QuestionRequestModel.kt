/*
 * Fetches the data of one question paper by its code as an uncached version "2" form POST. It
 * sends ucode, devicetoken and a param made from devicetoken, and passes the response string to
 * the optional callback.
 */
package com.wh.tlbfb.qv.question.model

import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.Callback
import com.lzy.okgo.model.HttpParams
import com.gardavio.eng100.base.ui.BaseModel
import com.gardavio.eng100.base.utils.DesCryptoUtils

class QuestionRequestModel : BaseModel() {
    val questionRequestUrl = "/QuestionPaper/GetQuestionData/"

    fun downloadSample(uCode: String?, qCode: String?, deviceToken: String?, callback: Callback<String>?) {
        val param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken)
        val params = HttpParams()
        params.put("ucode", uCode)
        params.put("questionpapercode", qCode)
        params.put("devicetoken", deviceToken)
        params.put("version", "2")
        params.put("param", param)
        params.toString();
        // The request is tagged with the paper code rather than a caller tag, so it can be
        // cancelled by that code.
        OkGo.post<String>(getUri(questionRequestUrl))
                .tag(qCode)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback)
    }
}
