/*
 * Shows the question's topic title as one text line inside the base question view. Padding,
 * attributes, enable and show-answer changes are ignored by leaving those hooks empty.
 */
package com.wh.tlbfb.qv.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import com.wh.app.config.R
import com.wh.tlbfb.qv.ui.base.BaseQuestionView

/**
 * 描述: 居中文字控制
 */
class CenterTextLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseQuestionView(context, attrs, defStyleAttr) {

    /**
     * Null until initialize inflates the layout; refresh uses a safe call, so it does nothing
     * before then.
     */
    var tvUI: TextView? = null
    override fun initialize(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.item_title, this, false)
        tvUI = view.findViewById(R.id.tvUI)
        addView(view)
    }

    override fun applyAttributes(attrs: AttributeSet) {

    }

    override fun refresh() {
        // Reads topicTitle from the entry held by the base class, and a null title leaves the text
        // empty.
        tvUI?.text = questionViewEntry.topicTitle
    }

    override fun setTopPadding(padding: Int) {

    }

    override fun setBottomPadding(padding: Int) {

    }

    override fun setLeftPadding(padding: Int) {

    }

    override fun setRightPadding(padding: Int) {

    }

    override fun onViewEnableChanged(viewEnable: Boolean) {

    }

    override fun onShowAnswersChanged(showAnswers: Boolean) {

    }
}
