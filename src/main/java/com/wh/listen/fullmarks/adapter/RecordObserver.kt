/*
 * Takes the answer record found for a row and redraws that row's answer area from it. The date is
 * formatted, the score is hidden, the date block replaces the prompt, and answerType picks the
 * time label.
 */
package com.wh.listen.fullmarks.adapter

import android.view.View
import com.gardavio.eng100.base.db.model.AnswerRecord2
import com.gardavio.eng100.base.utils.DateTimeHelper
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl

class RecordObserver(private val holder: ListenQuestionSectionAdapter.SpecialViewHolder)
    : ObserverImpl<AnswerRecord2?>() {

    override fun onNext(t: AnswerRecord2?) {
        showAnswer(t as AnswerRecord2)
    }

    fun showAnswer(t: AnswerRecord2) {
        // The base observer's onNext runs before any view changes.
        super.onNext(t)

        holder.answeredDateView?.text =
                DateTimeHelper.formatDateIso(t.answerDate)

        // 隐藏分数
        holder.scoreView?.visibility = View.GONE

        holder.sampleDateLayout?.visibility = View.VISIBLE
        holder.samplePromptView?.visibility = View.GONE

        if (t.answerType == "1") {
            holder.answeredDateTitleView?.text = "练习时间:"
        } else if (t.answerType == "2") {
            holder.answeredDateTitleView?.text = "考试时间:"
        }
    }
}
