/*
 * Builds the OkGo POST requests for oral practice. It fetches the book list, the question papers
 * of a book and answer info, and submits answers for practice or for homework. Every request sends
 * ucode, devicetoken, version "1" and param, the device token encrypted with the default key. Both
 * submit methods URL-encode the answer JSON, write their parameters to a local log file, and
 * attach recording files from fileMap. The book and paper fetches fall back to cache on failure.
 * Submissions and answer info always go to the network.
 */
package com.wh.listen.speak.test.api

import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.Callback
import com.lzy.okgo.model.HttpParams
import com.gardavio.eng100.base.ui.BaseApiComponent
import com.gardavio.eng100.base.utils.AppUtils
import com.gardavio.eng100.base.utils.DesCryptoUtils
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.LevelLogger
import com.gardavio.eng100.base.utils.TextFormatUtils
import java.io.File

class OralAnswerApi : BaseApiComponent() {

    /**
     * These paths are vars, so callers can point the requests at other endpoints before calling.
     */
    var saveAnswerUrl = "/OralAnswer/SaveAnswerData/"
    var saveHomeWorkUrl = "/HomeWork/SaveAnswerData/"
    var bookUrl = "/OralBook/GetData/"
    var questionPaperUrl = "/OralQuestionPaper/GetData/"
    val answerInfoUrl = "/OralAnswer/GetAnswerInfo/"


    fun fetchBookData(tag: String, ucode: String?, deviceToken: String?, callback: Callback<String>) {
        val param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("devicetoken", deviceToken)
        params.put("param", param)
        params.put("version", "1")
        LevelLogger.info(params.toString())
        val request = OkGo.post<String>(appendBaseUrl(bookUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
        request.execute(callback)
    }


    fun fetchQuestionPaper(tag: String, bookCode: String?,
                           ucode: String?, deviceToken: String?, callback: Callback<String>) {
        val param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken)
        val params = HttpParams()
        params.put("bookcode", bookCode)
        params.put("ucode", ucode)
        params.put("devicetoken", deviceToken)
        params.put("param", param)
        params.put("version", "1")
        LevelLogger.info(params.toString())
        val request = OkGo.post<String>(appendBaseUrl(questionPaperUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
        request.execute(callback)
    }

    fun submitAnswer(tag: String,
                     ucode: String, deviceToken: String, answerType: String?,
                     data: String, fileMap: Map<String, String>, callback: Callback<String>) {
        val param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("devicetoken", deviceToken)
        params.put("param", param)
        // The answer JSON is URL-encoded before being sent as a form field.
        params.put("data", TextFormatUtils.encodeUrl(data))
        params.put("version", "1")
        params.put("answertype", answerType)
        // The full parameter set, including the device token, is written to a local file named
        // 提交答案.txt.
        AppUtils.toWriteLogLocal("提交答案.txt", params.toString())
        // Each map key becomes the form field name and each value is a file path. Paths whose file
        // does not exist are skipped without error. For example, {"q1": "/a.mp3"} with no such
        // file sends no q1 part, but the request still goes out.
        val iterator = fileMap.entries.iterator()
        while (iterator.hasNext()) {
            val map = iterator.next()
            val key = map.key
            val value = map.value
            val file = File(value)
            if (file.exists()) {
                LevelLogger.info("录音文件：", "$key---$value")
                params.put(key, file)
            }
        }

        // NO_CACHE so that a submission is never answered from a cached earlier reply.
        OkGo.post<String>(appendBaseUrl(saveAnswerUrl))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback)
    }

    fun submitHomeWorkAnswer(tag: String,
                             ucode: String, workId: String, deviceToken: String,
                             data: String, fileMap: Map<String, String>, callback: Callback<String>) {
        // Star, UserMark and RightRate are copied out of the answer JSON into their own fields. A
        // key missing from the JSON gives null for that field, and the whole JSON is still sent as
        // answerdata.
        val jsonMap = JsonHelper.jsonToMap(data)
        val star = jsonMap["Star"]
        val mark = jsonMap["UserMark"]
        val rate = jsonMap["RightRate"]
        val param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken)
        val params = HttpParams()
        params.put("ucode", ucode)
        params.put("workid", workId)
        // errorlist is always sent as an encoded empty JSON array, whatever the answer data
        // contains.
        params.put("errorlist",TextFormatUtils.encodeUrl("[]"))
        params.put("mark",mark)
        params.put("star",star)
        params.put("rightrate",rate)
        params.put("answerdata", TextFormatUtils.encodeUrl(data))
        params.put("devicetoken", deviceToken)
        params.put("param", param)
        params.put("version", "1")
        // The homework parameters are logged to a separate local file, 作业提交答案.txt.
        AppUtils.toWriteLogLocal("作业提交答案.txt", params.toString())
        val iterator = fileMap.entries.iterator()
        while (iterator.hasNext()) {
            val map = iterator.next()
            val key = map.key
            val value = map.value
            val file = File(value)
            if (file.exists()) {
                LevelLogger.info("作业录音文件：", "$key---$value")
                params.put(key, file)
            }
        }

        OkGo.post<String>(appendBaseUrl(saveHomeWorkUrl))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback)
    }


    /**
     * NO_CACHE means answer info is always read from the server, never from cache.
     */
    fun fetchAnswerInfo(tag: String, ucode: String, deviceToken: String, questionCode: String, answerType: String, callback: Callback<String>) {
        val param = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken)
        val params = HttpParams()
        params.put("questioncode", questionCode)
        params.put("answertype", answerType)
        params.put("ucode", ucode)
        params.put("devicetoken", deviceToken)
        params.put("param", param)
        params.put("version", "1")
        OkGo.post<String>(appendBaseUrl(answerInfoUrl))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback)
    }

}
