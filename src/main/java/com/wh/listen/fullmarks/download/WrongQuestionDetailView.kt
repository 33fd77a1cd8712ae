/*
 * View contract for one wrong question, with loading toggles and separate answer and explanation
 * text.
 */
package com.wh.listen.fullmarks.download

import com.wh.listen.fullmarks.data2.WrongQuestion
import com.gardavio.eng100.base.mvp.view.impl.MessageView

interface WrongQuestionDetailView : MessageView {

    fun showLoading()

    fun hideLoading()

    /**
     * 显示错题
     * @param question 习题数据
     */
    fun showWrongDetail(question: WrongQuestion)

    /**
     * The answer and explanation are non-null Strings.
     */
    fun showAnswer(answer: String)

    fun showExplanation(explanation: String)

}
