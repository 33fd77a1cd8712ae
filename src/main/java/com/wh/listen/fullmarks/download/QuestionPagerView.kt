package com.wh.listen.fullmarks.download

import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.QuestionViewEntry
import com.gardavio.eng100.base.mvp.view.impl.MessageView

/**
 * Only the title may be null. The pager model and entries must always be supplied.
 */
interface QuestionPagerView : MessageView {
    /**
     * 显示测试卷
     * @param pagerModel 测试卷
     */
    fun showPager(pagerModel: QuestionPagerModel)

    /**
     * 显示测试卷标题
     * @param pagerTitle 测试卷标题
     */
    fun showPagerTitle(pagerTitle: String?)

    /**
     * 显示习题卡
     * @param entries 按钮列表
     */
    fun showEntries(entries: List<QuestionViewEntry>)

    fun hideLoading()
}
