/*
 * Walks a question paper's sections, slides, groups, topics, questions and answers in one pass. It
 * builds a nested JSON string of every answer by hand while grading each answer and totalling the
 * scores. From the totals it derives a right rate, a score rate and a star level, then wraps them
 * with the paper JSON and the book and answer identifiers into a summary JSON. Everything is
 * stored as an AnswerRecord2 through StudyRecordDao inside toObserable, and the observer passes
 * that record to the view or shows an error toast.
 */
package com.wh.tlbfb.qv.question.presenter

import androidx.appcompat.app.AppCompatActivity
import com.gardavio.eng100.base.db.StudyRecordDao
import com.gardavio.eng100.base.db.model.AnswerRecord2
import com.gardavio.eng100.base.ui.BasePresenter
import com.gardavio.eng100.base.utils.NumberFormatUtils
import com.wh.tlbfb.qv.common.QuestionExt
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.question.view.CollectionResultDataView
import com.wh.tlbfb.qv.util.appContext
import com.wh.tlbfb.qv.util.calculateLevel
import com.wh.tlbfb.qv.util.toObserable
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import com.gardavio.eng100.base.utils.TextFormatUtils

/**
 * Only the nullable view inherited from BasePresenter is used, so a detached view simply receives
 * nothing.
 */
class CollationResultDataPresenter constructor(context: AppCompatActivity) : BasePresenter<CollectionResultDataView>(context) {

    // Escapes text placed inside a JSON string; null stays null, so it is written as before.
    private fun jsonEscape(s: String?): String? = s?.let { JsonHelper.quoteContent(it) }

    /**
     * 组织答题数据
     */
    fun organizationResultData(questionPagerModel: QuestionPagerModel?, ucode: String?, answerCode: String?, bookCode: String?,
                               bookCate: Int?, answerType: Int?, bookType: Int?, version: String?, workID: String?) {
        // The block's last expression is the saved record, which matches the AnswerRecord2 type of
        // the observer below; ucode, bookCode and the other parameters are only copied into the
        // JSON and the record.
        toObserable({
            //组织答题数据、计算答题结果并存储离线答题记录
            val code = questionPagerModel?.qPCode
            val title = questionPagerModel?.title
            val answerDate = TextFormatUtils.currentDateTime()
            val AnswerPagerInfo = StringBuilder()
            AnswerPagerInfo.append("{\"QPCode\":\"$code\",")
            AnswerPagerInfo.append("\"TopicList\":[")
            // questionCount is incremented once per answer, not once per question, so rightNum and
            // questionCount both count answers. score sums question scores, while num sums the
            // scores of answers judged correct.
            var questionCount = 0
            var rightNum = 0
            var num = 0f
            var score = 0f

            // Throws NullPointerException if the model or its sections are null, while the lower
            // levels use orEmpty and are just skipped when null.
            for (section in questionPagerModel?.sections!!) {
                for (slide in section.slides.orEmpty()) {
                    for (group in slide.groupList.orEmpty()) {
                        for (topic in group.topicList.orEmpty()) {
                            AnswerPagerInfo.append("{")
                            AnswerPagerInfo.append("\"TopicCode\":\"" + topic.topicCode + "\",")
                            AnswerPagerInfo.append("\"Type\":\"" + topic.type + "\",")
                            AnswerPagerInfo.append("\"SpecialCateID\":\"" + topic.specialCateID + "\",")
                            AnswerPagerInfo.append("\"SpecialItemID\":\"" + topic.specialItemID + "\",")
                            AnswerPagerInfo.append("\"SortNum\":\"" + topic.sortNum + "\",")
                            AnswerPagerInfo.append("\"QuestionList\":[")
                            for (question in topic.questionList.orEmpty()) {
                                val questionType = question.questionType
                                AnswerPagerInfo.append("{")
                                AnswerPagerInfo.append("\"QuestionCode\":\"" + question.questionCode + "\",")
                                AnswerPagerInfo.append("\"QuestionType\":\"" + question.questionType + "\",")
                                AnswerPagerInfo.append("\"SpecialCateID\":\"" + question.specialCateID + "\",")
                                AnswerPagerInfo.append("\"SpecialCateName\":\"" + question.specialCateName + "\",")
                                AnswerPagerInfo.append("\"SpecialItemID\":\"" + question.specialItemID + "\",")
                                AnswerPagerInfo.append("\"SpecialItemName\":\"" + question.specialItemName + "\",")
                                AnswerPagerInfo.append("\"SortNum\":\"" + question.sortNum + "\",")
                                val answers = question.answers
                                // A question with a null score throws here, and so does an answer
                                // with a null score or optSort below.
                                val questionScore = question.score!!.toFloat()
                                score += questionScore
                                AnswerPagerInfo.append("\"Answers\":[")
                                for (answer in answers.orEmpty()) {
                                    val content = answer.content
                                    val userContent = answer.userContent
                                    val answerScore = answer.score!!.toFloat()
                                    val sortNum = answer.optSort!!.toFloat()
                                    questionCount++
                                    AnswerPagerInfo.append("{")
                                    AnswerPagerInfo.append("\"Type\":\"" + answer.type + "\",")
                                    AnswerPagerInfo.append("\"Sort\":\"" + answer.sort + "\",")
                                    AnswerPagerInfo.append("\"Score\":\"" + answer.score + "\",")
                                    AnswerPagerInfo.append("\"Optsort\":\"" + answer.optSort + "\",")
                                    AnswerPagerInfo.append("\"Content\":\"${jsonEscape(content)}\",")
                                    AnswerPagerInfo.append("\"Analysis\":\"" + jsonEscape(answer.analysis) + "\",")
                                    AnswerPagerInfo.append("\"UserContent\":\"" + jsonEscape(userContent) + "\"")
                                    // Every answer object ends with a comma, and the deleteCharAt
                                    // after the loop drops the last one before the closing
                                    // bracket, e.g. {..},{..}, becomes {..},{..}].
                                    AnswerPagerInfo.append("},")
                                    //判断做题是否正确
                                    val result = QuestionExt.judgeQuestion(content, userContent)
                                    if (result.type == ResultType.correct.type) {
                                        num += answerScore
                                        rightNum++
                                    }
                                }
                                AnswerPagerInfo.deleteCharAt(AnswerPagerInfo.length - 1)
                                AnswerPagerInfo.append("]")
                                AnswerPagerInfo.append("},")
                            }
                            // Same trailing-comma trim for the question list, after which the
                            // topic object is closed with its own comma.
                            AnswerPagerInfo.deleteCharAt(AnswerPagerInfo.length - 1)
                            AnswerPagerInfo.append("]")
                            AnswerPagerInfo.append("},")
                        }
                    }
                }
            }
            //计算答题结果
            val rightRate = java.lang.Float.parseFloat(NumberFormatUtils.formatTwoDecimals((1f * rightNum / questionCount * 100).toDouble())!!)
            // Earned answer score over total question score, e.g. num 5 of score 10 gives 50.0; it
            // only feeds calculateLevel and is not stored.
            val scoreRate = java.lang.Float.parseFloat(NumberFormatUtils.formatTwoDecimals((1f * num / score * 100).toDouble())!!)
            val star = calculateLevel(scoreRate)

            // Trims the comma after the last topic and closes TopicList and the root object, so it
            // must run after every loop has finished.
            AnswerPagerInfo.deleteCharAt(AnswerPagerInfo.length - 1)
            AnswerPagerInfo.append("]}")
            // The topic JSON is run through encodeUrl before being placed between quotes as the
            // AnswerInfo string value.
            val stringPagerInfo = TextFormatUtils.encodeUrl(AnswerPagerInfo.toString())
            var answerInfo: StringBuilder
            val answerJson: StringBuilder
            answerInfo = StringBuilder()
            answerInfo.append("{")
            answerInfo.append("\"AnswerCode\":\"" + answerCode + "\",")
            answerInfo.append("\"QuestionCode\":\"" + code + "\",")
            answerInfo.append("\"QuestionTitle\":\"" + jsonEscape(title) + "\",")
            answerInfo.append("\"BookCode\":\"" + bookCode + "\",")
            answerInfo.append("\"BookType\":\"" + bookType + "\",")
            answerInfo.append("\"BookCate\":\"" + bookCate + "\",")
            answerInfo.append("\"AnswerType\":\"" + answerType + "\",")
            // UserMark, Star and RightRate are written unquoted so they appear as JSON numbers.
            answerInfo.append("\"UserMark\":" + num + ",")
            answerInfo.append("\"Star\":" + star + ",")
            answerInfo.append("\"RightRate\":" + rightRate + ",")
            answerInfo.append("\"AnswerInfo\":\"$stringPagerInfo\",")
            answerInfo.append("\"AnswerDate\":\"$answerDate\",")
            answerInfo.append("\"Version\":\"$version\"")
            answerInfo.append("}")
            // Kotlin string concatenation writes a null value as the text null, so a quoted field
            // such as "BookCode":"null" becomes "BookCode":null here.
            answerJson = StringBuilder(answerInfo.toString().replace("\"null\"", "null"))

            // record.answerInfo gets the whole paper model serialized and encoded, while
            // answerData gets the summary JSON built above.
            val eduPager = TextFormatUtils.encodeUrl(JsonHelper.toJson(questionPagerModel))
            val record = AnswerRecord2()
            record.answerCode = answerCode
            record.uCode = ucode
            record.qCode = code
            record.remark = questionPagerModel?.title
            record.bookCode = bookCode
            // toString on a null Int? yields the text null, not a null field.
            record.bookType = bookType.toString()
            record.answerInfo = eduPager
            record.answerDate = answerDate
            record.answerData = answerJson.toString()
            record.mark = num.toString()
            record.answerType = answerType.toString()
            record.rightRate = rightRate.toString()
            record.star = star.toString()
            record.version = version
            // Every new record starts with errorCount 1.
            record.errorCount = 1
            record.workId = workID
            val dbManager = StudyRecordDao(appContext())
            // The record is saved before it is returned, so the view receives a record that is
            // already stored.
            dbManager.saveAnswerRecordDb(record)
            record
        }, object : ObserverImpl<AnswerRecord2>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                // Only a fixed toast is shown, and no record is passed to the view.
                view?.showToast("组织数据错误！")
            }

            override fun onNext(data: AnswerRecord2) {
                super.onNext(data)
                view?.onOrganizationResultData(data)
            }
        })
    }
}
