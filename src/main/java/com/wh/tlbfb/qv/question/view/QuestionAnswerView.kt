/*
 * Receives QuestionPresenter's results: the unanswered-answer count from countUnanswered and the
 * saved AnswerRecord2 from submitAnswers.
 */
package com.wh.tlbfb.qv.question.view

import com.gardavio.eng100.base.db.model.AnswerRecord2
import com.gardavio.eng100.base.mvp.view.impl.MessageView

interface QuestionAnswerView : MessageView {
    fun showQuestionCount(count: Int)

    fun onAnswerSaved(answerRecord: AnswerRecord2)
}
