/*
 * MessageView contract that receives a whole QuestionPagerModel to display.
 */
package com.wh.tlbfb.qv.question.view

import com.gardavio.eng100.base.mvp.view.impl.MessageView
import com.wh.tlbfb.qv.data.QuestionPagerModel

interface QuestionPagerView : MessageView {
    fun showPagerModel(model: QuestionPagerModel)
}
