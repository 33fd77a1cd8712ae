/*
 * Declares custom view setup hooks for XML attributes, the view, data binding, and enabling the
 * whole view.
 */
package com.wh.tlbfb.qv.ui.base.impl

import android.content.Context
import android.util.AttributeSet

interface IBaseView {

    fun initAttributes(attrs: AttributeSet)

    fun initView(context: Context)

    fun bindData()

    fun delegateViewEnable(isEnable: Boolean)
}
