/*
 * Loads a user's quiz result data, scores it per section and feeds it to a ResultView. Three
 * methods fetch data through AnswerInfoApi after a connectivity check. Their OkGo StringCallback
 * hands the body to toObserableWithEmitter, which emits the BaseInfo only when its code equals
 * rootCode and otherwise raises a RequestErrorException that ends up as a toast. Fetched replies
 * carry URL-encoded JSON under the "AnswerInfo" key, which is decoded into ResultData. The
 * remaining methods each run one local computation through toObserable and pass its result, or an
 * error toast, to the view; the SheetSection list built from the answer sheet is the input for the
 * pie-chart counts.
 */
package com.wh.quiz.question.presenter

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
import com.wh.tlbfb.qv.util.AnswerChecker
import com.wh.tlbfb.qv.data.AnswerInfo
import com.wh.tlbfb.qv.data.ChartPieData
import com.wh.tlbfb.qv.data.QuestionBlank
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.ResultData
import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.data.SheetSection
import com.wh.tlbfb.qv.data.ValueState
import com.wh.tlbfb.qv.question.request.AnswerInfoApi
import com.wh.tlbfb.qv.question.view.ResultView
import com.wh.tlbfb.question.util.NumberFormatter
import com.wh.tlbfb.question.util.RequestErrorException
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.qv.util.toObserableWithEmitter
/**
 * All view calls go through view?, so a result that arrives while view is null is dropped without
 * error.
 */
class QuizResultPresenter(context: AppCompatActivity) : ActivityPresenter<ResultView>(context) {
    /**
     * Nullable and mutable: if it is set to null, the three request methods pass the connectivity
     * check and then do nothing, with no toast and no callback.
     */
    var model: AnswerInfoApi? = AnswerInfoApi()

    /**
     * The three strings are forwarded unchanged to getAnswerInfo together with title. The outcome
     * is either showResultDetail or a toast.
     */
    fun loadAnswerInfo(questionCode: String?, activityType: String?, topicCenterConfig: String?) {
        // Without a connection no request is made and no observer is created, so the view only
        // sees this toast.
        if (!NetworkUtils.isNetworkConnected()) {
            view?.showToast("请检查网络！")
            return
        }
        model?.getAnswerInfo(title, questionCode, activityType, topicCenterConfig,
                object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        val responseString = response?.body()!!

                        // Parsing runs inside emitAsync. Whatever this block emits or throws
                        // reaches the ObserverImpl below.
                        toObserableWithEmitter({ emitter ->
                            val info = JsonHelper.fromJson(responseString, BaseInfo::class.java)

                            // the response is wanted as BaseInfo itself, so it is passed on unwrapped
                            if (BaseInfo::class.java == BaseInfo::class.java) {
                                // Success is decided only by comparing info.code with rootCode.
                                // The whole BaseInfo is emitted, and its data field is unpacked
                                // later in onNext.
                                if (rootCode == info.code) {
                                    emitter.onNext(info as BaseInfo)
                                } else {
                                    // The server's msg becomes the exception message, and the
                                    // onError below shows it only when it is non-null.
                                    emitter.onError(RequestErrorException(info.msg))
                                }
                            } else {
                                val data = info.data
                                val code = info.code
                                val msg = info.msg

                                // "0000" marks a successful response
                                if ("0000" == code) {
                                    emitter.onNext(JsonHelper.fromJson(data, BaseInfo::class.java))
                                } else {
                                    if (!TextUtils.isEmpty(msg)) {
                                        emitter.onError(RequestErrorException(msg))
                                    } else {
                                        emitter.onError(RequestErrorException(""))
                                    }
                                }
                            }

                            // After onNext this completes the stream. After onError, RxJava's
                            // emitter contract drops this call, so at most one terminal event
                            // reaches the observer.
                            emitter.onComplete()
                        }, object : ObserverImpl<BaseInfo>() {
                            override fun onNext(t: BaseInfo) {
                                super.onNext(t)

                                // t.data is expected to be a JSON object string. Only its
                                // "AnswerInfo" entry is used, and any other keys are ignored.
                                val data = JsonHelper.jsonToMap(t.data)

                                val mapData = data["AnswerInfo"]

                                // The "AnswerInfo" value arrives URL-encoded and must be decoded
                                // before it is valid JSON for ResultData.
                                val resultJson = TextFormatUtils.decodeUrl(mapData)
                                // Only this request path writes the decoded JSON to the local file
                                // newAnswerInfo.txt before parsing it.
                                AppUtils.toWriteLogLocal("newAnswerInfo.txt", resultJson)

                                val resultData = JsonHelper.fromJson(resultJson, ResultData::class.java)
                                // The view receives both the parsed object and the decoded JSON
                                // string; parseResultData accepts the same string form.
                                view?.showResultDetail(resultData, resultJson)
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                // Only RequestErrorException gets a toast. A JSON or decoding
                                // failure thrown inside the emitter block goes only to
                                // ObserverImpl's base handling.
                                if (e is RequestErrorException) {
                                    val msg = e.message
                                    if (msg != null) view?.showToast(msg)
                                }
                            }

                            override fun onComplete() {
                                super.onComplete()
                            }
                        })
                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        // This is a transport-level failure with no retry. It shows a fixed toast,
                        // unlike server-side errors, which show the server's message.
                        view?.showToast("网络不在状态！")
                    }
                })

    }

    /**
     * Re-parses a result JSON and rounds rightRate and userMark with the pattern "#.##" before
     * showing it. For example, 0.8571 becomes "0.86" and then 0.86f.
     */
    fun parseResultData(resultJson: String?) {
        toObserable({
            val resultData = JsonHelper.fromJson(resultJson, ResultData::class.java)
            val rightRate = resultData.rightRate
            val userMark = resultData.userMark

            // The formatted string is converted back with toFloat, so the formatter must produce a
            // plain number with a dot. Anything else throws NumberFormatException inside the
            // computation.
            val f_rightRate = NumberFormatter
                .format(rightRate.toDouble(), "#.##")
                .toFloat()
            val f_userMark = NumberFormatter
                .format(userMark.toDouble(), "#.##")
                .toFloat()

            // The rounded values overwrite the fields of the same parsed object. The original JSON
            // string is not changed.
            resultData.rightRate = f_rightRate
            resultData.userMark = f_userMark

            resultData
        }, object : ObserverImpl<ResultData>() {
            override fun onNext(t: ResultData) {
                super.onNext(t)
                // The view gets the rounded object together with the unrounded JSON it was parsed
                // from.
                view?.showResultDetail(t, resultJson!!)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("解析数据失败！")
            }
        })
    }

    /**
     * Builds one SheetSection per model section by walking section, slide, group, topic and
     * question in order and pairing each with the answer data by position. Topics are matched by a
     * single counter across the whole paper, and questions by their index inside the topic. A
     * question is scored only when its code equals the code of the answer at the same position.
     */
    fun loadSheetSections(model: QuestionPagerModel?, answerInfo: String?) {
        toObserable({
            // answerInfo comes URL-encoded and is decoded before parsing. The next line shadows
            // the parameter with the parsed AnswerInfo.
            val data = TextFormatUtils.decodeUrl(answerInfo)
            val answerInfo = JsonHelper.fromJson(data, AnswerInfo::class.java)

            val sheetSections = ArrayList<SheetSection>()
            val topicList = answerInfo?.topicList

            // i is the 1-based section number, because it is incremented before the SheetSection
            // is built: the first section gets 1.
            var i = 0
            // q is never reset per section, so the answer topicList must list topics in the same
            // flattened order as the model across all sections. If the list is shorter than the
            // model's topic count, get(q) throws and the whole result fails into the error toast.
            var q = 0
            val sectionList = model?.sections
            if (sectionList != null) {
                for (section in sectionList) {
                    i++

                    val slides = section.slides
                    // score, blanks and typeString are per section and start fresh for each
                    // section.
                    var score = 0f
                    val blanks = ArrayList<QuestionBlank>()
                    var typeString = ""

                    if (slides != null) {
                        for (slide in slides) {
                            val groupList = slide.groupList
                            if (groupList != null) {
                                for (group in groupList) {
                                    val questionTopicList = group.topicList
                                    if (questionTopicList != null) {
                                        for (questionTopic in questionTopicList) {
                                            val topic = topicList?.get(q)
                                            val questionResultList = topic?.questionList

                                            q++

                                            val type = questionTopic.type
                                            questionTopic.topicCode

                                            val type_string = AnswerChecker.typeNameOf(type)
                                            // Collects each question-type name once, in order of
                                            // first appearance, joined by "、". Names A, B, A give
                                            // "A、B". The check is a substring test, so a name
                                            // already contained in the joined string is not added
                                            // again.
                                            if (!type_string.isNullOrEmpty() && !typeString.contains(type_string)) {
                                                typeString = if (typeString.isEmpty()) type_string
                                                else "$typeString、$type_string"
                                            }

                                            // resultIndex restarts for each topic and advances for
                                            // every model question, matched or not, so positions
                                            // stay aligned even when a question is skipped.
                                            var resultIndex = 0
                                            val questionList = questionTopic.questionList
                                            if (questionList != null) {
                                                for (question in questionList) {
                                                    var questionCode = question.questionCode
                                                    val resultQuestion = questionResultList?.get(resultIndex)
                                                    val result_questionCode = resultQuestion?.questionCode
                                                    val sortNum = resultQuestion?.sortNum
                                                    val signs = question.signs

                                                    // When the codes differ, the question adds no blanks
                                                    // and no score, but the indexes still move on.
                                                    if (questionCode == result_questionCode) {
                                                        val answerList = resultQuestion?.answers
                                                        if (answerList != null) {
                                                            // blankIndex counts the answers of this one question
                                                            // and chooses which sign labels each blank.
                                                            var blankIndex = 0
                                                            for (answer in answerList) {
                                                                val answer_answer = TextFormatUtils.decodeUrl(answer.content)
                                                                val answer_user_content = answer.userContent
                                                                val answer_score = answer.score!!.toFloat()

                                                                var getScore = 0f
                                                                // Two separate checks are made. judgeCode, which
                                                                // depends on the question type, decides the stored
                                                                // resultType, while judgeAnswer alone decides
                                                                // whether points are added. The score and the chart
                                                                // counts can therefore disagree for the same blank.
                                                                val resultType = AnswerChecker.judgeCode(type!!, answer_answer, answer_user_content)

                                                                if (AnswerChecker.judgeAnswer(answer_answer, answer_user_content) == ResultType.correct) {
                                                                    score += answer_score
                                                                    getScore = answer_score
                                                                }

                                                                // With no signs, every blank of the question is
                                                                // labelled with question.sortNum. With fewer signs
                                                                // than answers, the extra blanks keep an empty
                                                                // label: 3 answers and 2 signs leave the third label
                                                                // as "".
                                                                var sign: String? = ""
                                                                if (signs.isNullOrEmpty()) {
                                                                    sign = question.sortNum
                                                                } else {
                                                                    if (signs.size > blankIndex) {
                                                                        sign = signs[blankIndex].flag
                                                                    }
                                                                }
                                                                // One QuestionBlank is added per answer, so a
                                                                // question with 3 answers adds 3 entries, and
                                                                // blanks.size is the section's blank count.
                                                                blanks.add(QuestionBlank(questionCode, sign, answer_score, getScore, resultType))
                                                                blankIndex++
                                                            }
                                                        }
                                                    }
                                                    resultIndex++
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The section's maximum score comes from the model, while the earned score is
                    // the sum of the correct blanks, rounded with "#.##". For example, 1.5 + 2.0
                    // gives 3.5.
                    val sheetSection = SheetSection(i, section.score, NumberFormatter.format(score.toDouble(), "#.##").toFloat(), blanks.size, typeString, blanks)
                    sheetSections.add(sheetSection)
                }
            }
            sheetSections
        }, object : ObserverImpl<List<SheetSection>>() {
            override fun onNext(list: List<SheetSection>) {
                super.onNext(list)
                view?.showSections(list)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("数据处理错误！")
            }
        })
    }

    /**
     * Tallies every blank of every section by resultType into right, wrong and empty counts. For
     * correct, wrong, correct and blank, the result is 2, 1 and 1. A resultType matching none of
     * the three type values is counted nowhere, so the three counts can sum to less than the
     * number of blanks.
     */
    fun loadChartData(sheetSectionList: List<SheetSection>) {
        toObserable({
            var blankSize = 0
            var wrongSize = 0
            var rightSize = 0
            for (sheetSection in sheetSectionList) {
                val questionList = sheetSection.questionList
                if (questionList != null) {
                    for (blank in questionList) {
                        val resultType = blank.resultType
                        when (resultType) {
                            ResultType.correct.type -> rightSize++
                            ResultType.wrong.type -> wrongSize++
                            ResultType.blank.type -> blankSize++
                        }
                    }
                }
            }

            ChartPieData(ValueState.NONULL, rightSize, wrongSize, blankSize)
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
     * Turns a section index and a blank index within that section into a single slide-based index,
     * which is passed to showScore. Only model structure is read; no answer data is used.
     */
    fun loadQuestionIndex(model: QuestionPagerModel?, sectionIndex: Int, blankIndex: Int) {
        toObserable({
            var index = 0
            var loadIndex = 0

            // counts slides up to the one holding the requested blank, then stops all loops
            run search@{
                model?.sections?.forEach { section ->
                    val slides = section.slides
                    if (loadIndex == sectionIndex) {
                        // answerIndex counts answers across all slides of the target section, not
                        // per slide, so blankIndex is section-wide.
                        var answerIndex = 0
                        slides?.forEach { slide ->
                            slide.groupList?.forEach { group ->
                                group.topicList?.forEach { topic ->
                                    topic.questionList?.forEach { question ->
                                        question.answers?.forEach {
                                            // return@search leaves the run block, the only way to
                                            // stop the nested forEach calls early. The slide
                                            // holding the blank is not added to index.
                                            if (blankIndex == answerIndex) return@search
                                            answerIndex++
                                        }
                                    }
                                }
                            }
                            // This is reached only for slides of the target section that did not
                            // contain the blank.
                            index++
                        }
                    } else {
                        // Every section other than the target, whether before or after it, adds
                        // its slide count minus one. Sections after the target are reached only if
                        // the blank was not found.
                        slides?.let {
                            index += it.size - 1
                        }
                    }
                    loadIndex++
                }
            }
            // Trace: with slide counts [3, 2], sectionIndex 1 and the blank on that section's
            // first slide, index becomes 2 from section 0, is unchanged in section 1, and the
            // result is 1. sectionIndex 0 with blank 0 on the first slide gives -1.
            index - 1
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
     * Follows the same flow as loadAnswerInfo using getHomeworkAnswerInfo. Note that pagerCode is
     * passed before userCode. No local log is written, and the callback defines no onError, so a
     * transport failure shows no toast from this method.
     */
    fun loadPaperAnswerInfo(userCode: String?, pagerCode: String?, timeStamp: String?) {
        if (!NetworkUtils.isNetworkConnected()) {
            view?.showToast("请检查网络！")
            return
        }
        model?.getHomeworkAnswerInfo(title, pagerCode, userCode, timeStamp,
                object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        val responseString = response?.body()!!

                        toObserableWithEmitter({ emitter ->
                            val info = JsonHelper.fromJson(responseString, BaseInfo::class.java)

                            // the response is wanted as BaseInfo itself, so it is passed on unwrapped
                            if (BaseInfo::class.java == BaseInfo::class.java) {
                                if (rootCode == info.code) {
                                    emitter.onNext(info as BaseInfo)
                                } else {
                                    emitter.onError(RequestErrorException(info.msg))
                                }
                            } else {
                                val data = info.data
                                val code = info.code
                                val msg = info.msg

                                // "0000" marks a successful response
                                if ("0000" == code) {
                                    emitter.onNext(JsonHelper.fromJson(data, BaseInfo::class.java))
                                } else {
                                    if (!TextUtils.isEmpty(msg)) {
                                        emitter.onError(RequestErrorException(msg))
                                    } else {
                                        emitter.onError(RequestErrorException(""))
                                    }
                                }
                            }

                            emitter.onComplete()
                        }, object : ObserverImpl<BaseInfo>() {
                            override fun onNext(t: BaseInfo) {
                                super.onNext(t)
                                // Only the success code (rootCode) reaches here; any other reply
                                // goes to onError with the server message.
                                val data = JsonHelper.jsonToMap(t.data)

                                // The same "AnswerInfo" key and URL decoding are used as in
                                // loadAnswerInfo, so both endpoints must return the same data
                                // layout.
                                val mapData = data["AnswerInfo"]

                                val resultJson = TextFormatUtils.decodeUrl(mapData)
                                val resultData = JsonHelper.fromJson(resultJson, ResultData::class.java)
                                view?.showResultDetail(resultData, resultJson)
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                if (e is RequestErrorException) {
                                    val msg = e.message
                                    if (msg != null) view?.showToast(msg)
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
     * Sends resetHomeworkAnswer for the paper and user. The reply's content is not read; only its
     * code matters.
     */
    fun submitPaper(userCode: String?, pagerCode: String?, timeStamp: String?) {
        if (!NetworkUtils.isNetworkConnected()) {
            view?.showToast("请检查网络！")
            return
        }
        // As in loadPaperAnswerInfo, pagerCode precedes userCode, and no transport-error handler
        // is defined.
        model?.resetHomeworkAnswer(title, pagerCode, userCode, timeStamp,
                object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        val responseString = response?.body()!!

                        toObserableWithEmitter({ emitter ->
                            val info = JsonHelper.fromJson(responseString, BaseInfo::class.java)

                            // the response is wanted as BaseInfo itself, so it is passed on unwrapped
                            if (BaseInfo::class.java == BaseInfo::class.java) {
                                if (rootCode == info.code) {
                                    emitter.onNext(info as BaseInfo)
                                } else {
                                    emitter.onError(RequestErrorException(info.msg))
                                }
                            } else {
                                val data = info.data
                                val code = info.code
                                val msg = info.msg

                                // "0000" marks a successful response
                                if ("0000" == code) {
                                    emitter.onNext(JsonHelper.fromJson(data, BaseInfo::class.java))
                                } else {
                                    if (!TextUtils.isEmpty(msg)) {
                                        emitter.onError(RequestErrorException(msg))
                                    } else {
                                        emitter.onError(RequestErrorException(""))
                                    }
                                }
                            }

                            emitter.onComplete()
                        }, object : ObserverImpl<BaseInfo>() {
                            override fun onNext(t: BaseInfo) {
                                super.onNext(t)
                                // This runs only for a reply with the success code.
                                view?.clearResult()
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                // A rejected reset leaves the view unchanged and shows only the
                                // server message, if there is one.
                                if (e is RequestErrorException) {
                                    val msg = e.message
                                    if (msg != null) view?.showToast(msg)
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
