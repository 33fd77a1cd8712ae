/*
 * Receives results by type, result type, index and user text, and separately receives common
 * entries by index; every argument may be null.
 */
package com.wh.tlbfb.qv.ui.base.impl

import com.wh.tlbfb.qv.data.CommonEntry
import com.wh.tlbfb.qv.data.TTypeEntry

interface OnNotifyResultListener {

    fun onNotifyResult(type: TTypeEntry?, resultType: Int?, index: Int?, userContent: String?)

    fun onNotifyCommon(index: Int?, commonEntry: CommonEntry?)

}
