/*
 * Loads a question paper's JSON from the network or a local database cache, parses it into a
 * QuestionPagerModel in an observable pipeline and passes it to the view. readQuestionJson and
 * readQuestionJsonFromCache fall back to each other, and the fromOnlineFailure flag stops the
 * cache path from going back online after a failed network read. buildExecuteOrders flattens the
 * model's sections, slides, groups and topics into one ordered list of play, pause and record
 * steps through addAudioOrder and addDingdongOrder. saveCacheRecord keeps a breadcrumb of the last
 * answered cell per part in shared preferences and posts it as a sticky EventBus event.
 * submitAnswer reuses the question request and shows the returned previewUrl as the title.
 */
package com.wh.listen.fullmarks.presenter

import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.gardavio.eng100.base.bean.BaseInfo
import com.gardavio.eng100.base.db.LocalDbDao
import com.gardavio.eng100.base.db.StudyRecordDao
import com.gardavio.eng100.base.ui.ActivityPresenter
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.utils.FileHelper
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.LevelLogger
import com.gardavio.eng100.base.utils.NetworkUtils
import com.gardavio.eng100.base.utils.SpUtils
import com.gardavio.eng100.base.utils.TextFormatUtils
import com.gardavio.eng100.listentest.bean.QuestionInfo
import com.wh.listen.fullmarks.data.FullMarksKeys
import com.wh.listen.fullmarks.api.CourseWorkApi
import com.wh.listen.fullmarks.data2.CacheData
import com.wh.listen.fullmarks.data2.PartCellCache
import com.wh.tlbfb.qv.util.optString
import com.wh.tlbfb.qv.data.Audio
import com.wh.tlbfb.qv.data.QuestionExecuteOrder
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.TTypeEntry
import com.wh.tlbfb.qv.data.defaultQuestionPagerModel
import com.wh.tlbfb.qv.question.view.ExecuteOrderView
import com.wh.tlbfb.qv.view.QuestionPagerJsonParser
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.qv.util.toObserableWithEmitter
import com.wh.tlbfb.question.util.RequestErrorException
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import io.reactivex.ObservableEmitter
import org.greenrobot.eventbus.EventBus
import com.wh.tlbfb.qv.util.appContext

/**
 * Results reach the view through the nullable view property, so a detached view silently drops
 * them; each heavy step runs inside toObserable or toObserableWithEmitter and reports through an
 * ObserverImpl.
 */
class QuestionPresenter(context: AppCompatActivity?): ActivityPresenter<ExecuteOrderView<QuestionPagerModel>>(context) {

    /**
     * Assigned once in init; because the type is nullable, every request goes through ?. and is
     * skipped without error if it were null.
     */
    var dataSource: CourseWorkApi? = null
    init {
        dataSource = CourseWorkApi()
    }

    /**
     * Shared end point of the online and cache paths, which both pass decoded JSON text. Any
     * exception thrown by the parser arrives in onError and shows a parse-error toast instead of a
     * result.
     */
    fun parseQuestionJson(json:String){
        toObserable({
            // convert fills this default model in place, which is why the same instance is
            // returned as the emitted value.
            val pagerModel = defaultQuestionPagerModel()
            QuestionPagerJsonParser().convert(json, pagerModel)
            pagerModel
        },object: ObserverImpl<QuestionPagerModel>(){
            override fun onNext(qPagerModel: QuestionPagerModel) {
                super.onNext(qPagerModel)
                view?.showResult(qPagerModel)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("解析数据错误！")
            }
        })

    }

    /**
     * Picks the source: the cache when isOnline is false or there is no network, otherwise a
     * request through dataSource. For example, isOnline false with the network up and an empty
     * cache makes the cache path call back here with isOnline true, so the paper is fetched
     * online.
     */
    fun readQuestionJson(userCode:String?,bookCode:String?,qCode:String?,
                         partID:Int?,specialID:String?,level:Int?,questionType:String?,subjectCode:String?,isOnline: Boolean = true) {
        when{
            !isOnline -> {//本地缓存
                readQuestionJsonFromCache(userCode,bookCode,qCode,partID,specialID,level,questionType,subjectCode)
            }
            !NetworkUtils.isNetworkConnected() -> {//网络不可用
                readQuestionJsonFromCache(userCode,bookCode,qCode,partID,specialID,level,questionType,subjectCode)
            }
            else -> {
                // Every failure on this branch ends in readQuestionJsonFromCache with
                // fromOnlineFailure true, so an empty cache after a failed request shows a toast
                // instead of retrying online.
                dataSource?.requestQuestionData(title,qCode,bookCode,userCode,subjectCode,object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        val s = response?.body()!!
                        // Unwraps the BaseInfo envelope off the callback: its data string is
                        // parsed again as QuestionInfo, and its code decides between onNext and
                        // onError.
                        toObserableWithEmitter({ e: ObservableEmitter<QuestionInfo> ->
                            val baseInfo = JsonHelper.fromJson(s, BaseInfo::class.java)
                            if (QuestionInfo::class.java === BaseInfo::class.java) {
                                e.onNext(baseInfo as QuestionInfo)
                            } else {
                                val data = baseInfo.data
                                val code = baseInfo.code
                                val message = baseInfo.msg
                                // Only the code "0000" is unwrapped; any other code becomes a
                                // RequestErrorException, which the onError below turns into a
                                // cache read.
                                if ("0000" == code) {
                                    e.onNext(JsonHelper.fromJson(data, QuestionInfo::class.java))
                                } else {
                                    if (!TextUtils.isEmpty(message)) {
                                        e.onError(RequestErrorException(message))
                                    } else {
                                        // A missing message still gives a RequestErrorException
                                        // with a non-null empty message, so the cache fallback in
                                        // onError still applies.
                                        e.onError(RequestErrorException(""))
                                    }
                                }
                            }
                            e.onComplete()
                        },object: ObserverImpl<QuestionInfo>(){
                            override fun onNext(qInfo: QuestionInfo) {
                                super.onNext(qInfo)
                                // questionData is still URL-encoded here; the encoded text is what
                                // gets saved, while the decoded text is what gets parsed.
                                val questionData = qInfo.questionData
                                val decodeQuestionData = TextFormatUtils.decodeUrl(questionData)
                                // The cast assumes the decoded text is a JSON object; it throws
                                // ClassCastException for an array or primitive.
                                val questionJObj = JsonParser().parse(decodeQuestionData) as JsonObject
                                val qpCode = questionJObj.optString("QPCode")
                                val dao = StudyRecordDao(AndroidUtils.getAppContext())
                                // The study record is written before parsing, keyed by the QPCode
                                // read from the decoded JSON, so the record exists even if
                                // parseQuestionJson later fails.
                                dao.saveSampleQuestion(qpCode, userCode, bookCode, questionData)
                                parseQuestionJson(decodeQuestionData)
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                // Only RequestErrorException with a non-null message falls back to
                                // the cache; any other Throwable reaching here produces no result
                                // or toast from this call.
                                if (e is RequestErrorException && e.message != null) {
                                    readQuestionJsonFromCache(userCode,bookCode,qCode,partID,specialID,level,questionType,subjectCode,true)
                                }
                            }

                            override fun onComplete() {
                                super.onComplete()
                            }
                        })
                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        // Transport-level failure of the request itself, as opposed to a server
                        // code other than "0000" handled above.
                        readQuestionJsonFromCache(userCode,bookCode,qCode,partID,specialID,level,questionType,subjectCode,true)
                    }
                })
            }
        }

    }

    /**
     * Queries LocalDbDao with the same filter values the online path receives. partID and level
     * are passed through toString, so a null becomes the text "null" in the filter.
     */
    fun readQuestionJsonFromCache(userCode:String?,bookCode:String?,qCode:String?,
                                  partID:Int?,specialID:String?,level:Int?,questionType:String?,subjectCode:String?,fromOnlineFailure: Boolean = false){
        toObserable({
            // The stored text is URL-decoded here, matching the decode the online path applies
            // before calling parseQuestionJson.
            TextFormatUtils.decodeUrl(LocalDbDao(appContext()).getQuestionDataByFilter(userCode,bookCode,qCode,partID.toString(), specialID,level.toString(), questionType))
        },object : ObserverImpl<String>(){
            override fun onNext(questionJson: String) {
                super.onNext(questionJson)
                // An empty cache result falls back to readQuestionJson with isOnline left at its
                // default of true, unless the network is down or the online read already failed.
                if (!TextUtils.isEmpty(questionJson))
                    parseQuestionJson(questionJson)
                else if (!fromOnlineFailure && NetworkUtils.isNetworkConnected()) {
                    readQuestionJson(userCode,bookCode,qCode,partID,specialID,level,questionType,subjectCode)
                } else {
                    // Reached when the cache is empty and either the network is down or this call
                    // came from a failed online read.
                    view?.showToast("试题数据读取失败！")
                }
            }
        }, activity)
    }

    /**
     * The order counter runs across the whole paper, not per section: it stays 0 for the first
     * slide and rises by one before each later slide. Two sections with two and one slides give
     * orders 0, 1 and then 2, and each section's closing ding-dong and end audio reuse its last
     * slide's order.
     */
    fun buildExecuteOrders(bookPath: String?,
                           pagerModel: QuestionPagerModel?
    ) {
        toObserable({
            val executeOrders = ArrayList<QuestionExecuteOrder>()
            val sections = pagerModel?.sections
            var order = 0
            // Makes the very first slide of the paper keep order 0, even when the first section
            // has no slides and the next one does.
            var firstSlide = true
            val qpCode = pagerModel?.qPCode
            if (sections != null) {
                for (section in sections) {
                    // Reset per section, so its begin audio is inserted only once, ahead of that
                    // section's first slide; a section without slides never gets it.
                    var needSecBeginAudio = true
                    // 插入一个小节开始音频
                    val secBeginAudioUrl = section.beginAudio
                    section.beginText

                    val slides = section.slides
                    if (slides != null) {
                        for (j in slides.indices) {
                            if (!firstSlide) {
                                order ++
                            }
                            firstSlide = false

                            if (needSecBeginAudio) {
                                if (secBeginAudioUrl != null) {
                                    val audioFullPath = bookPath + secBeginAudioUrl
                                    if (FileHelper.fileExists(audioFullPath)) {
                                        // The third constructor argument is 0 for entries that
                                        // play a file, 1 for timed entries with no file and 2 for
                                        // the record step, as the calls in addAudioOrder show.
                                        executeOrders.add(QuestionExecuteOrder(bookPath, audioFullPath, 0, order, "", "", null,
                                            0, 1, false, false, "", "", "", qpCode!!))
                                    }
                                }
                                needSecBeginAudio = false
                            }

                            val slide = slides[j]
                            val slideAudios = slide.audios
                            if (slideAudios != null) {
                                for (audio in slideAudios) {
                                    // Slide-level audios are normal plays (audioType 0) without a
                                    // ding-dong before them.
                                    addAudioOrder(order, 0, audio, false, false, executeOrders, "", "", bookPath!!, "", qpCode)
                                }
                            }

                            val slideGroupList = slide.groupList
                            if (slideGroupList != null) {
                                for (k in slideGroupList.indices) {
                                    val group = slideGroupList[k]

                                    val titleInfo = group.titleInfo
                                    if (titleInfo != null) {
                                        val titleInfoAudios = titleInfo.audios
                                        if (titleInfoAudios != null) {
                                            for (audio in titleInfoAudios) {
                                                if (audio != null && audio.url != null) {
                                                    // Title audios without a url are skipped here; the
                                                    // rest are normal plays that may get a ding-dong,
                                                    // which addAudioOrder adds only when the order is
                                                    // above 0.
                                                    addAudioOrder(order, 0, audio, true, true, executeOrders, "", "", bookPath!!, "", qpCode)
                                                }
                                            }
                                        }
                                    }

                                    val topicList = group.topicList
                                    if (topicList != null) {
                                        for (i in topicList.indices) {
                                            val topic = topicList[i]
                                            val topicAudios = topic.audios
                                            val questions = topic.questionList
                                            // Reading-aloud and oral-expression topics become
                                            // follow-read steps (audioType -1) carrying a
                                            // reference text and keyword taken from the answer
                                            // with the same fCode.
                                            if (TTypeEntry.readingaloud.name == topic.type || TTypeEntry.oralexpression.name == topic.type) {
                                                if (topicAudios != null) {
                                                    for (audio in topicAudios) {
                                                        val useFCode = audio?.fCode
                                                        var useRefText: String? = null
                                                        var useKeyWord: String? = null
                                                        if (questions != null) {
                                                            for (q in questions) {
                                                                val answers = q?.answers
                                                                if (answers != null) {
                                                                    for (answer in answers) {
                                                                        // Every question and answer is scanned with no early
                                                                        // exit, so when several answers share the fCode the
                                                                        // last one wins; only the first referenceAnswer
                                                                        // entry supplies the text.
                                                                        if (useFCode != null && useFCode == answer?.fCode) {
                                                                            useKeyWord = answer?.keyWord
                                                                            useRefText = answer?.referenceAnswer?.get(0)?.originalText
                                                                        }
                                                                    }
                                                                }
                                                            } // 找到对应的Question，以及参考答案、关键词
                                                        }

                                                        // An audio without an fCode is added with a null code.
                                                        addAudioOrder(order, -1, audio, false,
                                                            true, executeOrders, useRefText, useKeyWord, bookPath!!, useFCode, qpCode)
                                                    }
                                                }
                                            } else {
                                                // Every other topic type plays its audios normally,
                                                // each preceded by a ding-dong when its order is
                                                // above 0.
                                                if (topicAudios != null) {
                                                    for (audio in topicAudios) {
                                                        addAudioOrder(order, 0, audio, true,
                                                            true, executeOrders, "", "", bookPath!!, "", qpCode)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Clears endSkip on the most recent entry before the closing ding-dong and end
                    // audio are appended. This is skipped while the list is still empty.
                    if (executeOrders.isNotEmpty()) {
                        executeOrders[executeOrders.size - 1].isEndSkip = false
                    }
                    // Uses the same bookPath/Subject/qpCode folder as the ding-dongs built in
                    // addAudioOrder; nothing is added if dingdong.mp3 is missing there.
                    addDingdongOrder(order, false, executeOrders, bookPath + "/Subject/" + qpCode)

                    // 小节结束音频
                    val secEndAudioUrl = section.endAudio
                    val audioFullPath = bookPath + secEndAudioUrl
                    // The section end audio is appended only when the file exists on disk, after
                    // the section's ding-dong.
                    if (FileHelper.fileExists(audioFullPath)) {
                        executeOrders.add(QuestionExecuteOrder(bookPath, audioFullPath, 0, order, "", "", null, 0, 1, false, true, "", "", ""))
                    }
                }
            }

            executeOrders
        },
            object : ObserverImpl<List<QuestionExecuteOrder>>() {
                override fun onNext(questionExecuteOrders: List<QuestionExecuteOrder>) {
                    super.onNext(questionExecuteOrders)
                    // Receives the full list in build order; an empty list is still delivered when
                    // the model has no sections.
                    view?.showExecuteOrders(questionExecuteOrders)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Failures while building, such as a null qpCode reaching the forced non-null
                    // argument, are logged and reported with the same read-failure toast as the
                    // cache path.
                    LevelLogger.error(e.toString())
                    view?.showToast("试题数据读取失败！")
                }
            },
            activity
        )
    }


    /**
     * 将音频转换成可执行顺序
     * orderIndex 序
     * audioType -1跟读 0正常
     */
    private fun addAudioOrder(orderIndex: Int,
                              audioType: Int,
                              audio: Audio?,
                              addDingDongAudio: Boolean,
                              lastAudio: Boolean,
                              order: MutableList<QuestionExecuteOrder>,
                              referenceText: String?,
                              keyWord: String?,
                              rootPath: String,
                              fCodeStr: String?,
                              qpCodeStr: String?
    ) {
        // audio may be null; every field then falls back to null or the defaults below, so only
        // ding-dong steps can still be added.
        val afterText = audio?.afterText
        val beforeText = audio?.beforeText
        val playText = audio?.playText
        val pauseText = audio?.pauseText
        val beforeTime = audio?.beforeTime
        val afterTime = audio?.afterTime
        val audioUrl = audio?.url
        // repeatNum defaults to 1; a stored 0 is also raised to 1 below. A negative value leaves
        // the repeat loops empty, so the final single play still happens.
        var audioRepeatNum:Int = audio?.repeatNum ?: 1
        val audioTypeName = audio?.type
        var audioIntervalTime:Int = audio?.intervalTime ?: 0
        val recordTime = audio?.recordTime
        val isShowPgs:Boolean = audio?.showProgress ?: true

        if (audioRepeatNum == 0) audioRepeatNum = 1

        // An empty or null recordTime gives a record duration of 0.
        var recordDura = if (TextUtils.isEmpty(recordTime)) 0 else recordTime!!.toInt()

        // A positive beforeTime adds a timed entry ahead of everything else for this audio,
        // including the ding-dong; a text that fails toInt leaves 0 and adds nothing.
        if (beforeTime != null) {// 前置时长
            var beforeTimeInt = 0
            try {
                beforeTimeInt = beforeTime.toInt()
            } catch (ex: Exception) {
                ex.toString()
            }

            if (beforeTimeInt > 0) {
                order.add(QuestionExecuteOrder(rootPath, null, 1, orderIndex, beforeText,
                    null, null, beforeTimeInt, 1, true, false, "", "", fCodeStr))
            }
        }

        // For follow-read, the ding-dong, record and play steps all sit inside the beforeTime
        // check, so a follow-read audio without beforeTime adds only its afterTime entry.
        if (audioType == -1) { // 跟读

            // 提示音
            if (orderIndex > 0 && addDingDongAudio) {
                addDingdongOrder(orderIndex, lastAudio, order, "$rootPath/Subject/$qpCodeStr")
            }

            if (beforeTime != null) {
                var beforeTimeInt = 0
                try {
                    beforeTimeInt = beforeTime.toInt()
                } catch (ex: Exception) {
                    ex.toString()
                }

                // The record entry is added before the playback entries and uses recordDura as its
                // time, with the reference text and keyword attached.
                if (audioTypeName == "record") { // 录音模式跟读
                    order.add(QuestionExecuteOrder(rootPath, null, 2, orderIndex, playText,
                        playText, pauseText, recordDura, 1, false, true, referenceText, keyWord, fCodeStr))
                }

                if (!TextUtils.isEmpty(audioUrl) && audioUrl != null) {
                    val audioFullPath = rootPath + audioUrl
                    if (FileHelper.fileExists(audioFullPath)) {
                        // Each play beyond the first adds a play and an optional pause. For
                        // example, repeatNum 3 with intervalTime 2 gives play, a 2-unit pause
                        // order, play, pause, then play.
                        for (i in 1 until audioRepeatNum) {
                            // Follow-read plays carry beforeTimeInt as their time value, while
                            // normal plays below pass 0.
                            order.add(QuestionExecuteOrder(rootPath, audioFullPath, 0,
                                orderIndex, playText, playText, pauseText, beforeTimeInt, 1, isShowPgs, false, referenceText, keyWord, fCodeStr))
                            if (audioIntervalTime > 0) {
                                order.add(QuestionExecuteOrder(rootPath, null, 1, orderIndex,beforeText, null, null, audioIntervalTime,
                                    1, true, false, "", "", fCodeStr))
                            }
                        }

                        order.add(QuestionExecuteOrder(rootPath, audioFullPath, 0,
                            orderIndex, playText, playText, pauseText, beforeTimeInt, 1, isShowPgs, false, referenceText, keyWord, fCodeStr))
                    }
                }
            }
        } else if (!TextUtils.isEmpty(audioUrl) && audioUrl != null) {
            // 提示音
            if (orderIndex > 0 && addDingDongAudio) {
                addDingdongOrder(orderIndex, lastAudio, order, "$rootPath/Subject/$qpCodeStr")
            }

            val audioFullPath = rootPath + audioUrl
            if (FileHelper.fileExists(audioFullPath)) {
                // Normal plays mark the eleventh argument true only for entries at order 0; the
                // repeat pattern matches the follow-read loop above.
                for (i in 1 until audioRepeatNum) {
                    order.add(QuestionExecuteOrder(rootPath, audioFullPath, 0,
                        orderIndex, null, playText, pauseText, 0, 1, isShowPgs, orderIndex == 0, "", "", fCodeStr))
                    if (audioIntervalTime > 0) {
                        order.add(QuestionExecuteOrder(rootPath, null, 1, orderIndex, beforeText, null, null, audioIntervalTime, 1,
                            true, false, "", "", fCodeStr))
                    }
                }

                order.add(QuestionExecuteOrder(rootPath, audioFullPath, 0, orderIndex,
                    null, playText, pauseText, 0, 1, isShowPgs, orderIndex == 0, "", "", fCodeStr))
            }
        }

        // The afterTime entry is appended last in both branches, even when the audio file was
        // missing and no play was added.
        if (afterTime != null) {
            var afterTimeInt = 0
            try {
                afterTimeInt = afterTime.toInt()
            } catch (ex: Exception) {
                ex.toString()
            }

            if (afterTimeInt > 0) {
                order.add(QuestionExecuteOrder(rootPath, null, 1, orderIndex, afterText, null,
                    null, afterTimeInt, 1, true, true, "", "",  fCodeStr))
            }
        }

    }

    /**
     * 提示音
     */
    private fun addDingdongOrder(orderIndex: Int, lastAudio: Boolean, order: MutableList<QuestionExecuteOrder>, qBasePath: String) {
        // The ding-dong file is looked up under the given folder on every call; a missing file
        // adds no entry and gives no error.
        val dingdongPath = "$qBasePath/dingdong.mp3"
        if (FileHelper.fileExists(dingdongPath)) {
            order.add(QuestionExecuteOrder(qBasePath, dingdongPath, 0, orderIndex,
                null, null, null, 0, 1, false, lastAudio, "", "", ""))
        }
    }

    /**
     * Builds a breadcrumb of the form "levelName > typeName > title". For example, levelName L1, a
     * non-empty questionType, typeName Listening, specialID S2, specialTitle Topic, qTitle Q3 and
     * partSign 2 give "L1 > Listening > Topic > Q3"; with partSign 1 the trailing " > Q3" is left
     * off.
     */
    fun saveCacheRecord(
        partSign:Int?,qTitle:String?,partID:Int?,specialTitle:String?,specialID:String?,
        level:Int?,levelName:String?,questionType:String?,typeName:String?,cell:Int?
    ){
        toObserable({
            var levelQType = ""
            // The whole cache lives as one JSON string in shared preferences and is read, changed
            // and written back as a unit on every call.
            val oldCacheJson = SpUtils.get(FullMarksKeys.fullMarksKey, FullMarksKeys.partCellAnsweredKey)
            val list = JsonHelper.fromJson(oldCacheJson, CacheData::class.java)

            if (!levelName.isNullOrEmpty()) {
                levelQType += "$levelName > "
            }
            // The check is on questionType while the text appended is typeName, so a null typeName
            // still adds the text "null > ".
            if (!questionType.isNullOrEmpty()) {
                levelQType += "$typeName > "
            }
            if (specialID.isNullOrEmpty()) {
                levelQType += qTitle
            } else {
                levelQType += specialTitle
            }

            if (!specialID.isNullOrEmpty() && !qTitle.isNullOrEmpty() && partSign != 1) {
                levelQType += " > $qTitle"
            }

            if (!oldCacheJson.isNullOrEmpty()) {
                // Entries are matched by partID alone; the first match is updated in place, while
                // its stored specialID and questionType are left unchanged.
                val findPartCell = list?.cacheDataList?.find { it.partID == partID }
                if (findPartCell != null) {
                    findPartCell.lastData = levelQType
                    findPartCell.questionCell = cell
                    findPartCell.level = level
                    SpUtils.put(FullMarksKeys.fullMarksKey,
                        FullMarksKeys.partCellAnsweredKey, JsonHelper.toJson(list))
                    // The changed entry is posted sticky, so subscribers registering later still
                    // receive the latest value.
                    EventBus.getDefault().postSticky(findPartCell)
                } else {
                    // No entry for this partID yet, so a new one is appended to the existing list.
                    val partCellCache =
                        PartCellCache(partID, level, specialID, questionType, cell, levelQType)
                    list.cacheDataList?.add(partCellCache)
                    SpUtils.put(FullMarksKeys.fullMarksKey,
                        FullMarksKeys.partCellAnsweredKey, JsonHelper.toJson(list))
                    EventBus.getDefault().postSticky(partCellCache)
                }
            } else {
                // No stored JSON yet, so a fresh CacheData holding just this entry is written.
                val cacheList = ArrayList<PartCellCache>()
                val partCellCache =
                    PartCellCache(partID, level, specialID, questionType, cell, levelQType)
                cacheList.add(partCellCache)
                val cacheData = CacheData(cacheList)
                SpUtils.put(FullMarksKeys.fullMarksKey,
                    FullMarksKeys.partCellAnsweredKey, JsonHelper.toJson(cacheData))
                EventBus.getDefault().postSticky(partCellCache)
            }


            // The value only completes the observable; BooleanObserver does nothing with it beyond
            // its base class.
            true
        }, BooleanObserver(), activity)
    }

    /**
     * Sends the same request as readQuestionJson but routes the reply to PreviewUrlCallback, which
     * shows the returned previewUrl instead of parsing questions.
     */
    fun submitAnswer(userCode:String?,bookCode:String?,qCode:String?,subjectCode:String?){
        dataSource?.requestQuestionData(title,qCode,bookCode,userCode,subjectCode,PreviewUrlCallback())
    }


    /**
     * Plain subscriber for saveCacheRecord; it adds nothing to ObserverImpl's handling.
     */
    class BooleanObserver : ObserverImpl<Boolean>() {

        override fun onNext(success: Boolean) {
            super.onNext(success)
        }

    }

    /**
     * Inner, so it can reach the presenter's view and activity; it unwraps the BaseInfo envelope
     * the same way readQuestionJson does.
     */
    inner class PreviewUrlCallback(): StringCallback(){
        override fun onSuccess(response: Response<String>?) {
            val s = response?.body()!!
            toObserableWithEmitter({ e: ObservableEmitter<QuestionInfo> ->
                val baseInfo = JsonHelper.fromJson(s, BaseInfo::class.java)
                if (QuestionInfo::class.java === BaseInfo::class.java) {
                    e.onNext(baseInfo as QuestionInfo)
                } else {
                    val data = baseInfo.data
                    val code = baseInfo.code
                    val message = baseInfo.msg
                    if ("0000" == code) {
                        e.onNext(JsonHelper.fromJson(data, QuestionInfo::class.java))
                    } else {
                        if (!TextUtils.isEmpty(message)) {
                            e.onError(RequestErrorException(message))
                        } else {
                            e.onError(RequestErrorException(""))
                        }
                    }
                }
                e.onComplete()
            },PreviewUrlObserver())
        }

        override fun onError(response: Response<String>?) {
            super.onError(response)
            // A transport failure shows "加载错误" as the subtitle, with no cache fallback.
            view?.showSubtitle("加载错误")
        }

        inner class PreviewUrlObserver: ObserverImpl<QuestionInfo>(){
            override fun onNext(qInfo: QuestionInfo) {
                super.onNext(qInfo)
                val previewUrl = qInfo.previewUrl
                // showTitle is posted through runOnUiThread, while the other view calls in this
                // observer are made directly.
                activity.runOnUiThread { view?.showTitle(previewUrl) }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                if (e is RequestErrorException && e.message != null) {
                    // Only RequestErrorException messages are shown; a missing server message
                    // arrives as an empty string and sets an empty subtitle.
                    view?.showSubtitle(e.message!!)
                }
            }

            override fun onComplete() {
                super.onComplete()
            }
        }

    }


}
