/*
 * MessageView callback contract that hands the implementing view one QuestionPagerModel.
 */
package com.wh.tlbfb.qv.question.view

import com.gardavio.eng100.base.mvp.view.impl.MessageView
import com.wh.tlbfb.qv.data.QuestionPagerModel

/**
 * 整理结果
 */
interface OrganizingResultDataView : MessageView {
    fun getReviewQuestionData(questionPagerModel: QuestionPagerModel)
}
