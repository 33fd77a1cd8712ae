/*
 * Submits one answer and turns the server's reply into a CommonData for the view, falling back to
 * view.refresh() when there is no network, the request fails, or the server reports an error. The
 * HTTP call goes through the SimilarQuestionApi held in answerModel, with a StringCallback. On
 * success the raw body is parsed inside toObserableWithEmitter, and the emitted value or error
 * goes to an ObserverImpl. That observer either shows the data or refreshes. Nothing is stored
 * between calls except answerModel, so calls can be repeated in any order.
 */
package com.wh.quiz.question.presenter

import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.gardavio.eng100.base.bean.BaseInfo
import com.gardavio.eng100.base.ui.ActivityPresenter
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.NetworkUtils
import com.wh.tlbfb.qv.data.CommonData
import com.wh.tlbfb.qv.question.request.SimilarQuestionApi
import com.wh.tlbfb.qv.question.view.CommonDataView
import com.wh.tlbfb.question.util.RequestErrorException
import io.reactivex.ObservableEmitter
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.qv.util.toObserableWithEmitter

class AnswerPresenter(context: AppCompatActivity) : ActivityPresenter<CommonDataView>(context) {

    /**
     * Nullable and mutable: if it is set to null, submitAnswer sends nothing and never calls back
     * into the view.
     */
    var answerModel: SimilarQuestionApi? = SimilarQuestionApi()


    fun submitAnswer(ridx: Int?, title: String?, titleTime: String?, userId: String?, code: String?) {
        // When offline, no request is made and the view is only told to refresh.
        if (!NetworkUtils.isNetworkConnected()) {
            view?.refresh()
        } else {
            // The five arguments are passed through unchanged, after getTitle() from the base
            // presenter.
            answerModel?.getQuestionSpecialItem(getTitle(), ridx, title, titleTime, userId, code, object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    // The !! means a null response or a null body throws here, inside the
                    // callback, before any parsing starts.
                    val body = response?.body()!!
                    // Parsing and unwrapping run through AsyncRunner. Results reach the view only
                    // through the ObserverImpl below.
                    toObserableWithEmitter({ e: ObservableEmitter<CommonData> ->
                        val baseInfo = JsonHelper.fromJson(body, BaseInfo::class.java)
                        // 目标类型为 BaseInfo 时直接传递
                        if (CommonData::class.java == BaseInfo::class.java) {
                            e.onNext(baseInfo as CommonData)
                        } else {
                            // The else branch unwraps the envelope: data is parsed again as
                            // CommonData, but only when code equals "0000".
                            val data = baseInfo.data
                            val code = baseInfo.code
                            val msg = baseInfo.msg
                            if (code == "0000") {
                                e.onNext(JsonHelper.fromJson(data, CommonData::class.java))
                            } else if (!TextUtils.isEmpty(msg)) {
                                // A non-success code becomes a RequestErrorException carrying the
                                // server message. When the message is empty, an empty one is used
                                // instead, so the error path below always sees a non-null message.
                                e.onError(RequestErrorException(msg))
                            } else {
                                e.onError(RequestErrorException(""))
                            }
                        }
                        // onComplete is called after either onNext or onError.
                        e.onComplete()
                    }, object : ObserverImpl<CommonData>() {
                        override fun onNext(any: CommonData) {
                            super.onNext(any)
                            view?.showCommonData(any)
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            // Only RequestErrorException triggers a refresh, for example code
                            // "1001" with msg "" still refreshes. Other exceptions, such as a JSON
                            // parse failure, are only passed to the base ObserverImpl.
                            if (e is RequestErrorException) {
                                if (null != e.message) {
                                    view?.refresh()
                                }
                            }
                        }

                        override fun onComplete() {
                            super.onComplete()
                        }
                    })
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    view?.refresh()
                }
            })

        }

    }


}
