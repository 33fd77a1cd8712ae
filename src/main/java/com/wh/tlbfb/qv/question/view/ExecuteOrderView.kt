/*
 * Generic MessageView contract that shows a title, a subtitle and a QuestionExecuteOrder list,
 * plus a result typed by its parameter T.
 */
package com.wh.tlbfb.qv.question.view

import com.gardavio.eng100.base.mvp.view.impl.MessageView
import com.wh.tlbfb.qv.data.QuestionExecuteOrder

interface ExecuteOrderView<T> : MessageView {
    fun showTitle(title: String)
    fun showSubtitle(subtitle: String)
    fun showExecuteOrders(orders: List<QuestionExecuteOrder>)
    fun showResult(data: T)
}
