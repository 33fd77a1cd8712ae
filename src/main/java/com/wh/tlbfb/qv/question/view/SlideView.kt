/*
 * MessageView contract that shows a list of QuestionViewEntry items and a single Slide.
 */
package com.wh.tlbfb.qv.question.view

import com.gardavio.eng100.base.mvp.view.impl.MessageView
import com.wh.tlbfb.qv.data.QuestionViewEntry
import com.wh.tlbfb.qv.data.Slide

interface SlideView : MessageView {
    fun showEntries(entries: List<QuestionViewEntry>)

    fun showSlide(slide: Slide)
}
