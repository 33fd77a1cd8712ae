/*
 * Walks a QuestionPagerModel's nested sections, slides, groups, topics, questions and answers,
 * either to count unfilled answers or to score and store a submission. Each method gives
 * toObserable a lambda that does the walk and an ObserverImpl: onNext passes an Int or an
 * AnswerRecord2 to QuestionAnswerView, and onError shows a toast. submitAnswers builds two JSON
 * strings by hand. The first is a per-topic answer list, which is URL-encoded and nested inside
 * the second, a record summary. It then stores the summary, the scores and the whole encoded paper
 * in an AnswerRecord2 through StudyRecordDao. Every counter lives inside the lambda, so no state
 * carries over between calls.
 */
package com.wh.quiz.question.presenter

import androidx.appcompat.app.AppCompatActivity
import com.gardavio.eng100.base.db.StudyRecordDao
import com.gardavio.eng100.base.db.model.AnswerRecord2
import com.gardavio.eng100.base.ui.ActivityPresenter
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.LevelLogger
import com.gardavio.eng100.base.utils.NumberFormatUtils
import com.gardavio.eng100.base.utils.TextFormatUtils
import com.wh.tlbfb.qv.util.AnswerChecker
import com.wh.tlbfb.qv.data.Answer
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.question.view.QuestionAnswerView
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import com.wh.tlbfb.qv.util.appContext
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.question.util.getStarLevel
/**
 * Both methods do their work inside AsyncRunner and report back to QuestionAnswerView through a
 * ObserverImpl.
 */
class QuestionPresenter(context: AppCompatActivity) : ActivityPresenter<QuestionAnswerView>(context) {
    /**
     * Counts Answer entries, not questions, whose userContent is null or empty, so a question with
     * three blanks and one filled adds 2. Null lists below the sections level are skipped. A null
     * paper or a null sections list throws a NullPointerException at the !! inside the lambda.
     */
    fun countUnanswered(paper: QuestionPagerModel?) {
        toObserable<Int>({
            var unansweredCount = 0
            for(sec in paper?.sections!!) {
                val slides = sec.slides
                if(slides != null) {
                    for(slide in slides) {
                        val groupList = slide.groupList
                        if(groupList != null) {
                            for(group in groupList) {
                                val topicList = group.topicList
                                if(topicList != null) {
                                    for(topic in topicList) {
                                        // 未作答统计
                                        val questionList = topic.questionList
                                        if(questionList != null) {
                                            for(question in questionList) {
                                                val answers = question.answers
                                                if(answers != null) {
                                                    for(ans in answers) {
                                                        if(ans.userContent.isNullOrEmpty()) {
                                                            unansweredCount++
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return@toObserable unansweredCount
        }, object : ObserverImpl<Int>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                // The toast says the question data has an error.
                view!!.showToast("试题数据错误！")
            }

            override fun onNext(count: Int) {
                super.onNext(count)
                val view: QuestionAnswerView? = view
                view?.showQuestionCount(count)
            }
        }, activity)
    }

    /**
     * Scores every answer with AnswerChecker, builds the answer JSON and the record summary, then
     * saves an AnswerRecord2 and returns it. The nullable parameters are written into the JSON and
     * the record as given, so a null one is concatenated as the text null.
     */
    fun submitAnswers(paper: QuestionPagerModel?, uCode: String?, answerCode: String?, paperCode: String?,
                      cateId: Int?, recType: Int?, questype: Int?, version: String?, workId: String?) {
        toObserable<AnswerRecord2>({
            val qCode: String? = paper?.qPCode
            val title: String? = paper?.title
            // qCount counts answer entries and acCount counts the correct ones. mark sums the
            // scores of correct answers, while totalScore sums each question's own score, so the
            // two percentages below use different denominators.
            var qCount: Int = 0
            var acCount: Int = 0 // 正确题数
            var mark: Float = 0f
            var totalScore: Float = 0f
            // 获取当前时间
            val datetime: String = TextFormatUtils.currentDateTime()
            // 组织答题保存字符串（AnswerInfo）
            val json: StringBuilder = StringBuilder()
            // Topics from every section, slide and group are flattened into one TopicList array,
            // and the levels above topic are not written.
            json.append("{\"QPCode\":\"" + qCode + "\",")
            json.append("\"TopicList\":[")
            for(sec in paper?.sections!!) {
                val slides = sec.slides
                if(slides != null) {
                    for(slide in slides) {
                        val groupList = slide.groupList
                        if(groupList != null) {
                            for(group in groupList) {
                                val topicList = group.topicList
                                if(topicList != null) {
                                    for(topic in topicList) {
                                        json.append("{")
                                        // Every field here is written as a quoted string, numeric
                                        // ones included.
                                        json.append("\"TopicCode\":\"" + topic.topicCode + "\",")
                                        json.append("\"Type\":\"" + topic.type + "\",")
                                        json.append("\"SpecialCateID\":\"" + topic.specialCateID + "\",")
                                        json.append("\"SpecialItemID\":\"" + topic.specialItemID + "\",")
                                        json.append("\"SortNum\":\"" + topic.sortNum + "\",")
                                        json.append("\"QuestionList\":[")
                                        val questionList = topic.questionList
                                        if(questionList != null) {
                                            for(qs in questionList) {
                                                qs.questionType
                                                json.append("{")
                                                json.append("\"QuestionCode\":\"" + qs.questionCode + "\",")
                                                json.append("\"QuestionType\":\"" + qs.questionType + "\",")
                                                json.append("\"SpecialCateID\":\"" + qs.specialCateID + "\",")
                                                json.append("\"SpecialCateName\":\"" + qs.specialCateName + "\",")
                                                json.append("\"SpecialItemID\":\"" + qs.specialItemID + "\",")
                                                json.append("\"SpecialItemName\":\"" + qs.specialItemName + "\",")
                                                json.append("\"SortNum\":\"" + qs.sortNum + "\",")
                                                val answers: List<Answer>? = qs.answers
                                                val score: Float? = qs.score?.toFloat()
                                                LevelLogger.info("Question分数", "sortNum：" + qs.sortNum + ",Score:" + score)
                                                // A question with a null score throws a
                                                // NullPointerException at the !!, before anything is
                                                // saved.
                                                totalScore = totalScore + score!!
                                                json.append("\"Answers\":[")
                                                if(answers != null) {
                                                    for(answer in answers) {
                                                        val content: String? = answer.content
                                                        val userContent: String? = answer.userContent
                                                        // answer.score and optSort are also dereferenced
                                                        // with !!, so a null in either throws before the
                                                        // record is built or saved.
                                                        val answerScore: Float = answer.score!!.toFloat()
                                                        val sortNum: Int = answer.optSort!!.toFloat().toInt()
                                                        qCount++
                                                        json.append("{")
                                                        json.append("\"Type\":\"" + answer.type + "\",")
                                                        json.append("\"Sort\":\"" + answer.sort + "\",")
                                                        json.append("\"Score\":\"" + answer.score + "\",")
                                                        json.append("\"Optsort\":\"" + answer.optSort + "\",")
                                                        json.append("\"Content\":\"" + JsonHelper.escape(content) + "\",")
                                                        json.append("\"Analysis\":\"" + JsonHelper.escape(answer.analysis) + "\",")
                                                        json.append("\"UserContent\":\"" + JsonHelper.escape(userContent) + "\"")
                                                        json.append("},")
                                                        LevelLogger.info("Answer分数", "sortNum：" + answer.optSort + ",Score:" + answerScore + "，content:" + content + ",userContent:" + userContent)
                                                        // Only a result whose type equals
                                                        // ResultType.correct.type counts: it adds this
                                                        // answer's score to mark and one to acCount, and any
                                                        // other result adds nothing.
                                                        val result = AnswerChecker.judgeAnswer(content, userContent)
                                                        if(result.type == ResultType.correct.type) {
                                                            mark = mark + answerScore
                                                            acCount++
                                                            LevelLogger.info("正确题目", "sortNum：" + answer.optSort + ",Score:" + answerScore + ",mark:" + mark)
                                                        }
                                                    }
                                                }
                                                // Each answer object was appended with a trailing
                                                // comma, and the last one is removed before the
                                                // array closes, so [{a},{b}, becomes [{a},{b}]. With
                                                // no answers the last char is [ and nothing is
                                                // removed.
                                                if (json[json.length - 1] == ',') json.deleteCharAt(json.length - 1)
                                                json.append("]")
                                                json.append("},")
                                            }
                                        }
                                        // Same trailing-comma trim, here for this topic's
                                        // QuestionList.
                                        if (json[json.length - 1] == ',') json.deleteCharAt(json.length - 1)
                                        json.append("]")
                                        json.append("},")
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Same trim for the TopicList, after which both the array and the outer object are
            // closed.
            if (json[json.length - 1] == ',') json.deleteCharAt(json.length - 1)
            json.append("]}")
            // 用于Url传输编码
            val json_url: String =
                    TextFormatUtils.encodeUrl(json.toString())
            // 正确率
            val rightRate: Float =
                    NumberFormatUtils
                    .formatTwoDecimals((1.0f * acCount / qCount * 100).toDouble()).toFloat()
            // Like rightRate above, this is a percentage rounded to two decimals: 3 correct of 4
            // answers gives rightRate 75.0, and a mark of 6 against a totalScore of 8 gives
            // markPercent 75.0. A zero qCount or totalScore makes the float division NaN (0/0) or
            // infinite before formatTwoDecimals receives it.
            val markPercent: Float =
                    NumberFormatUtils
                    .formatTwoDecimals((1.0f * mark / totalScore * 100).toDouble()).toFloat()
            // 按得分率计算星级
            val star: Int = getStarLevel(markPercent)
            // The summary mixes quoted strings and bare numbers: UserMark, Star and RightRate are
            // unquoted, and a Float mark of 6 is written as 6.0.
            val AnswerCode: String = "\"AnswerCode\":\"" + answerCode + "\","
            val QCode: String = "\"QuestionCode\":\"" + qCode + "\","
            val Title: String = "\"QuestionTitle\":\"" + title + "\","
            val BookCode: String = "\"BookCode\":\"" + paperCode + "\","
            val BookType: String = "\"BookType\":\"" + questype + "\","
            val BookCate: String = "\"BookCate\":\"" + cateId + "\","
            val AnswerType: String = "\"AnswerType\":\"" + recType + "\","
            val Mark: String = "\"UserMark\":" + mark + ","
            val Star: String = "\"Star\":" + star + ","
            val RightRate: String = "\"RightRate\":" + rightRate + ","
            // The topic JSON is embedded only in its URL-encoded form, as a quoted string value.
            val AnswerInfo: String = "\"AnswerInfo\":\"" + json_url + "\","
            val AnswerDate: String = "\"AnswerDate\":\"" + datetime + "\","
            val recordJson: StringBuilder = StringBuilder()
            recordJson.append("{" + AnswerCode + QCode + Title + BookCode + BookType + BookCate + AnswerType +
                    Mark + Star + RightRate + AnswerInfo + AnswerDate + "\"Version\":\"2\"}")
            // Turns quoted nulls left by concatenating null values into JSON null, so a null
            // answerCode ends up as "AnswerCode":null.
            val answerRecordData: String = recordJson.toString().replace("\"null\"", "null")
            LevelLogger.info(answerRecordData)
            // This is separate from the AnswerInfo inside the summary: the whole paper model is
            // serialized by JsonHelper, URL-encoded and stored as the record's AnswerInfo.
            val paperJsonUrl: String =
                    TextFormatUtils.encodeUrl(JsonHelper.toJson(paper))
            // 从数据库保存答题记录及答案
            val dbUtils: StudyRecordDao = StudyRecordDao(appContext())
            val answerRecord: AnswerRecord2 = AnswerRecord2()
            answerRecord.setAnswerCode(answerCode)
            answerRecord.setUCode(uCode)
            answerRecord.setQCode(qCode)
            answerRecord.setRemark(paper?.title)
            answerRecord.setBookCode(paperCode)
            // toString() on a null Int yields the string null here, not a Kotlin null, and the
            // same holds for recType below.
            answerRecord.setBookType(questype.toString())
            // 试卷全部答案记录
            answerRecord.setAnswerInfo(paperJsonUrl)
            answerRecord.setAnswerDate(datetime)
            // 当前答题记录
            answerRecord.setAnswerData(answerRecordData)
            answerRecord.setMark(mark.toString())
            answerRecord.setAnswerType(recType.toString())
            // 正确率
            answerRecord.setRightRate(rightRate.toString())
            answerRecord.setStar(star.toString())
            answerRecord.setVersion(version)
            answerRecord.setErrorCount(1)
            answerRecord.setWorkId(workId)
            // 保存数据库
            dbUtils.saveAnswerRecordDb(answerRecord)
            return@toObserable answerRecord
        }, object : ObserverImpl<AnswerRecord2>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                // The toast says the answer data could not be assembled.
                view?.showToast("组织数据错误！")
            }

            override fun onNext(data: AnswerRecord2) {
                super.onNext(data)
                val view: QuestionAnswerView? = view
                view?.onAnswerSaved(data)
            }
        })
    }
}
