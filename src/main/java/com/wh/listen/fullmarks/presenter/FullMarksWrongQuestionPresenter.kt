/*
 * Builds the list of pager pages for the wrong-question screen from a QuestionPagerModel and hands
 * it to a PagerListView. Which slides get a FullMarksWrongQuestionPager depends on whether this is
 * a review and on the answer type. Every page gets the same callback listeners. A closing
 * QuestionLastPager is added whenever the screen is not a review.
 */
package com.wh.listen.fullmarks.presenter

import androidx.appcompat.app.AppCompatActivity
import com.gardavio.eng100.base.ui.ActivityPresenter
import com.wh.listen.fullmarks.FullMarksWrongQuestionPager
import com.wh.listen.fullmarks.download.PagerListView
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.SlideType
import com.wh.tlbfb.qv.callback.OnQuestionCallbackListener
import com.wh.tlbfb.qv.question.QuestionLastPager
import com.wh.tlbfb.qv.ui.base.BasePager
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.qv.util.toObserableWithEmitter
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl

class FullMarksWrongQuestionPresenter(context: AppCompatActivity) : ActivityPresenter<PagerListView>(context) {

    fun loadPages(questionPagerModel: QuestionPagerModel, answerType: Int, isTestReview: Boolean,
                  listener: OnQuestionCallbackListener, onActionPlayListener: FullMarksWrongQuestionPager.OnActionPlayListener?) {
        toObserable({
            val sections = questionPagerModel.sections
            val questionPagers = ArrayList<BasePager>()
            //每个slide都占一个序号，无论是否生成页面
            var index = 0
            sections?.forEach { section ->
                section.slides?.forEach { slide ->
                    when {
                        // This branch is checked first, so a review with TEST answer type also
                        // keeps only question slides.
                        isTestReview || answerType == AnswerTypeEntry.PRACTICE.type -> {
                            //解析模式显示提问与订正
                            if (slide.slideType == SlideType.question.name) {
                                val questionPager = FullMarksWrongQuestionPager()
                                questionPager.position = index
                                questionPager.onQuestionCallbackListener = listener
                                questionPager.answerType = answerType
                                questionPager.review = isTestReview
                                questionPager.onActionPlayListener = onActionPlayListener
                                questionPagers.add(questionPager)
                            }
                        }
                        // Reached only outside review: every slide becomes a page, whatever its
                        // type.
                        answerType == AnswerTypeEntry.TEST.type -> {
                            //测试模式显示所有题目
                            val questionPager = FullMarksWrongQuestionPager()
                            questionPager.position = index
                            questionPager.onQuestionCallbackListener = listener
                            questionPager.onActionPlayListener = onActionPlayListener
                            questionPager.answerType = answerType
                            questionPager.review = isTestReview
                            questionPagers.add(questionPager)
                        }
                    }
                    // With any other answer type neither branch matches and no page is made, but
                    // the count still moves on.
                    index++
                }
            }

            //测试模式需要最后一页结束页
            if (!isTestReview) {
                val questionLastPager = QuestionLastPager()
                questionPagers.add(questionLastPager)
            }

            questionPagers
        }, object : ObserverImpl<List<BasePager>>() {
            override fun onNext(t: List<BasePager>) {
                super.onNext(t)
                view?.showPagerList(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("页面数据组织错误！")
            }
        })
    }
}
