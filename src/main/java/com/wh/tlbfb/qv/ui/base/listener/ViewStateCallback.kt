/*
 * Reports the current index along with enter, exit, show and hide events.
 */
package com.wh.tlbfb.qv.ui.base.listener

/**
 * 用于View的显示隐藏进入退出等Callback
 *
 */
interface ViewStateCallback {

    fun getCurrentIndex(): Int

    fun onEnter()

    fun onExit()

    fun onShow()

    fun onHide()

}
