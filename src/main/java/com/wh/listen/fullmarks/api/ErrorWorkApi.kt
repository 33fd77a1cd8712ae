/*
 * Wraps the wrong-question and error-homework endpoints the same way as the course API. Each
 * method derives "param" from the device token, collects its arguments into HttpParams and posts
 * to appendBaseUrl(path) with OkGo, returning results only through the caller's Callback. The user
 * data and error-homework lookups fall back to a cached response when the request fails, while
 * fetching error questions and both submissions bypass the cache. saveErrorHomework posts to the
 * same homework save path as CourseWorkApi.saveHomeworkAnswer but expects its data already
 * URL-encoded.
 */
package com.wh.listen.fullmarks.api

import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.Callback
import com.lzy.okgo.model.HttpParams
import com.gardavio.eng100.base.ui.BaseApiComponent
import com.gardavio.eng100.base.utils.DesCryptoUtils
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.LevelLogger
import com.gardavio.eng100.base.utils.TextFormatUtils

class ErrorWorkApi : BaseApiComponent() {

    private val userDataPath: String = "/ExcellentCourse/GetUserData"
    private val errorQuestionPath: String = "/ExcellentCourse/GetErrorQuestionData/"
    private val saveErrorAnswerPath: String = "/ExcellentCourse/SaveErrorAnswerData"
    private val errorWorkInfoPath: String = "/HomeWork/GetErrorWorkInfo/"
    private val errorWorkDataPath: String = "/HomeWork/GetErrorWorkData/"

    /**
     * Same endpoint as CourseWorkApi's homeworkSavePath. Both classes submit homework answers
     * there with version "2".
     */
    private val homeworkSavePath: String = "/HomeWork/SaveAnswerData/"

    /**
     * 精品微课-个人数据
     *
     * Url:/ExcellentCourse/GetUserData
     *
     * @param tag Request的标志
     * @param ucode 用户标识
     * @param bookCode 课本代码
     * @param devicetoken 设备标识
     * @param callback 回调
     */
    fun requestUserData(tag: String?, ucode: String?, bookCode: String?, devicetoken: String?, callback: Callback<String>) {
        val sign = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken)
        val params = HttpParams().apply {
            put("ucode", ucode)
            put("devicetoken", devicetoken)
            put("bookcode", bookCode)
            put("version", "1")
            put("param", sign)
        }
        LevelLogger.info(params.toString())
        // User data falls back to the cached response when the network request fails, so a later
        // failed call still returns the last successful result.
        OkGo.post<String>(appendBaseUrl(userDataPath))
            .tag(tag)
            .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
            .params(params)
            .execute(callback)
    }


    /**
     * 精品微课-错题数据
     *
     * Url:/ExcellentCourse/GetErrorQuestionData
     *
     * @param tag            Request的标志
     * @param ucode          用户标识
     * @param bookCode       课本代码
     * @param specialItemId  项目ID
     * @param questionType   题型标识
     * @param devicetoken    设备标识
     * @param callback       回调
     */
    fun requestErrorQuestions(tag: String?, ucode: String?, bookCode: String?, specialItemId: String?, questionType: String?, devicetoken: String?, callback: Callback<String>) {
        val sign = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken)
        val params = HttpParams().apply {
            put("ucode", ucode)
            put("devicetoken", devicetoken)
            put("bookcode", bookCode)
            put("specialitemid", specialItemId)
            put("questiontype", questionType)
            put("version", "1")
            put("param", sign)
        }
        LevelLogger.info(params.toString())
        // Error questions are fetched fresh on every call with NO_CACHE, so a failure gives the
        // callback an error rather than older cached data.
        OkGo.post<String>(appendBaseUrl(errorQuestionPath))
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params)
            .execute(callback)
    }


    /**
     * 提交试题错题答案（错题做题）
     *
     * Url:/ExcellentCourse/SaveErrorAnswerData
     *
     * @param tag         Request的标志
     * @param bookCode    课本代码
     * @param data        数据
     * @param ucode       用户标识
     * @param devicetoken 设备标识
     * @param callback    回调
     */
    fun saveErrorAnswer(tag: String?, bookCode: String?, data: String?, ucode: String?, devicetoken: String?, callback: Callback<String>) {
        val sign = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken)
        val params = HttpParams().apply {
            put("ucode", ucode)
            put("devicetoken", devicetoken)
            put("bookcode", bookCode)
            // Unlike CourseWorkApi.saveAnswerData, data is put here as given with no encoding, so
            // any encoding is the caller's responsibility.
            put("data", data)
            put("version", "1")
            put("param", sign)
        }
        LevelLogger.info(params.toString())
        OkGo.post<String>(appendBaseUrl(saveErrorAnswerPath))
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params)
            .execute(callback)
    }


    /**
     * 精品微课-错题作业
     *
     * Url:/HomeWork/GetErrorWorkData
     *
     * @param tag         Request的标志
     * @param ucode       用户标识
     * @param workId      作业编号
     * @param devicetoken 设备标识
     * @param callback    回调
     */
    fun requestErrorWorkData(tag: String?, ucode: String?, workId: String?, devicetoken: String?, callback: Callback<String>) {
        val sign = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken)
        val params = HttpParams().apply {
            put("ucode", ucode)
            put("devicetoken", devicetoken)
            put("workid", workId)
            put("version", "1")
            put("param", sign)
        }
        LevelLogger.info(params.toString())
        // Both error-homework lookups, this one and requestErrorWorkInfo, use
        // REQUEST_FAILED_READ_CACHE. They differ only in the endpoint path and take the same
        // parameters.
        OkGo.post<String>(appendBaseUrl(errorWorkDataPath))
            .tag(tag)
            .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
            .params(params)
            .execute(callback)
    }


    /**
     * 精品微课-错题作业信息
     *
     * Url:/HomeWork/GetErrorWorkInfo
     *
     * @param tag         Request的标志
     * @param ucode       用户标识
     * @param workId      作业编号
     * @param devicetoken 设备标识
     * @param callback    回调
     */
    fun requestErrorWorkInfo(tag: String?, ucode: String?, workId: String?, devicetoken: String?, callback: Callback<String>) {
        val sign = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken)
        val params = HttpParams().apply {
            put("ucode", ucode)
            put("devicetoken", devicetoken)
            put("workid", workId)
            put("version", "1")
            put("param", sign)
        }
        LevelLogger.info(params.toString())
        OkGo.post<String>(appendBaseUrl(errorWorkInfoPath))
            .tag(tag)
            .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
            .params(params)
            .execute(callback)
    }

    /**
     * 提交习题作业接口(version=2)
     */
    fun saveErrorHomework(tag: String?, workId: String?, data: String?, ucode: String?, devicetoken: String?, callback: Callback<String>) {
        // data is expected to arrive URL-encoded. It is decoded only to read UserMark, Star and
        // RightRate, and the original encoded string is what goes out as answerdata. For example,
        // if the decoded JSON has "UserMark":90, mark is 90 while answerdata stays the encoded
        // text.
        val tempMap = JsonHelper.jsonToMap(TextFormatUtils.decodeUrl(data))
        val mark = tempMap["UserMark"]
        val star = tempMap["Star"]
        val rightRate = tempMap["RightRate"]
        val sign = DesCryptoUtils.encryptUrlWithDefaultKey(devicetoken)

        val params = HttpParams().apply {
            put("ucode", ucode)
            put("workid", workId)
            // errorlist is always an encoded empty JSON array, the same as in
            // CourseWorkApi.saveHomeworkAnswer.
            put("errorlist", TextFormatUtils.encodeUrl("[]"))
            put("mark", mark)
            put("star", star)
            put("rightrate", rightRate)
            // answerdata is sent without re-encoding. CourseWorkApi.saveHomeworkAnswer instead
            // takes raw JSON and encodes it itself, so each caller must pass data in the form its
            // method expects.
            put("answerdata", data)
            put("devicetoken", devicetoken)
            put("param", sign)
            // Version "2", matching the homework submission in CourseWorkApi. The other requests
            // in this class send "1".
            put("version", "2")
        }
        OkGo.post<String>(appendBaseUrl(homeworkSavePath))
            .tag(tag)
            .cacheMode(CacheMode.NO_CACHE)
            .params(params)
            .execute(callback)
    }

}
