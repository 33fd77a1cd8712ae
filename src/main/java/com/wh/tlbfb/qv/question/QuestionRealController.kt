/*
 * Runs one answering session for a question paper. It loads the paper, either from the local
 * listen database when a saved copy exists or through a presenter, and turns it into pager
 * fragments in a view pager. It plays audio for those pages, then submits the answers and routes
 * to the result screen. Presenters report back through the view interfaces this class implements,
 * and a QuestionDataViewModel holds the parsed paper, audio data and sheet title shared between
 * those callbacks. Two flags, pagersLoaded and audioStitched, make setupPager wait until pages
 * exist and, in non-review test mode, until the audio-merge callback has arrived. EventBus events
 * drive submission, page jumps and answer-change tracking, and every submit callback ends in one
 * of two navigate methods that finish this screen.
 */
package com.wh.tlbfb.qv.question

import android.view.MotionEvent
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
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
import com.gardavio.eng100.base.utils.LogUtils
import com.gardavio.eng100.base.utils.NetworkUtils
import com.gardavio.eng100.base.utils.TextFormatUtils
import com.gardavio.eng100.base.utils.ToastUtils
import com.gardavio.eng100.base.utils.WakeLockUtils
import com.gardavio.eng100.base.view.NoScrollViewPager
import com.gardavio.eng100.listentest.db.ListenDbHelper
import com.wh.app.config.R
import com.wh.tlbfb.qv.callback.OnQuestionCallbackListener
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.Audio
import com.wh.tlbfb.qv.data.AudioData
import com.wh.tlbfb.qv.data.BookCateEntry
import com.wh.tlbfb.qv.data.BookTypeEntry
import com.wh.tlbfb.qv.data.CommonData
import com.wh.tlbfb.qv.data.CommonEntry
import com.wh.tlbfb.qv.data.CommonType
import com.wh.tlbfb.qv.data.QuestionExecuteOrder
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.event.EventBusFlag
import com.wh.tlbfb.qv.data.event.EventBusModel
import com.wh.tlbfb.qv.question.adapter.QuestionPagerAdapter
import com.wh.quiz.question.presenter.AnswerPresenter
import com.wh.quiz.question.presenter.AudioMergePresenter
import com.wh.quiz.question.presenter.AudioPresenter
import com.wh.quiz.question.presenter.PagerListPresenter
import com.wh.quiz.question.presenter.QuestionPaperPresenter
import com.wh.quiz.question.presenter.QuestionPagerPresenter
import com.wh.quiz.question.presenter.QuestionPresenter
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
import com.wh.tlbfb.question.util.animateFade
import com.wh.tlbfb.qv.common.lastClickTime
import com.wh.tlbfb.qv.common.singleClick

/**
 * Screen reached through the "/question/realanswer" route. It is the bound view of all eight
 * presenters created in initPresenter, so most override methods below are presenter callbacks
 * rather than user entry points.
 */
@Route(path = "/question/realanswer")
class QuestionRealController : BaseController(), OnQuestionCallbackListener,
        AudioView, CommonDataView, ExecuteOrderView<QuestionPagerModel>, InfoView, QuestionPagerView,
        PagerListView, ProgressView, QuestionAnswerView {


    @Autowired
    @JvmField
    var bookCode: String? = null
    @Autowired
    @JvmField
    var answerCode: String? = null
    @Autowired
    @JvmField
    var resultData: String? = null
    /**
     * Starts as the route value, which loadData uses for the database key and the server read;
     * showResult later overwrites it with the code from the parsed paper.
     */
    @Autowired
    @JvmField
    var qPCode: String? = null

    @Autowired
    @JvmField
    var qPTitle: String? = null

    /**
     * Page to open first. onPageSelected keeps it equal to the selected page, and setupPager
     * replaces it with the last page when a saved answer was loaded.
     */
    @Autowired
    @JvmField
    var currentPager = 0

    /**
     * When true the paper is shown for review: the player is not in direct mode, the page count
     * shows every page, answer-card flushing is skipped and the back key closes the screen
     * normally.
     */
    @Autowired
    @JvmField
    var isTestReview = false
    /**
     * Passed to the view model as the page index; in practice review a value of 1 shows the paper
     * without applying the user's result data.
     */
    @Autowired
    @JvmField
    var actionType = 0
    /**
     * When true, setupPager disables swiping between pages.
     */
    @Autowired
    @JvmField
    var isPromptQuestion = false
    @Autowired
    @JvmField
    var bookType: Int = BookTypeEntry.model_test.type
    @Autowired
    @JvmField
    var answerType = AnswerTypeEntry.TEST.type
    @Autowired
    @JvmField
    var version = ""
    /**
     * A non-empty value selects work-answer submission, review request type 2, and the result
     * navigation that carries the resultData field.
     */
    @Autowired
    @JvmField
    var workID = ""


    //  数据目录
    var bookDir: String? = null
    /**
     * Set in loadData from the user directory of bookCode; getCurrentAudioUrl joins it directly in
     * front of each audio url.
     */
    var audioDir: String? = null
    //  默认需要重新解析
    var fromCache = false
    /**
     * Set only when loadData finds a saved copy; setupPager then opens the last page instead of
     * currentPager.
     */
    private var hasSavedAnswer = false
    /**
     * Each presenter is created and bound in initPresenter; the methods that call it show what it
     * is used for.
     */
    private var answerPresenter: QuestionPaperPresenter? = null
    private var pagerDataPresenter: SubmitQuestionResultPresenter? = null
    private var resultPresenter: QuestionPresenter? = null
    private var pagerPresenter: PagerListPresenter? = null
    private var bookPresenter: AudioPresenter? = null
    private var audioPresenter: AudioMergePresenter? = null
    private var reviewPresenter: AnswerPresenter? = null
    private var commonPresenter: QuestionPagerPresenter? = null
    private var viewModel: QuestionDataViewModel? = null
    private var homeKeyWatcher: ScreenStateMonitor? = null
    /**
     * Position of the last ACTION_DOWN, compared with the ACTION_UP position in dispatchTouchEvent
     * to tell a tap from a drag.
     */
    private var touchDownX = 0f
    private var touchDownY = 0f
    var titleView: TextView? = null
    var backButton: ConstraintLayout? = null
    /**
     * Filled by showPagers. Later code dereferences it with !!, so it must be set before
     * setupPager or any page listener runs.
     */
    var pagers: MutableList<BasePager>? = null
    /**
     * True while an OriginalPager fragment is attached. toggleOriginal flips it, and onBackPressed
     * reads it to close the text first.
     */
    var originalShown = false
    var originalPager: OriginalPager? = null
    /**
     * Non-null from showExitPrompt until the dialog is cancelled or the next back press clears it.
     */
    var promptWindow: DialogPromptWindow? = null
    var currentAudio: Audio? = null
    /**
     * Sent as the question type with every submission from eventBusFunc.
     */
    var questionType = BookCateEntry.listening_question.type
    var answerData: String? = null
    /**
     * Set by Answer_data_changed and cleared once the flush event has been posted on the last
     * page.
     */
    var answerChanged = false
    /**
     * Together with pagersLoaded, this decides whether showPagers or setLoading is the call that
     * finally runs setupPager.
     */
    private var audioStitched = false
    private var pagersLoaded = false

    /**
     * 解析题目模板时，回传试卷对象
     *
     * @param questionPagerModel 试卷对象
     */
    override fun showResult(questionPagerModel: QuestionPagerModel) {
        // Stores the parsed code and title so later database updates and result navigation use the
        // paper's own values.
        qPCode = questionPagerModel.qPCode
        qPTitle = questionPagerModel.title
        viewModel?.setPagerModel(questionPagerModel)
        if (isTestReview) {
            //  练练说获取公共数据
            if (answerType == AnswerTypeEntry.TEST.type) {
                // Review of a test paper asks the server for the saved answer: request type 1
                // without a work id, 2 with one, identified by answerCode.
                reviewPresenter?.submitAnswer(
                        if (workID.isNullOrEmpty()) {
                            1
                        } else {
                            2
                        }, userId, answerCode, CommonType.review.name, userToken)
            } else {
                // Practice review: with no stored result, or when actionType is 1, the pages are
                // built bare; otherwise the user's result is applied first.
                if (resultData.isNullOrEmpty() || actionType == 1) {
                    //  查看试题时，不解析用户数据
                    showPagerModel(questionPagerModel)
                } else {
                    //  查看练说试题结果，获取普通数据信息动作
                    commonPresenter?.applyUserResult(questionPagerModel, resultData)
                }
            }
        } else {
            //  加载练说试题后，开始解析这份试题，渲染成页面
            pagerPresenter?.loadQuestionPages(questionPagerModel, answerType, isTestReview, this)
            // For a live session the page load starts at once; review paths reach the page load
            // only after their extra data step.
            titleView?.text = questionPagerModel.title
        }
    }

    /**
     * Success callback after submission. It records the session under the same five-part key that
     * loadData checks, so reopening this paper loads the saved copy.
     */
    override fun showTip(msg: String) {
        hideLoading()
        ListenDbHelper.update(userId, qPCode, workID, "${answerType}", version)
        navigateToResult(true)
    }

    /**
     * Passes the view model's sheet title as resultData. After onAnswerSaved this equals the
     * resultData field, since that method stores the same value in both.
     */
    private fun navigateToResult(success: Boolean) {
        val questionPagerModel = viewModel?.getPagerModel()
        val sheetTitle = viewModel?.getSheetTitle()
        ARouter.getInstance().build("/question/result")
                .withString("bookCode", bookCode)
                .withInt("bookType", bookType)
                .withString("qPCode", questionPagerModel?.qPCode)
                .withString("qPTitle", questionPagerModel?.title)
                .withString("resultData", sheetTitle)
                .withString("answerCode", answerCode)
                .withInt("answerType", answerType)
                .withString("workID", workID)
                .withString("version", version)
                .withBoolean("isPromptQuestionSuccess", success)
                .navigation()
        // Finishing after navigation keeps the back key on the result screen from returning to
        // this session.
        finish()
    }

    /**
     * Same route and extras as navigateToResult, except that resultData comes from the field
     * rather than from the view model.
     */
    private fun navigateToResultWithData(success: Boolean) {
        val questionPagerModel = viewModel?.getPagerModel()
        ARouter.getInstance().build("/question/result")
                .withString("bookCode", bookCode)
                .withInt("bookType", bookType)
                .withString("qPCode", questionPagerModel?.qPCode)
                .withString("qPTitle", questionPagerModel?.title)
                .withString("resultData", resultData)
                .withString("answerCode", answerCode)
                .withInt("answerType", answerType)
                .withString("workID", workID)
                .withString("version", version)
                .withBoolean("isPromptQuestionSuccess", success)
                .navigation()
        finish()
    }

    /**
     * Failure callback. When online the user only sees the message and stays on the page; when
     * offline the screen still moves to the result page, marked unsuccessful.
     */
    override fun showNote(msg: String) {
        hideLoading()
        LogUtils.error(msg)
        //  有网络，访问服务器提示错误信息，断网直接跳转到结果页
        if (NetworkUtils.isNetworkConnected()) {
            ToastUtils.showShortToast(msg)
        } else {
            if (workID.isNullOrEmpty()) {
                navigateToResult(false)
            } else {
                navigateToResultWithData(false)
            }
        }
    }

    /**
     * Success callback that, unlike showTip, forwards the resultData field to the result page.
     */
    override fun showWarning(msg: String) {
        hideLoading()
        ListenDbHelper.update(userId, qPCode, workID, "${answerType}", version)
        navigateToResultWithData(true)
    }

    /**
     * 完成答题，保存结果记录后
     */
    override fun onAnswerSaved(answerRecord: AnswerRecord2) {
        // answerInfo is URL-decoded when present; answerData becomes both resultData and the sheet
        // title used by navigateToResult.
        answerData = answerRecord.answerInfo
        resultData = answerRecord.answerData
        if (!answerData.isNullOrEmpty()) {
            answerData = TextFormatUtils.decodeUrl(answerData)
        }
        viewModel?.setSheetTitle(resultData)
        // Nothing is sent without a user id. Both branches use !! on the user id and token, and
        // the work branch also on resultData, so those must be non-null here.
        if (userId != null) {
            if (!workID.isNullOrEmpty()) {
                pagerDataPresenter?.submitWorkAnswer(userId!!, workID, resultData!!, userToken!!)
            } else {
                // The single record is wrapped as a list, so a record {"q":1} is sent as
                // [{"q":1}].
                pagerDataPresenter?.submitAnswer(userId!!, userToken!!, "[${resultData}]")
            }
        }
    }

    /**
     * 显示试题数量
     *
     * @param qCount 试卷数量
     */
    override fun showQuestionCount(qCount: Int) {
        //  不去显示已学习数量
    }

    /**
     * 如何展示转化成Pager
     *
     * @param questionPagerModel 试卷对象
     */
    override fun showPagerModel(questionPagerModel: QuestionPagerModel) {
        // Stores the model again because this path can be reached from a presenter without passing
        // through showResult.
        viewModel?.setPagerModel(questionPagerModel)
        pagerPresenter?.loadQuestionPages(questionPagerModel, answerType, isTestReview, this)
    }

    /**
     * Called when the presenter has built the fragments for every page.
     */
    override fun showPagers(pagers: List<BasePager>) {
        LogUtils.info("获取答题页面数据getPagerData")
        this.pagers = pagers.toMutableList()
        pagersLoaded = true
        // Review and practice modes merge no audio, so the pager is set up at once; a fresh test
        // waits for setLoading unless the merge has already finished.
        if (isTestReview || answerType == AnswerTypeEntry.PRACTICE.type) {
            //  复习显示考题
            setupPager()
        } else {
            if (audioStitched) {
                setupPager()
            }
        }
    }

    /**
     * 获取到音频文件数据后开始拼接音频
     */
    override fun showAudio(audioData: AudioData) {
        LogUtils.info("")
        // ViewModelProviders.of(this) returns the same activity-scoped instance each time, so
        // values set in initView are kept.
        viewModel = ViewModelProviders.of(this).get(QuestionDataViewModel::class.java)
        viewModel?.setAudioData(audioData)
        // Merging ends in setLoading, which may be the call that finally sets up the pager.
        audioPresenter?.mergeAudioFiles(audioData, bookCode, qPCode)
    }

    override fun clearAudio() {}
    /**
     * 拼接完音频文件
     *
     * @param finish 是否完成
     */
    override fun setLoading(finish: Boolean) {
        // Audio-merge callback. It records the outcome and, when no saved copy was loaded, points
        // the player at the merged file.
        LogUtils.info("拼接完音频stitchingAudioSuccess")
        audioStitched = finish
        if (!fromCache) {
            //  非直接获取播放
            findViewById<AudioPlayerLayout>(R.id.audioContainer)?.isDirectly = true
            // Assigning eventListener replaces any listener set earlier on the player.
            findViewById<AudioPlayerLayout>(R.id.audioContainer)
                    .eventListener = (object : AudioPlayerLayout.PlayerEventListener {
                        // The source is the mp3 path built from bookDir and the first audio
                        // group's showText; the !! throws if the presenter returns null.
                        override fun getSourcePath(): String {
                            //  每一页play播放器的回调接口
                            viewModel = ViewModelProviders.of(activity)
                                    .get(QuestionDataViewModel::class.java)
                            val audioData = viewModel?.getAudioData()
                            val audioGroup = audioData?.audioGroupList?.get(0)
                            return audioPresenter?.buildMp3Path(bookDir, audioGroup?.showText)!!
                        }

                        override fun onStop() {
                            if (answerType == AnswerTypeEntry.TEST.type) {
                            }
                        }

                        // After a test's audio has played through once, fromCache turns true, so
                        // onResume and screen-on events no longer restart the player.
                        override fun onCompletion() {
                            //  练练说更新缓存标记
                            if (answerType == AnswerTypeEntry.TEST.type) {
                                fromCache = true
                            }
                        }

                    })
        }
        // Runs setupPager whenever pages are already loaded, whatever the value of finish.
        if (pagersLoaded) {
            setupPager()
        }
    }

    /**
     * Only the test type applies the common data table, together with the stored result, to the
     * paper.
     */
    override fun showCommonData(iTem: CommonData) {
        //  查看试题时判断是否为练说
        if (answerType == AnswerTypeEntry.TEST.type) {
            val questionPagerModel = viewModel?.getPagerModel()
            commonPresenter?.applyCommonDataBeans(questionPagerModel, iTem.table, resultData)
        }
    }

    /**
     * Applies the stored result again to the current paper model.
     */
    override fun refresh() {
        val questionPagerModel = viewModel?.getPagerModel()
        commonPresenter?.applyUserResult(questionPagerModel, resultData)
    }

    /**
     * Same branching as showNote: toast when online, otherwise go straight to the result page.
     */
    override fun showToast(msg: String) {
        LogUtils.error(msg)
        hideLoading()
        if (NetworkUtils.isNetworkConnected()) {
            ToastUtils.showShortToast(msg)
        } else {
            if (workID.isNullOrEmpty()) {
                navigateToResult(false)
            } else {
                navigateToResultWithData(false)
            }
        }
    }

    /**
     * 初始化控制器实现的MVP接口
     */
    override fun initPresenter() {
        // Each presenter gets the activity and is then bound to this controller, which receives
        // all of their callbacks.
        answerPresenter = QuestionPaperPresenter(activity)
        pagerDataPresenter = SubmitQuestionResultPresenter(activity)
        resultPresenter = QuestionPresenter(activity)
        pagerPresenter = PagerListPresenter(activity)
        commonPresenter = QuestionPagerPresenter(activity)
        bookPresenter = AudioPresenter(activity)
        audioPresenter = AudioMergePresenter(activity)
        reviewPresenter = AnswerPresenter(activity)
        bindPresenter(answerPresenter!!, this)
        bindPresenter(pagerDataPresenter!!, this)
        bindPresenter(resultPresenter!!, this)
        bindPresenter(pagerPresenter!!, this)
        bindPresenter(bookPresenter!!, this)
        bindPresenter(audioPresenter!!, this)
        bindPresenter(reviewPresenter!!, this)
        bindPresenter(commonPresenter!!, this)
    }

    /**
     * 加载题目数据
     */
    override fun loadData() {
        // The loading state is cleared by setupPager or by one of the tip, warning, note or toast
        // callbacks.
        showLoading()
        bookDir = AppUtils.getQDir(bookCode, qPCode)
        audioDir = AppUtils.getUserDir(bookCode)
        // The key is userId, qPCode, workID, answerType as a string and version; showTip and
        // showWarning write under the same key.
        if (ListenDbHelper.exists(userId, qPCode, workID, "${answerType}", version)) {
            //  加载数据库模拟题
            fromCache = true
            hasSavedAnswer = true
            // The stored JSON is parsed locally, so no server read happens for this paper.
            val data = ListenDbHelper.queryValue(userId, qPCode, workID, "${answerType}", version)
            answerPresenter?.parseQuestionJson(data)
        } else {
            answerPresenter?.readQuestion(
                    userId, qPCode, bookCode, bookType.toString(), version, userToken)
        }
        // Only a fresh test session loads stored audio, which leads to showAudio and then the
        // merge.
        if (!isTestReview && answerType == AnswerTypeEntry.TEST.type) {
            bookPresenter?.loadAudioFromDb(userId, qPCode)
        }
    }

    /**
     * 初始化视图
     */
    override fun initView() {
        // Creates the shared view model first, because later callbacks read and write it.
        viewModel = ViewModelProviders.of(this).get(QuestionDataViewModel::class.java)
        viewModel?.setTopicTitle(bookCode)
        viewModel?.setPageIndex(actionType)
        viewModel?.setQuestionCount(answerType)
        //  动态设置 StatusBar（有刘海）
        immersionBar?.titleBar(R.id.toolbar)?.init()
        titleView = findViewById<View>(R.id.toolbar).findViewById(R.id.toolbarTitle)
        backButton = findViewById<View>(R.id.toolbar).findViewById(R.id.cons_toolbar_Back)
        backButton?.let {
            // singleClick guards the back button against repeated taps.
            it.singleClick { onBackPressed() }
        }
        titleView?.text = qPTitle
        // Review and practice play one clip per page: practice plays in direct mode, review does
        // not, and the source is always the current page's audio.
        if (isTestReview || answerType == AnswerTypeEntry.PRACTICE.type) {
            if (isTestReview) {
                findViewById<AudioPlayerLayout>(R.id.audioContainer)?.isDirectly = false
            } else {
                findViewById<AudioPlayerLayout>(R.id.audioContainer)?.isDirectly = true
            }
            findViewById<AudioPlayerLayout>(R.id.audioContainer).eventListener = (object : AudioPlayerLayout.PlayerEventListener {
                override fun getSourcePath(): String {
                    //  每一页play播放器的回调接口
                    return getCurrentAudioUrl()
                }

                override fun onStop() {}

                override fun onCompletion() {
                    //  练练说更新缓存标记
                    if (answerType == AnswerTypeEntry.TEST.type) {
                        fromCache = true
                    }
                }

            })
        }
        // During a live test the user cannot control the player.
        if (!isTestReview && answerType == AnswerTypeEntry.TEST.type) {
            findViewById<AudioPlayerLayout>(R.id.audioContainer)?.actionEnable = false
        }
        //  保持屏幕亮起
        WakeLockUtils.acquireWakeLock(activity)
        //  查看原文
        val llReadOriginal = findViewById<LinearLayout>(R.id.llReadOriginal)
        // Clicks on the original-text button within 300 ms of the last accepted one are ignored.
        llReadOriginal.setOnClickListener(ThrottledClickListener(llReadOriginal, 300, this))
        // Uses the application context. The player restarts on screen-on or unlock only while the
        // app is in front and no saved copy was loaded; it pauses on screen-off only when the app
        // is in the background.
        homeKeyWatcher = ScreenStateMonitor(AndroidUtils.getAppContext())
                .apply {
                    register(object : ScreenStateMonitor.ScreenStateListener {
                        override fun onScreenOn() {
                            if (ActivityUtils.isAppForeground(this@QuestionRealController)) {
                                if (!fromCache) {
                                    findViewById<AudioPlayerLayout>(R.id.audioContainer)?.onStart()
                                }
                            }
                        }

                        override fun onScreenOff() {
                            if (!ActivityUtils.isAppForeground(this@QuestionRealController)) {
                                findViewById<AudioPlayerLayout>(R.id.audioContainer)?.onPause()
                            }
                        }

                        override fun onUserPresent() {
                            if (ActivityUtils.isAppForeground(this@QuestionRealController)) {
                                if (!fromCache) {
                                    findViewById<AudioPlayerLayout>(R.id.audioContainer)?.onStart()
                                }
                            }
                        }
                    })
                }
    }

    /**
     * Builds the pager once pages are ready: shows the page count, fills the adapter, jumps to the
     * start page and, for a live test, prepares the merged audio.
     */
    private fun setupPager() {
        hideLoading()
        titleView?.text = qPTitle
        // Requires at least one page; otherwise it throws.
        if (pagers.isNullOrEmpty()) {
            throw NullPointerException("")
        }
        //  解析完成，显示播放区域
        if (isTestReview) {
            //  页码提示
            findViewById<RelativeLayout>(R.id.rlQuestionTool).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvPagerCount).text = pagers?.size.toString()
        } else if (answerType == AnswerTypeEntry.PRACTICE.type) {
            //  提示底部空白页
            findViewById<RelativeLayout>(R.id.rlQuestionTool).visibility = View.VISIBLE
            // Practice papers end with a blank page, so it is left out of the count: six pagers
            // show "5".
            findViewById<TextView>(R.id.tvPagerCount).text = pagers?.size?.minus(1).toString()
        } else {
            findViewById<RelativeLayout>(R.id.rlQuestionTool).visibility = View.GONE
        }
        //  设置是否禁用滑动
        findViewById<NoScrollViewPager>(R.id.pagerContainer).setScroll(!isPromptQuestion)
        //  显示页面序号
        findViewById<TextView>(R.id.tvPagerIndicator).text = "1"
        val pagerAdapter = QuestionPagerAdapter(supportFragmentManager, pagers!!)
        with(findViewById<NoScrollViewPager>(R.id.pagerContainer)) {
            // The listener is added before the adapter so that page selections made after the
            // adapter is set are handled.
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(position: Int, fraction: Float, offset: Int) {}
                override fun onPageSelected(selected: Int) {
                    currentPager = selected
                    if (answerType == AnswerTypeEntry.PRACTICE.type) {
                        stopAudioPlayer()
                        updatePagerIndicator()
                        checkFlushQuestionCard()
                    } else if (answerType == AnswerTypeEntry.TEST.type) {
                        if (isTestReview) {
                            updatePagerIndicator()
                            //  切换页面时，停止播放上一页音频
                            stopAudioPlayer()
                        } else {
                            checkFlushQuestionCard()
                        }
                    }
                }
            })
            adapter = pagerAdapter
            if (hasSavedAnswer) {
                // With a saved answer the pager opens on the last page: for six pagers, index 5.
                currentPager = pagerAdapter.count - 1
            }
            // The jump is not animated.
            setCurrentItem(currentPager, false)
        }
        if (!isTestReview) {
            if (answerType == AnswerTypeEntry.TEST.type) {
                findViewById<AudioPlayerLayout>(R.id.audioContainer)?.onPrepare()
            }
        }
    }

    /**
     * Returns audioDir joined with the url of the first audio of the first topic of the first
     * group. Pages that are not question pages, such as a trailing blank page, give an empty
     * string.
     */
    private fun getCurrentAudioUrl(): String {
        var url = ""
        val pagers = pagers!!
        val currentPager = findViewById<NoScrollViewPager>(R.id.pagerContainer)
        if (pagers[currentPager.currentItem] is BaseQuestionPager) {
            val fragment = pagers[currentPager.currentItem] as BaseQuestionPager
            val slide = fragment.slide
            val audioList = slide?.groupList?.get(0)?.topicList?.get(0)?.audios
            val audio = audioList!![0]
            url = audioDir + audio.url
        }
        LogUtils.info("$url")
        return url
    }

    /**
     * Posts one flush request when the user reaches the last page after changing an answer: with
     * six pagers, item 5 passes because 5 is at most 5.
     */
    private fun checkFlushQuestionCard() {
        if (!isTestReview) {
            val currentPager = findViewById<NoScrollViewPager>(R.id.pagerContainer)
            if (pagers!!.size - 1 <= currentPager.currentItem && answerChanged) {
                EventBus.getDefault().post(EventBusFlag.Notification_flush_question_card)
                // Clearing the flag means moving back and forth on the last page does not post
                // again until another answer changes.
                answerChanged = false
            }
        }
    }

    /**
     * Looks for the current page's audio in order: slide audios, then the first group's title
     * audios, then its first topic's audios; otherwise it returns null.
     */
    private fun getAudioForPager(): Audio? {
        val pagers = pagers!!
        val currentPager = findViewById<NoScrollViewPager>(R.id.pagerContainer)
        //  考虑到可能存在的空白页（最后一页）
        if (pagers[currentPager.currentItem] is BaseQuestionPager) {
            val fragment = pagers[currentPager.currentItem] as BaseQuestionPager
            val slide = fragment.slide
            val slideAudios = slide?.audios
            val titleAudios = slide?.groupList?.get(0)?.titleInfo?.audios
            val topicAudios = slide?.groupList?.get(0)?.topicList?.get(0)?.audios
            slideAudios?.get(0)?.let { audio ->
                //  未做很严谨的判断
                val beforeTime = audio.beforeTime
                val beforeText = audio.beforeText
                return audio
            }
            titleAudios?.get(0)?.let { return it }
            topicAudios?.get(0)?.let { return it }
        }
        return null
    }

    private fun stopAudioPlayer() {
        // Stops the page audio; page changes in practice and review call it so the previous page's
        // clip does not keep playing.
        findViewById<AudioPlayerLayout>(R.id.audioContainer)?.onFinish()
    }

    /**
     * 切换原文
     */
    private fun toggleOriginal() {
        if (originalShown) {
            //  如果当前显示的是原文，则移除原文 Pager（Fragment）
            if (originalPager != null) {
                // commitNowAllowingStateLoss runs at once, so the fragment is already gone when
                // originalShown changes, even after state has been saved.
                supportFragmentManager.beginTransaction()
                        .remove(originalPager!!)
                        .commitNowAllowingStateLoss()
            }
            originalShown = false
            //  更新按钮图标
            findViewById<ImageView>(R.id.imageReadOriginal).setImageResource(R.drawable.ic_topic_text)
        } else {
            //  如果当前显示的是答题界面，则切换到原文界面
            originalPager = OriginalPager()
            // The text comes from the first audio of the first topic of the current page, which
            // must be a BaseQuestionPager for the cast to succeed.
            originalPager?.original = pagers!![findViewById<NoScrollViewPager>(R.id.pagerContainer).currentItem].run {
                (this as BaseQuestionPager).slide?.groupList?.get(0)?.topicList?.get(0)?.audios?.get(0)?.originalText.toString()
            }
            supportFragmentManager.beginTransaction()
                    .add(R.id.originalLayout, originalPager!!)
                    .commitNowAllowingStateLoss()
            originalShown = true
            //  更新按钮图标
            findViewById<ImageView>(R.id.imageReadOriginal).setImageResource(R.drawable.ic_audio_remove)
        }
    }

    /**
     * 更新界面页码顺序 同时控制 控制栏出现 和隐藏
     */
    fun updatePagerIndicator() {
        // Shows the page number counting from 1, and outside review fades the tool bar and player
        // in or out.
        val currentItem = findViewById<NoScrollViewPager>(R.id.pagerContainer)?.currentItem!!
        //  显示当前页面的序号
        findViewById<TextView>(R.id.tvPagerIndicator).text = "${currentItem + 1}"
        if (!isTestReview) {
            //  非最后一页时显示 底部工具栏 和播放面板
            if (pagers!!.size - 1 > currentItem) {
                // The fade starts only when neither view is already fully at its target alpha, so
                // repeated page changes do not replay it.
                if (findViewById<RelativeLayout>(R.id.rlQuestionTool).alpha != 1.0f &&
                        findViewById<AudioPlayerLayout>(R.id.audioContainer).alpha != 1.0f) {
                    animateFade(findViewById<RelativeLayout>(R.id.rlQuestionTool), true)
                    animateFade(findViewById<AudioPlayerLayout>(R.id.audioContainer), true)
                }
            } else {
                if (findViewById<RelativeLayout>(R.id.rlQuestionTool).alpha != 0.0f &&
                        findViewById<AudioPlayerLayout>(R.id.audioContainer).alpha != 0.0f) {
                    animateFade(findViewById<RelativeLayout>(R.id.rlQuestionTool), false)
                    animateFade(findViewById<AudioPlayerLayout>(R.id.audioContainer), false)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        val focus = currentFocus
        return R.layout.controller_questiom
    }

    override fun onResume() {
        super.onResume()
        // A saved copy, or a test whose audio has already finished, does not restart playback on
        // resume.
        if (!fromCache) {
            //  非直接获取播放
            findViewById<AudioPlayerLayout>(R.id.audioContainer)?.onStart()
        }
    }

    override fun onPause() {
        super.onPause()
        findViewById<AudioPlayerLayout>(R.id.audioContainer)?.onPause()
    }

    override fun onDestroy() {
        // The player is stopped, the screen monitor unregistered and the wake lock released before
        // the base class tears down.
        findViewById<AudioPlayerLayout>(R.id.audioContainer)?.onFinish()
        homeKeyWatcher?.unregister()
        WakeLockUtils.releaseWakeLock()
        super.onDestroy()
    }

    /**
     * 接收EventBus发送的事件消息
     * @param flag 标志项
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBusFunc(flag: EventBusFlag) {
        // Both subscribers run on the main thread, so they can touch views and fields directly.
        when (flag) {
            EventBusFlag.Notification_submitssion_result -> {  // 提交结果
                showLoading()
                //  提交试题查询结果
                val questionPagerModel = viewModel?.getPagerModel()
                // Each submission gets a fresh answerCode, which the result navigation and the
                // common-question route then carry.
                answerCode = UUID.randomUUID().toString()
                resultPresenter?.submitAnswers(
                        questionPagerModel, userId, answerCode, bookCode, questionType, answerType, bookType, version, workID)
            }
            // Only marks the change; checkFlushQuestionCard posts the refresh when the last page
            // is shown.
            EventBusFlag.Answer_data_changed -> {
                //  完成答题动作时，请求刷新答题卡
                answerChanged = true
            }
            else -> {}
        }
    }

    /**
     * 接收EventBus发送的事件消息
     * @param busModel 消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBusFunc(busModel: EventBusModel) {
        when (busModel.flag) {
            EventBusFlag.Notification_jump_pager -> {  // 切换Pager跳转
                // Jumps to the page in paramInt without animation, which works even when swiping
                // is disabled.
                findViewById<NoScrollViewPager>(R.id.pagerContainer)
                        .setCurrentItem(busModel.paramInt, false)
            }
            //  打开考虑知识点
            EventBusFlag.Notification_jump_common_question -> {
                // paramObj must be a CommonEntry, or the cast throws.
                val commonEntry = busModel.paramObj as CommonEntry
                ARouter.getInstance().build("/listen/commonquestion")
                        .withString("itemID", commonEntry.itemID)
                        .withString("itemName", commonEntry.itemName)
                        .withString("questionCode", commonEntry.questionCode)
                        .withString("answerCode", answerCode)
                        .withString("workID", workID)
                        .navigation()
            }
            else -> {
            }
        }
    }

    /**
     * Only in live practice mode does a page change load the new page's audio url and prepare the
     * player.
     */
    override fun notifyIndex(position: Int) {
        //  练听模式和试听模式改变音频地址，监听切换页面后播放
        if (answerType == AnswerTypeEntry.PRACTICE.type && !isTestReview) {
            findViewById<AudioPlayerLayout>(R.id.audioContainer)?.audioUrl = getCurrentAudioUrl()
            findViewById<AudioPlayerLayout>(R.id.audioContainer)?.onPrepare()
        }
    }

    /**
     * Back closes the original text first. In a live session it opens the exit prompt, or clears
     * promptWindow if one was already recorded; review closes normally.
     */
    override fun onBackPressed() {
        if (originalShown) {
            toggleOriginal()
        } else if (!isTestReview) {
            if (promptWindow == null) {
                showExitPrompt()
            } else {
                promptWindow = null
            }
        } else {
            super.onBackPressed()
        }
    }

    fun showExitPrompt() {
        // The route returns a DialogPromptWindow instance, which is then shown by hand through a
        // fragment transaction.
        promptWindow = ARouter.getInstance().build("/action/prompt")
                .withString("title", "")
                .withString("content", "确定要退出答题界面吗")
                .withString("actionLeft", "")
                .withString("actionRight", "")
                .withInt("actionLeftBackgroundColor", R.color.action_button_background_color_active)
                .withInt("actionRightBackgroundColor", R.color.translate)
                .withInt("actionLeftTextColor", R.color.white)
                .withInt("actionRightTextColor", R.color.item_gray_text_color_daylight)
                .navigation() as DialogPromptWindow
        promptWindow?.setOnActionEventListener(object : DialogPromptWindow.OnActionEventListener {
            // Confirming ends the session without submitting anything.
            override fun onConfirm() {
                finish()
            }

            override fun onCancel() {
                promptWindow = null
            }
        })
        val supportFragmentManager = supportFragmentManager
        val transaction = supportFragmentManager.beginTransaction()
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved.
        transaction.add(promptWindow!!, "dialogPromptWindow")
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.commitAllowingStateLoss()
    }

    /**
     * Records the press position so that a tap outside the focused text field posts a
     * hide-keyboard event.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = ev.x
                touchDownY = ev.y
            }

            MotionEvent.ACTION_UP -> {
                val upX = ev.x
                val upY = ev.y
                val deltaX = upX - touchDownX
                val deltaY = upY - touchDownY
                //  轻触输入框以外区域时隐藏输入法
                if (currentFocus != null && currentFocus?.windowToken != null) {
                    val v = currentFocus
                    // Counts as a tap only when the finger moved less than 50 px on both axes: a
                    // move of 30 px right and 10 px down qualifies, 60 px right does not.
                    if (Math.abs(deltaX) < 50 && Math.abs(deltaY) < 50 && isTouchOutsideEditText(v, ev)) {
                        EventBus.getDefault().post(EventBusFlag.Notification_hide_keyboard)
                    }
                }
                // ACTION_UP goes through the normal Activity dispatch after the check.
                return super.dispatchTouchEvent(ev)
            }
        }
        // Every other action, ACTION_DOWN included once its position is stored, goes straight to
        // the window and then to onTouchEvent, skipping the Activity's own dispatch.
        return if (window.superDispatchTouchEvent(ev)) true else onTouchEvent(ev)
    }

    /**
     * Compares the touch with the field's window bounds, using strict edges. For a field at left
     * 100 and width 200, x = 300 counts as outside. Any view that is not an EditText gives false.
     */
    fun isTouchOutsideEditText(v: View?, event: MotionEvent): Boolean {
        if (v is EditText) {
            val l = intArrayOf(0, 0)
            v.getLocationInWindow(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.height
            val right = left + v.width
            return !(event.x > left && event.x < right && event.y > top && event.y < bottom)
        }
        return false
    }

    private class ThrottledClickListener(private val target: View,
                                         private val delayMillis: Long,
                                         private val controller: QuestionRealController) : View.OnClickListener {
        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            val timeSinceLastClick = currentTime - target.lastClickTime
            // A click is accepted after more than delayMillis or always for a Checkable target.
            // With 300 ms, clicks at 1000 and 1200 ms accept only the first, because the stored
            // time changes only on accepted clicks.
            if (timeSinceLastClick > delayMillis || target is Checkable) {
                target.lastClickTime = currentTime
                // target must be a LinearLayout, or the cast throws.
                with(target as LinearLayout) {
                    controller.toggleOriginal()
                }
            }
        }
    }

    /**
     * These three callbacks do nothing in this screen.
     */
    override fun showExecuteOrders(orders: List<QuestionExecuteOrder>) {
    }

    override fun showTitle(title: String) {
    }

    override fun showSubtitle(msg: String) {
    }
}
