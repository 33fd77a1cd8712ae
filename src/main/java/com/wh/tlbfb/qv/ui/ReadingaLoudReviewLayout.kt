package com.wh.tlbfb.qv.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.wh.app.config.R

/**
 * 短文朗读回顾: score, own recording and reference reading, laid out like the 口头表达 review.
 */
class ReadingaLoudReviewLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : OralExpressionReviewLayout(context, attrs, defStyleAttr) {

    override fun refresh() {
        super.refresh()
        findViewById<TextView>(R.id.tvTopicTitle)?.text = "短文朗读"
    }
}
