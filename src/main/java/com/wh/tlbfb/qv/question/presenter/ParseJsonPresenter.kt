/*
 * Loads a question paper for a user code and question code from a local database cache or by
 * download, and parses its JSON into a QuestionPagerModel for the view. It also turns a parsed
 * model into an ordered playback queue of audio and pause entries. readQuestionJson chooses
 * between cache and network. downloadQuestionInfo unwraps the server envelope, stores the raw data
 * through StudyRecordDao, and passes the decoded JSON to parseJson. createQuestionExecuteOrder
 * walks sections, slides, groups and topics, and orgainzingAudio and showDingDongAudio append to
 * the one list it builds. Results and errors reach the view through nullable `view` calls, so
 * nothing is shown once the view is gone.
 */
package com.wh.tlbfb.qv.question.presenter

import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.gardavio.eng100.base.bean.BaseInfo
import com.gardavio.eng100.base.db.LocalDbDao
import com.gardavio.eng100.base.db.StudyRecordDao
import com.gardavio.eng100.base.ui.BasePresenter
import com.gardavio.eng100.base.utils.FileHelper
import com.gardavio.eng100.base.utils.LogUtils
import com.gardavio.eng100.base.utils.NetworkUtils
import com.gardavio.eng100.base.utils.TextFileHelper
import com.gardavio.eng100.listentest.bean.QuestionInfo
import com.wh.tlbfb.qv.data.Audio
import com.wh.tlbfb.qv.data.QuestionExecuteOrder
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.defaultQuestionPagerModel
import com.wh.tlbfb.qv.view.QuestionPagerJsonParser
import com.wh.tlbfb.qv.question.model.QuestionRequestModel
import com.wh.tlbfb.qv.question.view.ParseJsonView
import com.wh.tlbfb.qv.util.RequestErrorException
import com.wh.tlbfb.qv.util.appContext
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.qv.util.toObserableWithEmitter
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import com.gardavio.eng100.base.utils.TextFormatUtils
/**
 * Presenter bound to a ParseJsonView; every outcome is reported through onCallbackQuestionModel,
 * onCallbackQuestionExecuteOrder or showToast.
 */
class ParseJsonPresenter(context: AppCompatActivity?) : BasePresenter<ParseJsonView<QuestionPagerModel>>(context) {

    /**
     * downloadQuestionInfo calls this through a safe call, so if it is set to null a download
     * request silently does nothing.
     */
    var model: QuestionRequestModel? = QuestionRequestModel()


    /**
     * Runs synchronously on the caller's thread. With no cached JSON it returns the empty default
     * model, so callers check qPCode to tell a cache hit from a miss.
     */
    fun readDBQuestionData(uCode: String?, qCode: String?): QuestionPagerModel {
        val questionModel = defaultQuestionPagerModel()
        val readerQuestion = LocalDbDao(appContext())
        val questionJsonDb = readerQuestion.getQuestionData(uCode, qCode)
        if (!questionJsonDb.isNullOrEmpty()) {
            // The cached JSON is stored URL-encoded and must be decoded before parsing.
            val questionStr = TextFormatUtils.decodeUrl(questionJsonDb)

            LogUtils.writeLog("试题日志.txt", questionStr)
            val jsonToQuestionDataChain = QuestionPagerJsonParser()
            // convert fills questionModel in place. That default instance is what gets returned,
            // whether or not parsing found anything.
            jsonToQuestionDataChain.convert(questionStr, questionModel)
        }
        return questionModel
    }

    /**
     * 读取试题数据
     */
    fun readQuestionJson(userCode: String?, qCode: String?, version: String?, deviceToken: String?, isNetRead: Boolean = true) {
        // 读数据库的Json解析数据
        toObserable({
            // This empty default is returned when online and isNetRead is true, so onNext sees an
            // empty qPCode and goes on to download.
            val questionModel = defaultQuestionPagerModel()
            // Offline, or with isNetRead false, the cache is read. For example, offline with a
            // cached paper gives a model with qPCode set; offline with no cache gives an empty
            // qPCode and the network toast in onNext.
            if (!NetworkUtils.isNetworkConnected() || !isNetRead) {
                readDBQuestionData(userCode, qCode)
            } else {
                questionModel
            }
        }, object : ObserverImpl<QuestionPagerModel>() {
            override fun onNext(t: QuestionPagerModel) {
                super.onNext(t)
                val qpCode = t.qPCode
                // A non-empty qPCode is the only test that a usable paper was found.
                if (!qpCode.isNullOrEmpty()) {
                    view?.onCallbackQuestionModel(t)
                } else {
                    // This repeats the check in downloadQuestionInfo so the toast is shown and the
                    // download path is skipped entirely.
                    if (!NetworkUtils.isNetworkConnected()) {
                        view?.showToast("请检查网络！")
                        return
                    }
                    // Reached when online with isNetRead true, or when isNetRead is false but the
                    // cache is empty and the device is online.
                    downloadQuestionInfo(userCode, qCode, version, deviceToken)
                }
            }

            // A failed read still delivers a model before the error message. The view therefore
            // gets an empty default model.
            override fun onError(e: Throwable) {
                super.onError(e)
                val questionModel = defaultQuestionPagerModel()
                view?.onCallbackQuestionModel(questionModel)
                view?.showToast("解析试题数据失败！")
            }
        })
    }

    /**
     * 下载题目信息
     */
    fun downloadQuestionInfo(uCode: String?, qCode: String?, version: String?, deviceToken: String?) {
        // Public entry point, so it checks connectivity itself rather than relying on
        // readQuestionJson.
        if (!NetworkUtils.isNetworkConnected()) {
            view?.showToast("请检查网络！")
            return
        }
        model?.downloadSample(uCode, qCode, deviceToken, object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                val jsonStr = response?.body()!!

                // The raw string is unwrapped from the envelope inside the observable, so parse
                // exceptions arrive in the observer's onError below.
                toObserableWithEmitter({ emitter ->
                    val baseInfo = JsonHelper.fromJson(jsonStr, BaseInfo::class.java)
                    // 目标类型本身就是 BaseInfo 时直接返回，否则解析 data 字段
                    if (QuestionInfo::class.java == BaseInfo::class.java) {
                        emitter.onNext(baseInfo as QuestionInfo)
                    } else {
                        val data = baseInfo.data
                        val code = baseInfo.code
                        val msg = baseInfo.msg

                        // Only code "0000" yields data. If the code differs and msg is empty,
                        // neither onNext nor onError fires, only onComplete, and the view hears
                        // nothing.
                        if (code == "0000") {
                            emitter.onNext(JsonHelper.fromJson(data, QuestionInfo::class.java))
                        } else if (!TextUtils.isEmpty(msg)) {
                            emitter.onError(RequestErrorException(msg))
                        }
                    }
                    // In RxJava, after emitter.onError has been called, this onComplete is
                    // ignored.
                    emitter.onComplete()
                }, object : ObserverImpl<QuestionInfo>() {

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Server-reported errors only show their message. Any other failure, such
                        // as malformed JSON, also hands the view an empty default model.
                        if (e is RequestErrorException) {
                            val message = e.message
                            if (message != null) {
                                view?.showToast(message)
                            }
                        } else {
                            view?.onCallbackQuestionModel(defaultQuestionPagerModel())
                            view?.showToast("解析试题数据失败！")
                        }
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }

                    override fun onNext(entity: QuestionInfo) {
                        super.onNext(entity)
                        val audioData = entity.audioData
                        val questionData = entity.questionData
                        // The still-encoded questionData and audioData are saved before decoding,
                        // matching the encoded form that readDBQuestionData decodes later.
                        StudyRecordDao(appContext()).saveSampleAudio(qCode, uCode, "2", "", version, questionData, audioData)
                        val questionStr = TextFormatUtils.decodeUrl(questionData)
                        // The model then reaches the view through parseJson's observer, not
                        // through this one.
                        parseJson(questionStr)
                    }
                })
            }

            // When the HTTP request fails, the code falls back to the cache with no toast. If
            // nothing is cached, the view receives the empty default model.
            override fun onError(response: Response<String>?) {
                super.onError(response)

                val questionModel = readDBQuestionData(uCode, qCode)
                view?.onCallbackQuestionModel(questionModel)
            }
        })
    }


    /**
     * 解析json
     */
    fun parseJson(json: String) {
        // Each call builds a fresh model, so repeated parses never share state.
        toObserable({
            val questionModel = defaultQuestionPagerModel()
            val jsonToQuestionDataChain = QuestionPagerJsonParser()
            jsonToQuestionDataChain.convert(json, questionModel)
            // The JSON is logged only after convert returns, so a parse that throws leaves no log
            // entry.
            LogUtils.writeLog("questionJson11.txt", json)
            questionModel
        },object : ObserverImpl<QuestionPagerModel>() {
            override fun onNext(t: QuestionPagerModel) {
                super.onNext(t)
                view?.onCallbackQuestionModel(t)
            }

            // Unlike readQuestionJson's onError, no model is delivered here, only the toast.
            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("解析数据错误！")
            }
        })

    }

    /**
     * 获取题目的执行队列
     */
    fun createQuestionExecuteOrder(bookPath: String?, model: QuestionPagerModel?) {

        // order numbers the slides across the whole paper. It starts at 0 and rises by one for
        // every slide after the first, even across sections. Two sections with 2 and 1 slides give
        // orders 0, 1 and 2. Section-end entries reuse the order of that section's last slide.
        toObserable({
            val questionExecuteOrderList = ArrayList<QuestionExecuteOrder>()
            var initAudio: String?// 音频路径
            var order = 0// 顺序
            var isFirstSlide = true
            model?.sections?.let { sections ->
                for (section in sections) {
                    val beginAudio = section.beginAudio
                    val beginText = section.beginText
                    val slides = section.slides
                    if (slides != null) {

                        // j counts slides within the current section, so the section's beginAudio
                        // is queued only before its first slide.
                        var j = 0
                        for (slide in slides) {
                            if (!isFirstSlide) {
                                order += 1
                            }
                            isFirstSlide = false
                            // 编辑开始语音
                            if (j == 0) {
                                //语音提示开始
                                if (beginAudio != null) {
                                    initAudio = bookPath + beginAudio
                                    // Each entry is queued only if its file is present under
                                    // bookPath. Missing files are skipped silently.
                                    if (FileHelper.fileExists(initAudio)) {
                                        val execute = QuestionExecuteOrder(null, initAudio, 0, order, "", "", null, 0, 1, false, false, null, null, null)
                                        questionExecuteOrderList.add(execute)
                                    }
                                }
                            }

                            j++
                            val slideFullNameAudios = slide.audios
                            if (slideFullNameAudios != null) {
                                for (audio in slideFullNameAudios) {
                                    // Slide-level audios pass isExcute false, so no chime is
                                    // inserted before them. Group title and topic audios below
                                    // pass true, true.
                                    orgainzingAudio(order, audio, false, false, questionExecuteOrderList, bookPath!!)
                                }
                            }
                            val groupList = slide.groupList
                            if (groupList != null) {
                                for (group in groupList) {

                                    val groupTitle = group.titleInfo
                                    if (groupTitle != null) {
                                        val groupTitleAudios = groupTitle.audios
                                        if (groupTitleAudios != null) {
                                            for (titleAudio in groupTitleAudios) {
                                                // Title audios with a null url are dropped here.
                                                // Topic audios go through unfiltered, and
                                                // orgainzingAudio then queues only their pauses.
                                                if (titleAudio != null && titleAudio.url != null) {
                                                    orgainzingAudio(order, titleAudio, true, true, questionExecuteOrderList, bookPath!!)
                                                }
                                            }
                                        }
                                    }

                                    val topicList = group.topicList
                                    if (topicList != null) {
                                        for (tt in topicList) {

                                            val topicAudios = tt.audios
                                            if (topicAudios != null) {
                                                for (audio in topicAudios) {
                                                    orgainzingAudio(order, audio, true, true, questionExecuteOrderList, bookPath!!)
                                                }
                                            }
                                        }//end for
                                    }
                                }//end for
                            }
                        }//end for slide
                    }
                    // 最后一个停顿
                    questionExecuteOrderList.lastOrNull()?.isEndSkip = false

                    // After each section, including one with no slides, a chime with isExcuteSkip
                    // false is queued at the section's current order.
                    showDingDongAudio(order, false, questionExecuteOrderList, bookPath!!)

                    // 编辑结束语音
                    val endAudio = section.endAudio
                    // The end-audio entry is added only if the joined path names an existing file.
                    initAudio = bookPath + endAudio
                    if (FileHelper.fileExists(initAudio)) {
                        val endAudioOrder = QuestionExecuteOrder(null, initAudio, 0, order, "", "", null, 0, 1, false, true, null, null, null)
                        questionExecuteOrderList.add(endAudioOrder)
                    }

                }// end for sections
            }
            // The list is empty when model or its sections is null. The view still receives it
            // through onNext.
            questionExecuteOrderList
        }, object : ObserverImpl<List<QuestionExecuteOrder>>() {
            override fun onNext(t: List<QuestionExecuteOrder>) {
                super.onNext(t)
                view?.onCallbackQuestionExecuteOrder(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                e.toString()
                view?.showToast("试题数据读取失败！")
            }
        })
    }

    /**
     * Appends up to four entries in this order: the beforeTime pause with beforeText, a chime, the
     * audio file, and the afterTime pause with afterText. For example, with order 2, isExcute
     * true, beforeTime "3", url present and afterTime "5", it queues pause(3), dingdong, audio,
     * pause(5).
     */
    private fun orgainzingAudio(order: Int, audio: Audio, isExcute: Boolean, isExcuteSkip: Boolean, questionExecuteOrderList: MutableList<QuestionExecuteOrder>, lessonPath: String) {

        val playText = audio.afterText
        val pauseText = audio.beforeText
        val audioName = audio.playText
        val pauseName = audio.pauseText
        val pauseDelay = audio.beforeTime
        val afterDelay = audio.afterTime
        val fullname = audio.url
        var repeatNum: Int? = audio.repeatNum
        // A repeatNum of 0 becomes 1, while null is passed through unchanged.
        if (repeatNum == 0) {
            repeatNum = 1
        }
        if (pauseDelay != null) {

            var pauseDelayInt = 0
            try {
                // A non-numeric delay falls back to 0. Zero or negative delays add no pause entry.
                pauseDelayInt = Integer.parseInt(pauseDelay)
            } catch (ex: Exception) {
                ex.toString()
            }

            if (pauseDelayInt > 0) {
                // Pause entries pass 1 as the third constructor argument with the parsed delay.
                // Audio entries in this file pass 0 there.
                val execute = QuestionExecuteOrder(null, null, 1, order, pauseText, null, null, pauseDelayInt, 1, true, false, null, null, null)
                questionExecuteOrderList.add(execute)
            }
        }

        if (fullname != null) {
            // 添加叮咚声
            if (order > 0 && isExcute) {
                showDingDongAudio(order, isExcuteSkip, questionExecuteOrderList, lessonPath)
            }


            var initAudio: String? = null
            initAudio = lessonPath + fullname

            if (FileHelper.fileExists(initAudio)) {

                // The two branches differ only in the eleventh constructor argument: true for the
                // first slide (order 0), false otherwise.
                if (order == 0){
                    val execute = QuestionExecuteOrder(null, initAudio, 0, order, null, audioName, pauseName, 0, repeatNum, true, true, null, null, null)
                    questionExecuteOrderList.add(execute)
                }else{
                    val execute = QuestionExecuteOrder(null, initAudio, 0, order, null, audioName, pauseName, 0, repeatNum, true, false, null, null, null)
                    questionExecuteOrderList.add(execute)
                }
            }
        }

        if (afterDelay != null) {
            var afterDelayInt = 0
            try {
                afterDelayInt = Integer.parseInt(afterDelay)
            } catch (ex: Exception) {
                ex.toString()
            }

            if (afterDelayInt > 0) {
                val execute = QuestionExecuteOrder(null, null, 1, order, playText, null, null, afterDelayInt, 1, true, true, null, null, null)
                questionExecuteOrderList.add(execute)
            }
        }
    }

    /**
     * 提示语音
     */
    private fun showDingDongAudio(order: Int, isExcuteSkip: Boolean, questionExecuteOrderList: MutableList<QuestionExecuteOrder>, lessonPath: String) {
        // The chime file sits at a fixed path under lessonPath. If it is missing, nothing is
        // queued and callers continue without it.
        val dingong = lessonPath + "/common/dingdong.mp3"
        if (FileHelper.fileExists(dingong)) {
            val execute = QuestionExecuteOrder(null, dingong, 0, order, null, null, null, 0, 1, false, isExcuteSkip, null, null, null)
            questionExecuteOrderList.add(execute)
        }
    }


    /**
     * 解析文本文件
     */
    fun readTextFile(url: String) {

        // The file text goes straight into parseJson, so the resulting model reaches the view
        // through parseJson's observer.
        toObserable({
            TextFileHelper.readTextFileDefault(url)
        }, object : ObserverImpl<String>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("试题数据读取失败！")
            }

            override fun onNext(t: String) {
                super.onNext(t)
                parseJson(t)
            }
        })


    }
}
