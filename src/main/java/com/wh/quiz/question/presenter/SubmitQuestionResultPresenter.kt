/*
 * Sends quiz answers and homework answers to the server through AnswerSaveApi, then records the
 * outcome in the local database and reports it to the attached InfoView. Each submit method checks
 * connectivity and posts the payload. It then parses the response body into BaseInfo inside an
 * observable. When the code equals rootCode, it hands the response data to a private save step
 * that updates error counts through LocalDataUpdater. submitPendingRecords reads stored answer
 * JSON for a version, joins it into one JSON array and feeds that to submitAnswer. Every
 * user-facing result goes through the nullable view, so messages are dropped when no view is
 * attached.
 */
package com.wh.quiz.question.presenter

import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.gardavio.eng100.base.bean.BaseInfo
import com.gardavio.eng100.base.db.LocalDataUpdater
import com.gardavio.eng100.base.db.LocalDbDao
import com.gardavio.eng100.base.ui.ActivityPresenter
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.LevelLogger
import com.gardavio.eng100.base.utils.NetworkUtils
import com.gardavio.eng100.base.utils.TextFormatUtils
import com.wh.tlbfb.qv.data.ResultData
import com.wh.tlbfb.qv.question.request.AnswerSaveApi
import com.wh.tlbfb.qv.question.view.InfoView
import com.wh.tlbfb.question.util.RequestErrorException
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import com.wh.tlbfb.qv.util.appContext
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.qv.util.toObserableWithEmitter
//提交答题结果
class SubmitQuestionResultPresenter(context: AppCompatActivity) : ActivityPresenter<InfoView>(context) {

    /**
     * Passed as the first argument of every AnswerSaveApi request made here.
     */
    private var tag: String = "SubmitQuestionResultPresenter"
    /**
     * Nullable and mutable: if set to null, both submit methods pass the network check and then
     * send nothing, with no message to the view.
     */
    var api: AnswerSaveApi? = AnswerSaveApi()

    /**
     * data is sent as given; submitPendingRecords passes a JSON array built from stored answer
     * records.
     */
    fun submitAnswer(ucode: String, deviceToken: String, data: String) {
        // When offline, no request is made and the only feedback is the toast.
        if (!NetworkUtils.isNetworkConnected()) {
            view?.showToast("请检查网络！")
        } else {
            api?.saveAnswerData(tag, ucode, deviceToken, data, object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val body = response?.body()
                    // A null body produces no observable and no message to the view.
                    if (body != null) {
                        toObserableWithEmitter({
                            val baseInfo = JsonHelper.fromJson(body, BaseInfo::class.java)

                            //目标类型即为BaseInfo时直接发送解析结果
                            if (BaseInfo::class.java == BaseInfo::class.java) {
                                // The parsed envelope itself is emitted, so the success decision
                                // is made in onNext by comparing its code with rootCode.
                                it.onNext(baseInfo as BaseInfo)
                            } else {
                                val rawData = baseInfo.data
                                val code = baseInfo.code
                                val msg = baseInfo.msg
                                if ("0000" == code) {
                                    it.onNext(JsonHelper.fromJson(rawData, BaseInfo::class.java))
                                } else {
                                    if (!TextUtils.isEmpty(msg)) {
                                        it.onError(RequestErrorException(msg))
                                    } else {
                                        it.onError(RequestErrorException(""))
                                    }
                                }
                            }
                            it.onComplete()
                        }, object : ObserverImpl<BaseInfo>() {
                            override fun onNext(t: BaseInfo) {
                                super.onNext(t)
                                // Normalised to an empty string because saveSubmitResult takes a
                                // non-null String and later shows it as the tip.
                                var msg = t.msg
                                if (msg.isNullOrEmpty()) {
                                    msg = ""
                                }
                                // On success, data must hold the JSON with SuccessList and
                                // ErrorList that saveSubmitResult reads; any other code only shows
                                // the server message.
                                if (t.code == rootCode) {
                                    val data = t.data
                                    //保存数据
                                    saveSubmitResult(msg, data)
                                } else {
                                    view?.showNote(msg)
                                }
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                val msg = e.message
                                // Only a RequestErrorException with a non-empty message shows its
                                // own text; any other failure, such as a parse error, shows the
                                // generic retry message.
                                if (e is RequestErrorException && !msg.isNullOrEmpty()) {
                                    view?.showNote(msg)
                                } else {
                                    view?.showNote("提交失败，请稍后重试！")
                                }
                            }

                            override fun onComplete() {
                                super.onComplete()
                            }
                        })
                    }
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    //显示错误信息
                    view?.showToast("网络不在状态！")
                }
            })
        }
    }

    /**
     * Expects data such as {"SuccessList":["a"],"ErrorList":["b"]}, where both arrays hold
     * strings. Each id is passed to updateErrorCountsLogged. msg is returned as the result, so the
     * server message appears as a tip only after the database update has run.
     */
    private fun saveSubmitResult(msg: String, data: String) {
        toObserable({
            //解析相关数据
            val mainObj = JsonParser().parse(data) as JsonObject
            val successArray = mainObj.getAsJsonArray("SuccessList")
            val errorArray = mainObj.getAsJsonArray("ErrorList")
            val successIdHashList = arrayListOf<String>()
            val errorIdHashList = arrayListOf<String>()
            for (jsonElement in successArray) {
                successIdHashList.add(jsonElement.asString)
            }
            for (jsonElement in errorArray) {
                errorIdHashList.add(jsonElement.asString)
            }

            //更新错题信息
            val dataUpdater = LocalDataUpdater(appContext())
            dataUpdater.updateErrorCountsLogged(successIdHashList, errorIdHashList)
            msg
        }, object : ObserverImpl<String>() {
            override fun onNext(t: String) {
                super.onNext(t)
                view?.showTip(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Reached for failures in parsing the lists as well as in the database update,
                // though the note names only the database.
                view?.showNote("数据库操作失败！")
            }

        })
    }

    /**
     * 提交数据库中指定版本的答题记录
     */
    fun submitPendingRecords(ucode: String, deviceToken: String, version: String) {
        // The database query and string building run inside the observable, and the joined text is
        // delivered to onNext.
        toObserable({
            val dao = LocalDbDao(appContext())
            val answerJsons = dao.getAnswerJsonsByVersion(ucode, version)
            val builder = StringBuilder()
            builder.append("[")
            // Trace: records {"q":1} and {"q":2} give [{"q":1},{"q":2}, at this point; the next
            // step removes the trailing comma and the closing bracket yields [{"q":1},{"q":2}].
            for (aj in answerJsons) {
                builder.append("$aj,")
            }
            builder.deleteCharAt(builder.length - 1) //移除最后的逗号
            builder.append("]")
            builder.toString()
        }, object : ObserverImpl<String>() {
            override fun onNext(t: String) {
                super.onNext(t)
                // Only text longer than two characters, that is with at least one record between
                // the brackets, is submitted; anything shorter is just logged.
                if (t.length > 2) {
                    // Goes through the same network check and response handling as a direct
                    // submitAnswer call.
                    submitAnswer(ucode, deviceToken, t)
                } else {
                    LevelLogger.info("没有可以提交的新版本答题记录")
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showNote("查询数据出错！")
            }
        })
    }

    /**
     * 客户端提交作业记录
     */
    fun submitWorkAnswer(ucode: String, workId: String, data: String, deviceToken: String) {
        if (!NetworkUtils.isNetworkConnected()) {
            view?.showToast("请检查网络！")
        } else {
            // saveHomeworkAnswer receives workId before ucode, which differs from this method's
            // own parameter order.
            api?.saveHomeworkAnswer(tag, workId, ucode, deviceToken, data, object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val body = response?.body()
                    if (body != null) {
                        toObserableWithEmitter({
                            val baseInfo = JsonHelper.fromJson(body, BaseInfo::class.java)

                            //目标类型即为BaseInfo时直接发送解析结果
                            if (BaseInfo::class.java == BaseInfo::class.java) {
                                it.onNext(baseInfo as BaseInfo)
                            } else {
                                val rawData = baseInfo.data
                                val code = baseInfo.code
                                val msg = baseInfo.msg
                                if ("0000" == code) {
                                    it.onNext(JsonHelper.fromJson(rawData, BaseInfo::class.java))
                                } else {
                                    if (!TextUtils.isEmpty(msg)) {
                                        it.onError(RequestErrorException(msg))
                                    } else {
                                        it.onError(RequestErrorException(""))
                                    }
                                }
                            }
                            it.onComplete()
                        }, object : ObserverImpl<BaseInfo>() {
                            override fun onNext(t: BaseInfo) {
                                super.onNext(t)
                                // Unlike submitAnswer, msg is passed on without being normalised
                                // to an empty string.
                                if (t.code == rootCode) {
                                    val data = t.data
                                    val msg = t.msg
                                    //保存数据
                                    saveResultAnswer(msg, data)
                                } else {
                                    // The note is shown only when a view is attached, the same
                                    // effect as a safe call.
                                    view?.let {
                                        val msg = t.msg
                                        it.showNote(msg)
                                    }
                                }
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                val msg = e.message
                                if (e is RequestErrorException && !msg.isNullOrEmpty()) {
                                    view?.showNote(msg)
                                } else {
                                    view?.showNote("提交失败，请稍后重试！")
                                }
                            }

                            override fun onComplete() {
                                super.onComplete()
                            }
                        })
                    }
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    //显示错误信息
                    view?.showNote("网络异常，请稍后重试！")
                }
            })
        }
    }

    /**
     * Expects data as a flat JSON map with AnswerCode, UserRank and AnswerInfo keys, where
     * AnswerInfo is URL-encoded JSON of ResultData. The outer UserRank overwrites the one inside
     * ResultData. The re-serialised ResultData JSON becomes the observable result and is shown as
     * a warning. msg is not used in this method.
     */
    private fun saveResultAnswer(msg: String, data: String) {
        toObserable({
            val map = JsonHelper.jsonToMap(data)
            val answerCode = map["AnswerCode"]
            val userRank = map["UserRank"]
            val encodedAnswerInfo = map["AnswerInfo"]
            val decodedAnswerInfo = TextFormatUtils.decodeUrl(encodedAnswerInfo)
            val resultData = JsonHelper.fromJson(decodedAnswerInfo, ResultData::class.java)
            // The !! throws a NullPointerException when the map has no UserRank key.
            resultData.userRank = userRank!!
            val answerInfoJson = JsonHelper.toJson(resultData)

            //保存成功信息
            val successIdHashList = arrayListOf<String>()
            val errorIdHashList = arrayListOf<String>()
            // Only the submitted homework's AnswerCode is recorded as a success; the error list
            // stays empty, so updateErrorCountsLogged gets no error ids. The !! throws when
            // AnswerCode is absent.
            successIdHashList.add(answerCode!!)
            //更新错题信息
            val dataUpdater = LocalDataUpdater(appContext())
            dataUpdater.updateErrorCountsLogged(successIdHashList, errorIdHashList)

            answerInfoJson
        }, object : ObserverImpl<String>() {
            override fun onNext(t: String) {
                super.onNext(t)
                // t is the ResultData JSON string, not a server message.
                view?.showWarning(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Reached for failures in decoding or parsing the answer data as well as in the
                // database update.
                view?.showNote("数据库操作失败！")
            }

        })
    }
}
