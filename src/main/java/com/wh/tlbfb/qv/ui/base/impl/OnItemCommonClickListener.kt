/*
 * Receives a click on a common item, which is identified by an Int sort value.
 */
package com.wh.tlbfb.qv.ui.base.impl

interface OnItemCommonClickListener {
    fun onItemCommonClick(sort: Int)
}
