/*
 * Draws each question as a round numbered indicator whose fill, stroke and text colors come from
 * its result type. The status field picks the scheme: 0 marks questions only as answered or blank,
 * and 1 shows a correction report with separate colors for correct, wrong, and blank or
 * unjudgeable. Colors come from getColor, and the RoundTextView's delegate applies the fill and
 * stroke. items must be set before the list queries the adapter, because getCount and getItem
 * assert that it is non-null.
 */
package com.wh.tlbfb.qv.question.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.constraintlayout.widget.ConstraintLayout
import com.flyco.roundview.RoundTextView
import com.wh.app.config.R
import com.wh.tlbfb.qv.data.QuestionBlank
import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.util.getColor
/**
 * 题目指示器适配器
 */
class QuestionIndicatorAdapter(/**
                                * 题目数据集
                                */
                               var items: List<QuestionBlank>?,
                               /**
                                * 当前状态
                                * 0-展示状态，1-批改状态
                                */
                               var status: Int = 0) : BaseAdapter() {

    override fun getCount(): Int {
        return items!!.size
    }

    override fun getItem(position: Int): Any {
        return items!!.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Inflates item_sheet_circle only when the list has no recycled view to hand back.
        var convertView = convertView
        convertView = if (convertView == null) {
            LayoutInflater.from(parent?.context)
                    .inflate(R.layout.item_sheet_circle, parent, false)
        } else {
            convertView
        }
        val holder = getHolder(convertView!!)
        val item = items?.get(position)
        val text = item?.sort.toString()
        val type = item?.resultType
        val view = holder.indicator
        view.text = text

        // In display status any type other than blank, null included, is colored as answered.
        if (status == 0) {
            // 展示状态
            if (type != null && type == ResultType.blank.type) {
                // 未答题目
                view.getDelegate()?.setBackgroundColor(
                        getColor(R.color.no_answer_question_background_color)!!)
                // The delegate carries the shape's fill and stroke, and the text color is set on
                // the view itself.
                view.getDelegate()?.setStrokeColor(
                        getColor(R.color.no_answer_question_line_color)!!)
                view.setTextColor(getColor(R.color.no_answer_question_text_color)!!)
            } else {
                // 已答题目
                view.getDelegate()?.setBackgroundColor(
                        getColor(R.color.answer_question_background_color)!!)
                view.getDelegate()?.setStrokeColor(getColor(R.color.answer_question_line_color)!!)
                view.setTextColor(getColor(R.color.answer_question_text_color)!!)
            }
        } else if (status == 1) {
            // 批改报告
            if (type != null && type == ResultType.correct.type) {
                // 答对题目
                view.getDelegate()?.setBackgroundColor(
                        getColor(R.color.answer_question_correct_background_color)!!)
                view.getDelegate()?.setStrokeColor(
                        getColor(R.color.answer_question_correct_line_color)!!)
                view.setTextColor(getColor(R.color.answer_question_correct_text_color)!!)
            } else if (type != null && type == ResultType.wrong.type) {
                // 答错题目
                view.getDelegate()?.setBackgroundColor(
                        getColor(R.color.answer_question_error_background_color)!!)
                view.getDelegate()?.setStrokeColor(
                        getColor(R.color.answer_question_error_line_color)!!)
                view.setTextColor(getColor(R.color.answer_question_error_text_color)!!)
            } else if (type != null && type == ResultType.blank.type || type != null && type == ResultType.unjudgeable.type) {
                // 未答题目、无法判断题目
                view.getDelegate()?.setBackgroundColor(
                        getColor(R.color.no_answer_question_background_color)!!)
                view.getDelegate()?.setStrokeColor(
                        getColor(R.color.no_answer_question_line_color)!!)
                view.setTextColor(getColor(R.color.no_answer_question_text_color)!!)
            }
        }

        // In status 1, a null type or one that matches none of the checks sets no colors, and a
        // status other than 0 or 1 sets only the text, so in these cases the view keeps the colors
        // it already had.
        return convertView
    }

    /**
     * Uses the IndicatorHolder stored in the view tag if there is one; otherwise a new holder
     * looks the views up.
     */
    private fun getHolder(view: View): IndicatorHolder {
        val tag = view.tag
        return if (tag == null) IndicatorHolder(view) else tag as IndicatorHolder
    }

    /**
     * These fields have non-null types, so a layout without either id throws as soon as the holder
     * is built.
     */
    class IndicatorHolder(view: View) {
        var container: ConstraintLayout = view.findViewById(R.id.consCircleContainer)
        var indicator: RoundTextView = view.findViewById(R.id.tvQuestionIndicator)
    }
}
