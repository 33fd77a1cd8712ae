/*
 * Binds a list of ErrorData entries to list rows, showing each entry's question type name, special
 * item name and error count. getView reuses recycled rows and caches their child views in a
 * ViewHolder kept in the row's tag, so findViewById runs only once per inflated row.
 */
package com.wh.listen.fullmarks.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.wh.listen.fullmarks.R
import com.wh.listen.fullmarks.data2.ErrorData

/**
 * 作业满分练习的错题列表适配器
 */
class HomeworkFullMarksWrongQuestionAdapter(var dataList: List<ErrorData>?) :
    BaseAdapter() {

    override fun getCount(): Int {
        return dataList!!.size
    }

    override fun getItem(position: Int): Any {
        return ""
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val itemView =
            convertView ?: LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_homework_full_marks_wrong_question, parent, false)
        // The holder comes from the row's tag, so a recycled convertView keeps the views that were
        // looked up when it was first inflated.
        val holder = getViewHolder(itemView)
        val errorData = dataList?.get(position)
        holder.titleView?.text = errorData?.questiontypename
        holder.signView?.text = errorData?.specialitemname
        // Only the last row hides its divider. Both branches set visibility because a recycled row
        // may still carry the GONE state from a row that used to be last.
        if (position == count - 1) {
            holder.lineView?.visibility = View.GONE
        } else {
            holder.lineView?.visibility = View.VISIBLE
        }
        holder.countView?.text = errorData?.errortimes.toString()
        return itemView
    }

    /**
     * Creates the holder the first time a row is seen and returns the cached one on every later
     * call.
     */
    fun getViewHolder(itemView: View): ViewHolder {
        if (itemView.tag == null) {
            itemView.tag = ViewHolder(itemView)
        }
        return itemView.tag as ViewHolder
    }

    class ViewHolder(itemView: View) {
        var titleView: TextView? = itemView.findViewById(R.id.tvWrongQuestionTypeTitle)
        var signView: TextView? = itemView.findViewById(R.id.tvWrongQuestionSignName)
        var countView: TextView? = itemView.findViewById(R.id.tvQuestionCount)
        var lineView: View? = itemView.findViewById(R.id.listLine)
    }

}
