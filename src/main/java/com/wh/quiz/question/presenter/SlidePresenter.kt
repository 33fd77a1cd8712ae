/*
 * Finds a slide by its position counted across all sections, and turns a slide into question view
 * entries. Each result is computed inside toObserable and reaches the SlideView only through the
 * observer's onNext.
 */
package com.wh.quiz.question.presenter

import androidx.appcompat.app.AppCompatActivity
import com.gardavio.eng100.base.ui.ActivityPresenter
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.QuestionViewEntry
import com.wh.tlbfb.qv.data.Slide
import com.wh.tlbfb.qv.question.view.SlideView
import com.wh.tlbfb.qv.view.QuestionViewBuilder
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import com.wh.tlbfb.qv.util.toObserable
class SlidePresenter(context: AppCompatActivity?) : ActivityPresenter<SlideView>(context) {

    // 获取短文详情
    fun loadSlideAt(model: QuestionPagerModel, pagerIndex: Int) {
        var index = 0
        var slide: Slide? = null
        toObserable(
            {
                val sections = model.sections
                // The labelled run lets return@breakLabel leave both nested forEach loops at the
                // first match.
                run breakLabel@{
                    sections?.forEach { section ->
                        section.slides?.forEach { s ->
                            if (index == pagerIndex) {
                                slide = s
                                return@breakLabel  // 跳出全部循环
                            }
                            index++
                        }
                    }
                }
                // If pagerIndex is negative or past the last slide, slide stays null and this
                // throws; the observer overrides only onNext, so showSlide is not called.
                slide!!
            },
            object : ObserverImpl<Slide>() {
                override fun onNext(slide: Slide) {
                    super.onNext(slide)
                    view?.showSlide(slide)
                }
            }
        )
    }

    // 根据短文解析题目列表
    fun loadQuestionEntries(slide: Slide) {
        toObserable(
            {
                val entries = mutableListOf<QuestionViewEntry>()
                // convert fills entries from the slide before they are passed to showEntries.
                QuestionViewBuilder().convert(slide, entries)
                entries
            },
            object : ObserverImpl<List<QuestionViewEntry>>() {
                override fun onNext(entries: List<QuestionViewEntry>) {
                    super.onNext(entries)
                    view?.showEntries(entries)
                }
            }
        )
    }

}
