/*
 * Shows the answer-sheet page of a question set: a grid of blanks plus a submit button that drops
 * repeated taps. initView fetches the activity-scoped QuestionDataViewModel, which loadData, the
 * grid click handler and the submit listener all read, so it must run before them. The presenter
 * is bound to this pager, and showBlanks and showBlankCount are the BlankView callbacks it reports
 * into. A tapped grid cell becomes a page index that is posted as a jump event. Submitting also
 * posts an event instead of acting directly.
 */
package com.wh.tlbfb.qv.question

import android.view.View
import android.widget.Button
import android.widget.Checkable
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.gardavio.eng100.base.utils.ToastUtils
import com.gardavio.eng100.base.view.NoScrollGridView
import com.wh.app.config.R
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.QuestionBlank
import com.wh.tlbfb.qv.data.event.EventBusFlag
import com.wh.tlbfb.qv.data.event.EventBusModel
import com.wh.tlbfb.qv.common.lastClickTime
import com.wh.tlbfb.qv.question.adapter.QuestionIndicatorAdapter
import com.wh.quiz.question.presenter.BlankPresenter
import com.wh.tlbfb.qv.question.view.BlankView
import com.wh.tlbfb.qv.question.viewmodel.QuestionDataViewModel
import com.wh.tlbfb.qv.ui.base.BasePager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.wh.tlbfb.question.util.postEvent
import com.wh.tlbfb.qv.common.onItemClick

class QuestionLastPager : BasePager(), BlankView {

    var dataViewModel: QuestionDataViewModel? = null

    var presenter: BlankPresenter? = null

    override fun initPresenter() {
        // getController() must be non-null and an AppCompatActivity here, or this line throws.
        presenter = BlankPresenter(getController()!! as AppCompatActivity)
        bindPresenter(presenter, this)
    }

    override fun getLayoutId(): Int {
        return R.layout.pager_question_last
    }

    override fun initView() {
        // Scoped to the activity, so every pager in the same activity gets the same
        // QuestionDataViewModel instance and pager model.
        dataViewModel = ViewModelProviders.of(getController()!! as FragmentActivity).get(QuestionDataViewModel::class.java);

        val submitButton: Button = findCachedView(R.id.submitResult) as Button
        // Taps arriving within 3000 ms of the last accepted tap are dropped by the listener.
        submitButton.setOnClickListener(ThrottledClickListener(submitButton, 3000L, this))
    }

    override fun loadData() {
        val pagerModel = dataViewModel?.getPagerModel()
        // Throws if initView has not set dataViewModel or the pager model is null.
        presenter?.loadBlanks(pagerModel!!)
    }

    override fun onFragmentVisible() {
    }

    override fun onFragmentInvisible() {
    }

    /**
     * Runs on the main thread and reacts only to the question-card refresh flag; it skips the
     * reload when there is no pager model.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    fun flushDataEvent(flag: EventBusFlag) {
        when (flag) {
            EventBusFlag.Notification_flush_question_card -> {
                dataViewModel?.getPagerModel()?.let {
                    presenter?.loadBlanks(it)
                }
            }
            else -> {
            }
        }
    }

    override fun showBlanks(dataList: List<QuestionBlank>) {
        // A new adapter is built on each call, so a refresh replaces the whole grid.
        val adapter = QuestionIndicatorAdapter(dataList)

        val sheetGridView = findCachedView(R.id.sheetGridView) as NoScrollGridView
        sheetGridView.adapter = adapter

        sheetGridView.onItemClick { _, position ->
            val curModel = dataViewModel?.getPagerModel()
            // Taps do nothing while isLoaded() is true or there is no pager model; a null
            // isLoaded() result throws.
            if (!dataViewModel?.isLoaded()!! && curModel != null) {
                // When getAudioUrl() returns "3", the slide lookup is used without the question
                // count. Otherwise the page lookup also needs getQuestionCount(), which must be
                // non-null.
                if (dataViewModel?.getAudioUrl() == "3") {
                    presenter?.findSlideIndex(curModel, position)
                } else {
                    presenter?.findPageIndex(
                        curModel,
                        dataViewModel?.getQuestionCount()!!,
                        position
                    )
                }
            }
        }
    }

    fun setSubmitEnabled(isEnabled: Boolean) {
        // A nullable cast, so the call does nothing before the view exists or when the button is
        // missing.
        val submitButton: Button? = findCachedView(R.id.submitResult) as Button?
        if (submitButton != null) {
            submitButton.isEnabled = isEnabled
        }
    }

    override fun showBlankCount(destPageIndex: Int) {
        // This only posts the destination page; whichever subscriber handles
        // Notification_jump_pager does the switch.
        postEvent(EventBusModel(EventBusFlag.Notification_jump_pager, destPageIndex))
    }

    override fun showToast(error: String?) {
        ToastUtils.showShortToast(error)
    }

    /**
     * Ignores repeated clicks within [interval]; in test mode the result can only be
     * submitted once the last page has been reached.
     */
    private class ThrottledClickListener(
        private val target: View,
        private val interval: Long,
        private val pager: QuestionLastPager
    ) : View.OnClickListener {
        /**
         * Elapsed time is measured against the time stored on the target view. With a 3000 ms
         * interval, a tap at 5000 after one at 3000 is ignored, and one at 6001 is accepted.
         * Checkable targets skip the check.
         */
        override fun onClick(v: View?) {
            val currentTime: Long = System.currentTimeMillis()
            if (currentTime - target.lastClickTime > interval || target is Checkable) {
                target.lastClickTime = currentTime
                val questionCount = pager.dataViewModel?.getQuestionCount()
                val totalPages = pager.dataViewModel?.getTotalPages()
                val currentPagerIndex = pager.dataViewModel?.getCurrentIndex()
                val type = AnswerTypeEntry.TEST.type
                if (questionCount != null && questionCount == type) {
                    // Index of the last page: a totalPages of 5 gives 4, so the result is posted
                    // only when the current index is 4 or more. A null totalPages or current index
                    // throws.
                    val fistIndex: Int = (totalPages!! - 1).toInt()
                    if (fistIndex <= currentPagerIndex!!) {
                        EventBus.getDefault().post(EventBusFlag.Notification_submitssion_result)
                    } else {
                        // The last page has not been reached, so nothing is posted and only this
                        // toast is shown.
                        ToastUtils.showCenteredToast("\u97f3\u9891\u672a\u7ed3\u675f\uff0c\u4e0d\u80fd\u63d0\u4ea4\u7b54\u6848\uff01")
                    }
                } else {
                    EventBus.getDefault().post(EventBusFlag.Notification_submitssion_result)
                }
            }
        }
    }

    /**
     * Created on the first lookup and emptied in onDestroyView, so views from a destroyed layout
     * are not returned after it is recreated.
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun shouldCacheViews(): Boolean = false

    override fun findCachedView(resid: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>(16).also { viewCache = it }
        var view = cache[resid]
        // A miss is stored as null and searched again on the next call. Without a root view
        // nothing is stored.
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById<View>(resid)
            cache[resid] = view
        }
        return view
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
