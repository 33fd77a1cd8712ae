/*
 * Shows the result rows for one question in a vertical LinearLayout. Assigning questionEntry calls
 * refresh, which clears the layout and inflates one layout_question_result row per answer entry.
 * Each row gets its answer text, score, point, analysis and an optional common-question button.
 * The flags and color fields are only read inside refresh, so they must be set before
 * questionEntry is assigned; changing them later has no effect until the next assignment. Tapping
 * a row's common-question button reports that row's index to listener.
 */
package com.wh.tlbfb.qv.ui.weiget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.flyco.roundview.RoundTextView
import com.wh.app.config.R
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.QuestionEntry
import com.wh.tlbfb.qv.data.TTypeEntry
import com.wh.tlbfb.qv.ui.base.BaseComponentLinearLayout
import com.wh.tlbfb.qv.ui.base.listener.IndexListener
import kotlin.properties.Delegates
import com.wh.tlbfb.qv.util.getColor
import com.wh.tlbfb.qv.util.getDimens
import com.wh.tlbfb.qv.common.singleClick

class AnswerResultLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseComponentLinearLayout(context, attrs, defStyleAttr) {
    var viewParams: LayoutParams? = null

    /**
     * Color resource ids, resolved through getColor at bind time, for the common-question button
     * when the common entry is unanswered or answered.
     */
    var commonActionUnAnswerBackgroundColor=R.color.common_no_answer_background_color
    var commonActionAnswerBackgroundColor=R.color.common_answer_background_color
    var showCommonQuestion=false
    var showScore=false
    /**
     * The score row is hidden while this equals AnswerTypeEntry.PRACTICE.type.
     */
    var answerType=AnswerTypeEntry.PRACTICE.type
    var ttype=TTypeEntry.longtopic_askanswer_blank
    /**
     * Read by refresh: 1 hides the score row, and only 0 allows the common-question button.
     */
    var actionType=0

    /**
     * Receives the index of the answer row whose common-question button was tapped.
     */
    var listener: IndexListener? = null

    /**
     * Every assignment rebinds, but only when the new entry has a non-empty sortNum. Each bind
     * replaces the rows of the previous one.
     */
    var questionEntry: QuestionEntry by Delegates.observable(QuestionEntry()) { property, oldValue, newValue ->
        if (!questionEntry.sortNum.isNullOrEmpty()) {
            refresh()
        }
    }

    override fun onViewEnableChanged(visible: Boolean) {

    }

    override fun initialize(context: Context) {
        orientation = VERTICAL
        // Shared by every row added in refresh: full width, height wrapping the row content.
        viewParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    override fun applyAttributes(attrs: AttributeSet) {

    }

    override fun refresh() {
        val answerEntries = questionEntry.answerEntries
        val signEntries = questionEntry.signEntries
        val commonEntry = questionEntry.commonEntry

        // Rows are rebuilt from scratch, so each freshly inflated row starts from its XML
        // visibility and a GONE from the previous bind does not carry over.
        removeAllViews()
        answerEntries?.forEachIndexed { i, answerEntry ->
            val resultView = LayoutInflater.from(context).inflate(R.layout.layout_question_result, this, false)
            val tvAnswer = resultView?.findViewById<TextView>(R.id.tvAnswer)
            val tvSortNum = resultView?.findViewById<TextView>(R.id.tvSortNum)
            val tvScore = resultView?.findViewById<TextView>(R.id.tvScore)
            val llScore = resultView?.findViewById<LinearLayout>(R.id.llScore)
            val tvQuestionPoint = resultView?.findViewById<TextView>(R.id.tvQuestionPoint)
            val llPoint = resultView?.findViewById<LinearLayout>(R.id.llPoint)
            val llAnalysis = resultView?.findViewById<LinearLayout>(R.id.llAnalysis)
            val tvAnalysisContent = resultView?.findViewById<TextView>(R.id.tvAnalysisContent)
            val btnCommonQuestion = resultView?.findViewById<RoundTextView>(R.id.btnCommonQuestion)
            val viewLine = resultView?.findViewById<View>(R.id.viewLine)


            val answerContent = answerEntry.content?.trim()
            // The content is trimmed first, so null, empty or whitespace-only content hides the
            // answer view.
            if (answerContent.isNullOrEmpty()) {
                tvAnswer?.visibility = View.GONE
            } else {
                tvAnswer?.text = answerContent
            }

            val sore = answerEntry.sore
            val sortNum = questionEntry.sortNum?.trim()
            var questionPoint = questionEntry.point?.trim()
            // a matching sign entry overrides the question's own point
            if (signEntries != null && signEntries.size > i) {
                val scoreEntry = signEntries[i]
                val flag = scoreEntry.flag?.trim()
                questionPoint = scoreEntry.point?.trim()
            }
            tvSortNum?.visibility=View.GONE
            viewLine?.visibility=View.GONE
            // Hidden in practice mode or when actionType is 1; otherwise shown even if there is no
            // score to fill in.
            if (answerType == AnswerTypeEntry.PRACTICE.type||actionType==1){
                llScore?.visibility=View.GONE
            } else {
                llScore?.visibility=View.VISIBLE
                // A null or empty score keeps whatever tvScore text the layout defines.
                if (!sore.isNullOrEmpty()) {
                    tvScore?.text = sore

                }
            }


            // Example: question point "5" and one sign entry give row 0 the sign's point and row 1
            // keeps "5"; a blank sign point hides row 0's point even though the question has one.
            if (!questionPoint.isNullOrEmpty()) {
                tvQuestionPoint?.text = questionPoint
            } else {
                llPoint?.visibility = View.GONE

            }

            val analysis = answerEntry.analysis?.trim()
            if (!analysis.isNullOrEmpty()) {
                tvAnalysisContent?.text = analysis
            } else {
                llAnalysis?.visibility = View.GONE
            }
            // The button appears only when showCommonQuestion is on, actionType is 0, a common
            // entry exists and its isAnswered is non-empty.
            if (showCommonQuestion&&actionType==0) {
                if (commonEntry!=null) {
                    btnCommonQuestion?.visibility=View.VISIBLE
                    val answered = commonEntry.isAnswered
                    if (!answered.isNullOrEmpty()) {
                        // toBoolean is true only for "true" in any case, so "1" or "yes" pick the
                        // unanswered color; getColor returning null would throw here.
                        if (answered.toBoolean()) {
                            btnCommonQuestion?.delegate?.setBackgroundColor(getColor(commonActionAnswerBackgroundColor)!!)
                        } else {
                            btnCommonQuestion?.delegate?.setBackgroundColor(getColor(commonActionUnAnswerBackgroundColor)!!)
                        }
                        // Each row's lambda captures its own i, so the listener learns which
                        // answer row was tapped.
                        btnCommonQuestion?.singleClick {
                            listener?.onSelected(i)
                        }
                    } else {
                        btnCommonQuestion?.visibility=View.GONE
                    }
                } else {
                    btnCommonQuestion?.visibility=View.GONE
                }
            } else {
                btnCommonQuestion?.visibility=View.GONE
            }

            addView(resultView,viewParams)
            // The same bottom padding goes on the whole layout on every pass, and a question with
            // no answer entries leaves the padding unchanged.
            val padding = getDimens(R.dimen.y15)?.toInt()
            setPadding(0, 0, 0, padding!!)

        }

    }
}
