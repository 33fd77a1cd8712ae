/*
 * Builds the pager pages for a question paper, and maps between slide positions and running
 * question or topic counts. Every method walks sections and their slides in order, using one slide
 * counter that keeps running across sections, so a slide's index here is the same as the position
 * given to its page. The two page loaders build their list inside toObserable and send it to the
 * view through showPagers, or show a toast on error. The four counting methods run directly and
 * keep no state between calls.
 */
package com.wh.quiz.question.presenter

import androidx.appcompat.app.AppCompatActivity
import com.gardavio.eng100.base.ui.ActivityPresenter
import com.wh.tlbfb.qv.callback.OnQuestionCallbackListener
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.SlideType
import com.wh.tlbfb.qv.question.QuestionLastPager
import com.wh.tlbfb.qv.question.QuestionPager
import com.wh.tlbfb.qv.question.view.PagerListView
import com.wh.tlbfb.qv.ui.base.BasePager
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import com.wh.tlbfb.qv.util.toObserable
class PagerListPresenter(context: AppCompatActivity) : ActivityPresenter<PagerListView>(context) {

    /**
     * 仅考试加载全部题目，练习和回顾只加载题型是题目的
     */
    fun loadQuestionPages(
        pagerModel: QuestionPagerModel,
        answerType: Int,
        isTestReview: Boolean,
        listener: OnQuestionCallbackListener
    ) {
        // Outside review, only the TEST answer type gets pages, one for every slide whatever its
        // type, and other non-practice types get no question pages. In review or practice, only
        // slides whose slideType equals SlideType.question.name get a page.
        toObserable({
            val sections = pagerModel.sections
            val pages = mutableListOf<BasePager>()
            // pageIndex advances for every slide, including skipped ones, so positions follow
            // slide order rather than page order: with slides [text, question, question] in
            // practice, the two pages get positions 1 and 2.
            var pageIndex = 0
            sections?.forEach { section ->
                section.slides?.forEach { slide ->

                    if (!isTestReview && (answerType != AnswerTypeEntry.PRACTICE.type)) {
                        if (answerType == AnswerTypeEntry.TEST.type) {
                            QuestionPager().apply {
                                position = pageIndex
                                onQuestionCallbackListener = listener
                                this.answerType = answerType
                                review = isTestReview
                                pages.add(this)
                            }
                        }
                    } else if (slide.slideType == SlideType.question.name) {
                        QuestionPager().apply {
                            position = pageIndex
                            onQuestionCallbackListener = listener
                            this.answerType = answerType
                            review = isTestReview
                            pages.add(this)
                        }
                    }
                    pageIndex++
                }
            }
            // 回顾不加结束页
            if (!isTestReview) pages.add(QuestionLastPager())
            // Outside review the list ends with a QuestionLastPager, so it holds the question
            // pages plus one.
            pages
        }, object : ObserverImpl<List<BasePager>>() {
            override fun onNext(pages: List<BasePager>) {
                super.onNext(pages)

                // When view is null, the built pages are dropped without being shown.
                view?.showPagers(pages)
            }

            override fun onError(e: Throwable) {
                super.onError(e)

                view?.showToast("页面数据组织错误！")
            }
        })
    }

    /**
     * 异步加载所有页面
     */
    fun loadAllPages(
        pagerModel: QuestionPagerModel,
        answerType: Int,
        isTestReview: Boolean,
        listener: OnQuestionCallbackListener
    ) {
        // Unlike loadQuestionPages, each page is given its slide, and in review or practice every
        // slide gets a page regardless of slideType; outside review only TEST still yields pages.
        toObserable({
            val sections = pagerModel.sections
            val pages = mutableListOf<BasePager>()
            var pageIndex = 0
            sections?.forEach { section ->
                section.slides?.forEach { slide ->

                    if (!isTestReview && (answerType != AnswerTypeEntry.PRACTICE.type)) {
                        if (answerType == AnswerTypeEntry.TEST.type) {
                            QuestionPager().apply {
                                position = pageIndex
                                onQuestionCallbackListener = listener
                                this.answerType = answerType
                                this.slide = slide
                                review = isTestReview
                                pages.add(this)
                            }
                        }
                    } else {
                        QuestionPager().apply {
                            position = pageIndex
                            onQuestionCallbackListener = listener
                            this.answerType = answerType
                            this.slide = slide
                            review = isTestReview
                            pages.add(this)
                        }
                    }
                    pageIndex++
                }
            }
            // 回顾不加结束页
            if (!isTestReview) pages.add(QuestionLastPager())
            pages
        }, object : ObserverImpl<List<BasePager>>() {
            override fun onNext(pages: List<BasePager>) {
                super.onNext(pages)

                view?.showPagers(pages)
            }

            override fun onError(e: Throwable) {
                super.onError(e)

                view?.showToast("页面数据组织错误！")
            }
        })
    }

    // 统计截至该短文（含）的所有问题数量
    fun countQuestionsUpTo(pagerModel: QuestionPagerModel, slideIndex: Int): Int {
        // Adds the question counts of every topic in every group of each slide, and returns once
        // the slide at slideIndex has been added. With slides holding 3, 2 and 4 questions,
        // slideIndex 1 gives 5. A negative slideIndex, or one past the last slide, never matches,
        // so the total of 9 is returned. Null sections, slides, groups or lists count as zero.
        val sections = pagerModel.sections
        var sum = 0 // 问题总数
        var index = 0
        sections?.forEach { section ->
            section.slides?.forEach { slide ->
                slide.groupList?.forEach { group ->
                    group?.topicList?.forEach { topic ->
                        topic.questionList?.let {
                            sum += it.size
                        }
                    }
                }
                if (index == slideIndex) {
                    return sum // 返回截至当前短文的问题总数
                }
                index++
            }
        }
        return sum
    }

    // 统计截至该短文（含）的所有题目数量
    fun countTopicsUpTo(pagerModel: QuestionPagerModel, slideIndex: Int): Int {
        // Same walk as countQuestionsUpTo, but it sums topicList sizes: slides with 2, 1 and 3
        // topics and slideIndex 2 give 6.
        val sections = pagerModel.sections
        var sum = 0 // 题目总数
        var index = 0
        sections?.forEach { section ->
            section.slides?.forEach { slide ->
                slide.groupList?.forEach { group ->
                    group?.topicList?.let {
                        sum += it.size
                    }
                }
                if (index == slideIndex) {
                    return sum // 返回截至当前短文的题目总数
                }
                index++
            }
        }
        return sum
    }

    // 根据问题位置，获取该问题的返回已答短文的位置
    fun findSlideIndexByQuestion(pagerModel: QuestionPagerModel, questionIndex: Int): Int {
        // Returns the first slide at which the running question count equals questionIndex
        // exactly. With slides of 3, 2 and 4 questions, questionIndex 5 gives 1. questionIndex 4
        // falls inside a slide and matches nothing, so it returns the slide count of 3, as does
        // any value above the total. A leading slide with no questions matches questionIndex 0.
        val sections = pagerModel.sections
        var sum = 0 // 问题总数
        var index = 0
        sections?.forEach { section ->
            section.slides?.forEach { slide ->
                slide.groupList?.forEach { group ->
                    group?.topicList?.forEach { topic ->
                        topic.questionList?.let {
                            sum += it.size
                        }
                    }
                }
                if (sum == questionIndex) {
                    return index
                }
                index++
            }
        }
        return index
    }

    // 根据题目位置，获取该题目的返回已答短文的位置
    fun findSlideIndexByTopic(pagerModel: QuestionPagerModel, topicIndex: Int): Int {
        // Topic counterpart of findSlideIndexByQuestion: it matches only when the running topic
        // count lands exactly on topicIndex, and otherwise returns the total number of slides.
        val sections = pagerModel.sections
        var sum = 0 // 题目总数
        var index = 0
        sections?.forEach { section ->
            section.slides?.forEach { slide ->
                slide.groupList?.forEach { group ->
                    group?.topicList?.let {
                        sum += it.size
                    }
                }
                if (sum == topicIndex) {
                    return index
                }
                index++
            }
        }
        return index
    }

}
