/*
 * Calls controller.toggleOriginalText only if more than throttleMillis has passed since the last
 * accepted click on targetView, or if targetView is Checkable. Each accepted click stores its time
 * in the view's lastClickTime.
 */
package com.wh.listen.speak.test

import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import com.wh.tlbfb.qv.common.lastClickTime

class ThrottledClickListener(
    private val targetView: View,
    private val throttleMillis: Long,
    private val controller: ListenSpeakController
) : View.OnClickListener {

  override fun onClick(v: View) {
    val now = System.currentTimeMillis()
    val lastClick = targetView.lastClickTime
    if (now - lastClick > throttleMillis || targetView is Checkable) {
      targetView.lastClickTime = now
      // The clicked view is expected to be a LinearLayout
      val typedView = targetView as LinearLayout
      controller.toggleOriginalText()
    }
  }
}
