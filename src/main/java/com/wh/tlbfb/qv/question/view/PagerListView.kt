/*
 * MessageView contract that receives a list of BasePager pages to display.
 */
package com.wh.tlbfb.qv.question.view

import com.gardavio.eng100.base.mvp.view.impl.MessageView
import com.wh.tlbfb.qv.ui.base.BasePager

interface PagerListView : MessageView {
    fun showPagers(pagers: List<BasePager>)
}
