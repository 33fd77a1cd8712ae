/*
 * Runs a listening and speaking answer screen for one question paper in either test or practice
 * mode, fresh or reviewed from history. loadData either restores a locally saved AnswerRecord2
 * through RecordDao and parses its stored JSON, or asks the paper presenter to read the paper.
 * Presenter callbacks then flow through showResult, loadAllPages and showPagers. Pages are bound
 * to the ViewPager once execute orders or merged audio are ready. In a fresh test,
 * tryQuestionExecuteOrder hands each page's orders to the AudioSpeakPlayerLayout and advances page
 * by page. Progress is saved locally as it goes. Submission results navigate to a result route and
 * finish this screen.
 */
package com.wh.listen.speak.test

import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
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
import com.wh.listen.speak.test.callback.ListenView
import com.wh.listen.speak.test.dao.RecordDao
import com.wh.listen.speak.test.presenter.SpeakTestPresenter
import com.wh.listen.speak.test.ui.AudioSpeakPlayerLayout
import com.wh.tlbfb.qv.callback.OnQuestionCallbackListener
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.AudioData
import com.wh.tlbfb.qv.data.AudioType
import com.wh.tlbfb.qv.data.BookCateEntry
import com.wh.tlbfb.qv.data.BookTypeEntry
import com.wh.tlbfb.qv.data.CommonData
import com.wh.tlbfb.qv.data.CommonEntry
import com.wh.tlbfb.qv.data.QuestionExecuteOrder
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.Slide
import com.wh.tlbfb.qv.data.SlideType
import com.wh.tlbfb.qv.data.TTypeEntry
import com.wh.tlbfb.qv.data.event.EventBusFlag
import com.wh.tlbfb.qv.data.event.EventBusModel
import com.wh.tlbfb.qv.common.singleClick
import com.wh.tlbfb.qv.question.OriginalPager
import com.wh.tlbfb.qv.question.QuestionLastPager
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
import com.wh.tlbfb.qv.ui.DialogPromptWindow
import com.wh.tlbfb.qv.ui.base.BaseController
import com.wh.tlbfb.qv.ui.base.BasePager
import com.wh.tlbfb.qv.ui.base.BaseQuestionPager
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.qv.util.toObserableWithEmitter
import com.wh.tlbfb.question.util.animateFade
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.abs

@Route(path = "/listenspeak/answer")
class ListenSpeakController: BaseController(),ListenView,OnQuestionCallbackListener,QuestionAnswerView,
    CommonDataView,QuestionPagerView,
    AudioView,ExecuteOrderView<QuestionPagerModel>,PagerListView,ProgressView,
    InfoView{

    @JvmField
    @Autowired
    var bookCode: String? = null

    /**
     * Answer code forwarded to the common-question and result routes; the submission handler in
     * eventBusFunc uses its own freshly generated code instead.
     */
    @JvmField
    @Autowired
    var answerCode: String? = null

    /**
     * Serialized user result; it is applied to the question cards in history mode and replaced by
     * onAnswerSaved after a save.
     */
    @JvmField
    @Autowired
    var resultContent: String? = null

    /**
     * Paper code; it keys local records and record directories and is overwritten by showResult
     * with the loaded model's code.
     */
    @JvmField
    @Autowired
    var qpCode: String? = null

    /**
     * Toolbar title, overwritten by showResult and passed on to the last-page route.
     */
    @JvmField
    @Autowired
    var title: String? = null

    /**
     * Page to open first; onPageSelected later overwrites it with each selected position, so it
     * also tracks the visible page.
     */
    @JvmField
    @Autowired
    var pageIndex: Int = 0

    /**
     * True when reviewing a past answer; this skips execute orders, local progress saving and the
     * exit prompt.
     */
    @JvmField
    @Autowired
    var fromHistory: Boolean = false

    /**
     * Value passed to the view model's setPageIndex in initView.
     */
    @JvmField
    @Autowired
    var questionIndex: Int = 0

    /**
     * Disables ViewPager swiping and hides the audio player; onAnswerSaved sets it, which also
     * stops saveAnswerRecord from writing.
     */
    @JvmField
    @Autowired
    var scrollLocked: Boolean = false

    @JvmField
    @Autowired
    var bookType: Int = BookTypeEntry.model_test.type

    /**
     * Chooses between the TEST flow (timed audio orders, progress records) and the PRACTICE flow
     * (free navigation, per-page recording view).
     */
    @JvmField
    @Autowired
    var answerType: Int = AnswerTypeEntry.TEST.type

    /**
     * Version string that is part of every RecordDao key and is sent with submissions and result
     * navigation.
     */
    @JvmField
    @Autowired
    var version: String = ""

    /**
     * Empty for a plain test; otherwise it selects homework record file names, the reading-answer
     * submit call and navigateToFinalResult.
     */
    @JvmField
    @Autowired
    var workId: String = ""

    override fun getLayoutId(): Int {
        currentFocus
        return R.layout.controller_listen_speak
    }

    /**
     * Set by showPagers so initView can build the adapter if pages arrived before the views were
     * initialised.
     */
    private var pagersLoaded = false
    /**
     * Set by loadData when a restored record already has answer data, making setupPagerAdapter
     * open the last page.
     */
    private var jumpToLast = false

    private var dataPresenter: QuestionPaperPresenter? = null
    private var listPresenter: SubmitQuestionResultPresenter? = null
    private var audioPresenter: QuestionPresenter? = null
    /**
     * PagerListPresenter that builds the page list and counts topics for progress records.
     */
    private var answerPresenter: PagerListPresenter? = null
    private var batchPresenter: AudioPresenter? = null
    private var textPresenter: AudioMergePresenter? = null
    private var scorePresenter: AnswerPresenter? = null
    private var cardPresenter: QuestionPagerPresenter? = null
    private var speakPresenter: SpeakTestPresenter? = null
    /**
     * Holds the paper model, audio data, current index and page total shared with the question
     * pages.
     */
    private var viewModel: QuestionDataViewModel? = null

    private var broadcastHelper: ScreenStateMonitor? = null
    /**
     * Full execute-order list; tryQuestionExecuteOrder stops scanning at the first order whose
     * pagerIndex exceeds the page, so the list is expected in ascending pagerIndex order.
     */
    private var executeOrders: List<QuestionExecuteOrder>? = null
    /**
     * Orders for the current page only; it is cleared and refilled on each tryQuestionExecuteOrder
     * call and handed to the player.
     */
    private var executingOrders: MutableList<QuestionExecuteOrder>? = mutableListOf()
    private var pagerAdapter: QuestionPagerAdapter? = null

    /**
     * Topic count from countTopicsUpTo with -1 as the limit; it is the denominator of the progress
     * percentage in saveAnswerRecord.
     */
    private var maxScore = 0
    /**
     * Local progress row; loadData restores it and saveAnswerRecord creates it on first save, then
     * the same object is updated and reinserted.
     */
    private var answerRecord: AnswerRecord2? = null

    /**
     * Touch-down position, compared on ACTION_UP to tell a tap from a drag.
     */
    private var downX = 0f
    private var downY = 0f

    private var audioStitched = false

    var titleView: TextView? = null

    var backButtonLayout: ConstraintLayout? = null

    /**
     * Pages in ViewPager order; indexes into this list are ViewPager positions, and the last entry
     * is the submit page.
     */
    var pagers: List<BasePager>? = null
    var originalShown = false
    var originalPager: OriginalPager? = null
    /**
     * Non-null while the exit prompt is considered open; onBackPressed and the prompt's cancel
     * callback reset it.
     */
    var promptWindow: DialogPromptWindow? = null

    var bookCategory = BookCateEntry.listening_question.type

    /**
     * URL-decoded answer info from the saved record, forwarded to the result route.
     */
    var questionInfo: String? = null

    /**
     * currentIndex is the page the audio sequence has reached in a test; visibleIndex receives the
     * page being left on each selection.
     */
    var currentIndex = 0
    var visibleIndex = 0

    /**
     * Set by the Answer_data_changed event and consumed when the last page is shown, to refresh
     * the answer card only when needed.
     */
    var answerChanged = false
    /**
     * Marks audio playback as finished so resume and screen-on events no longer restart the
     * player.
     */
    var completed = false

    /**
     * Both are filled in loadData; recordBasePath prefixes recording and merged-audio files, and
     * audioRootPath prefixes audio URLs.
     */
    var recordBasePath: String? = null
    var audioRootPath: String? = null

    // 录音开始时所在的页
    var recordingPagerIndex = currentIndex

    /**
     * Last centered toast, kept so it can be cancelled when the user returns to a page the audio
     * has reached.
     */
    var toast: Toast? = null

    override fun onDestroy() {
        // A finished test left without submitting is graded by the background service.
        if (!ListenSpeakService.isRunning) startService(android.content.Intent(this, ListenSpeakService::class.java))
        // Teardown mirrors initView: the player is finished, the screen-state receiver
        // unregistered and the wake lock released before the base class is destroyed.
        findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.onFinish()
        broadcastHelper?.unregister()
        WakeLockUtils.releaseWakeLock()
        super.onDestroy()
    }
    override fun onResume() {
        super.onResume()
        // A finished test is not resumed, so returning to the screen does not replay audio.
        if (!completed) {
            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.resume()
        }
    }
    override fun onPause() {
        super.onPause()
        // Stops the running execute order whenever the screen leaves the foreground.
        findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.stopExecute()
    }

    override fun clearAudio() {
        // Clearing audio ends in binding the pages to the ViewPager.
        setupPagerAdapter()
    }

    /**
     * Records whether section audio was stitched. Unless the test already finished, it switches
     * the player to direct playback of the merged file.
     */
    override fun setLoading(stitched: Boolean) {
        LevelLogger.info("拼接完音频stitchingAudioSuccess")
        audioStitched = stitched
        if (!completed) {
            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.isDirectly = true
            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.eventListener = (object : AudioSpeakPlayerLayout.PlayerEventListener {
                override fun provideAudioUrl(): String {
                    // Reads the audio data from the activity-scoped view model, then builds the
                    // mp3 path from recordBasePath and the first audio group's showText. An empty
                    // group list throws at index 0, and a null path from buildMp3Path throws at
                    // the !! operator.
                    viewModel = ViewModelProviders.of(activity).get(QuestionDataViewModel::class.java)
                    val audioData = viewModel?.getAudioData()
                    val groupList = audioData?.audioGroupList
                    val audioGroup = if (audioData != null && groupList != null) groupList[0] else null
                    return textPresenter?.buildMp3Path(recordBasePath, audioGroup?.showText)!!
                }

                override fun onStopped() {
                    if (answerType == AnswerTypeEntry.TEST.type) {
                    }
                }

                override fun onCompleted() {
                    // Only a TEST counts as completed when playback ends, which stops onResume and
                    // screen-on from restarting it.
                    if (answerType == AnswerTypeEntry.TEST.type) completed = true
                }


            })
        }
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun eventBusFunc(flag: EventBusFlag) {
        when(flag){
            // Runs on the main thread; only the two flags below are handled and every other flag
            // is ignored.
            EventBusFlag.Answer_data_changed->{
                answerChanged = true
            }
            EventBusFlag.Notification_submitssion_result->{
                // On submission a new UUID answer code is generated, the local progress row is
                // saved with it, and the whole paper model is then sent through speakPresenter.
                // saveAnswerRecord may skip the write when its own conditions fail.
                val pagerModel = viewModel?.getPagerModel()
                val answerCode = TextFormatUtils.generateUuid()
                saveAnswerRecord(answerCode)
                speakPresenter?.saveQuestionPager(pagerModel, userId, userToken, answerCode, bookCode, bookCategory, bookType, workId, answerType, version)
            }
            else->{}
        }
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun eventBusFunc(event: EventBusModel) {
        val flag = event.flag
        when (flag) {
            EventBusFlag.Notification_jump_pager -> {
                // Jumps without animation to the page number carried in paramInt.
                findViewById<NoScrollViewPager>(R.id.pagerContainer).setCurrentItem(event.paramInt, false)
            }
            EventBusFlag.Notification_jump_common_question -> {
                // paramObj must be a CommonEntry; any other type throws ClassCastException from
                // the cast.
                val obj = event.paramObj as CommonEntry
                ARouter.getInstance().build("/listen/commonquestion")
                    .withString("itemID",obj.itemID)
                    .withString("itemName", obj.itemName)
                    .withString("questionCode", obj.questionCode)
                    .withString("answerCode", answerCode)
                    .withString("workID", workId)
                    .navigation()
            }
            else -> {}
        }
    }

    /**
     * Binds the loaded pages to the ViewPager and configures the toolbar counters. It requires a
     * non-empty pagers list and throws otherwise. It is reached from clearAudio, showExecuteOrders
     * and initView.
     */
    private fun setupPagerAdapter() {
        hideLoading()
        titleView?.text = title
        if (pagers.isNullOrEmpty()) {
            throw NullPointerException("")
        }
        findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.GONE
        if (fromHistory) {
            findViewById<RelativeLayout>(R.id.rlQuestionTool).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvPagerCount).text = pagers?.size.toString()
        } else if (answerType == AnswerTypeEntry.PRACTICE.type) {
            findViewById<RelativeLayout>(R.id.rlQuestionTool).visibility = View.VISIBLE
            // Practice shows one less than the page total because the last page is the submit
            // page; for example 11 pages show "10".
            findViewById<TextView>(R.id.tvPagerCount).text = pagers?.size?.minus(1).toString()
        } else {
            findViewById<RelativeLayout>(R.id.rlQuestionTool).visibility = View.GONE
        }
        findViewById<NoScrollViewPager>(R.id.pagerContainer).setScroll(!scrollLocked)
        findViewById<TextView>(R.id.tvPagerIndicator).text = "1"

        pagerAdapter = QuestionPagerAdapter(supportFragmentManager, pagers!!)

        findViewById<NoScrollViewPager>(R.id.pagerContainer).apply {
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                override fun onPageSelected(position: Int) {
                    // Before pageIndex is overwritten, its old value is kept in visibleIndex so
                    // releasePlayback can address the page being left.
                    visibleIndex = pageIndex
                    pageIndex = position
                    if (answerType == AnswerTypeEntry.PRACTICE.type) {
                        /** 为答题培训学习时 */
                        releasePlayback()
                        updatePageIndicator()
                        refreshPageLayout()
                    } else if (answerType == AnswerTypeEntry.TEST.type) {
                        if (fromHistory) {
                            updatePageIndicator()
                            releasePlayback()
                            refreshPageLayout()
                        } else {
                            // 音频尚未播放到的题（最后一页除外）不能作答
                            if (currentIndex < pageIndex && pageIndex != pagerAdapter!!.count - 1) {
                                showCenteredToast("音频未播放到该题，不能作答！")
                            } else {
                                toast?.cancel()
                            }
                            refreshPageLayout()
                        }
                    }
                }
            })

            // The listener is registered before the adapter is set, so selections caused by
            // setCurrentItem below are observed.
            adapter = pagerAdapter

            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.showControlForType(answerType)

            if (jumpToLast) {
                // A restored, already answered paper opens on the last page, the submit page.
                pageIndex = pagerAdapter!!.count - 1
            }

            // The view model gets the index and total before setCurrentItem so pages created for
            // that position see consistent values.
            viewModel?.setCurrentIndex(pageIndex)
            viewModel?.setTotalPages(pagerAdapter?.count)
            setCurrentItem(pageIndex, false)
            if (!fromHistory && answerType == AnswerTypeEntry.TEST.type) {
                // Only a fresh test starts the timed audio sequence, beginning at the opening
                // page.
                tryQuestionExecuteOrder(pageIndex)
            }
        }
    }

    /**
     * Returns the audio path for the current page. Section-title slides use their first audio, and
     * question slides use the first audio of the first topic of the first group unless that topic
     * is reading aloud or oral expression. Every other case returns "". The path is audioRootPath
     * joined to the URL as-is, so "/data/b/" and "s1.mp3" give "/data/b/s1.mp3".
     */
    private fun findAudioUrl(): String {
        val pager = pagers!![findViewById<NoScrollViewPager>(R.id.pagerContainer).currentItem]
        if (pager is BaseQuestionPager) {
            val slide = (pagers!![findViewById<NoScrollViewPager>(R.id.pagerContainer).currentItem] as BaseQuestionPager).slide
            if (slide?.slideType == SlideType.sectiontitle.name) {
                // 幻灯片类型为节标题
                val audios = slide?.audios
                if (audios != null) {
                    for (audio in audios) {
                        var audioType = audio.type
                        // The loop returns on its first element, so only the first audio is ever
                        // used.
                        return audioRootPath + audio.url
                    }
                }
            } else if (slide?.slideType == SlideType.question.name) {
                // 幻灯片类型为 问题 场合
                val t = (pagers!![findViewById<NoScrollViewPager>(R.id.pagerContainer).currentItem] as BaseQuestionPager).slide?.groupList?.get(0)?.topicList?.get(0)

                if (t?.type != TTypeEntry.oralexpression.name && t?.type!= TTypeEntry.readingaloud.name) {
                    val audios = (pagers!![findViewById<NoScrollViewPager>(R.id.pagerContainer).currentItem] as BaseQuestionPager).slide?.groupList?.get(0)?.topicList?.get(0)?.audios
                    if (audios != null) {
                        for (audio in audios) {
                            val type = audio.type
                            return audioRootPath + audio.url
                        }
                    }
                }
            }
        }
        return ""
    }

    /**
     * Makes page index the active step of a test. It enables that page's inputs, or the submit
     * button on the last page, and collects its execute orders. For orders with pagerIndex 0, 0, 1
     * and 3, index 1 collects one order while index 2 collects none and sets completed. Progress
     * is then saved off the UI path. Once that finishes, the player's listener advances to the
     * next page and calls this again, so pages chain until the orders run out.
     */
    fun tryQuestionExecuteOrder(index: Int) {
        viewModel?.setCurrentIndex(index)
        currentIndex = index
        val item = pagerAdapter?.getItem(currentIndex)
        if (item is BaseQuestionPager) {
            item.setViewsEnabled(true)
        } else if (item is QuestionLastPager) {
            item.setSubmitEnabled(true)
        }
        executingOrders?.clear()
        val orders = executeOrders
        if (orders != null) {
            for (order in orders) {
                if (order.pagerIndex == index) {
                    executingOrders?.add(order)
                } else if (index < order.pagerIndex!!) {
                    break
                }
            }
        }
        if (executingOrders?.size == 0) {
            completed = true
        }
        // The player is given the page's orders before the completion listener is attached, so it
        // is set only after the save finishes.
        findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.setCurrentExecute(executingOrders!!)
        toObserable({
            saveAnswerRecord("")
            true
        }, object : ObserverImpl<Boolean>() {
            override fun onComplete() {
                findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.onQuestionExecuteListener = (object : AudioSpeakPlayerLayout.OnQuestionExecuteListener {
                    override fun onAllExecuted() {
                        // The page move here is animated, so onPageSelected runs for it as well,
                        // and then the next page's orders are started.
                        currentIndex = currentIndex + 1
                        findViewById<NoScrollViewPager>(R.id.pagerContainer)?.setCurrentItem(currentIndex)
                        tryQuestionExecuteOrder(currentIndex)
                    }
                })
            }
        }, this)
    }

    /**
     * Writes the test's progress to the local database, only for a fresh, unlocked test past page
     * 1. The whole paper model is stored as URL-encoded JSON. scoreValue holds the number of
     * topics before the current page and questionIndex holds the total. For example, 5 of 20
     * topics gives 5*100.0/20 = 25.0, stored as 25 in seq.
     */
    fun saveAnswerRecord(answerCode: String) {
        if (!fromHistory && answerType == AnswerTypeEntry.TEST.type && !scrollLocked && currentIndex > 1) {
            val pagerModel = viewModel?.getPagerModel()
            if (pagerModel != null) {
                val json = JsonHelper.toJson(pagerModel)
                if (answerRecord == null) {
                    answerRecord = AnswerRecord2()
                }
                answerRecord?.answerInfo = TextFormatUtils.encodeUrl(json)
                val count = answerPresenter?.countTopicsUpTo(pagerModel, currentIndex - 1)
                answerRecord?.questionIndex = maxScore
                answerRecord?.scoreValue = count!!
                val percent = NumberFormatUtils.formatWholeNumber(count!! * 100.0 / maxScore).toInt()
                answerRecord?.seq = percent
                answerRecord?.qCode = qpCode
                answerRecord?.bookCode = bookCode
                answerRecord?.workId = workId
                answerRecord?.uCode = userId
                answerRecord?.answerType = answerType.toString()
                answerRecord?.remark = title
                answerRecord?.answerDate = (DateTimeHelper.currentDateTime())
                answerRecord?.bookCate = (bookCategory.toString())
                answerRecord?.bookType = (bookType.toString())
                answerRecord?.version = (version)
                // An empty code keeps any answer code set earlier, so the periodic saves from
                // tryQuestionExecuteOrder do not erase the one set at submission.
                if (!TextUtils.isEmpty(answerCode)) answerRecord?.answerCode = answerCode
                RecordDao.insertRecord(answerRecord)
            }
        }
    }

    override fun initPresenter() {
        // Every presenter is built from the activity, except speakPresenter, which gets this
        // controller. All are bound with this controller as their view, so its callback methods
        // receive their results.
        dataPresenter = QuestionPaperPresenter(activity)
        dataPresenter?.setTitle(javaClass.name)
        listPresenter = SubmitQuestionResultPresenter(activity)
        audioPresenter = QuestionPresenter(activity)
        answerPresenter = PagerListPresenter(activity)
        cardPresenter = QuestionPagerPresenter(activity)
        batchPresenter = AudioPresenter(activity)
        textPresenter = AudioMergePresenter(activity)
        scorePresenter = AnswerPresenter(activity)
        speakPresenter = SpeakTestPresenter(this)
        speakPresenter?.setTitle(javaClass.name)

        bindPresenter(speakPresenter, this)
        bindPresenter(dataPresenter, this)
        bindPresenter(listPresenter, this)
        bindPresenter(audioPresenter, this)
        bindPresenter(answerPresenter, this)
        bindPresenter(batchPresenter, this)
        bindPresenter(textPresenter, this)
        bindPresenter(scorePresenter, this)
        bindPresenter(cardPresenter, this)
    }
    override fun initView() {
        // The view model is scoped to this controller and seeded from route values before any page
        // is created.
        viewModel = ViewModelProviders.of(this).get(QuestionDataViewModel::class.java)
        viewModel?.setTopicTitle(bookCode)
        viewModel?.setPageIndex(questionIndex)
        viewModel?.setQuestionCount(answerType)
        viewModel?.setLoaded(scrollLocked)
        viewModel?.setAudioUrl(version)

        immersionBar?.titleBar(R.id.toolbar)?.init()

        titleView = findViewById<View>(R.id.toolbar)?.findViewById(R.id.toolbarTitle)
        backButtonLayout =  findViewById<View>(R.id.toolbar)?.findViewById(R.id.cons_toolbar_Back)
        // singleClick guards the toolbar back button, which routes to onBackPressed so it follows
        // the same original-text, prompt and history rules.
        backButtonLayout?.let{
            it.singleClick {
                onBackPressed()
            }

        }
        titleView?.text =  title
        // The question tool bar stays invisible until setupPagerAdapter decides its visibility for
        // the mode.
        findViewById<RelativeLayout>(R.id.rlQuestionTool).visibility = View.INVISIBLE

        findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.hideControlForType(answerType)

        if (fromHistory || answerType == AnswerTypeEntry.PRACTICE.type) {
            // History review and practice take the URL of the visible page from findAudioUrl.
            // Practice plays directly, while history review does not.
            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.isDirectly = !fromHistory
            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.eventListener = (object : AudioSpeakPlayerLayout.PlayerEventListener{
                override fun provideAudioUrl(): String {
                   return findAudioUrl()
                }

                override fun onStopped() {
                }

                override fun onCompleted() {
                    if(answerType == AnswerTypeEntry.TEST.type) completed = true
                }

            })
        }

        if (!fromHistory && answerType == AnswerTypeEntry.TEST.type) {
            // In a fresh test the user cannot control playback; the execute orders drive it.
            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.actionEnable = false
        }

        findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.visibility = if (scrollLocked) View.GONE else View.VISIBLE
        // Keeps the device awake for the whole screen; onDestroy releases it.
        WakeLockUtils.acquireWakeLock(activity)
        val readOriginal = findViewById<LinearLayout>(R.id.llReadOriginal)
        readOriginal.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime = 0L

            override fun onClick(v: View?) {
                // 300ms 内的重复点击不处理
                val now = System.currentTimeMillis()
                if (now - lastClickTime >= 300L) {
                    lastClickTime = now
                    toggleOriginalText()
                }
            }
        })
        broadcastHelper= ScreenStateMonitor(AndroidUtils.getAppContext())
        broadcastHelper?.register(object : ScreenStateMonitor.ScreenStateListener {
            override fun onScreenOn() {
                // Playback restarts on screen-on or unlock only when this screen is in front and
                // the test is unfinished. Screen-off pauses it only when the screen is already in
                // the background.
                if (ActivityUtils.isForeground(this@ListenSpeakController) && !completed) findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.onStart()
            }

            override fun onScreenOff() {
                if (!ActivityUtils.isForeground(this@ListenSpeakController)) findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.onPause()
            }

            override fun onUserPresent() {
                if (ActivityUtils.isForeground(this@ListenSpeakController) && !completed) findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.onStart()
            }
        })
        findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.onRecordEventListener = (object : AudioSpeakPlayerLayout.RecordEventListener {
            override fun resolveRecordPath(bookCode: String?, qCode: String?):String {
                // For example, recordBasePath "/q" and qCode "Q1" give "/q/record_test_Q1", or
                // "/q/record_homework_test_Q1" when workId is set.
                val base = recordBasePath + "/record_test_" + qCode
                return if (workId.isEmpty()) base else recordBasePath + "/record_homework_test_" + qCode
            }

            override fun onRecordStart() {
                // The page is captured at recording start so the finished recording is stored on
                // that page even if the user swipes away during recording.
                recordingPagerIndex = findViewById<NoScrollViewPager>(R.id.pagerContainer).currentItem
                findQuestionPager(recordingPagerIndex)?.resetRecording()
            }

            override fun onRecordEnd(recordFile: String) {
                // An empty file path means nothing was recorded, so the page answer and the answer
                // card stay unchanged.
                if(recordFile.isNotEmpty()){
                    findQuestionPager(recordingPagerIndex)?.setUserAnswer(recordFile)
                    EventBus.getDefault().post(EventBusFlag.Notification_flush_question_card)
                }
            }
        } )
        // Covers the case where showPagers ran before initView; otherwise showExecuteOrders or
        // clearAudio binds the pages later.
        if (pagersLoaded) {
            setupPagerAdapter()
        }
    }

    override fun notifyIndex(i: Int) {
        // Practice only: the player is re-pointed at the current page's audio and prepared; the
        // index argument is not used.
        if (answerType == AnswerTypeEntry.PRACTICE.type && !fromHistory) {
            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.audioUrl = findAudioUrl()
            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.onPrepare()
        }
    }

    private fun releasePlayback() {
        // Stops the player, then calls playAudio on the page at visibleIndex, the page that
        // onPageSelected just recorded as left.
        findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.onFinish()
        findQuestionPager(visibleIndex)?.playAudio()
    }

    /** 检查布局 */
    private fun refreshPageLayout() {
        // Adjusts per-page controls after a page change. Outside history review, the last page
        // refreshes the answer card only if answers changed. Practice pages switch between the
        // recording view and the original-text button by topic type. In history review, the audio
        // player and the original-text button are shown or hidden by slide and topic type instead.
        if (!fromHistory) {
            val viewPager = findViewById<NoScrollViewPager>(R.id.pagerContainer)
            val i = viewPager?.currentItem
            val pagerList = pagers

            val pagerListSize = pagerList!!.size
            // The comparison holds for the last index; for 10 pages, index 9 gives 9 <= 9.
            if (pagerListSize - 1 <= i!!) {
                if (answerChanged) {
                    EventBus.getDefault().post(EventBusFlag.Notification_flush_question_card)
                    answerChanged = false
                }
            } else {
                if (answerType == AnswerTypeEntry.PRACTICE.type){
                    /** 为答题培训学习时 */
                    val pager = findQuestionPager()
                    if (pager != null) {
                        val type = pager.slide?.slideType
                        if (type == SlideType.question.name) {
                            val topic = pager.slide?.groupList?.get(0)?.topicList?.get(0)
                            if (topic != null) {
                                if(topic.type==TTypeEntry.readingaloud.name || topic.type==TTypeEntry.oralexpression.name){
                                    val answerCode: String? = topic.questionList?.get(0)?.answers?.get(0)?.fCode
                                    // Practice recordings are named after the first answer's
                                    // fCode, for example "/q/record_practice_A1" for fCode "A1".
                                    val recordName = recordBasePath + "/record_practice_" + answerCode
                                    // 获取录音时间
                                    var recordTime = 0
                                    // The loop keeps the time of the last Record-type audio, and a
                                    // Record audio without recordTime throws at the !! operator.
                                    topic.audios?.forEach {
                                        if (it.type==AudioType.Record.type) {
                                            recordTime = it.recordTime?.toInt()!!
                                        }
                                    }
                                    // The topic counts as done when its first answer already has
                                    // user content, so the record view opens in its finished
                                    // state.
                                    val isDone = !TextUtils.isEmpty(topic.questionList?.get(0)?.answers?.get(0)?.userContent)
                                    findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.initRecordView(isDone, recordName, recordTime)
                                    findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.GONE
                                }else{

                                    findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.resetRecordView()
                                    findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.VISIBLE
                                }

                            }
                        } else {
                            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.resetRecordView()
                            findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.GONE

                        }
                    }
                }
            }
        } else {
            val pager = findQuestionPager()
            if (pager != null) {
                val questionType = pager.slide?.slideType
                if (questionType == SlideType.question.name) {
                    val topic = pager.slide?.groupList?.get(0)?.topicList?.get(0)
                    if (topic == null) {
                        findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.VISIBLE
                    } else {
                        // Reviewed reading-aloud and oral-expression topics hide both the player
                        // and the original-text button; a question slide with no topic shows both.
                        if(topic.type==TTypeEntry.readingaloud.name || topic.type==TTypeEntry.oralexpression.name){
                            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.visibility = View.GONE
                            findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.GONE
                        }else{
                            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.VISIBLE
                        }

                    }


                } else {
                    findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Builds the exit confirmation through the ARouter route and adds it as a fragment. Confirming
     * finishes the screen, and cancelling clears promptWindow so the next back press shows it
     * again. commitAllowingStateLoss lets it commit even after the state was saved.
     */
    fun showPrompt() {

        val window = ARouter.getInstance().build("/action/prompt")
            .withString("title", "")
            .withString("content", "确定要退出答题界面吗")
            .withString("actionLeft", "")
            .withString("actionRight", "")
            .withInt("actionLeftBackgroundColor", R.color.action_button_background_color_active)
            .withInt("actionRightBackgroundColor", R.color.translate)
            .withInt("actionLeftTextColor", R.color.white)
            .withInt("actionRightTextColor", R.color.item_gray_text_color_daylight)
            .navigation() as DialogPromptWindow

        promptWindow = window
        promptWindow?.setOnActionEventListener(object : DialogPromptWindow.OnActionEventListener {
            override fun onConfirm() {
                finish()
            }

            override fun onCancel() {
                promptWindow = null
            }
        })
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.add(promptWindow as Fragment, "dialogPromptWindow")
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.commitAllowingStateLoss()
    }

    fun toggleOriginalText() {
        // Toggles the original-text fragment in originalLayout. commitNow makes the add or remove
        // happen before originalShown and the icon change, so a quick second toggle sees the real
        // state.
        if (originalShown) {
            //隐藏原文
            if (originalPager != null) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.remove(originalPager as Fragment).commitNowAllowingStateLoss()

            }
            originalShown = false
            findViewById<ImageView>(R.id.imageReadOriginal).setImageResource(R.drawable.ic_topic_text)
        } else {
            //显示原文
            originalPager = OriginalPager()
            // The safe cast yields null for non-question pages such as the last page, which gives
            // a null slide.
            val pager = (pagers!![findViewById<NoScrollViewPager>(R.id.pagerContainer).currentItem] as? BaseQuestionPager)
            originalPager?.original =(swctopicOfOriginalText(pager?.slide).toString())

            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.originalLayout, originalPager as Fragment)
                .commitNowAllowingStateLoss()

            originalShown = true
            findViewById<ImageView>(R.id.imageReadOriginal).setImageResource(R.drawable.ic_audio_remove)
        }
    }

    /** 获取当前题目第一段音频的原文 */
    private fun swctopicOfOriginalText(slide: Slide?): String? {
        // Follows the first group, first topic and first audio; an empty list at any level throws
        // at get(0), while a null at any level returns null.
        val topic = slide?.groupList?.get(0)?.topicList?.get(0)
        val audioList = topic?.audios

        return audioList?.get(0)?.originalText
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back first closes the original text. Outside history review it shows the exit prompt,
        // and a press while promptWindow is set only clears that reference. Only history review
        // leaves through the default back handling.
        if (originalShown) {
            toggleOriginalText()
        } else if (!fromHistory) {
            if (promptWindow == null) {
                showPrompt()
            } else {
                promptWindow = null
            }
        } else {
            super.onBackPressed()
        }
    }

    fun updatePageIndicator() {
        // The indicator is 1-based. Outside history review the tool bar and player fade in on any
        // page before the last and fade out on the last. For 10 pages, index 9 fades out. Both
        // alpha checks prevent restarting a fade already done.
        val i = findViewById<NoScrollViewPager>(R.id.pagerContainer)?.currentItem!!
        val title = findViewById<TextView>(R.id.tvPagerIndicator)
        title.text = (i + 1).toString()

        if (!fromHistory) {
            val size = pagers?.size!!
            if (size - 1 > i) {
                if (findViewById<RelativeLayout>(R.id.rlQuestionTool).alpha != 1.0f &&
                    findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.alpha != 1.0f) {
                    animateFade(findViewById<RelativeLayout>(R.id.rlQuestionTool), true)
                    findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.let { animateFade(it, true) }
                }
            } else {
                if (findViewById<RelativeLayout>(R.id.rlQuestionTool).alpha != 0f &&
                    findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.alpha != 0f) {
                    animateFade(findViewById<RelativeLayout>(R.id.rlQuestionTool), false)
                    findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.let { animateFade(it, false) }
                }
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // ACTION_DOWN is only recorded. Other non-UP actions use the window dispatch and
        // onTouchEvent directly, as Activity's default does, but without its onUserInteraction
        // call.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            downX = ev.x
            downY = ev.y
        } else if (ev.action == MotionEvent.ACTION_UP) {
            val x = ev.x
            val y = ev.y
            val distanceX = x - downX
            val distanceY = y - downY
            if (currentFocus != null) {
                if (currentFocus?.windowToken != null) {
                    val focusView = currentFocus
                    // A release within 50 pixels of the press on both axes counts as a tap; a tap
                    // outside the focused EditText posts the hide-keyboard event.
                    if (abs(distanceX) < 50 &&
                        abs(distanceY) < 50 &&
                        isTouchOutsideEditText(focusView, ev)
                    ) {
                        EventBus.getDefault().post(EventBusFlag.Notification_hide_keyboard)
                    }
                }
            }
            return super.dispatchTouchEvent(ev)
        }

        return window.superDispatchTouchEvent(ev) || onTouchEvent(ev)
    }

    /**
     * Compares the event coordinates with the EditText's bounds in window coordinates; the
     * inequalities are strict, so edge pixels count as outside. For a 300x80 field at (100, 200),
     * x must be within 100..400 and y within 200..280, exclusive. Any view that is not an EditText
     * returns false.
     */
    fun isTouchOutsideEditText(focusView: View?, ev: MotionEvent): Boolean {
        if (focusView != null && focusView is EditText) {
            val location = intArrayOf(0, 0)
            focusView.getLocationInWindow(location)
            val left = location[0]
            val top = location[1]
            val bottom = top + focusView.height
            val right = left + focusView.width
            return !(ev.x > left && ev.x < right && ev.y > top && ev.y < bottom)
        }

        return false
    }

    fun showCenteredToast(msg: String) {
        // The reference is kept so onPageSelected can cancel the toast.
        toast = ToastUtils.showCenteredToast(msg)
    }

    override fun showExecuteOrders(executeList: List<QuestionExecuteOrder>) {
        // Stores the full order list and then binds the pages, which in a fresh test starts the
        // first page's orders.
        executeOrders = executeList
        var order = ""
        for (aoBeans in (executeOrders ?: emptyList())) {
            order = order+"${aoBeans.toString()}\n"

        }
        setupPagerAdapter()
    }
    override fun showQuestionCount(i: Int) {
    }

    override fun showResult(questionPagerModel: QuestionPagerModel) {
        // qpCode and title are replaced with the loaded model's values before any later record
        // save uses them.
        qpCode = questionPagerModel.qPCode
        title = questionPagerModel.title
        viewModel?.setPagerModel(questionPagerModel)
        if (fromHistory) {
            if (answerType == AnswerTypeEntry.TEST.type) {
                if (!workId.isNullOrEmpty()) {
                }
                // Reviewed tests always apply the saved result to the model.
                cardPresenter?.applyUserResult(questionPagerModel, resultContent)
            } else {
                if (!resultContent.isNullOrEmpty() && !"1".equals(questionIndex)) {
                    cardPresenter?.applyUserResult(questionPagerModel, resultContent)
                } else {
                    showPagerModel(questionPagerModel)
                }
            }
        } else {
            val record = answerRecord
            // Resuming a saved, unsubmitted test: scoreValue, the topic count saved by
            // saveAnswerRecord, is mapped back to its slide, and the page after it becomes both
            // the opening page and the audio position. For example, slide 7 resumes at page 8.
            if (record != null && TextUtils.isEmpty(record.answerData)) {
                pageIndex = answerPresenter?.findSlideIndexByTopic(questionPagerModel, record.scoreValue)!! + 1
                currentIndex = pageIndex
            }
            // The total is computed before pages load so later progress saves have a denominator.
            maxScore = answerPresenter?.countTopicsUpTo(questionPagerModel, -1)!!
            answerPresenter?.loadAllPages(questionPagerModel, answerType, fromHistory, this)
            titleView?.text = questionPagerModel.title
        }
    }

    override fun showPagerModel(questionPagerModel: QuestionPagerModel) {
        // Stores the model and builds its pages without applying any saved result.
        viewModel?.setPagerModel(questionPagerModel)
        answerPresenter?.loadAllPages(questionPagerModel,answerType,fromHistory,this)
    }

    override fun showPagers(pagers: List<BasePager>) {
        LevelLogger.info("获取答题页面数据getPagerData")
        this.pagers = pagers
        // A fresh test builds execute orders, which lead to showExecuteOrders binding the pages.
        // History review and practice merge section audio instead.
        pagersLoaded = true
        val model = viewModel?.getPagerModel()
        if (!fromHistory && answerType != AnswerTypeEntry.PRACTICE.type) {
            dataPresenter?.buildExecuteOrders(audioRootPath, model)
        } else {
            batchPresenter?.mergeSectionAudio(audioRootPath!!, pagers)
        }
    }

    override fun showAudio(audioData: AudioData) {
        LevelLogger.info("")
        // Audio data goes into the controller-scoped view model; setLoading later reads it back
        // through the activity-scoped provider.
        viewModel = ViewModelProviders.of(this).get(QuestionDataViewModel::class.java)
        viewModel?.setAudioData(audioData)
    }

    override fun showCommonData(commonData: CommonData) {
        // Common data is applied to the answer cards only in a test, together with the saved
        // result content.
        if (answerType == AnswerTypeEntry.TEST.type) cardPresenter?.applyCommonDataBeans(viewModel?.getPagerModel(),commonData.table,resultContent)
    }

    override fun refresh() {
        // Re-applies the saved result content to the current model.
        cardPresenter?.applyUserResult(viewModel?.getPagerModel(),resultContent)
    }
    override fun onAnswerSaved(data: AnswerRecord2) {
        // After the answer is saved locally, the screen locks, which also stops saveAnswerRecord.
        // The result is stored, and it is submitted as homework when workId is set or as a regular
        // answer otherwise. Without a userId nothing is submitted, and a null token or result
        // throws at the !! operator.
        questionInfo = data.answerInfo
        resultContent = data.answerData
        scrollLocked = true
        if (!questionInfo.isNullOrEmpty()) questionInfo = TextFormatUtils.decodeUrl(questionInfo)
        viewModel?.setSheetTitle(resultContent)
        if (userId != null) {
            if (!workId.isEmpty()) {
                speakPresenter?.submitReadingAnswer(userId!!, workId, userToken!!, resultContent!!)
            } else {
                speakPresenter?.submitSpeakAnswer(userId!!, answerType.toString(), userToken!!, resultContent.toString())
            }
        }
    }
    /**
     * The four last-page navigations differ only in isUpload: showContent and hideContent pass
     * true, while showPageIndex and showTotal pass false. All of them then finish this screen.
     */
    override fun showContent() {
        ARouter.getInstance().build("/listenspeak/lastpager")
            .withBoolean("isUpload",true)
            .withInt("answerType", answerType)
            .withString("workID",workId)
            .withString("qPTitle", title)
            .withString("data",resultContent)
            .navigation(activity)
        finish()
    }

    override fun showPageIndex(i: Int) {
        ARouter.getInstance().build("/listenspeak/lastpager")
            .withBoolean("isUpload",false)
            .withInt("answerType", answerType)
            .withString("qPTitle",title)
            .withString("workID",workId)
            .withString("data",resultContent)
            .navigation(activity)
        finish()
    }

    override fun hideContent() {
        ARouter.getInstance().build("/listenspeak/lastpager")
            .withBoolean("isUpload",true)
            .withInt("answerType", answerType)
            .withString("workID",workId)
            .withString("qPTitle", title)
            .withString("data",resultContent)
            .navigation(activity)
        finish()
    }

    override fun showTotal(i: Int) {
        ARouter.getInstance().build("/listenspeak/lastpager")
            .withBoolean("isUpload",false)
            .withInt("answerType", answerType)
            .withString("workID",workId)
            .withString("qPTitle", title)
            .withString("data",resultContent)
            .navigation(activity)
        finish()
    }

    override fun onAnswerDataSaved(data: String) {
        // Sends the serialized answer data with the homework call when workId is set, otherwise
        // with the regular call.
        if (workId.isEmpty()) {
            speakPresenter?.submitSpeakAnswer(userId, answerType.toString(), userToken, data)
        } else {
            speakPresenter?.submitReadingAnswer(userId, workId, userToken, data)
        }
    }

    override fun showTip(message: String) {
        // On success the local progress row is deleted so the next open loads the paper fresh, and
        // the result screen opens with promptType 1.
        hideLoading()
        RecordDao.deleteRecord(userId, qpCode, workId, answerType.toString(), version)
        navigateToResult(success = true)
    }

    override fun showTitle(reviewUrl: String) {
    }

    override fun showWarning(resultData: String) {
        // Same success handling as showTip, but it navigates to the final result with
        // resultContent as the result data.
        hideLoading()
        RecordDao.deleteRecord(userId, qpCode, workId, answerType.toString(), version)
        navigateToFinalResult(success = true)
    }

    override fun showNote(message: String) {
        // On failure the local record is kept, so loadData can restore it next time, and the
        // result screen opens with promptType 2.
        hideLoading()
        LevelLogger.error(message)

        if (workId.isEmpty()){
            navigateToResult(success = false)
        }else {
            navigateToFinalResult(success = false)
        }
    }

    override fun showSubtitle(msg: String) {
    }

    override fun showToast(error: String) {
        // Handles errors like showNote: the error is logged, the record kept, and the route is
        // chosen by workId.
        LevelLogger.error(error)
        hideLoading()
        if (workId.isEmpty()) {
            navigateToResult(success = false)
        } else {
            navigateToFinalResult(success = false)
        }
    }
    override fun loadData() {
        showLoading()
        // The record and audio directories are derived before any path is built, since recording
        // and audio URL code prefixes them.
        recordBasePath = AppUtils.getQDir(bookCode, qpCode)
        audioRootPath = AppUtils.getUserDir(bookCode)

        // With a saved row, the paper is rebuilt from its stored JSON instead of being read again.
        // A row that already has answer data is treated as finished and opens on the last page,
        // except in history review.
        if (RecordDao.hasRecord(userId, qpCode, workId, answerType.toString(), version)) {
            answerRecord = RecordDao.findRecord(userId, bookCode, qpCode, workId, answerType.toString(), version)
            val json = answerRecord?.answerInfo
            val result = answerRecord?.answerData
            if (fromHistory) {
                completed = false
                jumpToLast = false
            } else if (!TextUtils.isEmpty(result)) {
                completed = true
                jumpToLast = true
            } else {
                completed = false
                jumpToLast = false
            }

            val jsonStr = TextFormatUtils.decodeUrl(json)
            // A null result from decodeUrl throws here at the !! operator.
            dataPresenter?.parseQuestionJson(jsonStr!!)
        } else {
            // Without a saved row, the paper is requested using the user credentials and route
            // values.
            dataPresenter?.readQuestion(userId, qpCode, bookCode, bookType.toString(), version, userToken)
        }
    }

    private fun navigateToResult(success: Boolean) {
        // Result data here is the sheet title stored in the view model; promptType is 1 for
        // success and 2 for failure.
        val pagerModel = viewModel?.getPagerModel()
        val sheetTitle = viewModel?.getSheetTitle()
        ARouter.getInstance().build("/question/result")
            .withString("bookCode", bookCode)
            .withInt("bookType", bookType)
            .withString("qPCode", pagerModel?.qPCode)
            .withString("qPTitle", pagerModel?.title)
            .withString("resultData", sheetTitle)
            .withString("questionInfo", questionInfo)
            .withString("answerCode", answerCode)
            .withInt("answerType", answerType)
            .withString("workID", workId)
            .withString("version", version)
            .withInt("promptType", if (success) 1 else 2)
            .navigation()
        finish()
    }

    private fun navigateToFinalResult(success: Boolean) {
        val pagerModel = viewModel?.getPagerModel()
        // Unlike navigateToResult, this passes resultContent directly as the result data.
        ARouter.getInstance().build("/question/result")
            .withString("bookCode", bookCode)
            .withInt("bookType", bookType)
            .withString("qPCode", pagerModel?.qPCode)
            .withString("qPTitle", pagerModel?.title)
            .withString("resultData", resultContent)
            .withString("answerCode", answerCode)
            .withString("questionInfo", questionInfo)
            .withInt("answerType", answerType)
            .withString("workID", workId)
            .withString("version", version)
            .withInt("promptType", if (success) 1 else 2)
            .navigation()
        finish()
    }

    /**
     * The default argument is evaluated on each call, so it targets the page visible at that
     * moment. Non-question pages such as the submit page return null, and an index out of range
     * throws.
     */
    private fun findQuestionPager(position: Int = findViewById<NoScrollViewPager>(R.id.pagerContainer).currentItem): BaseQuestionPager? {
        return if (pagers!![position] is BaseQuestionPager) {
            pagers!![position] as BaseQuestionPager
        } else {
            null
        }
    }
}
