/*
 * Walks a QuestionPagerModel's tree (sections, slides, groups, topics, questions, answer parts) to
 * build answer-card data. Each method uses the same nested order, so the n-th answer part met is
 * blank n in every one of them. loadBlanks turns each part into a QuestionBlank with a checked
 * state and a label. findPageIndex and findSlideIndex count parts up to a given blank index to
 * find where it sits. Each result goes to the BlankView, and a toast is shown on failure.
 */
package com.wh.quiz.question.presenter

import androidx.appcompat.app.AppCompatActivity
import com.gardavio.eng100.base.ui.ActivityPresenter
import com.wh.tlbfb.qv.util.AnswerChecker
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.QuestionBlank
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.question.view.BlankView
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import com.wh.tlbfb.qv.util.toObserable
class BlankPresenter(context: AppCompatActivity) :
    ActivityPresenter<BlankView>(context) {

    /**
     * 按题目顺序生成答题卡的标号列表
     */
    fun loadBlanks(pageModel: QuestionPagerModel) {
        toObserable({
            val blanks = ArrayList<QuestionBlank>()
            pageModel.sections?.forEach { section ->
                //大题
                section.slides?.forEach { slide ->
                    //组
                    slide.groupList?.forEach { group ->
                        //题列表
                        group.topicList?.forEach { topic ->
                            //题
                            topic.questionList?.forEach { question ->
                                //小问列表
                                val qType = question.questionType//小问类型
                                val signs = question.signs//括号各项属性
                                // One QuestionBlank is added per answer part, so a question with
                                // three parts gives three boxes.
                                question.answers?.forEachIndexed { index, part ->
                                    //答案
                                    val userAnswer = part.userContent
                                    val correctAnswer = part.content
                                    // qType must be non-null here, or the whole load fails and the
                                    // error toast is shown.
                                    val checked = AnswerChecker.judgeCode(qType!!, correctAnswer, userAnswer)
                                    // When signs is non-empty, part i takes signs[i].flag, and
                                    // parts past the end of signs get a null tag (signs of size 2
                                    // with 3 answers leave the third untagged). Without signs,
                                    // every part of the question shares its sortNum.
                                    val tag = when {
                                        signs != null && signs.any() -> if (signs.size > index) signs[index].flag else null
                                        else -> question.sortNum
                                    }
                                    blanks.add(QuestionBlank(question.questionCode, tag, 0f, 0f, checked))
                                }
                            }
                        }
                    }
                }
            }
            return@toObserable blanks
        }, object : ObserverImpl<List<QuestionBlank>>() {
            override fun onNext(t: List<QuestionBlank>) {
                super.onNext(t)
                view?.showBlanks(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("组织答题卡数据失败！")
            }
        })
    }

    /**
     * In test mode each section adds one page before its slides, and each slide with groups adds a
     * page after them. Test mode with two one-answer slides gives blank 0 on page 1 and blank 1 on
     * page 2; otherwise the pages are 0 and 1. An index past the last blank returns the total page
     * count.
     */
    fun findPageIndex(pageModel: QuestionPagerModel, answerType: Int, blankIndex: Int) {//查找指定标号所在的页
        toObserable({
            var pageIndex = 0
            var blank = 0//标号（答题卡的一个小方格）
            pageModel.sections?.forEach { section ->
                if (answerType == AnswerTypeEntry.TEST.type) pageIndex++//考试模式下大题独占一页
                section.slides?.forEach { slide ->
                    slide.groupList?.forEach { group ->
                        group.topicList?.forEach { topic ->
                            topic.questionList?.forEach { question ->
                                question.answers?.forEach {
                                    // The counter advances in the same order as loadBlanks, so
                                    // blankIndex matches a position in that list. The labelled
                                    // return leaves every nested forEach at once because forEach
                                    // is inline.
                                    if (blankIndex == blank)
                                        return@toObserable pageIndex
                                    blank++
                                }
                            }
                        }
                    }
                    if (slide.groupList?.isNotEmpty() == true) pageIndex++//群组独占一页
                }
            }
            return@toObserable pageIndex
        }, object : ObserverImpl<Int>() {
            override fun onNext(t: Int) {
                super.onNext(t)
                view?.showBlankCount(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("数据错误！")
            }
        })
    }

    /**
     * Unlike findPageIndex, each slide counts once whatever its groups hold, and sections add
     * nothing. Two one-answer slides put blank 0 at 0 and blank 1 at 1.
     */
    fun findSlideIndex(pageModel: QuestionPagerModel, blankIndex: Int) {//查找指定标号所在的slide（页）
        toObserable({
            var slideIndex = 0
            var blank = 0//标号（答题卡的一个小方格）
            pageModel.sections?.forEach { section ->
                section.slides?.forEach { slide ->
                    slide.groupList?.forEach { group ->
                        group.topicList?.forEach { topic ->
                            topic.questionList?.forEach { question ->
                                question.answers?.forEach {
                                    if (blankIndex == blank)
                                        return@toObserable slideIndex
                                    blank++
                                }
                            }
                        }
                    }
                    slideIndex++
                }
            }
            return@toObserable slideIndex
        }, object : ObserverImpl<Int>() {
            override fun onNext(t: Int) {
                super.onNext(t)
                // Both index lookups report through showBlankCount, so the view gets a page or
                // slide index there, not a count.
                view?.showBlankCount(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("数据错误！")
            }
        })
    }

}
