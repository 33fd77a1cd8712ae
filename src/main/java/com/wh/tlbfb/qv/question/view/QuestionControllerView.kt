/*
 * MessageView callback contract that hands the implementer a list of BasePager instances.
 */
package com.wh.tlbfb.qv.question.view

import com.gardavio.eng100.base.mvp.view.impl.MessageView
import com.wh.tlbfb.qv.ui.base.BasePager

interface QuestionControllerView : MessageView {
    fun getPagerData(pagerList: List<BasePager>)

}
