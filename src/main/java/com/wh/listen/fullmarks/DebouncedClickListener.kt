/*
 * Handles the review screen's answer button. A click that passes the time check opens the
 * wrong-question answer route with the review's identifiers and question JSON, all read from
 * QuestionReviewController, and then finishes that review.
 */
package com.wh.listen.fullmarks

import android.view.View
import android.widget.Checkable
import com.alibaba.android.arouter.launcher.ARouter
import com.flyco.roundview.RoundTextView
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.common.lastClickTime

// Ignores repeated clicks within the debounce period, then opens the answer page and closes the review.
class DebouncedClickListener(private val view: View, private val debouncePeriod: Long, private val controller: QuestionReviewController) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        // Passes when more than debouncePeriod ms have gone by since the stored time. For example,
        // with 300 and a last click at 1000, a click at 1250 is dropped and one at 1301 goes
        // through. Checkable views skip the check.
        if (currentTime - view.lastClickTime > debouncePeriod || view is Checkable) {
            // Stored only on accepted clicks, so dropped clicks do not extend the wait.
            view.lastClickTime = currentTime
            val answerAction = view as RoundTextView
            // questionJson is whatever the view model's title holds at click time, or null if the
            // view model is not set.
            ARouter.getInstance().build("/fullmarks/wrongquestionanswer")
                .withString("bookCode", controller.bookCode)
                .withString("questionTypeName", controller.questionTypeName)
                .withString("questionType", controller.questionType)
                .withString("specialItemID", controller.specialItemID)
                .withString("specialItemName", controller.specialItemName)
                .withString("questionJson", controller.viewModel?.title?.value)
                .withString("workID", controller.workID)
                .withString("workType", controller.workType)
                .withInt("answerType", AnswerTypeEntry.PRACTICE.type)
                .withInt("actionType", 1)
                .withBoolean("isTestReview", false)
                .navigation(controller.hostActivity)
            // Runs after navigation is requested, so the review closes behind the answer page.
            controller.finish()
        }
    }
}
