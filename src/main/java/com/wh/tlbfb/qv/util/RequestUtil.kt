/*
 * Parses a JSON envelope from the server on the io thread and passes the outcome to callbacks on
 * the main thread.
 */
package com.wh.tlbfb.qv.util

import android.text.TextUtils
import com.gardavio.eng100.base.bean.BaseInfo
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
/*
* 描述	     处理数据结果
*/
/**
 * @param [body] 接口返回的json
 * @param [result] 传入成功时需要做的动作
 * @param [error] code不为成功并且有错误信息时回调
 * @param [complete] 结束回调
 */
inline fun <reified T : Any> dealResultBody(
    body: String,
    crossinline result: T.() -> Unit, crossinline error: (String) -> Unit = {},
    crossinline complete: () -> Unit = {}
) {
    toObserableWithEmitter<T>({
        val json = JsonHelper.fromJson(body, BaseInfo::class.java)
        val data = json.data
        val msg = json.msg
        val code = json.code

        if (code == "0000") {// 此处是后台返回的code 表示成功 正常解析数据
            it.onNext(JsonHelper.fromJson(data, T::class.java))
        } else {
            if (!TextUtils.isEmpty(msg))//如果有错误信息 返回异常
                it.onError(RequestErrorException(msg))
        }
        // If code is not "0000" and msg is empty, only completion is emitted, so neither result
        // nor error runs. After onError the emitter drops this onComplete, so complete runs only
        // when no error was sent.
        it.onComplete()
    }, object : ObserverImpl<T>() {
        override fun onComplete() {
            super.onComplete()
            complete()
        }

        // Parse exceptions also arrive here, but only a RequestErrorException message is passed on
        // to error.
        override fun onError(e: Throwable) {
            super.onError(e)
            if (e is RequestErrorException)//判断抛异常
                e.message?.let { error(it) }
        }

        override fun onNext(t: T) {
            super.onNext(t)
            result(t)
        }
    })

}
