/*
 * MessageView contract that switches a loading state on or off.
 */
package com.wh.tlbfb.qv.question.view

import com.gardavio.eng100.base.mvp.view.impl.MessageView

interface ProgressView : MessageView {
    fun setLoading(loading: Boolean)
}
