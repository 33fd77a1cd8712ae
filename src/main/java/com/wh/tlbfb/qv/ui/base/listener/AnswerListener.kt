package com.wh.tlbfb.qv.ui.base.listener

import com.wh.tlbfb.qv.data.CommonEntry
import com.wh.tlbfb.qv.data.TTypeEntry

/**
 * 试题答案操作相应Listener
 *
 */
interface AnswerListener {

    /**
     * 答案改变
     */
    fun onAnswerChanged(entry: TTypeEntry?, row:Int?, column:Int?, answer:String?)

    /**
     * 点击Item
     */
    fun onItemClicked(count:Int?,entry: CommonEntry?)
}
