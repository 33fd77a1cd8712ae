/*
 * Merges a user's stored answer results into an already loaded QuestionPagerModel, mutating its
 * question and answer objects in place, then hands the same model to the view. Both methods parse
 * resultData as ResultData, URL-decode its answerInfo string and parse that as AnswerInfo. They
 * then walk the model in document order: sections, slides, groups, topics, questions, answers.
 * Each model item is matched to a result item purely by position, never by id, so the result JSON
 * must list topics, questions and answers in the same order and at least the same counts as the
 * model. The work runs inside toObserable, and the view's showPagerModel is called from the
 * observer's onNext.
 */
package com.wh.quiz.question.presenter

import androidx.appcompat.app.AppCompatActivity
import com.gardavio.eng100.base.ui.ActivityPresenter
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.TextFormatUtils
import com.wh.tlbfb.qv.data.AnswerInfo
import com.wh.tlbfb.qv.data.CommonDataBean
import com.wh.tlbfb.qv.data.GroupResult
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.ResultData
import com.wh.tlbfb.qv.data.TopicResult
import com.wh.tlbfb.qv.question.view.QuestionPagerView
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import com.wh.tlbfb.qv.util.toObserable
class QuestionPagerPresenter(context: AppCompatActivity) : ActivityPresenter<QuestionPagerView>(context) {

    /**
     * 判读结果应用到问题模型上
     */
    fun applyUserResult(questionPagerModel: QuestionPagerModel?, resultData: String?) {

        // Copies userMark and each answer's userContent and scoreDetail from the result into the
        // model. Result lists shorter than the model's throw IndexOutOfBoundsException inside the
        // observable.
        toObserable({ ->
            val dataBean = JsonHelper.fromJson(resultData, ResultData::class.java)
            val sections = questionPagerModel?.sections
            val result = dataBean.answerInfo
            val decodeUrl = TextFormatUtils.decodeUrl(result)
            //解析结果
            val answerInfo = JsonHelper.fromJson(decodeUrl, AnswerInfo::class.java)
            // Flattens results into one topic list. A non-empty topicList wins; otherwise every
            // group's topicList is appended in group order. For example, groups of 2 and 3 topics
            // give 5 entries, and the model's third topic reads entry 2, the first topic of the
            // second group.
            val topicResults = ArrayList<TopicResult>()
            if (answerInfo.topicList?.isNotEmpty() == true) {
                topicResults.addAll(answerInfo.topicList)
            } else {
                val groupList = answerInfo.groupList
                for (i in groupList.indices) {
                    val groupResult = groupList.get(i)
                    val topicResult = groupResult.topicList
                    // A group whose topicList is null throws here because of !!.
                    topicResults.addAll(topicResult!!)
                }
            }


            // Counts every model topic visited across all sections, slides and groups, so it
            // indexes the flattened topicResults.
            var topicIdx = 0
            if (sections != null) {
                for (section in sections) {
                    val slides = section.slides
                    if (null != slides) {
                        for (slide in slides) {
                            val groupList = slide.groupList
                            if (null != groupList) {
                                for (group in groupList) {
                                    var topics = group.topicList
                                    if (null != topics) {
                                        for (topic in topics) {
                                            val ridListResult = topicResults[topicIdx].questionList
                                            val ridListFromServer = topic.questionList
                                            if (ridListFromServer != null) {
                                                for (idx in ridListFromServer.indices) {
                                                    // Questions and answers are matched by their index
                                                    // within the topic, not by any identifier.
                                                    val questionRidResult = ridListResult[idx]
                                                    val questionRidAnswerDtoList = questionRidResult.answers
                                                    val answers = ridListFromServer[idx].answers
                                                    val question = ridListFromServer[idx]
                                                    question?.userMark = questionRidResult.userMark
                                                    if (answers != null) {
                                                        for (answerIdx in answers.indices) {
                                                            val answer = answers[answerIdx]
                                                            val answerResultBean = questionRidAnswerDtoList[answerIdx]
                                                            answer.userContent = answerResultBean.userContent
                                                            answer.scoreDetail = answerResultBean.scoreDetail
                                                        }
                                                    }


                                                }
                                            }
                                            // Incremented even when the topic has no questions, so
                                            // a question-less topic still consumes one result slot
                                            // and keeps later topics aligned.
                                            topicIdx++
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }
            // The emitted value is ignored. It only makes the observer's onNext run, after all
            // mutation is done.
            true
        }, object : ObserverImpl<Any>() {
            override fun onNext(any: Any) {
                super.onNext(any)
                // The model object passed in is shown, now carrying the merged results. The !!
                // throws if the caller passed null.
                view?.showPagerModel(questionPagerModel!!)
            }
        })
    }


    /**
     * 应用试卷结果
     */
    fun applyCommonDataBeans(questionPagerModel: QuestionPagerModel?, commonDataBeanList: List<CommonDataBean>?, resultData: String?) {

        // Attaches to each question the CommonDataBean whose questionCode matches, and copies each
        // answer's userContent from the result. Unlike applyUserResult, result lookups here are
        // null-tolerant and scoreDetail and userMark are left untouched.
        toObserable({ ->
            val dataBean = JsonHelper.fromJson(resultData, ResultData::class.java)
            val sections = questionPagerModel?.sections
            val result = dataBean?.answerInfo
            val decodeUrl = TextFormatUtils.decodeUrl(result)
            //解析结果
            val answerInfo = JsonHelper.fromJson(decodeUrl, AnswerInfo::class.java)

            val groupList = answerInfo.groupList
            val topicList = answerInfo.topicList
            // Index of beans by questionCode. On duplicate codes the later bean wins, and a bean
            // with a null questionCode throws because of !!.
            val commonDataBeanMap = HashMap<String, CommonDataBean?>()
            commonDataBeanList?.apply {
                for (i in this.indices) {
                    val commonDataBean = commonDataBeanList.get(i)
                    commonDataBeanMap[commonDataBean.questionCode!!] = commonDataBean
                }
            }
            // topicIndex runs over all topics in the model for the flat topicList. groupIdx runs
            // over all groups, and tidx restarts at 0 inside each group for that group's own
            // topicList.
            var topicIndex = 0

            var groupIdx = 0
            if (sections != null) {
                for (section in sections) {
                    val slides = section.slides
                    if (null != slides) {
                        for (slide in slides) {
                            val resultGroupList = slide.groupList
                            if (null != resultGroupList) {
                                for (group in resultGroupList) {
                                    var resultGroup: GroupResult? = null
                                    if (groupList != null) {
                                        // Read whenever groupList is non-null, even if the flat
                                        // topicList is used later, so groupList needs at least as
                                        // many entries as the model has groups.
                                        resultGroup = groupList[groupIdx]
                                    }
                                    val topics = group.topicList
                                    if (null != topics) {
                                        var tidx = 0
                                        for (topic in topics) {
                                            var resultTopic: TopicResult? = null
                                            // A non-empty flat topicList takes precedence. With
                                            // topics [A,B] in group 0 and [C] in group 1, C reads
                                            // topicList[2], or groupList[1].topicList[0] in the
                                            // fallback.
                                            if (topicList?.isNotEmpty() == true) {
                                                resultTopic = topicList[topicIndex]
                                            } else if (resultGroup != null) {
                                                resultTopic = resultGroup.topicList?.get(tidx)
                                            }
                                            val ridListResult = resultTopic?.questionList
                                            val ridListFromServer = topic.questionList
                                            if (ridListFromServer != null) {
                                                for (idx in ridListFromServer.indices) {
                                                    val questionRidResult = ridListResult?.get(idx)
                                                    val questionRidAnswerDtoList = questionRidResult?.answers
                                                    val answers = ridListFromServer[idx].answers
                                                    val question = ridListFromServer[idx]
                                                    // Set for every question, so a question with no
                                                    // matching code gets null, replacing any previous
                                                    // bean.
                                                    question.commonDataBean = commonDataBeanMap[question.questionCode]
                                                    if (answers != null) {
                                                        for (answerIdx in answers.indices) {
                                                            val answer = answers[answerIdx]
                                                            val answerResultBean = questionRidAnswerDtoList?.get(answerIdx)
                                                            // When no result exists for this position,
                                                            // userContent is overwritten with null rather than
                                                            // kept.
                                                            answer.userContent = answerResultBean?.userContent
                                                        }
                                                    }


                                                }
                                            }
                                            // Both counters advance per topic, but tidx is reset
                                            // at the next group while topicIndex keeps counting.
                                            tidx++
                                            topicIndex++
                                        }
                                    }
                                    // Advances for every model group, including groups without
                                    // topics, keeping groupIdx aligned with groupList.
                                    groupIdx++
                                }
                            }
                        }
                    }
                }
            }
            // The emitted value only signals completion of the merge to the observer below.
            true
        }, object : ObserverImpl<Any>() {
            override fun onNext(any: Any) {
                super.onNext(any)
                view?.showPagerModel(questionPagerModel!!)
            }
        })
    }

}
