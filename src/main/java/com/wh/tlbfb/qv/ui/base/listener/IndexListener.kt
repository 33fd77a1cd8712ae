/*
 * Receives the index of an item when it is selected.
 */
package com.wh.tlbfb.qv.ui.base.listener

interface IndexListener {

    /**
     * 监听选中
     */
    fun onSelected(index: Int)
}
