/*
 * A Runnable that also declares hooks for completion and for cancellation.
 */
package com.wh.tlbfb.qv.ui.base.listener

interface CancellableRunnable: Runnable {

    fun onDone()

    fun onCancel()

}
