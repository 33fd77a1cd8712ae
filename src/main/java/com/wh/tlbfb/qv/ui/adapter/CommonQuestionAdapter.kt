/*
 * Backs a list widget with a fixed list of CommonDataBean rows: getView reuses or inflates a row,
 * binds the sort number and item name, and styles the button by the isAnswered flag. Only the
 * button forwards clicks, passing the row position to the listener given to
 * setOnItemClickListener; the listener may be set after binding because the lambda reads the field
 * at click time.
 */
package com.wh.tlbfb.qv.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.flyco.roundview.RoundTextView
import com.gardavio.eng100.base.callback.OnItemClickListener
import com.gardavio.eng100.listentest.R
import com.wh.tlbfb.qv.data.CommonDataBean
import com.gardavio.eng100.base.utils.AndroidUtils

class CommonQuestionAdapter(private val commonQuestionTypeList: List<CommonDataBean>) :
    BaseAdapter() {

    override fun getCount(): Int {
        return commonQuestionTypeList.size
    }

    override fun getItem(position: Int): Any = commonQuestionTypeList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    fun getHolder(itemView: View): ViewHolder? {
        // Reuses a ViewHolder found in the view's tag, otherwise builds a new one; a tag holding
        // any other type makes the cast throw.
        return (itemView.tag ?: ViewHolder(itemView)) as ViewHolder
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val contentView =
            convertView ?: LayoutInflater.from(parent.context)
                .inflate(R.layout.item_common_question_type, parent, false)
        val holder = getHolder(contentView)
        val commonQuestionTypeItem = commonQuestionTypeList[position]
        val isAnswered = commonQuestionTypeItem.isAnswered
        val itemName = commonQuestionTypeItem.itemName
        val sortNum = commonQuestionTypeItem.sortNum
        holder!!.tvSortNum.text = sortNum
        holder.tvCommonQuestionItem.text = itemName
        // isAnswered is parsed with String.toBoolean: only "true" in any letter case selects the
        // first label and colour, while anything else, such as "1" or "yes", falls to the else
        // branch.
        if (isAnswered.toBoolean()) {
            holder.btnCommonQuestion.text = "继续练习"
            holder.btnCommonQuestion.delegate.setBackgroundColor(AndroidUtils.getColor(R.color.btn_bg_color_daylight))
        } else {
            holder.btnCommonQuestion.text = "同类题练习"
            holder.btnCommonQuestion.delegate.setBackgroundColor(AndroidUtils.getColor(R.color.app_main_color))
        }
        // Each bind replaces the previous listener, so a recycled row reports its current position
        // rather than the one it was first bound to.
        holder.btnCommonQuestion.setOnClickListener { v ->
           onItemClickListener?.onItemClick(v, position)
        }
        return contentView
    }


    inner class ViewHolder(itemView: View) {
        val tvSortNum: RoundTextView = itemView.findViewById<RoundTextView>(R.id.tvSortNum)
        val tvTestPointTitle: TextView = itemView.findViewById<TextView>(R.id.tvTestPointTitle)
        val tvCommonQuestionItem: TextView = itemView.findViewById<TextView>(R.id.tvCommonQuestionItem)
        val btnCommonQuestion: RoundTextView = itemView.findViewById<RoundTextView>(R.id.btnCommonQuestion)

    }

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        this.onItemClickListener = onItemClickListener
    }

}
