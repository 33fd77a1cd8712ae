/*
 * Turns audio JSON into an AudioData and passes it to the view through getAudioJsonBean. The JSON
 * can come from three places: a string passed in, a local database record keyed by user code and
 * question code, or text read from a URL. Every step runs through toObserable, and failures are
 * shown as a toast.
 */
package com.wh.tlbfb.qv.question.presenter

import androidx.appcompat.app.AppCompatActivity
import com.gardavio.eng100.base.db.LocalDbDao
import com.gardavio.eng100.base.ui.BasePresenter
import com.gardavio.eng100.base.utils.NetUtils
import com.wh.tlbfb.qv.data.AudioData
import com.wh.tlbfb.qv.question.view.ParseAudioJsonView
import com.wh.tlbfb.qv.util.appContext
import com.wh.tlbfb.qv.util.toObserable
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import com.gardavio.eng100.base.utils.TextFormatUtils

class ParseAudioJsonPresenter(context: AppCompatActivity) : BasePresenter<ParseAudioJsonView>(context) {

    fun parseAudioJson(audioJson: String) {//解析音频数据
        toObserable({
            return@toObserable JsonHelper.fromJson(audioJson, AudioData::class.java)
        }, object : ObserverImpl<AudioData>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("解析音频数据失败！")
            }

            override fun onNext(t: AudioData) {
                super.onNext(t)
                view?.getAudioJsonBean(t)
            }
        })
    }

    /**
     * The stored record is URL-decoded before parsing; any decode or parse failure reaches onError
     * and shows the parse-failure toast.
     */
    fun readAudioJson(userCode: String?, qCode: String?) {
        toObserable({
            return@toObserable JsonHelper.fromJson(
                TextFormatUtils.decodeUrl(
                    LocalDbDao(appContext()).getAudioData(userCode, qCode)
                ), AudioData::class.java
            )
        }, object : ObserverImpl<AudioData>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("解析音频数据失败！")
            }

            override fun onNext(t: AudioData) {
                super.onNext(t)
                view?.getAudioJsonBean(t)
            }
        })
    }

    /**
     * Works in two stages: this stream only fetches the text, and parsing is started as a separate
     * stream once the text arrives.
     */
    fun readAudioJson(jsonUrl: String) {
        toObserable({
            return@toObserable NetUtils.readText(jsonUrl)
        }, object : ObserverImpl<String>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                // This toast covers read failures only; parse errors in the fetched text are
                // reported by parseAudioJson's own observer.
                view?.showToast("读取音频数据失败")
            }

            override fun onNext(t: String) {
                super.onNext(t)
                parseAudioJson(t)
            }
        })
    }
}
