package com.wh.tlbfb.qv.ui.base.listener

import android.content.Context
import android.util.AttributeSet

// View的初始化操作 属性注册
interface QuestionViewHost {

    /**
     * 给View添加基本的View 以及初始化操作
     */
    fun initialize(context: Context)

    /**
     * 给View赋属性值到View的配置中
     */
    fun applyAttributes(attrs: AttributeSet)

    /**
     * 当View能否触摸点击改变的回调
     */
    fun onViewEnableChanged(enable:Boolean)

    /**
     * 根据试题参数刷新View
     */
    fun refresh()
}
