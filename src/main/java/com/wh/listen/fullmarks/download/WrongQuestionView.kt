/*
 * View contract that shows a single non-null WrongQuestion and has callbacks to show and hide
 * loading.
 */
package com.wh.listen.fullmarks.download

import com.wh.listen.fullmarks.data2.WrongQuestion
import com.gardavio.eng100.base.mvp.view.impl.MessageView

interface WrongQuestionView : MessageView {

    fun showLoading()

    fun hideLoading()

    /**
     * 显示错题
     * @param question 习题数据
     */
    fun showWrongQuestion(question: WrongQuestion)

}
