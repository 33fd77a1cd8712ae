/*
 * Downloads question paper files through OkDownload and fetches question data with an OkGo POST.
 * The download task is keyed by the caller's tag. The data request carries the usual ucode,
 * devicetoken, version and encrypted param fields.
 */
package com.wh.listen.speak.test.api

import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.Callback
import com.lzy.okgo.model.HttpParams
import com.lzy.okserver.OkDownload
import com.lzy.okserver.download.DownloadListener
import com.lzy.okserver.download.DownloadTask
import com.gardavio.eng100.base.ui.BaseApiComponent
import com.gardavio.eng100.base.utils.DesCryptoUtils
import com.gardavio.eng100.base.utils.LevelLogger
import java.io.File

class QuestionPaperApi : BaseApiComponent() {

    var questionUrl = "/OralQuestionPaper/GetQuestionData"

    /**
     * The URL goes through appendBaseUrl like the other paths. The listener is registered on the
     * task for that tag, but start is not called here, so the caller must start the returned task.
     */
    fun downloadQuestionPaper(tag: String, downloadUrl: String?, listener: DownloadListener?): DownloadTask? {
        val request = OkGo.get<File>(appendBaseUrl(downloadUrl))
        return OkDownload.request(tag, request).register(listener)
    }

    fun fetchQuestionData(tag: String, questionPaperCode: String?,
                          ucode: String?, deviceToken: String?, callback: Callback<String>) {
        val param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken)
        val params = HttpParams()
        params.put("questionpapercode", questionPaperCode)
        params.put("ucode", ucode)
        params.put("devicetoken", deviceToken)
        params.put("param", param)
        params.put("version", "1")
        LevelLogger.info(params.toString())
        // NO_CACHE means question data is always fetched from the server, and a failed request is
        // not covered by a cached response.
        val request = OkGo.post<String>(appendBaseUrl(questionUrl))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
        request.execute(callback)
    }

}
