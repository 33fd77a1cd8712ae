/*
 * MessageView callback contract: one method delivers a CommonData result, another signals failure
 * without data.
 */
package com.wh.tlbfb.qv.question.view

import com.gardavio.eng100.base.mvp.view.impl.MessageView
import com.wh.tlbfb.qv.data.CommonData

/**
 * 同类题
 */
interface CommonQuestionView : MessageView {
    fun getCommonData(commonData: CommonData)

    fun getCommonDataFailure()
}
