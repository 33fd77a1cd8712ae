/*
 * Maps between slide page numbers and running question or topic totals in a QuestionPagerModel,
 * and builds the pager list the view shows. Every method walks the sections and then their slides
 * in order, so a slide's page number is its position across all sections, counted from 0. The
 * count and index helpers are plain lookups that return directly. getQuestionPagers builds its
 * list inside toObserable, then hands it to the attached view through getPagerData, or shows a
 * toast on error.
 */
package com.wh.tlbfb.qv.question.presenter

import androidx.appcompat.app.AppCompatActivity
import com.gardavio.eng100.base.ui.BasePresenter
import com.wh.tlbfb.qv.callback.OnQuestionCallbackListener
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.SlideType
import com.wh.tlbfb.qv.question.QuestionLastPager
import com.wh.tlbfb.qv.question.QuestionPager
import com.wh.tlbfb.qv.question.view.QuestionControllerView
import com.wh.tlbfb.qv.ui.base.BasePager
import com.wh.tlbfb.qv.util.toObserable
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl

class QuestionControllerPresenter(context: AppCompatActivity) : BasePresenter<QuestionControllerView>(context) {

    /**
     * 根据小题序号确定在哪一页
     */
    fun getPagerIndex(questionPagerModel: QuestionPagerModel, questionCount: Int): Int {
        // Running total of questions in all slides walked so far, summed over every group, topic
        // and question list; null lists add nothing.
        var questionTotal = 0;
        var pagerIndex = 0;
        questionPagerModel.sections?.forEach { section ->
            section.slides?.forEachIndexed { index, slide ->
                slide.groupList?.forEach { group ->
                    group?.topicList?.forEach { topic ->
                        topic.questionList?.run {
                            questionTotal += size;
                        }
                    }
                }
                // A match is found only at a slide boundary: with slides holding 3, 2 and 4
                // questions, questionCount 5 gives page 1, while questionCount 4 never matches.
                if (questionTotal == questionCount) {
                    return pagerIndex;
                }
                pagerIndex ++;
            }
        }
        // No boundary matched, so this is the number of slides walked, one past the last page; in
        // the example above, questionCount 4 returns 3.
        return pagerIndex;
    }

    /**
     * 根据页码确定此页包含几个小题
     */
    fun getQuestionCount(questionPagerModel: QuestionPagerModel, pager: Int): Int {
        var questionTotal = 0;
        var pagerIndex = 0;
        questionPagerModel.sections?.forEach { section ->
            section.slides?.forEachIndexed { index, slide ->
                slide.groupList?.forEach { group ->
                    group?.topicList?.forEach { topic ->
                        topic.questionList?.run {
                            questionTotal += size;
                        }
                    }
                }
                // The total counts every page up to and including this one, not this page alone:
                // with 3, 2 and 4 questions, pager 1 returns 5.
                if (pagerIndex == pager) {
                    return questionTotal;
                }
                pagerIndex ++;
            }
        }
        // A pager past the last slide returns the question total of all slides.
        return questionTotal;
    }

    /**
     * 根据答案类型以及答案模式建立页码，注意模拟考试练习模式只需要建立每个slide有一个question的total页即可
     */
    fun getQuestionPagers(questionPagerModel: QuestionPagerModel,
                          answerType: Int, isTestReview: Boolean,
                          listener: OnQuestionCallbackListener) {
        toObserable({
            val list: MutableList<BasePager> = mutableListOf();
            // Advances for every slide, kept or skipped, so each pager's position is the slide's
            // global index and positions can have gaps when slides are skipped.
            var pagerIndex = 0;
            questionPagerModel.sections?.forEach { section ->
                section.slides?.forEachIndexed { _, slide ->
                    if (!isTestReview
                        && answerType != AnswerTypeEntry.PRACTICE.type) {
                        // Outside review and practice, only the TEST type builds pages, one per
                        // slide whatever its slide type; any other answer type adds no slide pages
                        // here.
                        if (answerType == AnswerTypeEntry.TEST.type) {
                            val questionPager = QuestionPager();
                            questionPager.position = pagerIndex;//序号从0开始
                            questionPager.onQuestionCallbackListener = listener;
                            questionPager.answerType = answerType;
                            questionPager.review = isTestReview;
                            list.add(questionPager);
                        }
                    } else if (slide.slideType == SlideType.question.name) {//只有练习类型和回顾才有的
                        val questionPager = QuestionPager();
                        questionPager.position = pagerIndex;//序号从0开始
                        questionPager.onQuestionCallbackListener = listener;
                        questionPager.answerType = answerType;
                        questionPager.review = isTestReview;
                        list.add(questionPager);
                    }
                    pagerIndex ++;
                }
            }

            // Outside review a trailing QuestionLastPager is appended, so the list holds one more
            // entry than the slide pages.
            if (!isTestReview) {
                list.add(QuestionLastPager());
            }
            list;
        }, object : ObserverImpl<MutableList<BasePager>>() {
            override fun onNext(t: MutableList<BasePager>) {
                super.onNext(t)
                // With no view attached, the built list is dropped.
                view?.getPagerData(t);
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("页面数据组织错误！")
            }
        })
    }

    /**
     * 根据页码确定此页包含几个大题
     */
    fun getTopicCount(questionPagerModel: QuestionPagerModel, pager: Int): Int {
        // Counts topics, not questions: each group adds the size of its topic list, or 0 when the
        // group or list is null.
        var topicTotal = 0;
        var pagerIndex = 0;
        questionPagerModel.sections?.forEach { section ->
            section.slides?.forEachIndexed { index, slide ->
                slide.groupList?.forEach { group ->
                    topicTotal += group?.topicList?.size ?: 0;
                }
                // The total includes all earlier pages, as in getQuestionCount: with 1, 2 and 2
                // topics per slide, pager 2 returns 5.
                if (pagerIndex == pager) {
                    return topicTotal;
                }
                pagerIndex ++;
            }
        }
        return topicTotal;
    }

    /**
     * 根据大题序号确定在哪一页
     */
    fun getTopicPagerIndex(questionPagerModel: QuestionPagerModel, questionCount: Int): Int {
        var topicTotal = 0;
        var pagerIndex = 0;
        questionPagerModel.sections?.forEach { section ->
            section.slides?.forEachIndexed { index, slide ->
                slide.groupList?.forEach { group ->
                    topicTotal += group?.topicList?.size ?: 0;
                }
                // The running topic total must land exactly on a slide boundary to match;
                // otherwise the loop ends and the slide count is returned.
                if (topicTotal == questionCount) {
                    return pagerIndex;
                }
                pagerIndex ++;
            }
        }
        return pagerIndex;
    }

}
