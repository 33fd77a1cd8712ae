/*
 * Binds a nullable list of answer entries to result rows, showing each entry's sort number with a
 * trailing dot, its content and its analysis. Question-point and action-button views are hidden on
 * every row. A position-click listener can be set from outside and is wired to the hidden button.
 */
package com.wh.quiz.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.flyco.roundview.RoundTextView
import com.wh.tlbfb.qv.R
import com.wh.tlbfb.qv.data.AnswerEntry
import com.wh.tlbfb.qv.common.onClick
/**
 * @des 练习作答结果adapter
 */
class AnswerResultAdapter(answerEntries: MutableList<AnswerEntry>?) : BaseAdapter() {
    /**
     * Gets the row position bound in getView; it stays null until a caller assigns it.
     */
    var onItemCommonClickListener: OnPositionClickListener? = null
    /**
     * getCount and getItem force this with !!, so it must be non-null before the adapter is
     * attached to a list.
     */
    private val entries: MutableList<AnswerEntry>? = answerEntries

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        if (convertView == null) {
            convertView = LayoutInflater.from(parent?.context).inflate(R.layout.layout_question_result, parent, false)
        }
        // convertView is non-null here because it was either recycled or just inflated above.
        val holder = getViewHolder(convertView!!)
        val answerEntry = entries?.get(position)


        val sortNumView = holder.sortNumView
        // A sort number of 3 shows as "3."; a null entry shows as "null.".
        sortNumView?.text = answerEntry?.questionSortNum.toString() + "."

        val answerView = holder.answerView
        answerView?.text = answerEntry?.content

        val analysisView = holder.analysisView
        analysisView?.text = answerEntry?.analysis

        val pointView = holder.questionPointView
        pointView?.visibility = View.GONE

        val buttonView = holder.buttonView
        buttonView?.visibility = View.GONE

        // Each bind replaces the listener so that it captures the current position of a recycled
        // row.
        holder.buttonView?.onClick {
            onItemCommonClickListener?.onPositionClick(position)
        }

        return convertView
    }

    override fun getItem(position: Int): Any {
        return entries!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return entries!!.size
    }

    /**
     * Reuses the holder stored in the view's tag when there is one, and otherwise looks the child
     * views up again.
     */
    private fun getViewHolder(view: View): AnswerResultViewHolder {
        if (view.tag == null) {
            return AnswerResultViewHolder(view)
        }
        return view.tag as AnswerResultViewHolder
    }


    class AnswerResultViewHolder(view: View) {

        var sortNumView: RoundTextView? = view.findViewById(R.id.tvSortNum)
        var answerView: TextView? = view.findViewById(R.id.tvAnswer)
        var questionPointView: TextView? = view.findViewById(R.id.tvQuestionPoint)
        var analysisView: TextView? = view.findViewById(R.id.tvAnalysisContent)
        var buttonView: RoundTextView? = view.findViewById(R.id.btnCommonQuestion)

    }

    interface OnPositionClickListener {
        fun onPositionClick(position: Int)
    }
}
