/*
 * MessageView contract with three text channels: tip, note and warning.
 */
package com.wh.tlbfb.qv.question.view

import com.gardavio.eng100.base.mvp.view.impl.MessageView

interface InfoView : MessageView {
    fun showTip(text: String)

    fun showNote(text: String)

    fun showWarning(text: String)
}
