/*
 * Uploads locally stored practice answers and homework results to a server, then records in the
 * local database which answers succeeded or failed. submitAllAnswerRecord gathers the stored
 * answer JSON strings into one array text and passes it to submitQuestionResult, while
 * submitHomeworkResult posts a single homework payload. Both request paths parse the response body
 * into BaseInfo inside an observable and compare its code with SUCCESS. On success they pass msg
 * and data to parseData or parseHomeworkData, which update error counts through LocalDataUpdater
 * and then notify the view.
 */
package com.wh.tlbfb.qv.question.presenter

import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.gardavio.eng100.base.bean.BaseInfo
import com.gardavio.eng100.base.db.LocalDataUpdater
import com.gardavio.eng100.base.db.LocalDbDao
import com.gardavio.eng100.base.ui.BasePresenter
import com.gardavio.eng100.base.utils.NetworkUtils
import com.wh.tlbfb.qv.data.ResultData
import com.wh.tlbfb.qv.question.model.AboutQuestionRequestModel
import com.wh.tlbfb.qv.question.view.SubmitQuestionResultView
import com.wh.tlbfb.qv.util.RequestErrorException
import com.wh.tlbfb.qv.util.appContext
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.qv.util.toObserableWithEmitter
import io.reactivex.ObservableEmitter
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import com.gardavio.eng100.base.utils.TextFormatUtils

/**
 * 功能描述：问题Presenter
 *
 */
class SubmitQuestionResultPresenter( context: AppCompatActivity) : BasePresenter<SubmitQuestionResultView>( context) {
    /**
     * Passed as the request tag to every model call this presenter makes.
     */
    var reqTag = "SubmitQuestionResultPresenter"

    /**
     * If this is set to null, both submit methods skip the request silently and no view callback
     * fires.
     */
    var model: AboutQuestionRequestModel? = AboutQuestionRequestModel()

    /**
     * Expects data to be a JSON object with string arrays SuccessList and ErrorList. The lambda's
     * last value, msg, is what onNext delivers to submitSuccess, and any exception inside the
     * block ends in onError.
     */
    internal fun parseData(msg:String,data:String) {
        toObserable({
            val jObject = JsonParser().parse(data) as JsonObject

            val successList = jObject.getAsJsonArray("SuccessList")
            val errorList = jObject.getAsJsonArray("ErrorList")

            var success = ArrayList<String>()
            var error = ArrayList<String>()

            // A missing array makes getAsJsonArray return null, so forEach throws and the view
            // gets the database failure message.
            successList.forEach {
                success.add(it.asString)
            }

            errorList.forEach {
                error.add(it.asString)
            }

            // For example, SuccessList ["a","b"] and ErrorList ["c"] pass success [a, b] and error
            // [c].
            LocalDataUpdater(appContext()).updateErrorCountsLogged(success, error)

            msg
        }, object : ObserverImpl<String>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                view?.submitFailure("数据库操作失败！")
            }

            override fun onNext(message: String) {
                super.onNext(message)
                view?.submitSuccess(message)
            }
        })
    }

    /**
     * Expects data to map AnswerCode, UserRank and AnswerInfo, where AnswerInfo is URL-encoded
     * ResultData JSON.
     */
    internal fun parseHomeworkData(msg:String,data:String) {
        toObserable({
            val mapData=JsonHelper.jsonToMap(data)
            val answerCode=mapData["AnswerCode"]
            val rank=mapData["UserRank"]
            val encodeAnswerInfo=mapData["AnswerInfo"]
            val decodeAnswerInfo=TextFormatUtils.decodeUrl(encodeAnswerInfo)
            val resultData=JsonHelper.fromJson(decodeAnswerInfo,ResultData::class.java)
            // Throws if UserRank is absent, and that exception is routed to onError.
            resultData.userRank=rank!!
            val resultAnswer=JsonHelper.toJson(resultData)

            val success = ArrayList<String>()
            val error = ArrayList<String>()

            // Only the one answer code is marked successful, and the error list stays empty.
            success.add(answerCode!!)

            LocalDataUpdater(appContext()).updateErrorCountsLogged(success, error)

            // Emits the ResultData re-serialized with the server rank, which submitHomeworkSuccess
            // receives.
            resultAnswer
        }, object : ObserverImpl<String>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                view?.submitFailure("数据库操作失败！")
            }

            override fun onNext(message: String) {
                super.onNext(message)
                view?.submitHomeworkSuccess(message)
            }
        })
    }

    fun submitAllAnswerRecord(ucode: String, deviceToken: String, version: String) {
        toObserable({
            // Each entry is already a JSON value, so joining the entries with commas inside
            // brackets forms a JSON array.
            val datas = LocalDbDao(appContext()).getAnswerJsonsByVersion(ucode, version)
            val strBuilder = StringBuilder("[")
            for (data in datas) {
                strBuilder.append(data + ",")
            }
            // This removes the trailing comma, so ["{a}," becomes "[{a}". With no records it
            // removes the opening bracket instead, leaving "]" of length 1, which the check below
            // rejects.
            strBuilder.deleteCharAt(strBuilder.length - 1)
            strBuilder.append("]").toString()
        }, object : ObserverImpl<String>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                view?.submitFailure("查询数据出错！")
            }

            override fun onNext(data: String) {
                super.onNext(data)
                // Only submit when at least one record was collected
                if (data.length > 2) {
                    submitQuestionResult(ucode, deviceToken, data)
                }
            }
        })
    }

    /**
     * 提交本次作业结果
     */
    fun submitHomeworkResult(ucode: String, workId: String, data: String, deviceToken: String) {
        // Without a network, only a toast is shown and no request or failure callback follows.
        if (!NetworkUtils.isNetworkConnected()) {
            view?.showToast("请检查网络！")
            return
        }

        model?.submitQuestionHomeworkRequest(reqTag, workId, ucode, deviceToken, data, object : StringCallback() {
            override fun onError(response: Response<String>?) {
                super.onError(response)
                // A transport failure reports a retry message, separate from the server-side
                // failures handled below.
                view?.submitFailure("网络异常，请稍后重试！")
            }

            override fun onSuccess(response: Response<String>?) {
                val body = response?.body()
                // A null body ends the flow with no view callback.
                if (null != body) {
                    // Parsing runs inside the observable, so malformed JSON reaches onError rather
                    // than crashing the callback.
                    toObserableWithEmitter({ it: ObservableEmitter<BaseInfo> ->
                        val baseInfo = JsonHelper.fromJson<BaseInfo>(body, BaseInfo::class.java) as BaseInfo
                        it.onNext(baseInfo)
                        it.onComplete()
                    }, object : ObserverImpl<BaseInfo>() {
                        override fun onComplete() {
                            super.onComplete()
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            // A RequestErrorException shows its own message if one is set, and
                            // every other error shows the generic text.
                            if (e is RequestErrorException) {
                                val message = e.message
                                view?.submitFailure(message ?: "提交失败")
                            } else {
                                view?.submitFailure("提交失败")
                            }
                        }

                        override fun onNext(t: BaseInfo) {
                            super.onNext(t)
                            // Any code other than SUCCESS is treated as a failed submission, even
                            // if data is present.
                            if (t.code == SUCCESS) {
                                parseHomeworkData(t.msg,t.data)
                            } else {
                                view?.submitFailure("提交失败")
                            }
                        }
                    })

                }
            }
        })
    }

    /**
     * 提交练习结果
     */
    fun submitQuestionResult(ucode: String, deviceToken: String, data: String) {
        // Same network guard as the homework path: a toast and an early return.
        if (!NetworkUtils.isNetworkConnected()) {
            view?.showToast("请检查网络！")
            return
        }
        model?.submitQuestionRequest(reqTag,ucode, deviceToken, data, object : StringCallback() {
            override fun onError(response: Response<String>?) {
                super.onError(response)
                // Unlike the homework path, a transport error here shows a toast instead of
                // calling submitFailure.
                view?.showToast("网络不在状态！")
            }

            override fun onFinish() {
                super.onFinish()
            }

            override fun onSuccess(response: Response<String>?) {
                val body = response?.body()
                if (null != body) {
                    toObserableWithEmitter({ it: ObservableEmitter<BaseInfo> ->
                        val baseInfo = JsonHelper.fromJson<BaseInfo>(body, BaseInfo::class.java) as BaseInfo
                        it.onNext(baseInfo)
                        it.onComplete()
                    }, object : ObserverImpl<BaseInfo>() {
                        override fun onComplete() {
                            super.onComplete()
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            if (e is RequestErrorException) {
                                val message = e.message
                                view?.submitFailure(message ?: "提交失败")
                            } else {
                                view?.submitFailure("提交失败")
                            }
                        }

                        override fun onNext(t: BaseInfo) {
                            super.onNext(t)
                            if (t.code == SUCCESS) {
                                // Here data must hold the SuccessList and ErrorList arrays that
                                // parseData reads.
                                parseData(t.msg,t.data)
                            } else {
                                view?.submitFailure("提交失败")
                            }
                        }
                    })

                }
            }
        })
    }


}
