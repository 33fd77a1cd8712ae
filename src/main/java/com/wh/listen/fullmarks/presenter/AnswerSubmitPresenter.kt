/*
 * Loads a wrong-answer question's detail and submits a student's answer to it, passing the results
 * to a WrongQuestionDetailView. Both public methods hand an OkGo StringCallback to ErrorWorkApi.
 * The fetch path parses the JSON envelope in parseResponse. The submit path parses it inside an Rx
 * emitter and picks the view method in the observer. A loading indicator is shown in onStart and
 * hidden in onFinish for the fetch only, and every UI call goes through view?. so it is skipped
 * when the view is null.
 */
package com.wh.listen.fullmarks.presenter

import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.gardavio.eng100.base.bean.BaseInfo
import com.gardavio.eng100.base.ui.ActivityPresenter
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.NetworkUtils
import com.wh.listen.fullmarks.R
import com.wh.listen.fullmarks.api.ErrorWorkApi
import com.wh.listen.fullmarks.data2.WrongQuestion
import com.wh.listen.fullmarks.download.WrongQuestionDetailView
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.qv.util.toObserableWithEmitter
import com.wh.tlbfb.question.util.RequestErrorException
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import io.reactivex.ObservableEmitter

class AnswerSubmitPresenter(context: AppCompatActivity) :
    ActivityPresenter<WrongQuestionDetailView?>(context) {

    /**
     * Nullable, so if it held null both public methods would silently send nothing; in this class
     * it is set only at declaration.
     */
    private var model: ErrorWorkApi? = ErrorWorkApi()

    /**
     * Fetches the question detail; title comes from the base presenter and is passed first, as in
     * each ErrorWorkApi and CourseWorkApi call in these presenters.
     */
    fun fetchWrongQuestion(homeworkId: String?, studentID: String?, part: String?) {
        model?.requestErrorWorkInfo(
            title, homeworkId, studentID,
            part, object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    parseResponse(response?.body())
                }

                // A cached copy is parsed exactly like a network body, so the view can be filled
                // from cache and then again from the network.
                override fun onCacheSuccess(response: Response<String>?) {
                    super.onCacheSuccess(response)
                    parseResponse(response?.body())
                }

                override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
                    super.onStart(request)
                    view?.showLoading()
                }

                // Any transport failure is shown as the generic no-network prompt, whatever the
                // actual cause.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    view?.showToast(AndroidUtils.getString(R.string.NoNetWorkCheckPrompt))
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

    fun submitAnswer(ucode: String, workId: String, data: String, deviceToken: String) {
        // Checked before the request is built: with no connection a toast is shown and nothing is
        // sent, so neither callback below fires.
        if (!NetworkUtils.isNetworkConnected()) {
            view?.showToast("请检查网络！")
            return
        }
        model?.saveErrorHomework(
            title, workId, data,
            ucode, deviceToken, object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val body = response?.body()
                    if (body != null) {
                        // Both sides of this comparison are the same class, so the first branch
                        // runs and the whole parsed envelope, with its top-level code and msg, is
                        // emitted; the unwrapping branch below is not reached.
                        toObserableWithEmitter({ emitter: ObservableEmitter<BaseInfo> ->
                            val baseInfo = JsonHelper.fromJson(
                                body,
                                BaseInfo::class.java
                            )
                            if (BaseInfo::class.java == BaseInfo::class.java) {
                                emitter.onNext(baseInfo as BaseInfo)
                            } else {
                                val data = baseInfo.data
                                val code = baseInfo.code
                                val msg = baseInfo.msg
                                if (code == "0000") {
                                    var bean =
                                        JsonHelper.fromJson(
                                            data,
                                            BaseInfo::class.java
                                        )
                                    emitter.onNext(bean)
                                } else if (!TextUtils.isEmpty(msg)) {
                                    emitter.onError(RequestErrorException(msg))
                                } else {
                                    emitter.onError(RequestErrorException(""))
                                }
                            }
                            // Called after either onNext or onError; an emitter that has already
                            // signalled an error ignores it.
                            emitter.onComplete()
                        }, object : ObserverImpl<BaseInfo>() {
                            override fun onNext(baseInfo: BaseInfo?) {
                                super.onNext(baseInfo)
                                val info = baseInfo as BaseInfo
                                // The envelope's code decides the outcome: a match with the base
                                // class's rootCode shows msg as the answer, and any other code
                                // shows the same msg as an explanation.
                                if (info.code == rootCode) {
                                    view?.showAnswer(info.msg)
                                } else {
                                    view?.showExplanation(info.msg)
                                }
                            }

                            override fun onError(throwable: Throwable) {
                                super.onError(throwable)
                                if (throwable is RequestErrorException) {
                                    val errorMsg = throwable.message
                                    if (errorMsg != null) {
                                    }
                                }
                            }

                            override fun onComplete() {
                                super.onComplete()
                            }
                        })
                    }
                }

                // Network failures go to showExplanation rather than a toast, so they appear where
                // a submit result would.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    view?.showExplanation("网络异常，请稍后重试！")
                }
            })
    }

    /**
     * Reads the envelope and decodes its data field as a WrongQuestion only when code equals
     * rootCode; otherwise the server's msg is toasted.
     */
    private fun parseResponse(body: String?) {
        val baseInfo = JsonHelper.fromJson(body, BaseInfo::class.java)
        if (baseInfo.code == rootCode) {
            val wrongQuestion =
                JsonHelper.fromJson(baseInfo.data, WrongQuestion::class.java)
            view?.showWrongDetail(wrongQuestion)
        } else {
            view?.showToast(baseInfo.msg)
        }
    }

}
