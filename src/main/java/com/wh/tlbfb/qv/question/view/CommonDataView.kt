/*
 * MessageView contract that shows a CommonData item and offers a refresh call.
 */
package com.wh.tlbfb.qv.question.view

import com.gardavio.eng100.base.mvp.view.impl.MessageView
import com.wh.tlbfb.qv.data.CommonData

interface CommonDataView : MessageView {
    fun showCommonData(data: CommonData)

    fun refresh()
}
