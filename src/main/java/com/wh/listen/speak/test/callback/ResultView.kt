/*
 * Screen contract for answer results: per-item detail, a count for a position, a full sample or a
 * text message.
 */
package com.wh.listen.speak.test.callback

import com.gardavio.eng100.base.ui.event.ProgressView
import com.wh.listen.speak.test.bean.ListenSpeakSample

/**
 * All answer detail fields are nullable Strings, so the view must handle missing values.
 */
interface ResultView : ProgressView {

    /**
     * 显示答题结果详情（不包括题目content）
     */
    fun showResultDetail(position: Int, isAnswered: String?, answerType: String?, answerCode: String?, answerDate: String?, dataStatus: String?, userMark: String?)

    /**
     * 显示结果数量
     */
    fun showResultCount(action: Int, position: Int)

    /**
     * 显示结果包括最后的答题结果
     * data 结果数据
     */
    fun showResult(what: Int, data: ListenSpeakSample?)

    /**
     * 显示结果信息
     * data 结果数据
     */
    fun showResultMessage(what: Int, data: String?)
}
