/*
 * Handles a tap on a dialog's cancel button by debouncing it on the target view, telling the
 * window's action listener to cancel, then cancelling the dialog if it is showing and dismissing
 * the window.
 */
package com.wh.tlbfb.qv.ui

import android.view.View
import android.widget.Checkable
import com.flyco.roundview.RoundTextView
import com.wh.tlbfb.qv.common.lastClickTime
class CancelClickListener(private val targetView: View, private val delay: Long, private val window: DialogPromptWindow) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val currentTimeMillis = System.currentTimeMillis()
        // A tap counts only if more than delay ms passed since this view's last accepted tap, so
        // with delay 300 taps at 1000 and 1250 accept only the first; a Checkable view always
        // passes.
        if (currentTimeMillis - targetView.lastClickTime > delay || targetView is Checkable) {
            targetView.lastClickTime = currentTimeMillis
            val tipText = targetView as RoundTextView
            // The listener is called while the dialog is still up, before it is cancelled and
            // dismissed.
            window.getOnActionEventListener()?.onCancel()
            if (window.dialog != null && window.dialog!!.isShowing) {
                window.dialog!!.cancel()
            }
            window.dismissAllowingStateLoss()
        }
    }
}
