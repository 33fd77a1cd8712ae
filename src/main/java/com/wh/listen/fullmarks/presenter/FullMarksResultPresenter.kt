/*
 * Sends answer sheets to the server and turns result JSON and the pager model into data for a
 * ResultView. Each public method does its work inside toObserable or toObserableWithEmitter and
 * hands the outcome to one view callback: showResultDetail, showSections, showChart or showScore,
 * or else a toast. The two submit methods differ only in the CourseWorkApi request they make and
 * in what they do with a successful reply. buildSheetSections produces the SheetSection list that
 * computeChartPieData counts. That method and the two index lookups all walk the same sections,
 * slides, groups, topics, questions nesting of QuestionPagerModel.
 */
package com.wh.listen.fullmarks.presenter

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
import com.wh.listen.fullmarks.api.CourseWorkApi
import com.wh.tlbfb.qv.util.AnswerChecker
import com.wh.tlbfb.qv.data.AnswerInfo
import com.wh.tlbfb.qv.data.ChartPieData
import com.wh.tlbfb.qv.data.QuestionBlank
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.ResultData
import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.data.SheetSection
import com.wh.tlbfb.qv.data.TTypeEntry
import com.wh.tlbfb.qv.data.TopicResult
import com.wh.tlbfb.qv.data.ValueState
import com.wh.tlbfb.qv.question.view.ResultView
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.qv.util.toObserableWithEmitter
import com.wh.tlbfb.question.util.RequestErrorException
import com.wh.tlbfb.question.util.NumberFormatter
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import io.reactivex.ObservableEmitter

class FullMarksResultPresenter(context: AppCompatActivity) : ActivityPresenter<ResultView>(context) {

    /**
     * Both submit methods call it with a safe call, so setting it to null makes them send nothing
     * and report nothing.
     */
    var model: CourseWorkApi? = CourseWorkApi()

    /**
     * Returns right away with a toast when offline. Otherwise it posts the answers with the
     * inherited title and shows the decoded result through showResultDetail.
     */
    fun submitAnswerCard(courseCode: String?, partCode: String?, answers: String?) {
        if (!NetworkUtils.isNetworkConnected()) {
            view?.showToast("请检查网络！")
            return
        }
        model?.requestAnswerInfo(title, partCode, courseCode, answers, object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                // The body is parsed inside the emitter below, not here, so a JSON failure
                // surfaces as an error of that stream rather than in this callback.
                val data = response?.body()!!
                toObserableWithEmitter({ e: ObservableEmitter<Any?> ->
                    val res = JsonHelper.fromJson(data, BaseInfo::class.java) as BaseInfo

                    // Only a reply whose code is "0000" reaches onNext. Any other code becomes a
                    // RequestErrorException carrying the server's msg, or an empty message when
                    // msg is empty.
                    if (res.code == "0000") {
                        e.onNext(res)
                    } else {
                        val msg = res.msg
                        if (!TextUtils.isEmpty(msg)) {
                            e.onError(RequestErrorException(msg))
                        } else {
                            e.onError(RequestErrorException(""))
                        }
                    }
                    e.onComplete()
                }, object : ObserverImpl<Any?>() {
                    override fun onNext(data: Any?) {
                        super.onNext(data)
                        val info = data as BaseInfo
                        val resultData = info.data
                        // The payload is a JSON map whose "AnswerInfo" entry holds URL-encoded
                        // ResultData JSON. It is decoded before logging and parsing, and the
                        // decoded text is passed on with the parsed object.
                        val json = TextFormatUtils.decodeUrl(JsonHelper.jsonToMap(resultData)["AnswerInfo"])

                        // Writes the decoded JSON to a local log file before parsing, so the raw
                        // answer record is kept even if parsing it fails.
                        AppUtils.toWriteLogLocal("答题卡记录.txt", json)

                        val resultInfo = JsonHelper.fromJson(json, ResultData::class.java)
                        view?.showResultDetail(resultInfo, json)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Only server-side rejections turn into a toast here; other Throwables are
                        // left to ObserverImpl.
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

            // Reached for transport-level failures of the request, separately from the server
            // rejections handled above.
            override fun onError(response: Response<String>?) {
                super.onError(response)
                view?.showToast("网络不在状态！")
            }

        })
    }

    /**
     * Rounds rightRate and userMark with the "#.##" pattern before display. The view receives the
     * adjusted bean together with the original, unadjusted JSON string.
     */
    fun parseResultData(resultData: String?) {
        toObserable({
            val resultDataBean: ResultData = JsonHelper.fromJson(resultData, ResultData::class.java) as ResultData
            val rightRate: Float = resultDataBean.rightRate
            val userMark: Float = resultDataBean.userMark
            // Each value goes through NumberFormatter as a Double and is parsed back to Float, so
            // the view gets at most two decimal places.
            val right: Float = NumberFormatter.format(rightRate.toDouble(), "#.##").toFloat()
            val mark: Float = NumberFormatter.format(userMark.toDouble(), "#.##").toFloat()
            resultDataBean.rightRate = right
            resultDataBean.userMark = mark
            resultDataBean
        }, object : ObserverImpl<ResultData>() {
            override fun onNext(t: ResultData) {
                super.onNext(t)
                // Passes the caller's original string, not a re-serialised copy, so the text and
                // the bean disagree on the rounded fields.
                view?.showResultDetail(t, resultData!!)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("解析数据失败！")
            }
        })
    }

    /**
     * Builds one SheetSection per pager section, with one QuestionBlank for each answer blank.
     * Each blank carries a result type judged from the decoded AnswerInfo, and the section records
     * the summed score of its correct blanks.
     */
    fun buildSheetSections(questionPagerModel: QuestionPagerModel?, answerInfo: String?) {
        toObserable({
            val info = JsonHelper.fromJson(TextFormatUtils.decodeUrl(answerInfo), AnswerInfo::class.java) as AnswerInfo
            val sectionList = ArrayList<SheetSection>()
            val answers = ArrayList<TopicResult>()
            // When the top-level topicList is null or empty, the answers are flattened from each
            // group's topicList in group order. A null groupList or group topicList throws, which
            // ends the stream.
            if (info.topicList == null || info.topicList.size == 0) {
                for (groupInfo in info.groupList ?: throw NullPointerException()) {
                    answers.addAll(groupInfo.topicList ?: throw NullPointerException())
                }
            } else {
                answers.addAll(info.topicList)
            }
            // Index of the next topic result, counted across all sections
            var slideIndex = 0

            questionPagerModel?.sections?.forEachIndexed { index, section ->
                val sectionNumber = index + 1
                val sectionScore = section.score
                var sectionRight = 0f
                val slides = section.slides
                val tabQuestionList = ArrayList<QuestionBlank>()
                var questionTypes = ""
                slides?.forEach { slide ->
                    val groupList = slide.groupList ?: return@forEach
                    groupList.forEach { group ->
                        val topicList = group.topicList ?: return@forEach
                        topicList.forEach { topic ->
                            val questionResults = answers[slideIndex++]?.questionList
                            val type = topic.type
                            val code = topic.topicCode
                            val typeName = AnswerChecker.typeNameOf(type)
                            // Collects distinct type names joined with "、". The check is a
                            // substring test on the joined text, so a name already contained in it
                            // is not appended again.
                            if (!typeName.isNullOrEmpty() && !questionTypes.contains(typeName)) {
                                if (questionTypes.isNullOrEmpty()) {
                                    questionTypes = typeName
                                } else {
                                    questionTypes = questionTypes + "、" + typeName
                                }
                            }

                            val questionList = topic.questionList ?: return@forEach
                            // Index into this topic's result questions. It advances once per pager
                            // question, whether matched or skipped.
                            var answerState = 0
                            var resultType = 0
                            for (question in questionList) {
                                val resultQuestionCode = question.questionCode
                                val questionCode = questionResults?.get(answerState)?.questionCode
                                val qResultSortNum = questionResults?.get(answerState)?.sortNum
                                val signs = question.signs
                                // A question whose code differs from the result at the same
                                // position gets no blanks. The index still moves on, so pager and
                                // result questions stay paired by position. For example, pager [A,
                                // B] against results [X, B] skips A and still matches B.
                                if (resultQuestionCode != questionCode) {
                                    answerState++
                                    continue
                                }

                                val resultAnswers = questionResults?.get(answerState)?.answers
                                resultAnswers?.forEachIndexed { index, resultAnswer ->
                                    val answer: String = TextFormatUtils.decodeUrl(resultAnswer.content)
                                    val answerString = resultAnswer.userContent
                                    val score = resultAnswer.score.toFloat()

                                    AnswerChecker.judgeCode(type!!, answer, answerString)
                                    // Answers of type longtopic_askanswer_blank are never scored:
                                    // an empty user answer counts as blank, anything else as
                                    // unjudgeable. Every other type is judged by AnswerChecker
                                    // against the decoded correct content.
                                    when (type) {
                                        TTypeEntry.longtopic_askanswer_blank.name -> {
                                            if (answerString.isNullOrEmpty()) {
                                                resultType = ResultType.blank.type
                                            } else {
                                                resultType = ResultType.unjudgeable.type
                                            }
                                        }
                                        else -> {
                                            val check = AnswerChecker.judgeAnswer(answer, answerString)
                                            resultType = check.type
                                            // Only correct blanks add their score to the section
                                            // total; wrong and blank add nothing.
                                            if (resultType == ResultType.correct.type) {
                                                sectionRight += score
                                            }
                                        }
                                    }

                                    // The label defaults to the question's sortNum. When signs
                                    // exist, blank i uses signs[i].flag, and blanks beyond the
                                    // signs fall back to the result's sortNum. For example, with 2
                                    // signs and 3 answers, blanks 0 and 1 use sign flags and blank
                                    // 2 uses qResultSortNum.
                                    var flag = question.sortNum
                                    if (!signs.isNullOrEmpty() && signs.size != 0) {
                                        flag = if (signs.size > index) signs[index].flag else qResultSortNum
                                    }

                                    tabQuestionList.add(QuestionBlank(resultQuestionCode, flag, score, 0f, resultType))
                                }
                                answerState++
                            }
                        }
                    }
                }

                // Rounds the accumulated float total the same "#.##" way before storing it. For
                // example, three correct blanks scoring 1.1 each are passed through the formatter
                // as a value near 3.3.
                sectionRight = NumberFormatter.format(sectionRight.toDouble(), "#.##").toFloat()
                // The section number is 1-based, and the question count equals the number of
                // blanks created rather than the number of questions.
                val sheetSection = SheetSection(sectionNumber, sectionScore, sectionRight, tabQuestionList.size, questionTypes, tabQuestionList)
                sectionList.add(sheetSection)
            }

            sectionList
        }, object : ObserverImpl<List<SheetSection>>() {
            override fun onNext(t: List<SheetSection>) {
                super.onNext(t)
                view?.showSections(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("数据处理错误！")
            }
        })
    }

    /**
     * Counts blanks from the sections built above by result type. Types other than correct, wrong
     * or blank, such as unjudgeable, are counted in none of the three. Sections with a null
     * questionList add nothing.
     */
    fun computeChartPieData(sheetSectionList: List<SheetSection>) {
        toObserable({
            var correctNumber = 0
            var wrongNumber = 0
            var blankNumber = 0

            sheetSectionList.forEach { section ->
                val questionList = section.questionList ?: return@forEach
                questionList.forEach {
                    val resultType = it.resultType
                    if (resultType == ResultType.correct.type) {
                        correctNumber++
                    } else if (resultType == ResultType.wrong.type) {
                        wrongNumber++
                    } else if (resultType == ResultType.blank.type) {
                        blankNumber++
                    }
                }
            }

            val chartPieData = ChartPieData(ValueState.NONULL, correctNumber, wrongNumber, blankNumber)
            chartPieData
        }, object : ObserverImpl<ChartPieData>() {
            override fun onNext(t: ChartPieData) {
                super.onNext(t)
                view?.showChart(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("图表数据处理错误！")
            }

        })
    }

    /**
     * Sections other than sectionIndex add slides.size - 1 each. Sections after sectionIndex only
     * add when the target answer is not found, because the labelled break stops the whole walk.
     * Answers are counted across every question of the target section.
     */
    fun findQuestionIndex(questionPagerModel: QuestionPagerModel?, sectionIndex: Int, questionIndex: Int) {
        toObserable({
            val sections = questionPagerModel?.sections
            var questionSize = 0
            if (sections != null) {
                // Counts the slides up to the slide holding the given answer of the given section
                out@ for ((index, section) in sections.withIndex()) {
                    val slides = section.slides
                    if (index != sectionIndex) {
                        if (slides != null) {
                            questionSize += slides.size - 1
                        }
                    } else if (slides != null) {
                        var answerIndex = 0
                        for (slide in slides) {
                            val groupList = slide.groupList
                            if (groupList != null) {
                                for (group in groupList) {
                                    val topicList = group.topicList ?: continue
                                    for (topic in topicList) {
                                        val questionList = topic.questionList ?: continue
                                        for (question in questionList) {
                                            val answers = question.answers ?: continue
                                            for (answer in answers) {
                                                if (questionIndex == answerIndex) {
                                                    break@out
                                                }
                                                answerIndex++
                                            }
                                        }
                                    }
                                }
                            }
                            // Counted only after a slide is searched without finding the target,
                            // so the slide holding the target is not included.
                            questionSize++
                        }
                    }
                }
            }

            // Traced example: sections with 3 and 4 slides, sectionIndex 1, and the target answer
            // in the second slide of section 1. That gives 2 + 1 = 3, and the method reports 2.
            questionSize - 1
        }, object : ObserverImpl<Int>() {
            override fun onNext(t: Int) {
                super.onNext(t)
                view?.showScore(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("数据错误！")
            }
        })
    }

    /**
     * Same walk as findQuestionIndex, except that each other section adds its full slide count and
     * nothing is subtracted. With the example above (3 and 4 slides, target in the second slide of
     * section 1), the result is 3 + 1 = 4.
     */
    fun findQuestionPosition(questionPagerModel: QuestionPagerModel?, sectionIndex: Int, questionIndex: Int) {
        toObserable({
            val sections = questionPagerModel?.sections
            var score = 0
            if (sections != null) {
                // Counts the slides before the slide holding the given answer of the given section
                for ((index, section) in sections.withIndex()) {
                    val slides = section.slides
                    if (index != sectionIndex) {
                        if (slides != null) {
                            score += slides.size
                        }
                    } else if (slides != null) {
                        var answerIndex = 0
                        for (slide in slides) {
                            val groupList = slide.groupList
                            if (groupList != null) {
                                for (group in groupList) {
                                    val topicList = group.topicList ?: continue
                                    for (topic in topicList) {
                                        val questionList = topic.questionList ?: continue
                                        for (question in questionList) {
                                            val answers = question.answers ?: continue
                                            for (answer in answers) {
                                                if (questionIndex == answerIndex) {
                                                    // Returns straight out of the lambda with the count
                                                    // so far. Sections after the target section are
                                                    // never added.
                                                    return@toObserable score
                                                }
                                                answerIndex++
                                            }
                                        }
                                    }
                                }
                            }
                            score++
                        }
                    }
                }
            }

            // Reached only when no answer matches questionIndex, for example when the index is out
            // of range or sectionIndex names no section. In that case every slide of every section
            // is counted.
            score
        }, object : ObserverImpl<Int>() {
            override fun onNext(t: Int) {
                super.onNext(t)
                view?.showScore(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("数据错误！")
            }
        })
    }

    /**
     * Follows the same offline check and "0000" filtering as submitAnswerCard, but uses the
     * homework request. It neither writes the local log nor shows anything unless the inherited
     * rootCode equals the reply code.
     */
    fun submitPaperAnswer(courseCode: String?, partCode: String?, answers: String?) {
        if (!NetworkUtils.isNetworkConnected()) {
            view?.showToast("请检查网络！")
            return
        }
        model?.requestHomeworkAnswerInfo(title, partCode, courseCode, answers, object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                val data = response?.body()!!
                toObserableWithEmitter({ e: ObservableEmitter<Any?> ->
                    val res = JsonHelper.fromJson(data, BaseInfo::class.java) as BaseInfo

                    if (res.code == "0000") {
                        e.onNext(res)
                    } else {
                        val msg = res.msg
                        if (!TextUtils.isEmpty(msg)) {
                            e.onError(RequestErrorException(msg))
                        } else {
                            e.onError(RequestErrorException(""))
                        }
                    }
                    e.onComplete()
                }, object : ObserverImpl<Any?>() {
                    override fun onNext(data: Any?) {
                        super.onNext(data)
                        val info = data as BaseInfo
                        // The emitter only passes replies with code "0000", so the result is shown
                        // only when rootCode holds that same value.
                        if (rootCode == info.code) {
                            val resultData = info.data
                            val json = TextFormatUtils.decodeUrl(JsonHelper.jsonToMap(resultData)["AnswerInfo"])
                            val resultInfo = JsonHelper.fromJson(json, ResultData::class.java)
                            view?.showResultDetail(resultInfo, json)
                        }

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

            // Shows the same fixed toast as submitAnswerCard for transport failures.
            override fun onError(response: Response<String>?) {
                super.onError(response)
                view?.showToast("网络不在状态！")
            }
        })
    }


}
