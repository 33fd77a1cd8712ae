/*
 * Runs one listening-question session: it loads the paper from a saved local record or from the
 * network, builds the question pages, drives them with the audio player and saves progress. Data
 * arrives through presenter callbacks in a fixed chain. showResult leads to loadQuestionPages,
 * then showPagers. Review and practice modes call setupPager there. Live test mode first gets
 * execute orders through showExecuteOrders. In live test mode selectPager ties each page to its
 * audio execute orders and moves to the next page when they finish. EventBus flags start
 * submission, which ends in navigation to the result route and finishing this screen.
 */
package com.wh.tlbfb.qv.question

import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gardavio.eng100.base.common.ScreenStateMonitor
import com.gardavio.eng100.base.db.model.AnswerRecord2
import com.gardavio.eng100.base.utils.ActivityUtils
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.utils.AppUtils
import com.gardavio.eng100.base.utils.DateTimeHelper
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.LevelLogger
import com.gardavio.eng100.base.utils.NumberFormatUtils
import com.gardavio.eng100.base.utils.TextFormatUtils
import com.gardavio.eng100.base.utils.ToastUtils
import com.gardavio.eng100.base.utils.WakeLockUtils
import com.gardavio.eng100.base.view.NoScrollViewPager
import com.gardavio.eng100.listentest.db.ListenDbHelper
import com.wh.app.config.R
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.AudioData
import com.wh.tlbfb.qv.data.AudioGroup
import com.wh.tlbfb.qv.data.BookCateEntry
import com.wh.tlbfb.qv.data.BookTypeEntry
import com.wh.tlbfb.qv.data.CommonData
import com.wh.tlbfb.qv.data.CommonEntry
import com.wh.tlbfb.qv.data.CommonType
import com.wh.tlbfb.qv.data.QuestionExecuteOrder
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.event.EventBusFlag
import com.wh.tlbfb.qv.data.event.EventBusModel
import com.wh.tlbfb.qv.callback.OnQuestionCallbackListener
import com.wh.tlbfb.qv.question.adapter.QuestionPagerAdapter
import com.wh.quiz.question.presenter.AnswerPresenter
import com.wh.quiz.question.presenter.AudioPresenter
import com.wh.quiz.question.presenter.AudioMergePresenter
import com.wh.quiz.question.presenter.QuestionPagerPresenter
import com.wh.quiz.question.presenter.QuestionPresenter
import com.wh.quiz.question.presenter.QuestionPaperPresenter
import com.wh.quiz.question.presenter.PagerListPresenter
import com.wh.quiz.question.presenter.SubmitQuestionResultPresenter
import com.wh.tlbfb.qv.question.view.AudioView
import com.wh.tlbfb.qv.question.view.CommonDataView
import com.wh.tlbfb.qv.question.view.ExecuteOrderView
import com.wh.tlbfb.qv.question.view.InfoView
import com.wh.tlbfb.qv.question.view.PagerListView
import com.wh.tlbfb.qv.question.view.ProgressView
import com.wh.tlbfb.qv.question.view.QuestionAnswerView
import com.wh.tlbfb.qv.question.view.QuestionPagerView
import com.wh.tlbfb.qv.question.viewmodel.QuestionDataViewModel
import com.wh.tlbfb.qv.ui.AudioPlayerLayout
import com.wh.tlbfb.qv.ui.DialogPromptWindow
import com.wh.tlbfb.qv.ui.base.BaseController
import com.wh.tlbfb.qv.ui.base.BasePager
import com.wh.tlbfb.qv.ui.base.BaseQuestionPager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.UUID
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.question.util.animateFade
import com.wh.tlbfb.qv.common.lastClickTime
import com.wh.tlbfb.qv.common.singleClick

@Route(path = "/question/answer")
class QuestionController : BaseController(), OnQuestionCallbackListener, QuestionAnswerView,
    CommonDataView,
    QuestionPagerView, AudioView, ExecuteOrderView<QuestionPagerModel>, PagerListView,
    ProgressView, InfoView {
    /**
     * Route arguments filled from intent extras by the generated injector before use; the String
     * ones become null when their extra is missing.
     */
    @Autowired
    @JvmField
    var bookCode: String? = null

    @Autowired
    @JvmField
    var answerCode: String? = null

    @Autowired
    @JvmField
    var resultData: String? = null

    @Autowired
    @JvmField
    var qpCode: String? = null

    @Autowired
    @JvmField
    var qpTitle: String? = null

    /**
     * Starts as the page requested by the caller; after that it follows the page the ViewPager
     * reports as selected.
     */
    @Autowired
    @JvmField
    var currentPager: Int = 0

    @Autowired
    @JvmField
    var isTestReview: Boolean = false

    /**
     * Passed to the view model as the page index; in a non-test review, the value 1 skips applying
     * saved user results.
     */
    @Autowired
    @JvmField
    var actionType = 0

    /**
     * When true, the audio player is hidden, swiping is disabled and saveAnswerRecord does
     * nothing; onAnswerSaved sets it so nothing more is saved after submission.
     */
    @Autowired
    @JvmField
    var isPromptQuestion: Boolean = false

    @Autowired
    @JvmField
    var bookType: Int = BookTypeEntry.model_test.type

    @Autowired
    @JvmField
    var answerType: Int = AnswerTypeEntry.TEST.type

    @Autowired
    @JvmField
    var version: String = ""

    @Autowired
    @JvmField
    var workId: String = ""

    var titleView: TextView? = null
    var backButtonLayout: ConstraintLayout? = null
    private var pagerPresenter: QuestionPaperPresenter? = null
    private var answerRecordPresenter: SubmitQuestionResultPresenter? = null
    private var submitPresenter: QuestionPresenter? = null
    private var questionPagerPresenter: PagerListPresenter? = null
    private var notePresenter: AudioPresenter? = null
    private var audioTitlePresenter: AudioMergePresenter? = null
    private var reviewPresenter: AnswerPresenter? = null
    private var commonQuestionPresenter: QuestionPagerPresenter? = null
    private var viewModel: QuestionDataViewModel? = null
    private var networkMonitor: ScreenStateMonitor? = null

    private var audioStitched = false
    /**
     * Set once pages exist, so setLoading knows setupPager can run.
     */
    private var pagersLoaded = false
    /**
     * Filled by showExecuteOrders; selectPager stops scanning at the first order with a larger
     * pagerIndex, so the list is expected in ascending page order.
     */
    private var executeOrders: List<QuestionExecuteOrder>? = null
    /**
     * Reused for each selectPager call; holds only the orders of the page being played.
     */
    private val currentOrders: MutableList<QuestionExecuteOrder> = mutableListOf()
    private var pagerAdapter: QuestionPagerAdapter? = null

    /**
     * True when a non-review local record already has answer data; setupPager then opens the last
     * page.
     */
    private var answered = false
    /**
     * Stops automatic restarts of the audio on resume or screen-on; set when playback completes in
     * test mode or when a page has no orders.
     */
    var audioFinished = false
    var examCode: String? = null
    var reportCode: String? = null
    /**
     * Denominator of the saved progress percentage, taken from countTopicsUpTo with -1 in
     * showResult.
     */
    private var questionCount = 0
    var answerRecord: AnswerRecord2? = null
    private var wasPaused = false
    private var touchDownX = 0f
    private var touchDownY = 0f

    var toast: Toast? = null

    var pagers: List<BasePager>? = null
    var originalShown = false
    var originalPager: OriginalPager? = null
    var promptWindow: DialogPromptWindow? = null
    var listenType = BookCateEntry.listening_question.type
    var questionInfo: String? = null
    /**
     * In live test mode this is the page the audio has reached; swiping past it shows a warning,
     * and saved progress is based on it.
     */
    var currentIndex: Int = 0     //当前停留到第几项
    /**
     * Set by the Answer_data_changed event and cleared once flushCard has posted the card refresh.
     */
    var needsCardRefresh = false

    /**
     * Uses a local record when ListenDbHelper has one for this user, paper, work, answer type and
     * version, otherwise asks the network; both paths end in the showResult callback.
     */
    override fun loadData() {
        showLoading()
        examCode = AppUtils.getQDir(bookCode, qpCode)
        reportCode = AppUtils.getUserDir(bookCode)
        // A found record also decides the starting state: outside review, non-empty answerData
        // means the paper was answered and the audio needs no replay.
        if (ListenDbHelper.exists(userId, qpCode, workId, answerType.toString(), version)) {
            answerRecord = ListenDbHelper.query(userId, "", qpCode, workId, answerType.toString(), version)

            val answerInfo = answerRecord?.answerInfo
            val answerData = answerRecord?.answerData
            if (isTestReview) {
                answered = false
                audioFinished = false
            } else {
                if (!TextUtils.isEmpty(answerData)) {
                    audioFinished = true
                    answered = true
                } else {
                    audioFinished = false
                    answered = false
                }
            }
            // answerInfo is stored URL-encoded by saveAnswerRecord, so it is decoded before
            // parsing; a null result throws at the non-null assertion.
            val decodeUrl = TextFormatUtils.decodeUrl(answerInfo)
            pagerPresenter?.parseQuestionJson(decodeUrl!!)
        } else {
            pagerPresenter?.fetchQuestionData(
                userId,
                qpCode,
                bookCode,
                bookType.toString(),
                version,
                userToken
            )
        }

        // Only a live test needs the audio loaded from the database; review and practice build
        // audio paths per page.
        if (!isTestReview && answerType == AnswerTypeEntry.TEST.type) {
            notePresenter?.loadAudioFromDb(userId, qpCode)
        }
    }

    /**
     * Every presenter is bound to this controller, which implements all their view interfaces, so
     * each callback below comes back here.
     */
    override fun initPresenter() {
        pagerPresenter = QuestionPaperPresenter(activity)
        answerRecordPresenter = SubmitQuestionResultPresenter(activity)
        submitPresenter = QuestionPresenter(activity)
        questionPagerPresenter = PagerListPresenter(activity)
        commonQuestionPresenter = QuestionPagerPresenter(activity)
        notePresenter = AudioPresenter(activity)
        audioTitlePresenter = AudioMergePresenter(activity)
        reviewPresenter = AnswerPresenter(activity)

        pagerPresenter?.title = javaClass.name
        bindPresenter(pagerPresenter, this)
        bindPresenter(answerRecordPresenter, this)
        bindPresenter(submitPresenter, this)
        bindPresenter(questionPagerPresenter, this)
        bindPresenter(notePresenter, this)
        bindPresenter(audioTitlePresenter, this)
        bindPresenter(reviewPresenter, this)
        bindPresenter(commonQuestionPresenter, this)
    }

    override fun initView() {
        viewModel =
            ViewModelProviders.of(this).get(QuestionDataViewModel::class.java)
        viewModel?.setTopicTitle(bookCode)
        viewModel?.setPageIndex(actionType)
        viewModel?.setQuestionCount(answerType)
        viewModel?.setLoaded(isPromptQuestion)
        viewModel?.setAudioUrl(version)
        immersionBar?.titleBar(R.id.toolbar)?.init()
        titleView = findViewById<View>(R.id.toolbar).findViewById(R.id.toolbarTitle)
        backButtonLayout =
            findViewById<View>(R.id.toolbar).findViewById(R.id.cons_toolbar_Back)
        backButtonLayout?.let { backButtonLayout ->
            backButtonLayout.singleClick {
                onBackPressed()
            }
        }
        titleView?.text = qpTitle
        val rlQuestionTool = findViewById<RelativeLayout>(R.id.rlQuestionTool)
        rlQuestionTool.setVisibility(View.INVISIBLE)
        // Review and practice let the player fetch its source from buildAudioUrl for the current
        // page; review plays it indirectly, practice directly.
        if (isTestReview || answerType == AnswerTypeEntry.PRACTICE.type) {
            if (isTestReview) {
                findViewById<AudioPlayerLayout>(R.id.audioContainer)?.isDirectly = false
            } else {
                findViewById<AudioPlayerLayout>(R.id.audioContainer)?.isDirectly = true
            }
            findViewById<AudioPlayerLayout>(R.id.audioContainer).eventListener = (object :
                AudioPlayerLayout.PlayerEventListener {
                // Only test answers count completion as finishing the audio, which blocks later
                // auto-resume.
                override fun onCompletion() {
                    if (answerType == AnswerTypeEntry.TEST.type) {
                        audioFinished = true
                    }
                }

                override fun getSourcePath(): String {
                    return buildAudioUrl()
                }

                override fun onStop() {
                }
            })
        }
        // In a live test the user cannot control playback; the player is driven only by execute
        // orders.
        if (!isTestReview && answerType == AnswerTypeEntry.TEST.type) {
            findViewById<AudioPlayerLayout>(R.id.audioContainer)?.actionEnable = false
        }
        if (isPromptQuestion) {
            findViewById<AudioPlayerLayout>(R.id.audioContainer)?.visibility = View.GONE
        } else {
            findViewById<AudioPlayerLayout>(R.id.audioContainer)?.visibility = View.VISIBLE
        }
        // Kept for the screen's lifetime and released in onDestroy.
        WakeLockUtils.acquireWakeLock(activity)
        val llReadOriginal = findViewById<LinearLayout>(R.id.llReadOriginal)
        // Taps on the read-original button are throttled to one per 300 ms before toggling the
        // original-text panel.
        llReadOriginal.setOnClickListener(
            ThrottledClickListener(
                llReadOriginal,
                300L,
                this
            )
        )
        // Pauses audio when the screen turns off and restarts it on screen-on or unlock unless the
        // audio is finished or the screen is finishing.
        networkMonitor = ScreenStateMonitor(AndroidUtils.getAppContext())
        networkMonitor?.register(object : ScreenStateMonitor.ScreenStateListener {
            override fun onScreenOn() {
                if (!ActivityUtils.isActivityFinishing(this@QuestionController)) {
                    if (!audioFinished) {
                        findViewById<AudioPlayerLayout>(R.id.audioContainer)?.onStart()
                    }
                }
            }

            override fun onScreenOff() {
                if (!ActivityUtils.isActivityFinishing(this@QuestionController)) {
                    findViewById<AudioPlayerLayout>(R.id.audioContainer)?.onPause()
                }
            }

            override fun onUserPresent() {
                if (!ActivityUtils.isActivityFinishing(this@QuestionController)) {
                    if (!audioFinished) {
                        findViewById<AudioPlayerLayout>(R.id.audioContainer)?.onStart()
                    }
                }
            }
        })
    }

    /**
     * Builds the ViewPager from pagers and picks the starting page; it can run from showPagers,
     * showExecuteOrders or setLoading, and each run adds another page-change listener.
     */
    private fun setupPager() {
        try {
            hideLoading()
            titleView?.text = qpTitle
            // A null or empty page list raises a NullPointerException, and the catch below passes
            // it on unchanged.
            if (pagers.isNullOrEmpty()) {
                throw NullPointerException("")
            } else {
                // The page counter counts every page in review, leaves out the final page in
                // practice, and is hidden in a live test.
                if (isTestReview) {
                    val rlQuestionTool = findViewById<RelativeLayout>(R.id.rlQuestionTool)
                    rlQuestionTool.setVisibility(View.VISIBLE)
                    val tvPagerCount = findViewById<TextView>(R.id.tvPagerCount)
                    tvPagerCount.text = pagers?.size.toString()
                } else {
                    if (answerType == AnswerTypeEntry.PRACTICE.type) {
                        val rlQuestionTool = findViewById<RelativeLayout>(R.id.rlQuestionTool)
                        rlQuestionTool.setVisibility(View.VISIBLE)
                        val tvPagerCount = findViewById<TextView>(R.id.tvPagerCount)
                        tvPagerCount.text = pagers?.size?.minus(1).toString()
                    } else {
                        val rlQuestionTool = findViewById<RelativeLayout>(R.id.rlQuestionTool)
                        rlQuestionTool.setVisibility(View.GONE)
                    }
                }

                val pagerContainer = findViewById<NoScrollViewPager>(R.id.pagerContainer)
                // Prompt-question mode fixes the pager so the user cannot swipe.
                pagerContainer.setScroll(!isPromptQuestion)

                val tvPagerIndicator = findViewById<TextView>(R.id.tvPagerIndicator)
                // The indicator starts at "1" and is then updated by updatePageIndicator on page
                // changes in review and practice.
                tvPagerIndicator.text = "1"

                pagerAdapter = QuestionPagerAdapter(supportFragmentManager, pagers!!)
                pagerContainer.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {

                    }

                    // In a live test, swiping ahead of the audio shows a warning unless the target
                    // is the last page. With currentIndex 2 and six pages, selecting page 4 warns
                    // but page 5 does not.
                    override fun onPageSelected(position: Int) {
                        currentPager = position
                        when (answerType) {
                            AnswerTypeEntry.TEST.type -> {
                                if (isTestReview) {
                                    updatePageIndicator()
                                    releaseAudioLayout()
                                } else {
                                    if ((currentIndex < currentPager) && (currentPager != (pagerAdapter?.count!! - 1))) {
                                        showCenteredToast("音频未播放到该题，不能作答！")
                                    } else {
                                        toast?.cancel()
                                    }
                                    flushCard()
                                }
                            }

                            // Practice stops the current audio on every page change; notifyIndex
                            // then loads the new page's audio.
                            AnswerTypeEntry.PRACTICE.type -> {
                                releaseAudioLayout()
                                updatePageIndicator()
                                flushCard()
                            }
                        }
                    }

                    override fun onPageScrollStateChanged(state: Int) {

                    }
                })
                pagerContainer.setAdapter(pagerAdapter)

                // A finished paper opens on its last page instead of the requested one.
                if (answered) {
                    currentPager = pagerAdapter?.count!! - 1
                }
                viewModel?.setCurrentIndex(currentPager)
                viewModel?.setTotalPages(pagerAdapter?.count)
                pagerContainer.setCurrentItem(currentPager, false)
                // Only a live test starts the audio-driven sequence; other modes wait for the
                // user.
                if (!isTestReview
                    && answerType == AnswerTypeEntry.TEST.type
                ) {
                    selectPager(currentPager)
                }
            }
        } catch (t: Throwable) {
            throw t
        }
    }

    fun showCenteredToast(msg: String) {
        toast = ToastUtils.showCenteredToast(msg)
    }

    /**
     * Makes page w the active test page, enables its inputs or submit button, and hands the player
     * the execute orders for w.
     */
    fun selectPager(w: Int) {
        viewModel?.setCurrentIndex(w)
        currentIndex = w
        val child = pagerAdapter?.getItem(currentIndex)
        if (child is BaseQuestionPager) {
            child.setViewsEnabled(true)
        } else if (child is QuestionLastPager) {
            child.setSubmitEnabled(true)
        }
        // Collects the orders whose pagerIndex equals w. Scanning stops at the first order for a
        // later page, so orders for w that come after such an order are skipped.
        currentOrders.clear()
        executeOrders?.let { orders ->
            for (order in orders) {
                if (w == order.pagerIndex) {
                    currentOrders.add(order)
                } else if (w < order.pagerIndex!!) {
                    break
                }
            }
        }
        // A page without orders has nothing to play, so it is treated as finished audio.
        if (currentOrders.size == 0) {
            audioFinished = true
        }
        findViewById<AudioPlayerLayout>(R.id.audioContainer)?.setCurrentExecute(currentOrders)
        // Progress is saved off the main flow first. Only after that does the player get the
        // listener that advances one page and calls selectPager again when all orders have run.
        toObserable({
            this@QuestionController.saveAnswerRecord()
            true
        }, object : ObserverImpl<Boolean>() {
            override fun onComplete() {
                findViewById<AudioPlayerLayout>(R.id.audioContainer)?.onQuestionExecuteListener = (
                    object : AudioPlayerLayout.QuestionExecuteListener {
                        override fun onAllExecuted() {
                            currentIndex += 1
                            findViewById<NoScrollViewPager>(R.id.pagerContainer)?.currentItem = currentIndex
                            selectPager(currentIndex)
                        }
                    }
                )
            }
        }, this)
    }

    /**
     * Joins reportCode with the URL of the first audio of the first topic in the first group of
     * the current page; returns "" when there are no pages or the page is not a question page.
     */
    private fun buildAudioUrl(): String {
        var audioUrl = ""
        if (pagers != null && pagers?.size!! > 0) {
            val pagerContainer = findViewById<NoScrollViewPager>(R.id.pagerContainer)
            if (pagers!![pagerContainer.currentItem] is BaseQuestionPager) {
                val child = pagers!![pagerContainer.currentItem] as BaseQuestionPager
                audioUrl = reportCode + child.slide?.groupList?.get(0)?.topicList?.get(0)?.audios!![0].url
            }
        }
        return audioUrl
    }

    /**
     * Posts the question-card refresh only on the last page and only when answers changed since
     * the last refresh; review never posts it.
     */
    private fun flushCard() {
        if (!isTestReview) {
            val pagerContainer = findViewById<NoScrollViewPager>(R.id.pagerContainer)
            val currentItem = pagerContainer.currentItem
            if (pagers?.size!! - 1 <= currentItem && needsCardRefresh) {
                EventBus.getDefault().post(EventBusFlag.Notification_flush_question_card)
                needsCardRefresh = false
            }
        }
    }

    private fun releaseAudioLayout() {
        findViewById<AudioPlayerLayout>(R.id.audioContainer)?.onFinish()
    }

    /**
     * Adds or removes an OriginalPager fragment in originalLayout and swaps the button icon. The
     * text shown is the first audio's original text of the current page.
     */
    private fun toggleOriginalPager() {
        if (originalShown) {
            originalPager?.let {
                supportFragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss()
            }
            originalShown = false
            findViewById<ImageView>(R.id.imageReadOriginal)
                .setImageResource(R.drawable.ic_topic_text)
        } else {
            originalPager = OriginalPager()
            val child = pagers!![findViewById<NoScrollViewPager>(R.id.pagerContainer).currentItem] as? BaseQuestionPager
            val original = child?.slide?.groupList?.get(0)?.topicList?.get(0)?.audios?.get(0)?.originalText
            originalPager?.original = original.toString()
            supportFragmentManager.beginTransaction().add(
                R.id.originalLayout, originalPager
                    ?: throw KotlinNullPointerException()
            ).commitNowAllowingStateLoss()
            originalShown = true
            findViewById<ImageView>(R.id.imageReadOriginal)
                .setImageResource(R.drawable.ic_audio_remove)
        }
    }

    /**
     * Shows the 1-based page number. Outside review, the tools and audio player fade in on
     * question pages and fade out on the last page. Each fade runs only when neither view is
     * already at the target alpha.
     */
    fun updatePageIndicator() {
        val currentPage = findViewById<NoScrollViewPager>(R.id.pagerContainer)?.currentItem!!
        val tvPagerIndicator = findViewById<TextView>(R.id.tvPagerIndicator)
        tvPagerIndicator.text = (currentPage + 1).toString()

        if (!isTestReview) {
            if (pagers?.size!! - 1 > currentPage) {
                if (findViewById<RelativeLayout>(R.id.rlQuestionTool).alpha != 1F &&
                    findViewById<AudioPlayerLayout>(R.id.audioContainer).alpha != 1F
                ) {
                    animateFade(findViewById<RelativeLayout>(R.id.rlQuestionTool), true)
                    animateFade(
                        findViewById<AudioPlayerLayout>(R.id.audioContainer),
                        true
                    )
                }
            } else {
                if (findViewById<RelativeLayout>(R.id.rlQuestionTool).alpha != 0F &&
                    findViewById<AudioPlayerLayout>(R.id.audioContainer).alpha != 0F
                ) {
                    animateFade(findViewById<RelativeLayout>(R.id.rlQuestionTool), false)
                    animateFade(
                        findViewById<AudioPlayerLayout>(R.id.audioContainer),
                        false
                    )
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        currentFocus
        return R.layout.controller_questiom
    }

    /**
     * Playback resumes only while the audio still counts as unfinished.
     */
    override fun onResume() {
        super.onResume()
        if (!audioFinished) {
            findViewById<AudioPlayerLayout>(R.id.audioContainer)?.resumePlayback()
        }
    }

    /**
     * wasPaused makes the next notifyIndex skip onPrepare, so returning to the screen does not
     * reload practice audio; progress is saved off the main flow.
     */
    override fun onPause() {
        super.onPause()
        wasPaused = true
        findViewById<AudioPlayerLayout>(R.id.audioContainer)?.pausePlayback()
        toObserable({
            this@QuestionController.saveAnswerRecord()
            true
        }, AudioStopCallback())
    }

    /**
     * Audio and the screen monitor are released before super.onDestroy, and the wake lock taken in
     * initView is freed here.
     */
    override fun onDestroy() {
        findViewById<AudioPlayerLayout>(R.id.audioContainer)?.onFinish()
        networkMonitor?.unregister()
        WakeLockUtils.releaseWakeLock()
        super.onDestroy()
    }

    /**
     * Stores the model and builds pages from it; the result comes back through showPagers.
     */
    override fun showPagerModel(questionPagerModel: QuestionPagerModel) {
        viewModel?.setPagerModel(questionPagerModel)
        questionPagerPresenter?.loadQuestionPages(
            questionPagerModel, answerType, isTestReview, this
        )
    }

    /**
     * Review and practice can show pages at once. A live test first needs execute orders built
     * from the stored model, delivered to showExecuteOrders.
     */
    override fun showPagers(pagers: List<BasePager>) {
        LevelLogger.info("获取答题页面数据getPagerData")
        this.pagers = pagers
        pagersLoaded = true
        if (isTestReview || answerType == AnswerTypeEntry.PRACTICE.type) {
            setupPager()
        } else {
            val questionPagerModel = viewModel?.getPagerModel()
            pagerPresenter?.buildExecuteOrders(reportCode, questionPagerModel)
        }
    }

    /**
     * Only stores the audio data in the view model; the player reads it later through
     * getSourcePath.
     */
    override fun showAudio(audioData: AudioData) {
        LevelLogger.info("")
        viewModel =
            ViewModelProviders.of(this).get(QuestionDataViewModel::class.java)
        viewModel?.setAudioData(audioData)
    }

    override fun clearAudio() {

    }

    /**
     * In a live test with unfinished audio, the player's source becomes an MP3 path built from
     * examCode and the first audio group's text.
     */
    override fun setLoading(isLoading: Boolean) {
        LevelLogger.info("拼接完音频stitchingAudioSuccess")
        audioStitched = isLoading
        if (!audioFinished) {
            findViewById<AudioPlayerLayout>(R.id.audioContainer)?.isDirectly = true
            findViewById<AudioPlayerLayout>(R.id.audioContainer).eventListener = (object :
                AudioPlayerLayout.PlayerEventListener {
                override fun onCompletion() {
                    if (answerType == AnswerTypeEntry.TEST.type) {
                        audioFinished = true
                    }
                }

                override fun onStop() {
                }

                // The view model is fetched again from the activity each time, so the audio data
                // stored by showAudio is read at play time.
                override fun getSourcePath(): String {
                    viewModel = ViewModelProviders.of(activity)
                        .get(QuestionDataViewModel::class.java)
                    val audioData = viewModel?.getAudioData()
                    val group: AudioGroup? = audioData?.audioGroupList?.get(0)
                    return audioTitlePresenter?.buildMp3Path(examCode, group?.showText)!!
                }
            })
        }
        // Pages may already exist when this arrives; setupPager runs again so the player starts
        // with its source in place.
        if (pagersLoaded) {
            setupPager()
        }
    }

    /**
     * Only test answers apply the common-data table, together with resultData, to the stored
     * model.
     */
    override fun showCommonData(commonData: CommonData) {
        if (answerType == AnswerTypeEntry.TEST.type) {
            commonQuestionPresenter?.applyCommonDataBeans(
                viewModel?.getPagerModel(),
                commonData.table, resultData
            )
        }
    }

    override fun showTitle(reviewUrl: String) {

    }

    override fun showSubtitle(msg: String) {

    }

    /**
     * Applies the saved user results to the stored model again.
     */
    override fun refresh() {
        commonQuestionPresenter?.applyUserResult(
            viewModel?.getPagerModel(),
            resultData
        )
    }

    /**
     * Takes the paper's code and title from the model, which replace the route values.
     */
    override fun showResult(questionPagerModel: QuestionPagerModel) {
        qpCode = questionPagerModel.qPCode
        qpTitle = questionPagerModel.title
        viewModel?.setPagerModel(questionPagerModel)
        if (isTestReview) {
            if (answerType == AnswerTypeEntry.TEST.type) {
                // A test review asks for review data with mode 1 without a work id and 2 with one.
                reviewPresenter?.submitAnswer(
                    if (workId.isEmpty()) 1 else 2,
                    userId, answerCode, CommonType.review.name, userToken
                )
            } else {
                // A non-test review shows pages at once when there are no saved results or
                // actionType is 1; otherwise it applies the results first.
                if (resultData.isNullOrEmpty() || actionType == 1) {
                    showPagerModel(questionPagerModel)
                } else {
                    commonQuestionPresenter?.applyUserResult(questionPagerModel, resultData)
                }
            }
        } else {
            // A record without answer data resumes after the slide matched by its saved
            // scoreValue. If that slide is index 3, the session resumes on page 4 with the audio
            // there too.
            answerRecord?.let {
                if (TextUtils.isEmpty(it.answerData)) {
                    currentPager = questionPagerPresenter?.findSlideIndexByTopic(
                        questionPagerModel,
                        it.scoreValue
                    )!! + 1
                    currentIndex = currentPager
                }
            }
            // Takes the total used as the denominator when saveAnswerRecord computes progress.
            questionCount = questionPagerPresenter?.countTopicsUpTo(questionPagerModel, -1)!!
            questionPagerPresenter?.loadQuestionPages(
                questionPagerModel, answerType, isTestReview, this
            )
            titleView?.text = questionPagerModel.title
        }
    }

    /**
     * Successful submission without a work id: the local record is updated and the result screen
     * opens with promptType 1.
     */
    override fun showTip(message: String) {
        hideLoading()
        ListenDbHelper.update(userId, qpCode, workId, answerType.toString(), version)
        navigateToResult(true)
    }

    /**
     * @param isNetwork true:接口提交试卷答案成功；false:接口提交试卷答案失败
     */
    private fun navigateToResult(isNetwork: Boolean) {
        // Sends the answer data saved in the view model as resultData, while navigateToReport
        // sends the resultData field.
        val model = viewModel?.getPagerModel()
        val resultData = viewModel?.getSheetTitle()
        ARouter.getInstance().build("/question/result")
            .withString("bookCode", bookCode)
            .withInt("bookType", bookType)
            .withString("qPCode", model?.qPCode)
            .withString("qPTitle", model?.title)
            .withString("resultData", resultData)
            .withString("questionInfo", questionInfo)
            .withString("answerCode", answerCode)
            .withInt("answerType", answerType)
            .withString("workID", workId)
            .withString("version", version)
            .withInt("promptType", if (isNetwork) 1 else 2)
            .navigation()
        finish()
    }

    /**
     * Opens the same result route as navigateToResult with the same extras, but sends the
     * resultData field instead of the view model's sheet title.
     */
    private fun navigateToReport(isNetwork: Boolean) {
        val model = viewModel?.getPagerModel()
        ARouter.getInstance().build("/question/result")
            .withString("bookCode", bookCode)
            .withInt("bookType", bookType)
            .withString("qPCode", model?.qPCode)
            .withString("qPTitle", model?.title)
            .withString("resultData", resultData)
            .withString("answerCode", answerCode)
            .withString("questionInfo", questionInfo)
            .withInt("answerType", answerType)
            .withString("workID", workId)
            .withString("version", version)
            .withInt("promptType", if (isNetwork) 1 else 2)
            .navigation()
        finish()
    }

    /**
     * Failure after submitting: logs the message and opens the result with promptType 2, choosing
     * the route helper by whether a work id exists.
     */
    override fun showNote(message: String) {
        hideLoading()
        LevelLogger.error(message)
        if (workId.isEmpty()) {
            navigateToResult(false)
        } else {
            navigateToReport(false)
        }
    }

    /**
     * Successful work submission: updates the local record, then opens the report with promptType
     * 1.
     */
    override fun showWarning(resultData: String) {
        hideLoading()
        ListenDbHelper.update(userId, qpCode, workId, answerType.toString(), version)
        navigateToReport(true)
    }

    /**
     * Takes the saved record and uploads its answers, as a work answer when a work id exists or
     * otherwise as a one-element JSON array string. Nothing is sent without a user id.
     */
    override fun onAnswerSaved(data: AnswerRecord2) {
        questionInfo = data.answerInfo
        resultData = data.answerData
        // Marks the session as submitted so later saveAnswerRecord calls do nothing.
        isPromptQuestion = true
        if (questionInfo != null && questionInfo?.isNotEmpty()!!) {
            questionInfo = TextFormatUtils.decodeUrl(questionInfo)
        }
        viewModel?.setSheetTitle(resultData)
        if (userId != null) {
            if (workId.isNotEmpty()) {
                answerRecordPresenter?.submitWorkAnswer(
                    userId!!,
                    workId, resultData!!, userToken!!
                )
            } else {
                answerRecordPresenter?.submitAnswer(userId!!, userToken!!, "[$resultData]")
            }
        }
    }

    /**
     * Same handling as showNote: logs the error and opens the result with promptType 2.
     */
    override fun showToast(error: String) {
        LevelLogger.error(error)
        hideLoading()
        if (workId.isEmpty()) {
            navigateToResult(false)
        } else {
            navigateToReport(false)
        }
    }

    /**
     * Stores the orders and builds the pager; with isTestReview false, setupPager then starts
     * selectPager on the current page.
     */
    override fun showExecuteOrders(executeList: List<QuestionExecuteOrder>) {
        executeOrders = executeList
        var str = ""
        executeOrders?.forEach { order ->
            str += "$order\n"
        }
        setupPager()
    }

    /**
     * Writes live-test progress to the local database, only once the audio is past page 1. seq is
     * the percentage of counted topics reached: 5 of 20 gives 25.
     */
    fun saveAnswerRecord() {
        if (!isTestReview && answerType == AnswerTypeEntry.TEST.type && !isPromptQuestion) {
            val model = viewModel?.getPagerModel()
            if (model != null && currentIndex > 1) {
                var json = JsonHelper.toJson(model)
                if (answerRecord == null) {
                    answerRecord = AnswerRecord2()
                }
                answerRecord?.answerInfo = TextFormatUtils.encodeUrl(json)
                // Counts topics up to the page before currentIndex; showResult later maps this
                // value back to a slide to resume from.
                val scoreValue: Int =
                    questionPagerPresenter?.countTopicsUpTo(model, currentIndex - 1)!!
                answerRecord?.questionIndex = questionCount
                answerRecord?.scoreValue = scoreValue
                answerRecord?.seq =
                    NumberFormatUtils.formatWholeNumber(100.0 * scoreValue / questionCount).toInt()
                answerRecord?.qCode = qpCode
                answerRecord?.bookCode = bookCode
                answerRecord?.workId = workId
                answerRecord?.uCode = userId
                answerRecord?.answerType = answerType.toString()
                answerRecord?.remark = qpTitle
                answerRecord?.answerDate = DateTimeHelper.currentDateTime()
                answerRecord?.bookCate = listenType.toString()
                answerRecord?.bookType = bookType.toString()
                answerRecord?.version = version
                ListenDbHelper.save(answerRecord)
            }
        }
    }

    /**
     * On ACTION_UP, a tap that moved under 50 px on both axes outside the focused EditText posts a
     * hide-keyboard event; the up event then takes the normal Activity path.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            touchDownX = ev.x
            touchDownY = ev.y
        } else if (ev.action == MotionEvent.ACTION_UP) {
            val upX = ev.x
            val upY = ev.y

            val distanceX = upX - touchDownX
            val distanceY = upY - touchDownY

            if (currentFocus != null) {
                if (currentFocus?.windowToken != null) {
                    val v = currentFocus
                    if (Math.abs(distanceX) < 50 && Math.abs(distanceY) < 50) {
                        if (isTouchOutsideEditText(v, ev)) {
                            EventBus.getDefault()
                                .post(EventBusFlag.Notification_hide_keyboard)
                        }
                    }
                }
            }
            return super.dispatchTouchEvent(ev)
        }

        // Other actions go straight to the window and then onTouchEvent, without the
        // onUserInteraction call the base Activity makes on ACTION_DOWN.
        if (window.superDispatchTouchEvent(ev)) {
            return true
        }
        return onTouchEvent(ev)
    }

    /**
     * 判断用户点击位置是否在EditText之外
     * 如果在EditText之外则隐藏输入法
     */
    fun isTouchOutsideEditText(v: View?, event: MotionEvent): Boolean {
        // Compares the touch point with the EditText's bounds in window coordinates. Points on the
        // edge count as outside, and any view that is not an EditText gives false.
        if (v != null && v is EditText) {
            val loc = intArrayOf(0, 0)
            v.getLocationInWindow(loc)
            val left = loc[0]
            val top = loc[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        }
        return false
    }

    /**
     * Handles plain flags on the main thread.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun eventBusFunc(flag: EventBusFlag) {
        when (flag) {
            // Submitting in a test saves progress first and then counts unanswered questions;
            // other modes count at once. The count returns through showQuestionCount.
            EventBusFlag.Notification_submitssion_result -> {
                if (answerType == AnswerTypeEntry.TEST.type) {
                    toObserable({
                        this@QuestionController.saveAnswerRecord()
                        true
                    }, object : ObserverImpl<Boolean>() {
                        override fun onComplete() {
                            val questionPagerModel = viewModel?.getPagerModel()
                            submitPresenter?.countUnanswered(questionPagerModel)
                        }
                    }, this)
                } else {
                    val questionPagerModel = viewModel?.getPagerModel()
                    submitPresenter?.countUnanswered(questionPagerModel)
                }
            }

            EventBusFlag.Answer_data_changed -> {
                needsCardRefresh = true
            }
            else -> {

            }
        }
    }

    /**
     * Handles flags that carry a value.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun eventBusFunc(event: EventBusModel) {
        val flag = event.flag
        when (flag) {
            // Jumps to the page number carried by the event without animation.
            EventBusFlag.Notification_jump_pager -> {
                val pager = event.paramInt
                findViewById<NoScrollViewPager>(R.id.pagerContainer).setCurrentItem(
                    pager,
                    false
                )
            }

            // Opens the common-question screen for the entry carried in paramObj; a value that is
            // not a CommonEntry throws on the cast.
            EventBusFlag.Notification_jump_common_question -> {
                val obj = event.paramObj
                val entry = obj as CommonEntry
                ARouter.getInstance().build("/listen/commonquestion")
                    .withString("itemID", entry.itemID)
                    .withString("itemName", entry.itemName)
                    .withString("questionCode", entry.questionCode)
                    .withString("answerCode", answerCode)
                    .withString("workID", workId)
                    .navigation()
            }

            else -> {

            }
        }
    }

    /**
     * Practice only: points the player at the new page's audio and prepares it, unless the screen
     * was just paused; wasPaused is reset either way.
     */
    override fun notifyIndex(position: Int) {
        if (answerType == AnswerTypeEntry.PRACTICE.type && !isTestReview) {
            findViewById<AudioPlayerLayout>(R.id.audioContainer)?.audioUrl = buildAudioUrl()
            if (!wasPaused) {
                findViewById<AudioPlayerLayout>(R.id.audioContainer)?.onPrepare()
            }
            wasPaused = false
        }
    }

    override fun showQuestionCount(count: Int) {
        promptUnanswered(count)
    }

    /**
     * With unanswered questions, a prompt showing the count appears and submits only on confirm;
     * with none, it submits at once.
     */
    fun promptUnanswered(count: Int) {
        if (count > 0) {
            promptWindow =
                ARouter.getInstance().build("/action/prompt")
                    .withString("title", "")
                    .withString(
                        "content", "$count" + "道题目没有答，是否要提交？"
                    )
                    .withString("actionLeft", "")
                    .withString("actionRight", "")
                    .withInt("actionLeftBackgroundColor", R.color.action_button_background_color_active)
                    .withInt("actionRightBackgroundColor", R.color.translate)
                    .withInt("actionLeftTextColor", R.color.white)
                    .withInt("actionRightTextColor", R.color.item_gray_text_color_daylight)
                    .navigation() as DialogPromptWindow
            promptWindow?.setOnActionEventListener(object :
                DialogPromptWindow.OnActionEventListener {
                override fun onConfirm() {
                    submitAnswers()
                }

                // Clearing the reference lets onBackPressed show the exit prompt again.
                override fun onCancel() {
                    promptWindow = null
                }
            })
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(promptWindow!!, "dialogPromptWindow")
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            transaction.commitAllowingStateLoss()
        } else {
            submitAnswers()
        }
    }

    /**
     * Each submission gets a new random answerCode, which the result navigation passes on.
     */
    fun submitAnswers() {
        showLoading()
        val questionPagerModel = viewModel?.getPagerModel()
        answerCode = UUID.randomUUID().toString()
        submitPresenter?.submitAnswers(
            questionPagerModel, userId, answerCode, bookCode, listenType, answerType,
            bookType, version, workId
        )
    }

    /**
     * Shows the exit prompt; confirming finishes the screen.
     */
    fun confirmExit() {
        promptWindow =
            ARouter.getInstance().build("/action/prompt")
                .withString("title", "")
                .withString("content", "确定要退出答题界面吗")
                .withString("actionLeft", "")
                .withString("actionRight", "")
                .withInt(
                    "actionLeftBackgroundColor",
                    R.color.action_button_background_color_active
                )
                .withInt(
                    "actionRightBackgroundColor",
                    R.color.translate
                )
                .withInt(
                    "actionLeftTextColor",
                    R.color.white
                )
                .withInt(
                    "actionRightTextColor",
                    R.color.item_gray_text_color_daylight
                )
                .navigation() as DialogPromptWindow
        promptWindow?.setOnActionEventListener(object : DialogPromptWindow.OnActionEventListener {
            override fun onConfirm() {
                finish()
            }

            override fun onCancel() {
                promptWindow = null
            }
        })
        val transaction: FragmentTransaction =
            supportFragmentManager.beginTransaction()
        transaction.add(promptWindow!!, "dialogPromptWindow")
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.commitAllowingStateLoss()
    }

    /**
     * Back first closes the original-text panel. Outside review it shows the exit prompt, or only
     * drops the prompt reference if one is held. Review uses the default back behaviour.
     */
    override fun onBackPressed() {
        if (originalShown) {
            toggleOriginalPager()
        } else {
            if (!isTestReview) {
                if (promptWindow == null) {
                    confirmExit()
                } else {
                    promptWindow = null
                }
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Observer for the save started in onPause; it only logs when done.
     */
    internal class AudioStopCallback() : ObserverImpl<Boolean>() {
        override fun onComplete() {
            LevelLogger.info("")
        }
    }

    /**
     * Drops clicks that come within interval ms of the last accepted click on the view. With 300
     * ms, clicks at 1000 and 1200 run once; one at 1400 runs again. Checkable views are never
     * throttled.
     */
    internal class ThrottledClickListener(
        private val view: View,
        private val interval: Long,
        private val controller: QuestionController
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val now = System.currentTimeMillis()
            if (now - view.lastClickTime > interval || view is Checkable) {
                view.lastClickTime = now

                (view as LinearLayout)
                controller.toggleOriginalPager()
            }
        }
    }
}
