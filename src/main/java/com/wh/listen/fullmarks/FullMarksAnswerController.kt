package com.wh.listen.fullmarks

import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import com.wh.tlbfb.qv.click.ViewClickBinder
import com.wh.tlbfb.question.util.AsyncRunner
import com.wh.tlbfb.qv.util.observer.ResultObserver

class FullMarksAnswerController {

    private class InitViewAction(
        private val controller: FullMarksAnswerController
    ) : () -> Unit {
        override fun invoke() {
            // The empty-string save runs asynchronously, and going back waits for it to complete.
            AsyncRunner.runAsync(
                {
                    controller.saveAnswerRecord("")
                    true
                },
                object : ResultObserver<Boolean>() {
                    override fun onComplete() {
                        controller.onBackPressed()
                    }
                }
            )

        }
    }

    private class CompleteObserver : ResultObserver<Boolean>() {
        override fun onComplete() {
        }

    }

    private class DebouncedClickListener(
        private val clickedView: View,
        private val interval: Long,
        private val controller: FullMarksAnswerController
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            val currentTimeMillis = System.currentTimeMillis()
            // Checkable views skip the interval, so every toggle is handled. With interval 500 and
            // the last click at 1000, a click at 1400 is dropped and one at 1600 is handled.
            if (currentTimeMillis - ViewClickBinder.getLastClickTime(clickedView) > interval
                || clickedView is Checkable
            ) {
                ViewClickBinder.setLastClickTime(clickedView, currentTimeMillis)
                clickedView as LinearLayout
                controller.onLayoutClick()
            }
        }
    }
}
