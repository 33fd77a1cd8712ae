package com.wh.tlbfb.qv.question.view

import com.gardavio.eng100.base.db.model.AnswerRecord2
import com.gardavio.eng100.base.mvp.view.impl.MessageView

/**
 * View callback that hands the screen one AnswerRecord2 to display.
 */
interface CollectionResultDataView:MessageView {
    fun onOrganizationResultData(questionBean:AnswerRecord2)
}
