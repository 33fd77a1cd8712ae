/*
 * Fetches a mock question paper and single answer records through OralAnswerApi and reports them
 * to a ResultView. loadMockTest follows the same pattern as the book list: a loading view around
 * the request, with network (0) and cache (1) bodies both parsed by parseResponse into a
 * ListenSpeakSample. loadAnswerState is a separate lookup for one question. It shows no loading
 * view, parses the BaseInfo envelope inline, and either fills the view's detail for a position
 * from named fields or falls back to showResultCount.
 */
package com.wh.listen.speak.test.presenter

import androidx.appcompat.app.AppCompatActivity
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.gardavio.eng100.base.bean.BaseInfo
import com.gardavio.eng100.base.ui.ActivityPresenter
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.LevelLogger
import com.gardavio.eng100.base.utils.NetworkUtils
import com.wh.listen.speak.test.api.OralAnswerApi
import com.wh.listen.speak.test.bean.ListenSpeakSample
import com.wh.listen.speak.test.bean.SampleData
import com.wh.listen.speak.test.callback.ResultView

class MockTestPresenter(context: AppCompatActivity) : ActivityPresenter<ResultView>(context) {

    var model: OralAnswerApi? = OralAnswerApi()

    fun loadMockTest(userCode: String?, qpCode: String?, again: String?) {
        // again is passed straight to fetchQuestionPaper; this presenter does not read it.
        model?.fetchQuestionPaper(title, userCode, qpCode, again, object : StringCallback() {
            override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
                super.onStart(request)
                view?.showLoading()
            }

            override fun onSuccess(response: Response<String>?) {
                LevelLogger.info("听说m模拟试题", response?.body())
                parseResponse(0, response?.body()!!)
            }

            override fun onCacheSuccess(response: Response<String>?) {
                super.onCacheSuccess(response)
                parseResponse(1, response?.body()!!)
            }

            override fun onError(response: Response<String>?) {
                super.onError(response)
                // Connected means the server failed (type 0); not connected means the network hint
                // with type 1.
                if (NetworkUtils.isNetworkConnected()) {
                    view?.showResultMessage(0, "服务器异常")
                } else {
                    view?.showResultMessage(1, "请检查网络")
                }
            }

            override fun onFinish() {
                super.onFinish()
                view?.hideLoading()
            }


        })
    }

    private fun parseResponse(type: Int, response: String) {
        try {
            val info = JsonHelper.fromJson<BaseInfo>(response, BaseInfo::class.java)
            val code = info.code
            val datas = info.dataArr
            if (rootCode == code) {
                val book = JsonHelper.fromJsonArray<SampleData>(datas, SampleData::class.java)
                if (book != null && book.isNotEmpty()) {
                    // The paper-level isPay and isTeacher flags come from the envelope, not from
                    // the array, and travel with the samples in one object.
                    val sample = ListenSpeakSample(info.isPay, info.isTeacher, book)
                    view?.showResult(type, sample)
                } else {
                    view?.onRetry()
                }
            } else {
                // On a non-root code the server's own msg is shown, together with the type of the
                // response it came from.
                view?.showResultMessage(type, info.msg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Parse failures are always reported with type 1, even when the body came from the
            // network.
            view?.showResultMessage(1, "解析数据异常")
        }
    }

    /**
     * Requests one question's answer record. action and position are only passed back to the view, and
     * no loading view is shown for this request.
     */
    fun loadAnswerState(
        action: Int,
        position: Int,
        userCode: String?,
        qpCode: String?,
        qCode: String?,
        sCode: String?
    ) {
        // The four codes are asserted with !!, so a null argument throws a NullPointerException
        // before any request is made.
        model?.fetchAnswerInfo(title, userCode!!, qpCode!!, qCode!!, sCode!!, object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                LevelLogger.info(response?.body())
                val info = JsonHelper.fromJson<BaseInfo>(response?.body(), BaseInfo::class.java)
                val code = info.code
                val msg = info.msg
                val data = info.data
                if (rootCode == code) {
                    // data holds a JSON object; each lookup below is null when its key is absent,
                    // and those nulls are passed on to the view.
                    val dataMap = JsonHelper.jsonToMap(data)
                    val isAnswered = dataMap["IsAnswered"]
                    val answerType = dataMap["AnswerType"]
                    val answerCode = dataMap["AnswerCode"]
                    val answerDate = dataMap["AnswerDate"]
                    val userMark = dataMap["UserMark"]
                    val dataStatus = dataMap["DataStatus"]
                    // Argument order matters: dataStatus goes before userMark, and action is not
                    // passed on this path, only on the fallback.
                    view?.showResultDetail(
                        position,
                        isAnswered,
                        answerType,
                        answerCode,
                        answerDate,
                        dataStatus,
                        userMark
                    )
                } else {
                    // Any non-root code falls back to showResultCount for this position.
                    view?.showResultCount(action, position)
                }
            }

            // Nothing beyond the superclass runs on failure, so the view is not told and keeps
            // whatever it showed for this position.
            override fun onError(response: Response<String>?) {
                super.onError(response)
            }
        })
    }
}
