/*
 * Looks up the slide for a page number and turns a slide into QuestionViewEntry items. Each step
 * runs through toObserable and reports to the attached QuestionPagerDataView. getPagerSlide
 * delivers a Slide through getQuestionPagerSlideData, and toQuestionViewEntry delivers entries
 * through getQuestionViewEntries.
 */
package com.wh.tlbfb.qv.question.presenter

import android.annotation.SuppressLint
import androidx.appcompat.app.AppCompatActivity
import com.gardavio.eng100.base.ui.BasePresenter
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.QuestionViewEntry
import com.wh.tlbfb.qv.data.Slide
import com.wh.tlbfb.qv.view.QuestionViewBuilder
import com.wh.tlbfb.qv.question.view.QuestionPagerDataView
import com.wh.tlbfb.qv.util.toObserable
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl

class QuestionPagerDataPresenter(context: AppCompatActivity?):
        BasePresenter<QuestionPagerDataView>(context) {

    /**
     * 获取题页面数据
     */
    @SuppressLint("CheckResult")
    fun getPagerSlide(questionPagerModel: QuestionPagerModel, pager: Int) {
        // Counts slides across all sections, so pager is a global index from 0, the same numbering
        // as in QuestionControllerPresenter.
        var slideIndex = 0;
        var slideObj: Slide? = null;
        toObserable({
            run loop@{
                questionPagerModel.sections?.forEach { section ->
                    section.slides?.forEach { slide ->
                        if (slideIndex == pager) {
                            slideObj = slide;
                            // Leaves the labeled run block, which stops both forEach loops at the
                            // first match.
                            return@loop;
                        }
                        slideIndex ++;
                    }
                }
            }
            // A negative pager, or one past the last slide, leaves slideObj null, so this throws
            // instead of emitting.
            slideObj!!;
        }, object : ObserverImpl<Slide>() {
            override fun onNext(t: Slide) {
                super.onNext(t)
                view?.getQuestionPagerSlideData(t);
            }
        })
    }

    /**
     * Slide转换为List<QuestionViewEntry>
     */
    fun toQuestionViewEntry(slide: Slide) {
        toObserable({
            val questionViewEntries: MutableList<QuestionViewEntry> = mutableListOf();
            val filterChain = QuestionViewBuilder();
            // convert fills the passed list in place; a new builder is made on each call.
            filterChain.convert(slide, questionViewEntries);
            questionViewEntries;
        }, object : ObserverImpl<MutableList<QuestionViewEntry>>() {
            override fun onNext(t: MutableList<QuestionViewEntry>) {
                super.onNext(t)
                view?.getQuestionViewEntries(t);
            }
        })
    }

}
