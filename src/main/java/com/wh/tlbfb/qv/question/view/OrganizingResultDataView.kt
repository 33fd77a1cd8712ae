package com.wh.tlbfb.qv.question.view

import com.gardavio.eng100.base.mvp.view.impl.BaseView
import com.wh.tlbfb.qv.data.QuestionPagerModel

/**
 * 整理结果
 */
interface OrganizingResultDataView : BaseView {
    /**
     * Delivers the whole QuestionPagerModel for the review question screen.
     */
    fun getReviewQuestionData(questionPagerModel: QuestionPagerModel)
}
