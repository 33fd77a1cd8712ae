/*
 * Turns a stored result JSON, the user's encoded answer info and a paper model into data for a
 * result screen. It produces rounded score figures, answer-sheet sections, pie-chart counts and
 * the page that holds a given answer. Each method passes a producing lambda to toObserable
 * together with an ObserverImpl; onNext hands the value to the view and onError shows a toast.
 * loadSheetSections and findAnswerIndex walk the model in the same section, slide, group, topic
 * and question order. buildChartData counts a list of the shape loadSheetSections builds.
 */
package com.wh.listen.fullmarks.presenter

import androidx.appcompat.app.AppCompatActivity
import com.gardavio.eng100.base.ui.ActivityPresenter
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.TextFormatUtils
import com.wh.listen.fullmarks.download.ResultChartView
import com.wh.tlbfb.qv.util.AnswerChecker
import com.wh.tlbfb.qv.data.AnswerInfo
import com.wh.tlbfb.qv.data.ChartPieData
import com.wh.tlbfb.qv.data.QuestionBlank
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.ResultData
import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.data.SheetSection
import com.wh.tlbfb.qv.data.TopicResult
import com.wh.tlbfb.qv.data.ValueState
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.qv.util.toObserableWithEmitter
import com.wh.tlbfb.question.util.NumberFormatter
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl

class ResultChartPresenter(context: AppCompatActivity) : ActivityPresenter<ResultChartView>(context) {

    fun loadResultData(resultData: String?) {
        toObserable({
            val data = JsonHelper.fromJson(resultData, ResultData::class.java)
            val rightRate = data.rightRate
            val userMark = data.userMark
            // Both figures are reformatted to at most two fraction digits and parsed back to
            // Float, so the view receives rounded values rather than the raw stored ones.
            val rightRateStr = NumberFormatter.format(rightRate.toDouble(), "#.##")
            val userMarkStr = NumberFormatter.format(userMark.toDouble(), "#.##")
            data.rightRate = rightRateStr.toFloat()
            data.userMark = userMarkStr.toFloat()
            data
        }, object : ObserverImpl<ResultData>() {
            override fun onNext(t: ResultData) {
                super.onNext(t)
                // The view receives both the parsed object and the original JSON string.
                view?.showResultDetail(t, resultData!!)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("解析数据失败！")
            }
        })
    }

    /**
     * 加载答案区数据
     *
     * @param model 试卷数据
     * @param answerInfo 用户作答信息字符串
     */
    fun loadSheetSections(model: QuestionPagerModel?, answerInfo: String?) {
        toObserable({
            // The answer info arrives URL-encoded, so it is decoded before JSON parsing.
            val decodedAnswerInfo = TextFormatUtils.decodeUrl(answerInfo)
            val answerInfoObj = JsonHelper.fromJson(decodedAnswerInfo, AnswerInfo::class.java)
            val sectionList = ArrayList<SheetSection>()
            val topics = mutableListOf<TopicResult>()
            // A non-empty flat topicList is used as-is; otherwise the topic lists of all groups
            // are concatenated in group order. A null parse result fails on the non-null assertion
            // in the else branch.
            if (answerInfoObj?.topicList != null && answerInfoObj.topicList!!.size != 0) {
                topics.addAll(answerInfoObj.topicList!!)
            } else {
                for (group in answerInfoObj!!.groupList) {
                    topics.addAll(group.topicList!!)
                }
            }

            val sectionsRendered = model?.sections
            var sectionIndex = 0
            var topicIndex = 0
            if (sectionsRendered != null) {
                // sectionIndex is incremented before use, so the first section is numbered 1.
                for (h in sectionsRendered) {
                    sectionIndex++
                    var questionList = ArrayList<QuestionBlank>()
                    val slides = h.slides

                    // Collects the distinct type names of a section's topics, joined with "、". A
                    // name is skipped when the text already contains it.
                    var typeName = ""
                    slides?.forEach { slide ->
                        slide.groupList.orEmpty().forEach { group ->
                            group.topicList.orEmpty().forEach { topicModel ->
                                val top = topics[topicIndex]
                                // topicIndex runs across all sections, so the Nth model topic is
                                // paired with the Nth answer topic. The answer data must hold at
                                // least as many topics as the model, in the same order, or the
                                // lookup goes out of range.
                                val queResultList = top.questionList
                                val topicCode = topicModel.type
                                val style = topicModel.topicCode
                                // The type name and the later judgement both use the model topic's
                                // type field.
                                val name = AnswerChecker.typeNameOf(topicCode)
                                if (!name.isNullOrEmpty() && !typeName.contains(name)) {
                                    typeName = if (typeName.isEmpty()) {
                                        name
                                    } else {
                                        "$typeName、$name"
                                    }
                                }

                                // 题目在本大题作答结果中的位置
                                var index = 0
                                // index pairs the model's k-th question with the k-th result
                                // question of the same topic. Blanks are only recorded when both
                                // sides carry the same questionCode.
                                topicModel.questionList?.forEach { que ->
                                    // 获取正确答案、题目编号、分数等信息
                                    val questionCode = que.questionCode
                                    val queResult = queResultList?.get(index)
                                    val resultQuestionCode = queResult?.questionCode
                                    val sortNum = queResult?.sortNum
                                    val signs = que.signs
                                    if (questionCode == resultQuestionCode) {
                                        // One QuestionBlank is created per answer entry, so a
                                        // question with three blanks adds three items.
                                        queResult?.answers?.forEachIndexed { i, ansResult ->
                                            val answer = TextFormatUtils.decodeUrl(ansResult.content)
                                            val userAnswer = ansResult.userContent
                                            val score = ansResult.score
                                            val scoreNum = score?.toFloat()
                                            // The stored answer content is URL-decoded, and the
                                            // user's answer is taken as-is. Both are checked with
                                            // a rule chosen by topic type; a null type throws
                                            // here.
                                            val isCorrect = AnswerChecker.judgeCode(topicCode!!, answer, userAnswer)
                                            val compareResult = AnswerChecker.judgeAnswer(answer, userAnswer)
                                            // The blank's label comes from the question's sortNum
                                            // when there are no signs. Otherwise it comes from the
                                            // sign at the same position, falling back to the
                                            // result's sortNum. For example, with three answers
                                            // and two signs, the third blank uses sortNum.
                                            val flag = if (signs.isNullOrEmpty()) {
                                                que.sortNum
                                            } else {
                                                if (signs.size > i) {
                                                    signs[i].flag
                                                } else {
                                                    sortNum
                                                }
                                            }
                                            questionList.add(QuestionBlank(questionCode, flag, scoreNum, 0f, isCorrect))
                                        }
                                    }
                                    index++
                                }
                                topicIndex++
                            }
                        }
                    }

                    // The section's question count is the number of blanks, not the number of
                    // questions. The third value is always 0 formatted to a float.
                    val sheetSection = SheetSection(
                        sectionIndex,
                        h.score,
                        NumberFormatter.format(0.toDouble(), "#.##").toFloat(),
                        questionList.size,
                        typeName,
                        questionList
                    )
                    sectionList.add(sheetSection)
                }
            }
            sectionList
        }, object : ObserverImpl<List<SheetSection>>() {
            override fun onNext(t: List<SheetSection>) {
                super.onNext(t)
                view?.showSheetSections(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("数据处理错误！")
            }
        })
    }

    fun buildChartData(sheetSectionList: List<SheetSection>) {
        toObserable({
            // 统计所有题目的正确、错误、空白数量
            var blankCount = 0
            var wrongCount = 0
            var correctCount = 0
            // Each blank counts once, by comparing resultType with the type of each ResultType
            // entry. Values matching none of the three are not counted in any bucket.
            sheetSectionList.forEach { section ->
                section.questionList?.forEach { question ->
                    when (question.resultType) {
                        ResultType.correct.type -> correctCount++
                        ResultType.wrong.type -> wrongCount++
                        ResultType.blank.type -> blankCount++
                    }
                }
            }
            ChartPieData(ValueState.NONULL, correctCount, wrongCount, blankCount)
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
     * Returns the page of the questionIndex-th answer inside the section at the 0-based position
     * sectionIndex. Answers are counted from 0 across that section's slides.
     */
    fun findAnswerIndex(model: QuestionPagerModel?, sectionIndex: Int, questionIndex: Int) {
        toObserable({
            var pageIndex = 0
            var index = 0
            var currentSectionIndex = 0
            val sections = model?.sections
            // Every section other than the target adds its slide count, including sections after
            // it. Example: slide counts 2, 3, 4 with sectionIndex 1 give a starting page of 2. If
            // the answer is on that section's second slide, the result is 3.
            sections?.forEach { h ->
                if (currentSectionIndex != sectionIndex) {
                    currentSectionIndex++
                    pageIndex += h.slides?.size ?: 0
                    return@forEach
                }
                currentSectionIndex++
                h.slides?.forEach { slide ->
                    slide.groupList.orEmpty().forEach { group ->
                        group.topicList.orEmpty().forEach { topic ->
                            topic.questionList.orEmpty().forEach { question ->
                                question.answers.orEmpty().forEach { _ ->
                                    if (questionIndex == index) {
                                        // Returns from the whole producing lambda as soon as the
                                        // answer is found.
                                        return@toObserable pageIndex
                                    }
                                    index++
                                }
                            }
                        }
                    }
                    pageIndex++
                }
            }
            // When no answer matches, the result is the total slide count of all sections.
            pageIndex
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

}
