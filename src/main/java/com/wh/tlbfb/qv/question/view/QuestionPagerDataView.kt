/*
 * MessageView callback contract with two separate deliveries: a list of QuestionViewEntry items
 * and one Slide object.
 */
package com.wh.tlbfb.qv.question.view

import com.gardavio.eng100.base.mvp.view.impl.MessageView
import com.wh.tlbfb.qv.data.QuestionViewEntry
import com.wh.tlbfb.qv.data.Slide

interface QuestionPagerDataView : MessageView {

    fun getQuestionViewEntries(questionGroupList: List<QuestionViewEntry>)

    fun getQuestionPagerSlideData(slideBean: Slide)
}
