package com.wh.tlbfb.qv.question

import android.widget.ListView
import com.wh.app.config.R
import com.wh.tlbfb.qv.question.adapter.TopicTextAdapter
import com.wh.tlbfb.qv.ui.base.BasePager

/**
 * 原文: the transcript of the current page's audio over the answer pages, one row per line
 * (W:/M: lines get a speaker icon).
 */
class OriginalPager : BasePager() {

    var original: String? = null

    override fun getLayoutId(): Int = R.layout.pager_original

    override fun initView() {
        val lines = original.orEmpty().replace("\\n", "\n").split("\n").filter { it.isNotBlank() }
        (findCachedView(R.id.originalListView) as ListView).adapter = TopicTextAdapter(lines)
    }
}
