/*
 * Writes a learner's saved answers back into a QuestionPagerModel and then hands that same model
 * to the view. Both methods parse the ResultData JSON and URL-decode its answerInfo field into an
 * AnswerInfo whose topicList is read with one running index. They walk sections, slides, groups
 * and topics in order, so both structures must match topic by topic, question by question and
 * answer by answer. The common-question variant also attaches the shared CommonDataBean to each
 * question by questionCode. The model is changed in place, and the stream itself only emits true.
 */
package com.wh.tlbfb.qv.question.presenter

import androidx.appcompat.app.AppCompatActivity
import com.gardavio.eng100.base.ui.BasePresenter
import com.wh.tlbfb.qv.data.AnswerInfo
import com.wh.tlbfb.qv.data.CommonDataBean
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.ResultData
import com.wh.tlbfb.qv.question.view.OrganizingResultDataView
import com.wh.tlbfb.qv.util.toObserable
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import com.gardavio.eng100.base.utils.TextFormatUtils

class OrganizingResultDataPresenter(context: AppCompatActivity) : BasePresenter<OrganizingResultDataView>(context) {

    /**
     * Does the same answer write-back as getReviewQuestionData, and first indexes
     * commonDataBeanList so each question can be given its shared common-question data.
     */
    fun getReviewCommonQuestionData(
        questionPagerModel: QuestionPagerModel?,
        commonDataBeanList: List<CommonDataBean>?,
        resultData: String?
    ) {
        toObserable({
            val resultDataJson = JsonHelper.fromJson(resultData, ResultData::class.java)
            val sectionDataBeanList = questionPagerModel?.sections
            val answerInfoList =
                JsonHelper.fromJson(TextFormatUtils.decodeUrl(resultDataJson?.answerInfo), AnswerInfo::class.java).topicList
            // Counts topics across all sections and slides, so the Nth topic visited reads the Nth
            // entry of answerInfoList; sections holding 3 and 2 topics use indices 0 to 4, and
            // answerInfoList needs at least that many entries.
            var topicIndex = 0
            // Keyed by questionCode, so if two beans share a code the later one wins; the !! on
            // the next line throws if any bean has a null code.
            val group = HashMap<String?, CommonDataBean>()
            if (commonDataBeanList != null) {
                for (commonDataBean in commonDataBeanList) {//整理共用题数据
                    group[commonDataBean.questionCode!!] = commonDataBean
                }
            }
            sectionDataBeanList?.forEach {
                it.slides?.forEach {
                    it.groupList?.forEach {
                        it.topicList?.forEach {
                            val answerInfo = answerInfoList[topicIndex]
                            val answers = answerInfo.questionList
                            it.questionList?.forEachIndexed { questionIndex, questionDataBean ->

                                val userAnswers = answers[questionIndex].answers
                                // A question whose code has no entry in group gets null here.
                                questionDataBean.commonDataBean = group[questionDataBean.questionCode]
                                // User answers are matched to the model's answers purely by
                                // position within each question.
                                questionDataBean.answers?.forEachIndexed { index, answerDataBean ->
                                    answerDataBean.userContent = userAnswers[index].userContent
                                }
                            }
                            // Advances once per topic even when that topic has no questions, which
                            // keeps later topics aligned with answerInfoList.
                            topicIndex++
                        }
                    }
                }
            }
            return@toObserable true
        }, object : ObserverImpl<Boolean>() {
            override fun onNext(t: Boolean) {
                super.onNext(t)
                // Receives the mutated model instance; if the model was null, the walk did nothing
                // and this !! throws.
                view?.getReviewQuestionData(questionPagerModel!!)
            }
        })
    }

    fun getReviewQuestionData(questionPagerModel: QuestionPagerModel?, resultData: String?) {
        toObserable({
            val resultDataJson = JsonHelper.fromJson(resultData, ResultData::class.java)
            val sectionDataBeanList = questionPagerModel?.sections
            val answerInfoList =
                JsonHelper.fromJson(TextFormatUtils.decodeUrl(resultDataJson.answerInfo), AnswerInfo::class.java).topicList
            var topicIndex = 0
            //把用户作答写回题目
            sectionDataBeanList?.forEach {
                it.slides?.forEach {
                    it.groupList?.forEach {
                        it.topicList?.forEach {
                            val answerInfo = answerInfoList[topicIndex]
                            val answers = answerInfo.questionList
                            it.questionList?.forEachIndexed { questionIndex, questionDataBean ->

                                val userAnswers = answers[questionIndex].answers
                                questionDataBean.answers?.forEachIndexed { index, answerDataBean ->
                                    answerDataBean.userContent = userAnswers[index].userContent
                                }
                            }
                            topicIndex++
                        }
                    }
                }
            }
            return@toObserable true
        }, object : ObserverImpl<Boolean>() {
            override fun onNext(t: Boolean) {
                super.onNext(t)
                view?.getReviewQuestionData(questionPagerModel!!)
            }
        })
    }

}
