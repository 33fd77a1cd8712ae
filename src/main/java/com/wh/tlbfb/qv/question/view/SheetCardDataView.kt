/*
 * MessageView callback contract delivering a list of QuestionBlank items and, separately, an
 * integer page index.
 */
package com.wh.tlbfb.qv.question.view

import com.gardavio.eng100.base.mvp.view.impl.MessageView
import com.wh.tlbfb.qv.data.QuestionBlank

interface SheetCardDataView : MessageView {
    fun sheetCardData(questionAnswerList: List<QuestionBlank>)
    fun getPagerIndex(pagerIndex: Int)
}
