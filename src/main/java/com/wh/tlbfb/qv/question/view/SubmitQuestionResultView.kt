/*
 * MessageView callback contract with three String-carrying callbacks: success, failure, and a
 * homework-success variant.
 */
package com.wh.tlbfb.qv.question.view

import com.gardavio.eng100.base.mvp.view.impl.MessageView

interface SubmitQuestionResultView : MessageView {
    fun submitSuccess(msg: String)

    fun submitFailure(msg: String)

    fun submitHomeworkSuccess(homeworkModel: String)
}
