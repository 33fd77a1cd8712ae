/*
 * Loads a user's answer records for a paper over the network, turns them into ResultData and
 * per-section answer-sheet summaries, and reports every outcome to a ResultView. Each network
 * method checks connectivity, calls the HomeWorkAnswerApi held in repository, parses the response
 * envelope inside toObserableWithEmitter and handles it in an ObserverImpl. The local methods wrap
 * their work in toObserable the same way. loadSheetSections pairs the paper's section, slide,
 * group and topic tree with decoded answer data by position and emits SheetSection lists, which
 * showSheetSections can tally for a pie chart. getSlideIndex and getQuestionPosition walk the same
 * tree to turn a section and blank index into a position.
 */
package com.wh.listen.speak.test.presenter

import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.gardavio.eng100.base.bean.BaseInfo
import com.gardavio.eng100.base.ui.ActivityPresenter
import com.gardavio.eng100.base.utils.AppUtils
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.NetworkUtils
import com.gardavio.eng100.base.utils.TextFormatUtils
import com.wh.listen.speak.test.api.HomeWorkAnswerApi
import com.wh.tlbfb.qv.util.AnswerChecker
import com.wh.tlbfb.qv.data.AnswerInfo
import com.wh.tlbfb.qv.data.ChartPieData
import com.wh.tlbfb.qv.data.QuestionBlank
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.ResultData
import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.data.SheetSection
import com.wh.tlbfb.qv.data.ValueState
import com.wh.tlbfb.qv.question.view.ResultView
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.qv.util.toObserableWithEmitter
import com.wh.tlbfb.question.util.NumberFormatter
import com.wh.tlbfb.question.util.RequestErrorException
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl

/**
 * Every result goes out through view?., so a call made while no view is attached does its work and
 * then drops the result without error.
 */
class AnswerSheetPresenter(context: AppCompatActivity) : ActivityPresenter<ResultView>(context) {
    /**
     * Nullable and mutable. Every request goes through repository?., so if this is set to null, a
     * network method returns after its connectivity check without sending anything or notifying
     * the view.
     */
    var repository: HomeWorkAnswerApi? = null

    init {
        // Created once per presenter and shared by all three network methods.
        repository = HomeWorkAnswerApi()
    }

    /**
     * Fetches the record with fetchAnswerData, whose arguments run title, paperCode, userCode,
     * testCode. loadHistoryResult and submitAnswers pass userCode before paperCode, so keep each
     * call's order as it is. On success the decoded answer JSON is logged to a local file and
     * shown with showResultDetail.
     */
    fun loadAnswerResult(paperCode: String?, userCode: String?, testCode: String?) {
        if (!NetworkUtils.isNetworkConnected()) {
            // When offline only this toast is shown, and neither callback below ever runs.
            view?.showToast("请检查网络！")
            return
        }
        repository?.fetchAnswerData(title, paperCode, userCode, testCode, object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                // response!! and body() assume a non-null response. A null one throws inside the
                // OkGo callback, before toObserableWithEmitter is reached.
                val body: String = response!!.body()
                toObserableWithEmitter({ emitter ->
                    val baseInfo = JsonHelper.fromJson(body, BaseInfo::class.java)
                    // BaseInfo is passed on as parsed when the code is 0000; any other code goes to the else branch, which raises msg as an error
                    if (baseInfo.code == "0000") {
                        emitter.onNext(baseInfo as BaseInfo)
                    } else {
                        val msg = baseInfo.msg
                        if (!TextUtils.isEmpty(msg)) {
                            emitter.onError(RequestErrorException(msg))
                        } else {
                            emitter.onError(RequestErrorException(""))
                        }
                    }
                    emitter.onComplete()
                }, object : ObserverImpl<Any>() {
                    override fun onNext(o: Any) {
                        super.onNext(o)
                        // The envelope's data is a JSON object whose "AnswerInfo" field holds a
                        // URL-encoded JSON string. A missing key reads as null, and a nested object
                        // or array value makes jsonToMap throw.
                        var info = (o as BaseInfo).data
                        val maps = JsonHelper.jsonToMap(info)
                        val encodeAnswerInfo = maps["AnswerInfo"]
                        // 保存答题卡数据
                        info = TextFormatUtils.decodeUrl(encodeAnswerInfo)

                        // The decoded JSON is written to the local log file before it is parsed,
                        // so the record is kept even when the ResultData parse that follows
                        // throws.
                        AppUtils.toWriteLogLocal("答题卡记录.txt", info)

                        val result = JsonHelper.fromJson(info, ResultData::class.java)
                        // The raw decoded string travels with the parsed object, so the view holds
                        // both. parseResultData accepts a string of this same ResultData JSON.
                        view?.showResultDetail(result, info)
                    }

                    // Only a RequestErrorException, which the envelope check raises for any code
                    // other than 0000, leads to a toast, and its text may be empty. Other
                    // exceptions arriving here add no toast.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        if (e is RequestErrorException) {
                            val message = e.message
                            if (message != null) {
                                view?.showToast(message)
                            }
                        }
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }
                })
            }

            // A failed request shows this fixed toast and never reaches the parsing pipeline.
            override fun onError(response: Response<String>?) {
                super.onError(response)
                view?.showToast("网络不在状态！")
            }
        })
    }

    /**
     * Parses a ResultData JSON string and rounds rightRate and userMark before showing it. The
     * view gets the rounded object but the original, unrounded string, so the two can differ in
     * those two fields.
     */
    fun parseResultData(resultData: String?) {
        toObserable({
            val result =
                JsonHelper.fromJson(resultData, ResultData::class.java)

            val rightRate: Float = result.rightRate
            val userMark: Float = result.userMark

            // Each value is formatted with NumberFormatter using the "#.##" pattern and parsed
            // back with toFloat(). For example, a rightRate of 85.666 that formats as "85.67"
            // becomes 85.67f.
            val roundedRightRate = NumberFormatter.format(rightRate.toDouble(), "#.##").toFloat()
            val roundedUserMark = NumberFormatter.format(userMark.toDouble(), "#.##").toFloat()

            result.rightRate = roundedRightRate
            result.userMark = roundedUserMark
            result
        }, object : ObserverImpl<ResultData>() {
            override fun onNext(o: ResultData) {
                super.onNext(o)
                view?.showResultDetail(o, resultData!!)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("解析数据失败！")
            }
        })
    }

    /**
     * Builds one SheetSection per paper section from URL-encoded AnswerInfo JSON. Paper topics are
     * matched to answer topics purely by position, counting across all sections, and questions
     * inside a topic are matched the same way. Both structures must therefore list topics and
     * questions in the same order, and the answer data must hold at least as many of each as the
     * paper.
     */
    fun loadSheetSections(
        questionPagerModel: QuestionPagerModel?,
        answerInfo: String?
    ) {
        toObserable({
            val parsedAnswerInfo = JsonHelper.fromJson(
                TextFormatUtils.decodeUrl(
                    answerInfo
                ), AnswerInfo::class.java
            )
            val sheetSections = mutableListOf<SheetSection>()
            // Answer topics are the top-level topicList followed by every group's topicList in
            // group order, forming one flat list indexed by quesCount. Example: two top-level
            // topics and one group of three give indices 0 to 1 for the top-level topics and 2 to
            // 4 for the group's.
            val topicList = parsedAnswerInfo?.topicList.orEmpty() + parsedAnswerInfo?.groupList.orEmpty().flatMap { it.topicList.orEmpty() }

            // Never reset between sections. After four topics in section 1, the third topic of
            // section 2 reads answer topic 6.
            var quesCount = 0
            val sections = questionPagerModel?.sections
            if (sections != null) {
                // Starts at 1 and rises for every section, including one with no slides. Such a
                // section yields a SheetSection with zero blanks, a total of 0 and empty type
                // text.
                var sectionNum = 1

                for (section in sections) {
                    val slides = section.slides
                    // Sums the user's mark once per paired question, for this section only.
                    var totalScore = 0f
                    val questionBlanks =
                        mutableListOf<QuestionBlank>()
                    var typeStr = ""
                    if (slides != null) {
                        for (slide in slides) {
                            val groupList = slide.groupList
                            if (groupList != null) {
                                for (group in groupList) {
                                    val groupTopicList = group.topicList
                                    if (groupTopicList != null) {
                                        // For each paper topic, the answer topic at the same flat
                                        // position is read. get throws IndexOutOfBoundsException
                                        // once quesCount passes the end of the answer list,
                                        // because the safe call only guards against a null list.
                                        for (topic in groupTopicList) {
                                            // 作答信息
                                            val info = topicList?.get(quesCount)
                                            val answerQuestionList = info?.questionList

                                            val type = topic.type
                                            val topicCode = topic.topicCode

                                            // typeNameOf gives the topic type's display name, and
                                            // a null or empty name is skipped. contains is a
                                            // substring test, so a name already found anywhere in
                                            // typeStr is not appended again. Example: names A, B,
                                            // A in that order give "A、B".
                                            val name = AnswerChecker.typeNameOf(type)
                                            if (!name.isNullOrEmpty()) {
                                                if (!typeStr.contains(name)) {
                                                    typeStr = if (typeStr.isNullOrEmpty()) {
                                                        name
                                                    } else {
                                                        "$typeStr、$name"
                                                    }
                                                }
                                            }

                                            val questionList = topic.questionList

                                            if (questionList != null) {
                                                // Position of the question inside this topic. It
                                                // selects the answer question at the same position,
                                                // throws when the answer topic has fewer questions,
                                                // and advances for every question, matched or not.
                                                var ta = 0
                                                for (quesInfo in questionList) {
                                                    val signs = quesInfo.signs
                                                    val quesCode = quesInfo.questionCode

                                                    // 作答信息
                                                    val ansInfo = answerQuestionList?.get(ta)
                                                    val answerQuesCode = ansInfo?.questionCode
                                                    val sortNum = ansInfo?.sortNum
                                                    // The !! on the next step throws
                                                    // NullPointerException when the answer question or
                                                    // its userMark is missing.
                                                    val userMark = ansInfo?.userMark?.toFloat()

                                                    // The mark counts toward totalScore before and
                                                    // regardless of the questionCode check. A question
                                                    // whose codes differ still adds its mark but gets no
                                                    // blanks.
                                                    totalScore = totalScore + userMark!!

                                                    // Blanks are created only when the paper question
                                                    // and the answer question carry the same
                                                    // questionCode. Each answer's index i is then used
                                                    // to pick its sign.
                                                    if (quesCode == answerQuesCode) {
                                                        val answers = ansInfo?.answers
                                                        if (answers != null) {
                                                            for ((i, answer) in answers.withIndex()) {
                                                                val result = answer.content
                                                                val content =
                                                                    TextFormatUtils.decodeUrl(result)
                                                                val userContent = answer.userContent

                                                                val score =
                                                                    answer.score?.toFloat()

                                                                // The value judgeCode returns for this topic type,
                                                                // decoded content and user content becomes the
                                                                // blank's result. showSheetSections later compares
                                                                // it with ResultType.correct, wrong and blank.
                                                                // type!! throws if the topic has no type.
                                                                val allResult =
                                                                    AnswerChecker.judgeCode(
                                                                        type!!, content, userContent
                                                                    )
                                                                AnswerChecker.judgeAnswer(
                                                                    content, userContent
                                                                )
                                                                // The blank's label is chosen in this order: the
                                                                // paper question's sortNum when it has no signs,
                                                                // otherwise the i-th sign's flag, otherwise the
                                                                // answer question's sortNum once i runs past the
                                                                // signs. Example: two signs and three answers give
                                                                // the third answer the sortNum label.
                                                                var sortFlag: String?
                                                                if (signs.isNullOrEmpty()) {
                                                                    sortFlag = quesInfo.sortNum
                                                                }else{
                                                                    if (signs.size > i){
                                                                        sortFlag = signs[i].flag
                                                                    }else{
                                                                        sortFlag = sortNum
                                                                    }

                                                                }
                                                                // One blank is added per answer. Each blank carries
                                                                // the whole question's userMark, not a per-answer
                                                                // share.
                                                                questionBlanks.add(
                                                                    QuestionBlank(
                                                                        quesCode,
                                                                        sortFlag,
                                                                        score,
                                                                        userMark,
                                                                        allResult
                                                                    )
                                                                )
                                                            }
                                                        }
                                                    }
                                                    ta++
                                                }
                                            }
                                            quesCount++
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The section total is rounded through NumberFormatter with "#.##" and parsed
                    // back to Float. The count passed is the number of blanks, meaning answers,
                    // not questions. The score is taken from the paper section.
                    val sectionObj = SheetSection(
                        sectionNum,
                        section.score,
                        NumberFormatter.format(
                            totalScore.toDouble(), "#.##"
                        ).toFloat(),
                        questionBlanks.size,
                        typeStr,
                        questionBlanks
                    )
                    sheetSections.add(sectionObj)
                    sectionNum++
                }
            }
            sheetSections
        }, object : ObserverImpl<List<SheetSection>>() {
            override fun onNext(o: List<SheetSection>) {
                super.onNext(o)
                view?.showSections(o)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("数据处理错误！")
            }
        })
    }

    /**
     * Tallies every blank's resultType across all sections into pie-chart counts, skipping
     * sections whose list is null. A value matching none of correct, wrong or blank is not
     * counted, so the three totals can add up to less than the number of blanks. Example: correct,
     * wrong, blank, blank gives counts 1, 1 and 2.
     */
    fun showSheetSections(sheetSectionList: List<SheetSection>) {
        toObserable({
            var noDones = 0
            var rigths = 0
            var errors = 0

            for (sectionBlank in sheetSectionList) {
                val questionBlanks = sectionBlank.questionList
                if (questionBlanks != null) {
                    for (blank in questionBlanks) {
                        val i = blank.resultType
                        if (i == ResultType.correct.type) {
                            rigths++
                            continue
                        }
                        if (i == ResultType.wrong.type) {
                            errors++
                            continue
                        }
                        if (i == ResultType.blank.type) {
                            noDones++
                        }
                    }
                }
            }
            // Arguments run right, wrong, not done. NONULL is passed for every input, even when
            // the list is empty and all counts are 0.
            ChartPieData(ValueState.NONULL, rigths, errors, noDones)
        }, object : ObserverImpl<ChartPieData>() {
            override fun onNext(o: ChartPieData) {
                super.onNext(o)
                view?.showChart(o)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("图表数据处理错误！")
            }
        })
    }

    /**
     * Turns a section index and a blank index within that section into a value sent to showScore.
     * Each section before the target adds slides.size - 1. Inside the target, ta counts entries of
     * every question's answers across the section's slides, and index rises once for each slide
     * passed without a match. The method returns index - 1.
     */
    fun getSlideIndex(
        questionPagerModel: QuestionPagerModel?,
        sectionIndex: Int,
        questionIndex: Int
    ) {
        toObserable({
            var index = 0
            val sections = questionPagerModel?.sections
            if (sections != null) {
                var secNum = 0
                sectionLoop@ for (section in sections) {
                    val slides = section.slides

                    // 锁定当前分段
                    if (secNum != sectionIndex) {
                        if (slides != null) {
                            // Sections after the target also land here when no match was found in
                            // it, because the loop only stops at break@sectionLoop.
                            index += slides.size - 1
                        }
                    } else {
                        if (slides != null) {
                            var ta = 0
                            for (slide in slides) {
                                val groupList = slide.groupList
                                if (groupList != null) {
                                    for (group in groupList) {
                                        val topicList = group.topicList
                                        if (topicList != null) {
                                            for (topic in topicList) {
                                                val questionList = topic.questionList
                                                if (questionList != null) {
                                                    for (quesInfo in questionList) {
                                                        val answers = quesInfo.answers
                                                        if (answers != null) {
                                                            for (ansInfo in answers) {
                                                                if (questionIndex == ta) {
                                                                    // Leaving all loops skips index++ for the slide that
                                                                    // holds the blank, so index counts only the target
                                                                    // section's earlier slides.
                                                                    break@sectionLoop
                                                                }
                                                                ta++
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                index++
                            }
                        }
                    }
                    secNum++
                }
            }
            // Example: sections of 3 and 2 slides, sectionIndex 1 and questionIndex 0 give index 2
            // and a result of 1. sectionIndex 0 and questionIndex 0, with a blank on the first
            // slide, give -1.
            index - 1
        }, object : ObserverImpl<Int>() {
            override fun onNext(o: Int) {
                super.onNext(o)
                view?.showScore(o)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("数据错误！")
            }
        })
    }

    /**
     * Walks the tree the same way as getSlideIndex but adds the full slides.size for every other
     * section and does not subtract 1. For the same inputs it therefore returns getSlideIndex's
     * value, plus one, plus the number of other sections added before the walk stops.
     */
    fun getQuestionPosition(
        questionPagerModel: QuestionPagerModel?,
        sectionIndex: Int,
        questionIndex: Int
    ) {
        toObserable({
            var index = 0
            val sections = questionPagerModel?.sections
            if (sections != null) {
                var secNum = 0
                sectionLoop@ for (section in sections) {
                    val slides = section.slides

                    if (secNum != sectionIndex) {
                        if (slides != null) {
                            index += slides.size
                        }
                    } else {
                        if (slides != null) {
                            var ta = 0
                            for (slide in slides) {
                                val groupList = slide.groupList
                                if (groupList != null) {
                                    for (group in groupList) {
                                        val topicList = group.topicList
                                        if (topicList != null) {
                                            for (topic in topicList) {
                                                val questionList = topic.questionList
                                                if (questionList != null) {
                                                    for (quesInfo in questionList) {
                                                        val answers = quesInfo.answers
                                                        if (answers != null) {
                                                            for (ansInfo in answers) {
                                                                if (questionIndex == ta) {
                                                                    break@sectionLoop
                                                                }
                                                                ta++
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                index++
                            }
                        }
                    }
                    secNum++
                }
            }
            // Example: sections of 3 and 2 slides, sectionIndex 1 and questionIndex 1, where the
            // second section's first slide holds one blank and its second slide the next, give 3 +
            // 1 = 4.
            index
        }, object : ObserverImpl<Int>() {
            override fun onNext(o: Int) {
                super.onNext(o)
                view?.showScore(o)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("数据错误！")
            }
        })
    }

    /**
     * Fetches the record through fetchHomeWorkAnswerInfo with userCode before paperCode. Every
     * parsed envelope reaches onNext and none raises RequestErrorException. onNext shows a result
     * only when the envelope's code equals rootCode.
     */
    fun loadHistoryResult(paperCode: String?, userCode: String?, testCode: String?) {
        if (!NetworkUtils.isNetworkConnected()) {
            view?.showToast("请检查网络！")
            return
        }
        // Only onSuccess is overridden here, so unlike loadAnswerResult a failed request shows no
        // toast from this presenter.
        repository?.fetchHomeWorkAnswerInfo(title, userCode, paperCode, testCode, object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                val body: String =
                    response!!.body()

                toObserableWithEmitter({ emitter ->
                    val baseInfo = JsonHelper.fromJson(body, BaseInfo::class.java)
                    // BaseInfo is passed on as parsed; the else branch would unwrap a nested BaseInfo from data
                    if (BaseInfo::class.java == BaseInfo::class.java) {
                        emitter.onNext(baseInfo as BaseInfo)
                    } else {
                        val info = baseInfo.data
                        val code = baseInfo.code
                        val msg = baseInfo.msg
                        if (code == "0000") {
                            emitter.onNext(JsonHelper.fromJson(info, BaseInfo::class.java))
                        } else if (!TextUtils.isEmpty(msg)) {
                            emitter.onError(RequestErrorException(msg))
                        } else {
                            emitter.onError(RequestErrorException(""))
                        }
                    }
                    emitter.onComplete()
                }, object : ObserverImpl<Any>() {
                    override fun onNext(o: Any) {
                        super.onNext(o)
                        val userInfo = o as BaseInfo
                        // Any other code, including an error code, ends the handling here with
                        // nothing shown and no toast.
                        if (rootCode == userInfo.code) {
                            var info = userInfo.data
                            val maps: Map<String, Any?> =
                                JsonHelper.jsonToMap(info)
                            // The value is cast to String?. A missing key gives null, which is
                            // handed to decodeUrl, and a non-string value throws
                            // ClassCastException. Unlike loadAnswerResult, the decoded JSON is not
                            // written to the local log.
                            val encodeAnswerInfo = maps["AnswerInfo"] as String?

                            info = TextFormatUtils.decodeUrl(encodeAnswerInfo)
                            val resultData =
                                JsonHelper.fromJson(
                                    info,
                                    ResultData::class.java
                                )
                            view?.showResultDetail(resultData, info)
                        }
                    }

                    // The envelope step above emits no RequestErrorException, so server error
                    // codes never produce a toast through this branch.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        if (e is RequestErrorException) {
                            val message = e.message
                            if (message != null) {
                                view?.showToast(message)
                            }
                        }
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }
                })
            }
        })
    }

    /**
     * Sends resetHomeWorkAnswer with userCode before paperCode and, once a response envelope is
     * parsed, tells the view to clear its result. As in loadHistoryResult, a failed request has no
     * onError override here.
     */
    fun submitAnswers(paperCode: String?, userCode: String?, testCode: String?) {
        if (!NetworkUtils.isNetworkConnected()) {
            view?.showToast("请检查网络！")
            return
        }
        repository?.resetHomeWorkAnswer(title, userCode, paperCode, testCode, object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                val body: String =
                    response!!.body()

                toObserableWithEmitter({ emitter ->
                    val baseInfo = JsonHelper.fromJson(body, BaseInfo::class.java)
                    // BaseInfo is passed on as parsed; the else branch would unwrap a nested BaseInfo from data
                    if (BaseInfo::class.java == BaseInfo::class.java) {
                        emitter.onNext(baseInfo as BaseInfo)
                    } else {
                        val info = baseInfo.data
                        val code = baseInfo.code
                        val msg = baseInfo.msg
                        if (code == "0000") {
                            emitter.onNext(JsonHelper.fromJson(info, BaseInfo::class.java))
                        } else if (!TextUtils.isEmpty(msg)) {
                            emitter.onError(RequestErrorException(msg))
                        } else {
                            emitter.onError(RequestErrorException(""))
                        }
                    }
                    emitter.onComplete()
                }, object : ObserverImpl<Any>() {
                    override fun onNext(o: Any) {
                        super.onNext(o)
                        val userInfo = o as BaseInfo

                        // The envelope's code and msg are never checked, so an error response
                        // clears the view just like a successful one.
                        view?.clearResult()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        if (e is RequestErrorException) {
                            val message = e.message
                            if (message != null) {
                                view?.showToast(message)
                            }
                        }
                    }

                    override fun onComplete() {
                        super.onComplete()
                    }
                })
            }
        })
    }
}
