/*
 * Shows the final screen of a listen-speak session, where the user sees whether their answers were
 * submitted and can submit them again. Route-injected fields set the starting state. isUpload
 * chooses the success or error panel, and workID chooses between the homework request and the
 * answer-type request. Resubmitting starts a spinning progress icon and calls the presenter. The
 * presenter's callbacks then stop the spinner, switch panels and, on some paths, post sticky
 * EventBus events so the homework or sample lists refresh. initPresenter must run before any
 * resubmit click, or the request is skipped.
 */
package com.wh.listen.speak.test

import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.flyco.roundview.RoundTextView
import com.gardavio.eng100.base.bean.RefreshHomeworkEvent
import com.gardavio.eng100.base.utils.NetworkUtils
import com.gardavio.eng100.base.utils.ToastUtils
import com.gardavio.eng100.listentest.bean.RefreshSampleEventBus
import com.wh.listen.speak.test.callback.ListenView
import com.wh.listen.speak.test.presenter.SpeakTestPresenter
import com.wh.tlbfb.qv.common.singleClick
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.ui.base.BaseController
import org.greenrobot.eventbus.EventBus
import kotlin.jvm.JvmField

@Route(path = "/listenspeak/lastpager")
class ListenSpeakLastController : BaseController(), ListenView {

    /**
     * Created in initPresenter. While it is null, the ?. calls in the submit methods send nothing.
     */
    private var presenter: SpeakTestPresenter? = null
    /**
     * Filled by route injection. When true, the answers are already uploaded, so initView shows
     * the success panel and posts a refresh event. When false, it shows the error panel with the
     * resubmit button.
     */
    @Autowired
    @JvmField
    var isUpload: Boolean = false
    @Autowired
    @JvmField
    var answerCode: String = ""
    @Autowired
    @JvmField
    var qPCode: String = ""
    @Autowired
    @JvmField
    var qPTitle: String = ""
    /**
     * Answer payload, passed unchanged to both submit requests.
     */
    @Autowired
    @JvmField
    var data: String = ""
    /**
     * A non-empty value selects the homework path: submitReadingAnswer plus RefreshHomeworkEvent.
     * An empty value selects submitSpeakAnswer plus RefreshSampleEventBus.
     */
    @Autowired
    @JvmField
    var workID: String = ""
    /**
     * Compared with PRACTICE to choose practice or exam wording. submitByAnswerType also sends it
     * as a string.
     */
    @Autowired
    @JvmField
    var answerType: Int = AnswerTypeEntry.PRACTICE.type
    /**
     * Incremented by showPageIndex and showTotal each time their argument is 0.
     */
    private var successCount: Int = 0

    override fun loadData() {

    }

    override fun initView() {
        // immersionBar comes from the base class. If it is null, the whole chain is skipped.
        immersionBar?.titleBar(R.id.toolbar)?.init()
        val toolbar = findViewById<View>(R.id.toolbar)

        val toolbarTitle = toolbar?.findViewById<TextView>(R.id.toolbarTitle)
        val cons_toolbar_Back = toolbar?.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)
        cons_toolbar_Back?.let {
            it.singleClick {
                onBackPressed()
            }
        }

        toolbarTitle?.text = qPTitle
        val imageProgress = findViewById<ImageView>(R.id.imageProgress)
        // Kept invisible rather than gone, so the layout does not shift when
        // startProgressAnimation shows it.
        imageProgress?.visibility = View.INVISIBLE
        // The texts set in this branch are the practice wording, and the else branch sets the exam
        // wording.
        if (answerType == AnswerTypeEntry.PRACTICE.type) {
            val tvQuestionPromptBottom = findViewById<TextView>(R.id.tvQuestionPromptBottom)
            tvQuestionPromptBottom?.text = "练习成绩将在24小时之内发布"
            val tvGrading = findViewById<TextView>(R.id.tvGrading)
            tvGrading?.text = "练习结束 正在提交答案..."
        } else {
            val tvQuestionPromptBottom = findViewById<TextView>(R.id.tvQuestionPromptBottom)
            tvQuestionPromptBottom?.text = "考试成绩将在24小时之内发布"
            val tvGrading = findViewById<TextView>(R.id.tvGrading)
            tvGrading?.text = "考试结束 正在提交答案..."
        }

        // isUpload false overwrites the grading text set above with the failure prompt.
        if (!isUpload) {
            val rlActionSuccess = findViewById<RelativeLayout>(R.id.rlActionSuccess)
            rlActionSuccess?.visibility = View.GONE

            val rlActionError = findViewById<RelativeLayout>(R.id.rlActionError)
            rlActionError?.visibility = View.VISIBLE

            val tvGrading = findViewById<TextView>(R.id.tvGrading)
            tvGrading?.text = "提交失败，请点击重新提交！"

            val resubmit = findViewById<RoundTextView>(R.id.resubmit)
            resubmit?.let {
                it.singleClick {
                    // Uses the same empty test as the workID checks below, so the request chosen
                    // here matches the refresh event posted later.
                    if (!TextUtils.isEmpty(workID)) {
                        submitByWorkId()
                    } else {
                        submitByAnswerType()
                    }
                }
            }
        } else {
            val rlActionSuccess = findViewById<RelativeLayout>(R.id.rlActionSuccess)
            rlActionSuccess?.visibility = View.VISIBLE

            val rlActionError = findViewById<RelativeLayout>(R.id.rlActionError)
            rlActionError?.visibility = View.GONE
            // Posted sticky so a list screen that registers after this point still receives the
            // refresh.
            if (!workID.isNullOrEmpty()) {
                EventBus.getDefault().postSticky(RefreshHomeworkEvent(1))
            } else {
                EventBus.getDefault().postSticky(RefreshSampleEventBus(1))
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.controller_listen_speak_last
    }

    override fun initPresenter() {
        presenter = SpeakTestPresenter(this)
        presenter?.setTitle(this.javaClass.name)
        attachPresenter(presenter, this)
    }


    /**
     * When offline, it only shows a toast and the resubmit button stays visible. When online, it
     * hides resubmit until a failure callback shows it again, which blocks repeat sends. It then
     * restores the "submitting" text, starts the spinner and sends the homework request. The
     * result arrives through the view callbacks below.
     */
    private fun submitByWorkId() {
        if (NetworkUtils.isNetworkConnected()) {
            val resubmit = findViewById<RoundTextView>(R.id.resubmit)
            resubmit?.visibility = View.GONE
            if (answerType == AnswerTypeEntry.PRACTICE.type) {
                val tvGrading = findViewById<TextView>(R.id.tvGrading)
                tvGrading?.text = "练习结束 正在提交答案..."
            } else {
                val tvGrading = findViewById<TextView>(R.id.tvGrading)
                tvGrading?.text = "考试结束 正在提交答案..."
            }
            startProgressAnimation()
            presenter?.submitReadingAnswer(userId, workID, userToken, data)
        } else {
            ToastUtils.showCenteredToast("请检查网络！")
        }
    }

    /**
     * Same flow as submitByWorkId, but calls submitSpeakAnswer with answerType turned into a
     * string in place of workID.
     */
    private fun submitByAnswerType() {
        if (NetworkUtils.isNetworkConnected()) {
            val resubmit = findViewById<RoundTextView>(R.id.resubmit)
            resubmit?.visibility = View.GONE
            if (answerType == AnswerTypeEntry.PRACTICE.type) {
                val tvGrading = findViewById<TextView>(R.id.tvGrading)
                tvGrading?.text = "练习结束 正在提交答案..."
            } else {
                val tvGrading = findViewById<TextView>(R.id.tvGrading)
                tvGrading?.text = "考试结束 正在提交答案..."
            }
            startProgressAnimation()
            presenter?.submitSpeakAnswer(userId, answerType.toString(), userToken, data)
        } else {
            ToastUtils.showCenteredToast("请检查网络！")
        }
    }

    /**
     * Success callback. Gives the same panel state and refresh event as initView's uploaded
     * branch.
     */
    override fun hideContent() {
        stopProgressAnimation()
        val rlActionSuccess = findViewById<RelativeLayout>(R.id.rlActionSuccess)
        rlActionSuccess?.visibility = View.VISIBLE

        val rlActionError = findViewById<RelativeLayout>(R.id.rlActionError)
        rlActionError?.visibility = View.GONE
        if (!workID.isNullOrEmpty()) {
            EventBus.getDefault().postSticky(RefreshHomeworkEvent(1))
        } else {
            EventBus.getDefault().postSticky(RefreshSampleEventBus(1))
        }
    }

    /**
     * Failure callback. Shows the error panel, makes resubmit visible again and posts a refresh
     * event. A value of 2 or more shows a toast and calls finish(). finish() does not return, so
     * the panel updates below still run.
     */
    override fun showPageIndex(pageIndex: Int) {
        stopProgressAnimation()
        if (pageIndex == 0) {
            successCount++
        }
        if (pageIndex >= 2) {
            ToastUtils.showShortToast("数据答案不符合规范！")
            finish()
        }
        val rlActionSuccess = findViewById<RelativeLayout>(R.id.rlActionSuccess)
        rlActionSuccess?.visibility = View.GONE

        val rlActionError = findViewById<RelativeLayout>(R.id.rlActionError)
        rlActionError?.visibility = View.VISIBLE

        val tvGrading = findViewById<TextView>(R.id.tvGrading)
        tvGrading?.text = "提交失败，请点击重新提交！"
        val resubmit = findViewById<RoundTextView>(R.id.resubmit)
        resubmit?.visibility = View.VISIBLE
        if (!workID.isNullOrEmpty()) {
            EventBus.getDefault().postSticky(RefreshHomeworkEvent(1))
        } else {
            EventBus.getDefault().postSticky(RefreshSampleEventBus(1))
        }
    }

    /**
     * Success callback without a refresh event. It only switches the panels.
     */
    override fun showContent() {
        stopProgressAnimation()

        val rlActionSuccess = findViewById<RelativeLayout>(R.id.rlActionSuccess)
        rlActionSuccess?.visibility = View.VISIBLE

        val rlActionError = findViewById<RelativeLayout>(R.id.rlActionError)
        rlActionError?.visibility = View.GONE
    }

    /**
     * Same failure handling as showPageIndex: 0 counts in successCount, and 2 or more shows a
     * toast and finishes. Unlike showPageIndex, it posts no refresh event.
     */
    override fun showTotal(total: Int) {
        stopProgressAnimation()
        if (total == 0) {
            successCount++
        }
        if (total >= 2) {
            ToastUtils.showShortToast("数据答案不符合规范！")
            finish()
        }
        val rlActionSuccess = findViewById<RelativeLayout>(R.id.rlActionSuccess)
        rlActionSuccess?.visibility = View.GONE

        val rlActionError = findViewById<RelativeLayout>(R.id.rlActionError)
        rlActionError?.visibility = View.VISIBLE

        val tvGrading = findViewById<TextView>(R.id.tvGrading)
        tvGrading?.text = "提交失败，请点击重新提交！"
        val resubmit = findViewById<RoundTextView>(R.id.resubmit)
        resubmit?.visibility = View.VISIBLE
    }

    override fun onAnswerDataSaved(data: String) {

    }

    /**
     * Non-null only while the spinner runs. stopProgressAnimation uses null to mean "not running".
     */
    private var animation: RotateAnimation? = null

    /**
     * 启动进度图标的旋转动画
     */
    fun startProgressAnimation() {
        // A pivot of 0.5 relative to the view itself spins the icon about its centre. With a 500
        // ms duration, INFINITE repeats and a linear interpolator, it turns at a steady two turns
        // per second.
        animation = RotateAnimation(
            0.0f,
            360.0f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        animation?.duration = 500
        animation?.fillAfter = true
        animation?.repeatMode = Animation.RESTART
        animation?.interpolator = LinearInterpolator()
        animation?.repeatCount = Animation.INFINITE
        val imageProgress = findViewById<ImageView>(R.id.imageProgress)
        imageProgress?.visibility = View.VISIBLE
        // A new RotateAnimation is built on each call, so the one attached here replaces the
        // view's previous animation.
        imageProgress?.animation = animation
        animation?.start()
    }

    /**
     * 结束进度图标的旋转动画
     */
    fun stopProgressAnimation() {
        // The null guard makes repeated calls do nothing. The view is hidden only when a spinner
        // was running.
        if (animation != null) {
            animation?.cancel()
            val imageProgress = findViewById<ImageView>(R.id.imageProgress)
            imageProgress?.visibility = View.INVISIBLE
            animation = null
        }
    }
}
