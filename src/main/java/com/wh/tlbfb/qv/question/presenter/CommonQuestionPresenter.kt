/*
 * Fetches common question data for the view. It first checks connectivity, then asks CommonModel
 * for the response string and parses it inside toObserableWithEmitter. A "0000" code in the
 * BaseInfo wrapper delivers CommonData to getCommonData; any other code, a network error or no
 * connection ends in getCommonDataFailure.
 */
package com.wh.tlbfb.qv.question.presenter

import androidx.appcompat.app.AppCompatActivity
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.gardavio.eng100.base.bean.BaseInfo
import com.gardavio.eng100.base.ui.BasePresenter
import com.gardavio.eng100.base.utils.NetworkUtils
import com.wh.tlbfb.qv.data.CommonData
import com.wh.tlbfb.qv.question.model.CommonModel
import com.wh.tlbfb.qv.question.view.CommonQuestionView
import com.wh.tlbfb.qv.util.RequestErrorException
import com.wh.tlbfb.qv.util.toObserableWithEmitter
import io.reactivex.ObservableEmitter
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl

class CommonQuestionPresenter (context: AppCompatActivity) : BasePresenter<CommonQuestionView>(context) {
    /**
     * Nullable and mutable: if set to null, the request below is skipped and the view gets no
     * callback.
     */
    var commonMode:CommonModel? = CommonModel()

    fun getCommonQuestionMessage(answerWorkType:Int?,ucode:String?,answerCode:String?, commonType: String?,deviceToken:String?){
        // With no network the request is never sent and the view is told at once.
        if (!NetworkUtils.isNetworkConnected()){
            view?.getCommonDataFailure()
            return
        }
        commonMode?.getCommonQuestionMessage(tag,answerWorkType,ucode,answerCode,commonType,deviceToken,object :StringCallback(){
            override fun onError(response: Response<String>?) {
                super.onError(response)
                view?.getCommonDataFailure()
            }
            override fun onSuccess(response: Response<String>?) {
                // A null response or body throws here, before any parsing.
                val body = response?.body()!!
                toObserableWithEmitter({observable: ObservableEmitter<CommonData> ->
                    val info = JsonHelper.fromJson(body, BaseInfo::class.java)
                    val data = info.data
                    val code = info.code
                    val msg = info.msg
                    // BaseInfo.data is itself JSON text and is parsed a second time into
                    // CommonData only on "0000"; otherwise msg becomes the exception message.
                    if (code == "0000") {
                        val item = JsonHelper.fromJson(data, CommonData::class.java)
                        observable.onNext(item)
                    } else {
                        observable.onError(RequestErrorException(msg))
                    }
                    // After onError the emitter ignores this call, so the observer sees either
                    // onNext then onComplete, or onError alone.
                    observable.onComplete()
                },object: ObserverImpl<CommonData>(){
                    override fun onComplete() {
                        super.onComplete()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Every error, including JSON parse failures, reaches the view.
                        view?.getCommonDataFailure()
                    }
                    override fun onNext(data: CommonData) {
                        super.onNext(data)
                        view?.getCommonData(data)
                    }

                })
            }

        })
    }
}
