/*
 * Fills one row per common question type with a sort number, an item name and an action button.
 * The button's label and background depend on whether the type was answered. Button clicks are
 * passed with their row position to a listener set through setOnItemClickListener.
 */
package com.wh.quiz.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.flyco.roundview.RoundTextView
import com.gardavio.eng100.base.callback.OnItemClickListener
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.listentest.R
import com.wh.tlbfb.qv.data.CommonDataBean

/**
 * @description 常见题型adapter
 */
class CommonQuestionAdapter(commonQuestionTypeList: List<CommonDataBean>) : BaseAdapter() {

    /**
     * Stays null until setOnItemClickListener is called; clicks before then are ignored.
     */
    private var itemClickListener: OnItemClickListener? = null
    private val questionTypes: List<CommonDataBean> = commonQuestionTypeList

    inner class CommonQuestionViewHolder(itemView: View) {
        val sortNumView: RoundTextView = itemView.findViewById(R.id.tvSortNum)
        val pointTitleView: TextView = itemView.findViewById(R.id.tvTestPointTitle)
        val questionItemView: TextView = itemView.findViewById(R.id.tvCommonQuestionItem)
        val actionButton: RoundTextView = itemView.findViewById(R.id.btnCommonQuestion)
    }

    override fun getCount(): Int {
        return questionTypes.size
    }

    override fun getItem(position: Int): Any {
        return questionTypes[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.context).inflate(R.layout.item_common_question_type, parent, false)
        }
        // getViewHolder never returns null, so the !! on the next use of viewHolder cannot fail.
        val viewHolder = getViewHolder(convertView!!)
        val data = questionTypes[position]
        val isAnswered = data.isAnswered
        val itemName = data.itemName
        val sortNum = data.sortNum

        viewHolder!!.sortNumView.setText(sortNum)
        viewHolder.questionItemView.setText(itemName)

        // isAnswered 为字符串形式的布尔值
        val answer = java.lang.Boolean.valueOf(isAnswered)
        // Boolean.valueOf treats only "true", in any case, as true. Null or any other text gives
        // false, so such rows get the unanswered label and the main app colour.
        if (answer) {
            viewHolder.actionButton.setText("继续练习")
            // The colour is set through the round view's delegate because the background is drawn
            // by it.
            viewHolder.actionButton.delegate.setBackgroundColor(AndroidUtils.getColor(R.color.btn_bg_color_daylight))
        } else {
            viewHolder.actionButton.setText("同类题练习")
            viewHolder.actionButton.delegate.setBackgroundColor(AndroidUtils.getColor(R.color.app_main_color))
        }

        // A new listener is set on every bind so that a recycled row reports its current position
        // and not the one it was first inflated for.
        viewHolder.actionButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (itemClickListener != null) {
                    itemClickListener?.onItemClick(view, position)
                }
            }
        })
        return convertView
    }

    /**
     * Returns the holder kept in the view's tag when present, and otherwise builds one by finding
     * the four child views.
     */
    fun getViewHolder(itemView: View): CommonQuestionViewHolder? {
        return if (itemView.tag == null) {
            CommonQuestionViewHolder(itemView)
        } else {
            itemView.tag as CommonQuestionViewHolder
        }
    }

    /**
     * Passing null turns off click delivery.
     */
    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.itemClickListener = listener
    }
}
