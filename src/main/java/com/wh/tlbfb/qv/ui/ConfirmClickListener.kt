/*
 * Handles a tap on a dialog's confirm button by debouncing it on the target view, telling the
 * window's action listener to confirm, then cancelling the dialog if it is showing and dismissing
 * the window.
 */
package com.wh.tlbfb.qv.ui

import android.view.View
import android.widget.Checkable
import com.flyco.roundview.RoundTextView
import com.wh.tlbfb.qv.common.lastClickTime
class ConfirmClickListener(private val targetView: View, private val delay: Long, private val window: DialogPromptWindow) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val currentTimeMillis = System.currentTimeMillis()
        // With delay 300, taps at 1000 and 1250 accept only the first, since 250 is not more than
        // 300; a Checkable view skips this check.
        if (currentTimeMillis - targetView.lastClickTime > delay || targetView is Checkable) {
            targetView.lastClickTime = currentTimeMillis
            val tipText = targetView as RoundTextView
            // A missing listener is skipped, but the window is still closed below.
            window.getOnActionEventListener()?.onConfirm()
            if (window.dialog != null && window.dialog!!.isShowing) {
                window.dialog!!.cancel()
            }
            window.dismissAllowingStateLoss()
        }
    }
}
