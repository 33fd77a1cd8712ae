/*
 * MessageView contract for showing a list of QuestionBlank items and a separate count.
 */
package com.wh.tlbfb.qv.question.view

import com.gardavio.eng100.base.mvp.view.impl.MessageView
import com.wh.tlbfb.qv.data.QuestionBlank

interface BlankView : MessageView {
    fun showBlanks(blanks: List<QuestionBlank>)

    fun showBlankCount(count: Int)
}
