/*
 * View contract that delivers a non-null list of BasePager test papers for display.
 */
package com.wh.listen.fullmarks.download

import com.wh.tlbfb.qv.ui.base.BasePager
import com.gardavio.eng100.base.mvp.view.impl.MessageView

interface PagerListView : MessageView {
    /**
     * 显示测试卷列表
     * @param pagerList 测试卷列表
     */
    fun showPagerList(pagerList: List<BasePager>)

}
