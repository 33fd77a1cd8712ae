/*
 * Declares a Runnable with explicit calls to start and stop its loop.
 */
package com.wh.tlbfb.qv.ui.base.impl

interface BaseLoop : Runnable {
    fun startLoop()
    fun stopLoop()
}
