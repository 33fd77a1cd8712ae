/*
 * Lists wrong questions, showing each one's question type name and tag name, with a divider under
 * every row but the last. Rows are reused through a holder cached in the row's tag, so each
 * inflated row's views are looked up only once.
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
 * 显示满分部分试题错题信息的错题列表适配器
 */
class WrongQuestionAdapter(var errorList: MutableList<ErrorData>?) : BaseAdapter() {

    override fun getCount(): Int {
        // errorList must be non-null whenever the list view asks for its size, since !! throws
        // otherwise.
        return errorList!!.size
    }

    override fun getItem(position: Int): Any {
        return ""
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(i: Int, view: View?, viewGroup: ViewGroup?): View {
        val itemView = view ?: LayoutInflater.from(viewGroup!!.context)
            .inflate(R.layout.item_full_marks_wrong_question, viewGroup, false)
        val holder = getViewHolder(itemView)
        val errorData = errorList?.get(i)
        holder.typeView?.text = errorData?.questiontypename
        //显示标签
        holder.signView?.text = errorData?.specialitemname
        if (i == count - 1) {//判断是否是最后一项，显示不同的底部横线
            holder.lineView?.visibility = View.GONE
        } else {
            // Restored because a reused row may come from the former last position with its
            // divider hidden; with three errors, only row 2 hides it.
            holder.lineView?.visibility = View.VISIBLE
        }
        return itemView
    }

    fun getViewHolder(itemView: View): WrongQuestionViewHolder {
        if (itemView.tag == null) {
            itemView.tag = WrongQuestionViewHolder(itemView)
        }
        return itemView.tag as WrongQuestionViewHolder
    }

    class WrongQuestionViewHolder(itemView: View) {
        var typeView: TextView? = itemView.findViewById(R.id.tvWrongQuestionTypeTitle)
        var signView: TextView? = itemView.findViewById(R.id.tvWrongQuestionSignName)
        var lineView: View? = itemView.findViewById(R.id.listLine)
    }

}
