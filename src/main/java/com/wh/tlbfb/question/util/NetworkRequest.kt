/*
 * Parses a JSON response body into a BaseInfo envelope and hands either that envelope or its
 * decoded data payload to caller callbacks through an emitter-based observable. Inside the
 * emitter, a T of BaseInfo receives the whole envelope. Otherwise code "0000" decodes data as T,
 * and any other code raises RequestErrorException with msg. The observer calls the ObserverImpl
 * super methods and then forwards to result, error and complete.
 */
package com.wh.tlbfb.question.util

import android.text.TextUtils
import com.gardavio.eng100.base.bean.BaseInfo
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import com.wh.tlbfb.qv.util.toObserableWithEmitter
/**
 * T must be reified because its class is compared and decoded at run time, and crossinline lets
 * the callbacks run inside the emitter lambda and the observer object.
 */
inline fun <reified T> request(
    body: String, crossinline result: (T) -> Unit, crossinline error: (String) -> Unit = {}, crossinline complete: () -> Unit = {}
) {
    toObserableWithEmitter<T>({
        val baseInfo = JsonHelper.fromJson<BaseInfo>(body, BaseInfo::class.java)

        //进行类型判断
        if (T::class.java == BaseInfo::class.java) {
            it.onNext(baseInfo as T)
        } else {
            val data = baseInfo.data
            val code = baseInfo.code
            val msg = baseInfo.msg
            //返回成功
            if (code == "0000") {
                it.onNext(JsonHelper.fromJson<T>(data, T::class.java))
            } else {
                if (!TextUtils.isEmpty(msg)) {
                    it.onError(RequestErrorException(msg))
                } else {
                    it.onError(RequestErrorException(""))
                }
            }
        }
        it.onComplete()
    }, object : ObserverImpl<T>() {
        override fun onNext(value: T) {
            super.onNext(value)
            result(value)
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            // Every failure, a RequestErrorException or another such as a parse error, passes its
            // message to error, or an empty string if there is none.
            error(e.message ?: "")
        }

        override fun onComplete() {
            super.onComplete()
            complete()
        }
    })

}



fun noop() { }
