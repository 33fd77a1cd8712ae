/*
 * Loads, parses and rewrites question audio data for an AudioView. The audio JSON comes as a raw
 * string, from a URL-encoded database record keyed by user and question code, or from a text file
 * whose contents downloadJson passes to parseAudioJson. Each route ends in showAudio or a toast.
 * mergeSectionAudio joins the intro audio of each section-title slide onto its question audios,
 * points their urls at the new files and then calls clearAudio.
 */
package com.wh.quiz.question.presenter

import androidx.appcompat.app.AppCompatActivity
import com.gardavio.eng100.base.db.LocalDbDao
import com.gardavio.eng100.base.ui.ActivityPresenter
import com.gardavio.eng100.base.utils.AudioUtils
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.LevelLogger
import com.gardavio.eng100.base.utils.TextFileHelper
import com.gardavio.eng100.base.utils.TextFormatUtils
import com.wh.tlbfb.qv.data.AudioData
import com.wh.tlbfb.qv.data.SlideType
import com.wh.tlbfb.qv.question.view.AudioView
import com.wh.tlbfb.qv.ui.base.BaseQuestionPager
import com.wh.tlbfb.qv.ui.base.BasePager
import java.io.File
import java.io.FileInputStream
import java.io.SequenceInputStream
import java.util.Vector
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import com.wh.tlbfb.qv.util.appContext
import com.wh.tlbfb.qv.util.toObserable

class AudioPresenter(context: AppCompatActivity) : ActivityPresenter<AudioView>(context) {

    fun parseAudioJson(audioJson: String) {
        toObserable({
            JsonHelper.fromJson<AudioData>(audioJson, AudioData::class.java)
        }, object : ObserverImpl<AudioData>() {
            override fun onNext(result: AudioData) {
                super.onNext(result)
                view?.showAudio(result)
            }

            override fun onError(throwable: Throwable) {
                super.onError(throwable)
                view?.showToast("解析音频数据失败！")
            }
        })
    }

    fun loadAudioFromDb(userCode: String?, qCode: String?) {
        toObserable({
            val audio = LocalDbDao(appContext()).getAudioData(userCode, qCode)
            // The stored value goes through decodeUrl before it is parsed as AudioData.
            JsonHelper.fromJson<AudioData>(TextFormatUtils.decodeUrl(audio), AudioData::class.java)
        }, object : ObserverImpl<AudioData>() {
            override fun onNext(result: AudioData) {
                super.onNext(result)
                view?.showAudio(result)
            }

            override fun onError(throwable: Throwable) {
                super.onError(throwable)
                view?.showToast("解析音频数据失败！")
            }
        })
    }

    fun downloadJson(jsonUrl: String) {
        toObserable({
            TextFileHelper.readTextFileDefault(jsonUrl)
        }, object : ObserverImpl<String>() {
            override fun onNext(result: String) {
                super.onNext(result)
                LevelLogger.info(result)
                // A successful read starts a second toObserable call through parseAudioJson, so
                // read failures and parse failures show different toasts.
                parseAudioJson(result)
            }

            override fun onError(throwable: Throwable) {
                super.onError(throwable)
                view?.showToast("读取音频数据失败")
            }
        })
    }

    fun mergeSectionAudio(root: String, pagers: List<BasePager>) {
        toObserable({
            pagers.forEach {
                // Only question pagers whose slide type equals the name of SlideType.sectiontitle
                // are changed. Other pagers are left as they are, and so are slides whose intro
                // file is missing.
                if (it is BaseQuestionPager) {
                    val slide = it.slide

                    if (slide?.slideType == SlideType.sectiontitle.name) {
                        val path = slide?.beginAudio
                        // beginAudio and the audio urls are paths relative to root. A null
                        // beginAudio gives root followed by "null".
                        val sectionAudio = root + path
                        val sectionAudioFile = File(sectionAudio)

                        if (sectionAudioFile.exists()) {
                            // Prepend the section intro audio to every question audio of the slide
                            slide?.audios?.forEach { audio ->
                                // Each question audio gets its own new file: the directory of the
                                // intro path, including its trailing slash, and a new file name.
                                // For example, "a/b/intro.mp3" becomes "a/b/<uuid>.mp3". A path
                                // with no "/" gives lastIndexOf -1, so the file name goes straight
                                // under root.
                                val newAudioPath = (path?.substring(0, path.lastIndexOf("/") + 1)) + TextFormatUtils.generateUuid() + ".mp3"
                                val newAudioUrl = root + newAudioPath
                                val sectionQuestionAudioFile = File(root + audio?.url)

                                // A question audio whose file is missing keeps its url, and no
                                // file is written for it.
                                if (sectionQuestionAudioFile.exists()) {
                                    val inputStreamList = Vector<FileInputStream>()
                                    inputStreamList.add(FileInputStream(sectionAudioFile))
                                    inputStreamList.add(FileInputStream(sectionQuestionAudioFile))
                                    // SequenceInputStream reads the intro stream to its end and
                                    // then the question stream, so the new file holds the intro
                                    // bytes followed by the question bytes.
                                    AudioUtils.appendToFile(SequenceInputStream(inputStreamList.elements()), newAudioUrl)

                                    // The url is set to the relative path, without root, the same
                                    // form the other urls use.
                                    audio?.url = newAudioPath
                                }
                            }
                        }
                    }
                }
            }

            ""
        } , object : ObserverImpl<String>() {
            override fun onNext(result: String) {
                super.onNext(result)
                view?.clearAudio()
            }
        })
    }

}
