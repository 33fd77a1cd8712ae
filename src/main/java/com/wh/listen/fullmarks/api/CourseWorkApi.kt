/*
 * Wraps the server's course and homework endpoints as OkGo POST calls. Each request method puts
 * its arguments into an HttpParams set, adds a value derived from the device token by
 * DesCryptoUtils as "param", and posts to appendBaseUrl(path) with the caller's tag and callback.
 * Results arrive asynchronously through the OkGo Callback, and the class keeps no state between
 * calls beyond its fixed endpoint paths. Most read-only lookups fall back to a cached response
 * when the network request fails, while answer submissions, question data and answer info skip the
 * cache. downloadFile queues a file download through OkDownload instead.
 */
package com.wh.listen.fullmarks.api

import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.Callback
import com.lzy.okgo.model.HttpParams
import com.lzy.okserver.OkDownload
import com.lzy.okserver.download.DownloadListener
import com.lzy.okserver.download.DownloadTask
import com.gardavio.eng100.base.ui.BaseApiComponent
import com.gardavio.eng100.base.utils.DesCryptoUtils
import com.gardavio.eng100.base.utils.AppUtils
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.LevelLogger
import com.gardavio.eng100.base.utils.TextFormatUtils

class CourseWorkApi : BaseApiComponent() {

    private val courseInfoPath: String = "/ExcellentCourse/GetCourseInfo"
    private val partInfoPath: String = "/ExcellentCourse/GetPartInfo"
    private val specialDataPath: String = "/ExcellentCourse/GetSpecialData"
    private val questionListPath: String = "/ExcellentCourse/GetQuestionListData"
    private val questionDataPath: String = "/ExcellentCourse/GetQuestionData"
    private val saveAnswerPath: String = "/ExcellentCourse/SaveAnswerData"
    private val answerInfoPath: String = "/Answer/GetAnswerInfo/"
    private val questionPaperPath: String = "/QuestionPaper/GetQuestionData/"

    private val homeworkSavePath: String = "/HomeWork/SaveAnswerData/"
    private val homeworkAnswerPath: String = "/HomeWork/GetAnswerInfo/"

    /**
     * Read-only accessors for the two homework paths, which are otherwise private constants.
     */
    fun getHomeworkSavePath(): String = homeworkSavePath
    fun getHomeworkAnswerPath(): String = homeworkAnswerPath

    /**
     * 精品微课查询API
     *
     * Url:/ExcellentCourse/GetCourseInfo
     *
     * @param tag Request的标志
     * @param bookCode 课本代码
     * @param bookCate 课本类别
     * @param ucode 用户标识
     * @param devicetoken 设备标识
     * @param callback 回调
     */
    fun requestCourseInfo(
        tag: String?,
        bookCode: String?,
        bookCate: String?,
        ucode: String?,
        devicetoken: String?,
        callback: Callback<String>
    ) {
        // The signature is computed from the device token alone, so every request from the same
        // device sends the same "param" value, whatever the other arguments are.
        val sign = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken)
        val params = HttpParams().apply {
            put("ucode", ucode)
            put("devicetoken", devicetoken)
            put("bookcode", bookCode)
            put("bookcate", bookCate)
            put("version", "1")
            put("param", sign)
        }
        // Logs the whole parameter set, including ucode and device token, before the request is
        // sent.
        LevelLogger.info(params.toString())
        // REQUEST_FAILED_READ_CACHE sends the request first and, if it fails, hands the callback
        // the cached response for this request. The tag lets a caller cancel all requests sharing
        // it through OkGo.
        OkGo.post<String>(appendBaseUrl(courseInfoPath))
            .tag(tag)
            .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
            .params(params)
            .execute(callback)
    }


    /**
     * 精品微课-部分类型及信息
     *
     * Url:/ExcellentCourse/GetPartInfo
     *
     * @param tag Request的标志
     * @param bookCode 课本代码
     * @param ucode 用户标识
     * @param devicetoken 设备标识
     * @param callback 回调
     */
    fun requestPartInfo(
        tag: String?,
        bookCode: String?,
        ucode: String?,
        devicetoken: String?,
        callback: Callback<String>
    ) {
        val sign = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken)
        val params = HttpParams().apply {
            put("ucode", ucode)
            put("devicetoken", devicetoken)
            put("bookcode", bookCode)
            put("version", "1")
            put("param", sign)
        }
        LevelLogger.info(params.toString())
        OkGo.post<String>(appendBaseUrl(partInfoPath))
            .tag(tag)
            .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
            .params(params)
            .execute(callback)
    }


    /**
     * 精品微课-专项练习及信息
     *
     * Url:/ExcellentCourse/GetSpecialData
     *
     * @param tag Request的标志
     * @param partId 部分ID
     * @param partSign 部分标识
     * @param bookCode 课本代码
     * @param ucode 用户标识
     * @param devicetoken 设备标识
     * @param callback 回调
     */
    fun requestSpecialData(
        tag: String?,
        partId: Int?,
        partSign: Int?,
        bookCode: String?,
        ucode: String?,
        devicetoken: String?,
        callback: Callback<String>
    ) {
        val sign = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken)
        val params = HttpParams().apply {
            put("ucode", ucode)
            put("devicetoken", devicetoken)
            put("bookcode", bookCode)
            // partId and partSign are unwrapped with !!, so callers must pass non-null values. A
            // null throws NullPointerException here, before any request is sent.
            put("partid", partId!!)
            put("partsign", partSign!!)
            put("version", "1")
            put("param", sign)
        }
        LevelLogger.info(params.toString())
        OkGo.post<String>(appendBaseUrl(specialDataPath))
            .tag(tag)
            .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
            .params(params)
            .execute(callback)
    }


    /**
     * 精品微课-专项试题列表
     *
     * Url:/ExcellentCourse/GetQuestionListData
     *
     * @param tag Request的标志
     * @param partId 部分ID
     * @param partSign 部分标识
     * @param specialId 专项标识
     * @param bookCode 课本代码
     * @param ucode 用户标识
     * @param devicetoken 设备标识
     * @param callback 回调
     */
    fun requestQuestionList(
        tag: String?,
        partId: Int?,
        partSign: Int?,
        specialId: String?,
        bookCode: String?,
        ucode: String?,
        devicetoken: String?,
        callback: Callback<String>
    ) {
        val sign = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken)
        val params = HttpParams().apply {
            put("ucode", ucode)
            put("devicetoken", devicetoken)
            put("bookcode", bookCode)
            // Same non-null precondition on partId and partSign as requestSpecialData. specialid,
            // by contrast, may be null.
            put("partid", partId!!)
            put("partsign", partSign!!)
            put("specialid", specialId)
            put("version", "1")
            put("param", sign)
        }
        LevelLogger.info(params.toString())
        OkGo.post<String>(appendBaseUrl(questionListPath))
            .tag(tag)
            .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
            .params(params)
            .execute(callback)
    }


    /**
     * 精品微课-试题（试卷）
     *
     * Url:/ExcellentCourse/GetQuestionData
     *
     * @param tag Request的标志
     * @param qpCode 试卷代码
     * @param bookCode 课本代码
     * @param ucode 用户标识
     * @param devicetoken 设备标识
     * @param callback 回调
     */
    fun requestQuestionData(
        tag: String?,
        qpCode: String?,
        bookCode: String?,
        ucode: String?,
        devicetoken: String?,
        callback: Callback<String>
    ) {
        val sign = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken)
        val params = HttpParams().apply {
            put("ucode", ucode)
            put("devicetoken", devicetoken)
            put("bookcode", bookCode)
            put("qpcode", qpCode)
            put("version", "1")
            put("param", sign)
        }
        LevelLogger.info(params.toString())
        // NO_CACHE: question data is fetched fresh on every call and nothing is stored, so a
        // failed request reaches the callback's error path with no cached fallback.
        OkGo.post<String>(appendBaseUrl(questionDataPath))
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params)
            .execute(callback)
    }


    /**
     * 下载文件
     *
     * @param downUrl 文件的下载地址
     * @param tag 下载的标志
     * @param listener 回调
     */
    fun downloadFile(downUrl: String?, tag: String?, listener: DownloadListener?): DownloadTask? {
        // downUrl goes through appendBaseUrl like the API paths, then a GET for it is handed to
        // OkDownload under the given tag with the listener registered. The returned task is not
        // started here; the caller starts it.
        return OkDownload.request(
            tag, OkGo.get(appendBaseUrl(downUrl))
        ).register(listener)
    }


    /**
     * 提交试题答案（试卷）
     *
     * Url:/ExcellentCourse/SaveAnswerData
     *
     * @param tag Request的标志
     * @param ucode 用户标识
     * @param qpCode 试卷代码
     * @param data 试卷答案数据
     * @param deviceToken 设备标识
     * @param callback 回调
     */
    fun saveAnswerData(
        tag: String, ucode: String?, qpCode: String?,
        data: String?, deviceToken: String?, callback: Callback<String>
    ) {
        val sign = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken)
        val params = HttpParams().apply {
            put("ucode", ucode)
            put("devicetoken", deviceToken)
            put("param", sign)
            put("qpcode", qpCode)
            // Only the answer payload is URL-encoded by TextFormatUtils. The other text parameters
            // are added as given.
            put("data", TextFormatUtils.encodeUrl(data))
            put("version", "1")
        }
        // The parameters, including the answer data, are written to the local file logResult.txt
        // rather than to LevelLogger.
        AppUtils.toWriteLogLocal("logResult.txt", params.toString())
        OkGo.post<String>(appendBaseUrl(saveAnswerPath))
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params)
            .execute(callback)
    }


    /**
     * 答案信息API
     */
    fun requestAnswerInfo(
        tag: String,
        ucode: String?,
        answerCode: String?,
        deviceToken: String?,
        callback: Callback<String>
    ) {
        val sign = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken)
        val params = HttpParams().apply {
            put("ucode", ucode)
            put("answercode", answerCode)
            put("devicetoken", deviceToken)
            put("version", "1")
            put("param", sign)
        }
        LevelLogger.info(params.toString())
        // Answer info is requested with NO_CACHE, so each call goes to the network.
        OkGo.post<String>(appendBaseUrl(answerInfoPath))
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params)
            .execute(callback)
    }

    /**
     * 提交习题作业接口(version=2)
     */
    fun saveHomeworkAnswer(
        tag: String,
        workID: String,
        ucode: String,
        deviceToken: String,
        data: String,
        callback: Callback<String>
    ) {
        // Star, UserMark and RightRate are read out of the raw answer JSON and sent as separate
        // fields, while the full JSON also goes out encoded as answerdata. A key absent from the
        // map gives null for that field.
        val tempMap = JsonHelper.jsonToMap(data)
        val star = tempMap["Star"]
        val mark = tempMap["UserMark"]
        val rightRate = tempMap["RightRate"]
        val sign = DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken)
        val params = HttpParams().apply {
            put("ucode", ucode)
            put("workid", workID)
            // errorlist is an encoded empty JSON array on every call from this method.
            put("errorlist", TextFormatUtils.encodeUrl("[]"))
            put("mark", mark)
            put("star", star)
            put("rightrate", rightRate)
            put("answerdata", TextFormatUtils.encodeUrl(data))
            put("devicetoken", deviceToken)
            put("param", sign)
            // This endpoint is sent version "2", while the other requests in this class send "1".
            put("version", "2")
        }
        OkGo.post<String>(appendBaseUrl(homeworkSavePath))
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params)
            .execute(callback)
    }

    /**
     * 获取标准答案
     */
    fun requestHomeworkAnswerInfo(workId: String?, answerCode: String?, ucode: String?, devicetoken: String?, callback: Callback<String>?) {
        val sign = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken)
        val params = HttpParams().apply {
            put("ucode", ucode)
            put("answercode", answerCode)
            put("devicetoken", devicetoken)
            put("version", "1")
            put("param", sign)
        }
        // workId is used only as the request tag and is not put into the parameters. Requests for
        // one homework can therefore be cancelled together by its id.
        OkGo.post<String>(appendBaseUrl(homeworkAnswerPath))
            .tag(workId)
            .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
            .params(params)
            .execute(callback)
    }

}
