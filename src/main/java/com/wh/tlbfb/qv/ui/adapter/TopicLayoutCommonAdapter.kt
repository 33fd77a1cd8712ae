/*
 * Adapts a nullable mutable list of AnswerEntry into result rows: getView reuses or inflates a
 * row, writes the sort number with a trailing period, the content and the analysis, and hides the
 * point label and the button. getCount and getItem throw if the list is null, while getView reads
 * it null-safely.
 */
package com.wh.tlbfb.qv.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.flyco.roundview.RoundTextView
import com.wh.tlbfb.qv.R
import com.wh.tlbfb.qv.common.onClick
import com.wh.tlbfb.qv.data.AnswerEntry

class TopicLayoutCommonAdapter(private val answerEntries: MutableList<AnswerEntry>?) : BaseAdapter() {
    class ViewHolder(view: View) {
        var tvSortNum: RoundTextView? = view.findViewById(R.id.tvSortNum)
        var tvAnswer: TextView? = view.findViewById(R.id.tvAnswer)
        var tvQuestionPoint: TextView? = view.findViewById(R.id.tvQuestionPoint)
        var tvAnalysisContent: TextView? = view.findViewById(R.id.tvAnalysisContent)
        var btnCommonQuestion: RoundTextView? = view.findViewById(R.id.btnCommonQuestion)
    }

    private fun getHolder(itemView: View): ViewHolder {
        return (itemView.tag ?: ViewHolder(itemView)) as ViewHolder
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val contentView =
            convertView ?: LayoutInflater.from(parent?.context)
                .inflate(R.layout.layout_question_result, parent, false)
        val holder = getHolder(contentView)
        // get throws for an out-of-range position; a null list gives a null entry, so the texts
        // set below become null.
        val answerEntry = answerEntries?.get(position)
        // The template stringifies the sort number, e.g. 3 shows as "3." and a missing one as
        // "null.".
        holder.tvSortNum?.text = "${answerEntry?.questionSortNum}."
        holder.tvAnswer?.text = answerEntry?.content
        holder.tvAnalysisContent?.text = answerEntry?.analysis
        holder.tvQuestionPoint?.visibility = View.GONE
        holder.btnCommonQuestion?.visibility = View.GONE
        // The handler reads onItemCommonClickListener at click time and passes the row position;
        // nothing happens while the listener is null.
        holder.btnCommonQuestion?.onClick {
            onItemCommonClickListener?.onItemCommonClick(position)
        }
        return contentView
    }

    override fun getItem(position: Int): Any {
        return answerEntries!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return answerEntries!!.size
    }

    var onItemCommonClickListener: OnItemCommonClickListener? = null

    interface OnItemCommonClickListener {
        fun onItemCommonClick(position: Int)
    }
}
