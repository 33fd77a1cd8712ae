/*
 * Generic MessageView callback contract: the implementer receives a list of QuestionExecuteOrder
 * entries and, separately, one model of type T.
 */
package com.wh.tlbfb.qv.question.view

import com.gardavio.eng100.base.mvp.view.impl.MessageView
import com.wh.tlbfb.qv.data.QuestionExecuteOrder

/**
 * 解析数据
 * */
interface ParseJsonView<T> : MessageView {
    fun onCallbackQuestionExecuteOrder(executeOrderList: List<QuestionExecuteOrder>)

    fun onCallbackQuestionModel(questionModel: T)
}
