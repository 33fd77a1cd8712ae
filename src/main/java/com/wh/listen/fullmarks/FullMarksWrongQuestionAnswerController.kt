/*
 * Runs a screen that replays wrong-answer questions from route extras. The question JSON is put
 * into WrongQuestionViewModel.title, and the observer on that value hands it to the audio
 * presenter for parsing. Presenter callbacks then build the pages (showPager) and wire them into
 * the ViewPager (showPagerList). While the user pages, one PLMediaPlayer plays the current page's
 * first audio, a ProgressTicker refreshes its progress, and an original-text fragment can be
 * toggled. Submission counts unanswered questions, may confirm through a prompt dialog, uploads
 * the answers, and then either opens the result route or, in test review, stays on this screen.
 * The currentPager field drives audio, progress and original-text lookups, so it must stay a valid
 * index into pagers.
 */
package com.wh.listen.fullmarks

import android.content.Intent
import android.media.AudioManager
import android.provider.Settings
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.ViewModelStoreOwner
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.pili.pldroid.player.PLMediaPlayer
import com.pili.pldroid.player.PLOnBufferingUpdateListener
import com.pili.pldroid.player.PLOnCompletionListener
import com.pili.pldroid.player.PLOnPreparedListener
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.utils.AudioFocusUtils
import com.gardavio.eng100.base.utils.AudioUtils
import com.gardavio.eng100.base.utils.LevelLogger
import com.gardavio.eng100.base.utils.TextFormatUtils
import com.gardavio.eng100.base.utils.ToastUtils
import com.gardavio.eng100.base.view.NetWorkLayout
import com.gardavio.eng100.base.view.NoScrollViewPager
import com.wh.listen.fullmarks.download.PagerListView
import com.wh.listen.fullmarks.download.ErrorDataView
import com.wh.listen.fullmarks.download.QuestionPagerView
import com.wh.listen.fullmarks.presenter.ErrorDataPresenter
import com.wh.listen.fullmarks.presenter.FullMarksQuestionPagerPresenter
import com.wh.listen.fullmarks.presenter.FullMarksWrongQuestionPresenter
import com.wh.listen.fullmarks.viewmodel.WrongQuestionViewModel
import com.wh.tlbfb.qv.callback.OnQuestionCallbackListener
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.AudioType
import com.wh.tlbfb.qv.data.CommonEntry
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.QuestionViewEntry
import com.wh.tlbfb.qv.data.SlideType
import com.wh.tlbfb.qv.data.TTypeEntry
import com.wh.tlbfb.qv.data.event.EventBusFlag
import com.wh.tlbfb.qv.data.event.EventBusModel
import com.wh.tlbfb.qv.question.OriginalPager
import com.wh.tlbfb.qv.question.adapter.QuestionPagerAdapter
import com.wh.tlbfb.qv.question.viewmodel.QuestionDataViewModel
import com.wh.tlbfb.qv.ui.DialogPromptWindow
import com.wh.tlbfb.qv.ui.base.BaseController
import com.wh.tlbfb.qv.ui.base.BasePager
import com.wh.tlbfb.qv.ui.base.listener.CancellableRunnable
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.qv.util.toObserableWithEmitter
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import kotlinx.android.synthetic.main.controller_full_marks_wrong_question_answer.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.wh.tlbfb.qv.common.singleClick
import com.wh.tlbfb.qv.util.getAppHandler
import com.wh.tlbfb.question.util.animateFade

@Route(path = "/fullmarks/wrongquestionanswer")
class FullMarksWrongQuestionAnswerController
    : BaseController(),
        FullMarksWrongQuestionPager.OnActionPlayListener,
        ErrorDataView, PagerListView, QuestionPagerView, OnQuestionCallbackListener {

    /**
     * 页面集合
     */
    private var pagers: List<BasePager>? = null
    // Built in setupPager from pagers. It stays null until the presenter has delivered the page
    // list.
    private var pagerAdapter: QuestionPagerAdapter? = null

    // Created in initPresenter. It parses the question JSON (alone or with a stored result)
    // whenever the title LiveData changes.
    private var audioPresenter: FullMarksQuestionPagerPresenter? = null

    /**
     * 题目数据ViewModel
     */
    private var questionDataViewModel: QuestionDataViewModel? = null

    /**
     * 错题数据ViewModel
     */
    private var wrongQuestionViewModel: WrongQuestionViewModel? = null
    /**
     * 错题作业业务处理
     */
    private var questionPresenter: FullMarksWrongQuestionPresenter? = null

    /**
     * 提交答案
     */
    private var submitPresenter: ErrorDataPresenter? = null

    // Screen coordinates of the last ACTION_DOWN. dispatchTouchEvent compares them with ACTION_UP
    // to tell a tap from a drag.
    private var touchDownX = 0f
    private var touchDownY = 0f

    // When true, the tool bar counts every page, back presses skip the exit prompt, and a
    // successful submit stays on this screen instead of routing to the result page.
    @JvmField
    @Autowired
    var isTestReview = false

    // Only forwarded to questionDataViewModel.setPageIndex during initView.
    @JvmField
    @Autowired
    var actionType = 0

    // Starts as the page index from the route. onPageSelected then keeps it in step with the
    // ViewPager, and getCurrentPager and the audio code use it as the index into pagers.
    @JvmField
    @Autowired
    var currentPager = 0


    // Looked up inside the included toolbar view in initView. The title text depends on whether
    // workId is empty.
    var toolbarTitle: TextView? = null
    var toolbarBack: ConstraintLayout? = null

    /**
     * 语音播放
     */
    private var mediaPlayer: PLMediaPlayer? = null
    /**
     * 语音播放进度刷新
     */
    private var progressTicker: ProgressTicker? = null
    /**
     * 原文显隐
     */
    private var originalVisible = false

    /**
     * 原文显示
     */
    private var originalPager: OriginalPager? = null

    /**
     * 提示框
     */
    private var promptWindow: DialogPromptWindow? = null

    /**
     * 答题类型
     */
    @Autowired
    @JvmField
    var answerType = AnswerTypeEntry.PRACTICE.type

    // Only forwarded to the common-question route in the EventBusModel handler.
    @Autowired
    @JvmField
    var answerCode = ""

    // Empty means the result goes through submitAnswerInfo keyed by bookCode. A non-empty value
    // sends it through loadAnswerData for that work and also switches the toolbar title.
    @Autowired
    @JvmField
    var workId = ""

    // Only passed on to the result route in navigateToResult.
    @Autowired
    @JvmField
    var workType = ""

    @Autowired
    @JvmField
    var bookCode: String? = ""

    @Autowired
    @JvmField
    var specialItemId: String? = ""

    @Autowired
    @JvmField
    var specialItemName: String? = ""

    @Autowired
    @JvmField
    var questionType: String? = ""

    // Seeded into wrongQuestionViewModel.title at start and again on network retry. Each seeding
    // re-runs the parse in the title observer.
    @Autowired
    @JvmField
    var questionJson: String? = ""

    @Autowired
    @JvmField
    var questionTypeName: String? = ""

    // A previously produced answer result. When non-empty it is stored as the subtitle, and the
    // title observer uses it whenever promptType is not 0.
    @Autowired
    @JvmField
    var resultData: String? = ""

    // 0 parses the question without a result, and 2 shows the failure bar with a resubmit action.
    // The code sets it to 1 after a successful submit in test review.
    @Autowired
    @JvmField
    var promptType: Int?= 0

    /**
     * 语音进度刷新间隔
     */
    private val tickIntervalMs: Long = 500
    /**
     * 答案数据有变化
     */
    private var answerChanged = true


    private var recordDirectory = ""

    // No-op. Loading is started from initView by seeding the title LiveData.
    override fun loadData() {

    }

    // Sets up the toolbar, view models, network retry and the original-text button. It then seeds
    // the question JSON, which starts parsing, and shows the failure bar when promptType is 2.
    override fun initView() {
        this.immersionBar?.titleBar(R.id.toolbar)?.init()
        toolbarTitle = findViewById<View>(R.id.toolbar)?.findViewById(R.id.toolbarTitle)
        toolbarBack = findViewById<View>(R.id.toolbar)?.findViewById(R.id.cons_toolbar_Back)
        toolbarBack?.singleClick {
            this.onBackPressed()
        }


        // Example: with no workId, questionTypeName "Listening" and specialItemName "Unit 1", the
        // title reads "Listening-Unit 1".
        if(workId.isNullOrEmpty()){
            toolbarTitle?.text = "$questionTypeName-${specialItemName}"
        }else{
            toolbarTitle?.text = "错题作业"
        }

        // Kept invisible until setupPager knows the page count and mode.
        val rlQuestionTool = findViewById<RelativeLayout>(R.id.rlQuestionTool)
        rlQuestionTool.visibility = View.INVISIBLE

        // Scoped to this controller. It carries page index, counts, the current pager model and
        // the submitted result (sheet title) shared with the pages.
        questionDataViewModel = ViewModelProviders.of(this)[QuestionDataViewModel::class.java]
        this.questionDataViewModel?.setPageIndex(actionType)
        this.questionDataViewModel?.setQuestionCount(answerType)
        this.questionDataViewModel?.setTopicTitle(bookCode)

        // An empty network state opens the system wireless settings. An error state retries by
        // re-seeding the question JSON through initData.
        val netWorkLayout = findViewById<NetWorkLayout>(R.id.netWorkLayout)
        netWorkLayout.setOnNetWorkClickListener(object : NetWorkLayout.OnNetWorkClickListener {
            override fun onNetWorkClick(view: View?, netState: NetWorkLayout.NetState) {
                if (netState == NetWorkLayout.NetState.NET_NULL) { //去设置网络
                    startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
                } else if (netState == NetWorkLayout.NetState.NET_ERROR) { //重试
                    initData()
                }
            }
        })

        val llReadOriginal = findViewById<LinearLayout>(R.id.llReadOriginal)
        // The 300 passed to singleClick spaces out repeated taps so the fragment add and remove in
        // toggleOriginal do not overlap.
        llReadOriginal.singleClick(300) {
            toggleOriginal()
        }


        // The observer is registered before the value is set below, so the first questionJson
        // reaches it once the controller's lifecycle is active.
        wrongQuestionViewModel = ViewModelProvider(this as ViewModelStoreOwner)[WrongQuestionViewModel::class.java]
        wrongQuestionViewModel?.title?.observe(this, Observer {
            it?.let {
                if(!it.isNullOrEmpty()){
                    // promptType 0 parses the question only. Any other value, including null, also
                    // hands resultData to the presenter so earlier answers are shown.
                    if(promptType != null && promptType == 0){
                        audioPresenter?.parseQuestionJson(it)
                    }else{
                        audioPresenter?.parseQuestionWithResult(it,resultData)
                    }
                }
            }
        })
        wrongQuestionViewModel?.title?.value = questionJson

        // The subtitle holds the encoded-result source used by the resubmit button below.
        if(!resultData.isNullOrEmpty()){
            wrongQuestionViewModel?.subtitle?.value = resultData
        }
        // Failure mode from an earlier submit. The bar offers a resubmit that repeats whichever
        // step failed.
        if (promptType != null && promptType == 2) {
            rlSnackBar?.visibility = View.VISIBLE
            rlSnackBar?.setBackgroundColor(AndroidUtils.getColor(R.color.error_background_color))
            tvTopSnackBarTitle?.text = getString(R.string.QuestionResultFailurePrompt)
            resetSumit?.visibility = View.VISIBLE
            resetSumit?.singleClick(300) {
                // With no stored result the answers were never graded, so the pager model is
                // uploaded again under a new action id. Otherwise the stored result is URL-encoded
                // and resent to the same endpoint that showErrorType would pick.
                if((wrongQuestionViewModel?.subtitle?.value).isNullOrEmpty()){
                    val pagerModel = wrongQuestionViewModel?.pagerModel?.value
                    val userActionID = TextFormatUtils.generateUuid()
                    submitPresenter?.uploadAnswers(pagerModel, userActionID, bookCode, questionType, questionTypeName, specialItemId, 0L)
                }else{
                    val resultData = TextFormatUtils.encodeUrl(wrongQuestionViewModel?.subtitle?.value)
                    if(workId.isNullOrEmpty()){
                        submitPresenter?.submitAnswerInfo(bookCode,resultData,userId,userToken)
                    }else{
                        submitPresenter?.loadAnswerData(workId, resultData,userId,userToken)
                    }
                }
            }
        }else{
            rlSnackBar?.visibility = View.GONE
        }
    }

    override fun getLayoutId() = R.layout.controller_full_marks_wrong_question_answer

    // Re-setting the same JSON is enough to retry, because the title observer parses whatever
    // value is assigned.
    private fun initData() {
        wrongQuestionViewModel?.title?.value = questionJson
    }

    // Each presenter is registered with this controller as its view, so its results come back
    // through the override callbacks below.
    override fun initPresenter() {
        audioPresenter = FullMarksQuestionPagerPresenter(activity)
        audioPresenter?.setTitle(this.javaClass.name)
        this.addPresenter(this.audioPresenter, this)
        this.questionPresenter = FullMarksWrongQuestionPresenter(this.context)
        this.questionPresenter?.setTitle(this.javaClass.name)
        this.addPresenter(this.questionPresenter, this)
        this.submitPresenter = ErrorDataPresenter(this.context)
        this.submitPresenter?.setTitle(this.javaClass.name)
        this.addPresenter(this.submitPresenter, this)
    }


    // Precondition: pagers must be non-empty, otherwise it throws before touching any view.
    private fun setupPager() {
        if (this.pagers == null || this.pagers!!.isEmpty()) {
            throw NullPointerException("数据有误！")
        }

        val llReadOriginal = findViewById<LinearLayout>(R.id.llReadOriginal)
        llReadOriginal?.visibility = View.VISIBLE


        // In test review every page is counted. In practice mode the last page is left out of the
        // total, since the last page is treated as the answer card elsewhere. Example: 6 pages
        // shows "5".
        if (isTestReview) {
            val rlQuestionTool = findViewById<RelativeLayout>(R.id.rlQuestionTool)
            rlQuestionTool.visibility = View.VISIBLE
            val tvPagerCount = findViewById<TextView>(R.id.tvPagerCount)
            tvPagerCount.text = "${pagers?.size}"
        } else if(this.answerType == AnswerTypeEntry.PRACTICE.type) {
            val rlQuestionTool = findViewById<RelativeLayout>(R.id.rlQuestionTool)
            rlQuestionTool.visibility = View.VISIBLE
            val tvPagerCount = findViewById<TextView>(R.id.tvPagerCount)
            tvPagerCount.text = "${pagers?.size?.minus(1)}"
        }else {
            val rlQuestionTool = findViewById<RelativeLayout>(R.id.rlQuestionTool)
            rlQuestionTool.visibility = View.GONE
        }

        val vpContainer = findViewById<NoScrollViewPager>(R.id.pagerContainer)
        vpContainer.setScroll(true)

        val tvPagerIndicator = findViewById<TextView>(R.id.tvPagerIndicator)
        tvPagerIndicator.text = "1"

        // The adapter holds the same list, so the pager indices used here and in getCurrentPager
        // match the ViewPager positions.
        this.pagerAdapter = QuestionPagerAdapter(this.supportFragmentManager, this.pagers!!)

        vpContainer.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // currentPager is updated first because updateReadOriginalVisibility reads the page
            // through getCurrentPager, which defaults to currentPager.
            override fun onPageSelected(newIndex: Int) {
                this@FullMarksWrongQuestionAnswerController.currentPager = newIndex
                if(isTestReview || answerType == AnswerTypeEntry.PRACTICE.type){
                    val tvPagerIndicator = findViewById<TextView>(R.id.tvPagerIndicator)
                    tvPagerIndicator.text = (newIndex + 1).toString()
                }
                updatePagerIndicator()
                updateReadOriginalVisibility()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // The page title is reset to "1" and the loaded flag cleared before the adapter is
        // attached.
        this.questionDataViewModel?.setCurrentIndex(this.currentPager)
        this.questionDataViewModel?.setQuestionCount(this.pagerAdapter?.count)
        this.questionDataViewModel?.setLoaded(false)
        this.questionDataViewModel?.setPageTitle("1")

        // The adapter must be set before setCurrentItem. The jump is not animated, so a restored
        // currentPager opens directly.
        vpContainer.adapter = this.pagerAdapter
        vpContainer.setCurrentItem(this.currentPager, false)
    }

    // Called when a page reports its index. The duration and progress of that page are refreshed
    // from its audio file.
    override fun notifyIndex(pageIndex: Int) {

        this.reloadAudio()
    }

    // The first start builds and prepares a new player for the page's first audio, and a later
    // start resumes the existing one. Stopping pauses it, stops ticking and gives up audio focus.
    override fun onPlayStateChanged(topicIndex: Int, started: Boolean) {

        if (started) {
            if(this.mediaPlayer == null){
                val url = this.getPagerAudioUrl(topicIndex)
                // Non-question pages give "" from getPagerAudioUrl, so nothing is created for
                // them.
                if(url.isNullOrEmpty()){
                    return
                }

                this.mediaPlayer = PLMediaPlayer(this.context)
                this.mediaPlayer?.setDataSource(url)
                this.mediaPlayer?.prepareAsync()
                this.mediaPlayer?.setOnPreparedListener(PLOnPreparedListener {
                    // The cast holds here because a non-empty URL only comes from a
                    // FullMarksWrongQuestionPager at topicIndex.
                    val pager = this.pagers?.get(topicIndex) as FullMarksWrongQuestionPager
                    this.startPlayback()
                    pager.setDuration(this.mediaPlayer?.duration?.toInt()!!)
                    pager.setCurrentProgress(0)
                })
                this.mediaPlayer?.setOnBufferingUpdateListener(PLOnBufferingUpdateListener { percent ->
                    LevelLogger.info("setOnBufferingUpdateListener：$percent")
                    // Any buffering percentage below 100 shows the loading state on the current
                    // page, and 100 clears it.
                    if(percent < 100){
                        this.getCurrentPager(currentPager)?.setLoading(true)
                    }else{
                        this.getCurrentPager(currentPager)?.setLoading(false)
                    }
                })
                // After playback ends the page's play control and progress are reset and the
                // player is released and nulled, so the next start prepares a fresh one.
                this.mediaPlayer?.setOnCompletionListener(PLOnCompletionListener {
                    this@FullMarksWrongQuestionAnswerController.progressTicker?.onCancel()
                    AudioFocusUtils.abandonAudioFocus()
                    this.getCurrentPager()?.resumeAudio()
                    this.getCurrentPager()?.setCurrentProgress(0)
                    AudioFocusUtils.abandonAudioFocus()
                    this.mediaPlayer?.release()
                    this.mediaPlayer = null

                })
            }else{
                this.mediaPlayer?.start()
                this.progressTicker?.onDone()
            }
        } else {
            this.mediaPlayer?.pause()
            this.progressTicker?.onCancel()
            AudioFocusUtils.abandonAudioFocus()
        }
    }

    // Fully stops and drops the player, so a later play of another topic starts from a new data
    // source.
    override fun onTopicEnded(topicIndex: Int) {
        this.getCurrentPager()?.resumeAudio()
        this.getCurrentPager()?.setCurrentProgress(0)
        this.progressTicker?.onCancel()
        this.mediaPlayer?.stop()
        this.mediaPlayer?.release()
        this.mediaPlayer = null

    }

    /**
     * 获取指定页音频文件地址
     */
    fun getPagerAudioUrl(currentPage: Int): String? {
        val pager = this.pagers?.get(currentPage)
        return if (pager !is FullMarksWrongQuestionPager) {
            ""
        } else {
            pager.getFirstAudioUrl()
        }
    }

    /**
     * 开始播放
     */
    fun startPlayback() {
        // Does nothing until a player exists, which makes the call from onResume harmless before
        // any audio was started. Each start replaces the ticker with a new one.
        if (this.mediaPlayer != null) {
            AudioFocusUtils.requestAudioFocus(this.context, AudioManager.OnAudioFocusChangeListener {
                LevelLogger.info("AudioManager$it")
                when(it){
                    // Both permanent and transient focus loss pause playback. Regaining focus does
                    // not resume on its own.
                    AudioManager.AUDIOFOCUS_LOSS -> {
                        pausePlayback()
                    }
                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                        pausePlayback()
                    }
                    AudioManager.AUDIOFOCUS_GAIN -> {

                    }
                }


            })
            this.mediaPlayer!!.start()
            this.progressTicker = ProgressTicker()
            this.progressTicker?.onDone()
        }
    }

    // The ticker is dropped here as well as cancelled.
    private fun pausePlayback(){
        this.getCurrentPager()?.resumeAudio()
        this.mediaPlayer?.pause()
        this.progressTicker?.onCancel()
        this.progressTicker = null
        AudioFocusUtils.abandonAudioFocus()
    }

    // Restarts any player kept from before the pause, along with focus and ticking.
    override fun onResume() {
        super.onResume()

        this.startPlayback()
    }

    // Pauses audio and releases focus whenever the screen leaves the foreground.
    override fun onPause() {
        super.onPause()

        this.pausePlayback()
    }

    override fun showPagerTitle(pagerTitle: String?) {

    }

    // Callback with the built pages. setupPager throws if the list is empty.
    override fun showPagerList(pagers: List<BasePager>) {
        this.pagers = pagers

        this.setupPager()
    }

    // Marks the network as normal, stores the model for submission, and asks the wrong-question
    // presenter to build pages from it with this controller as both listeners.
    override fun showPager(t: QuestionPagerModel) {
        val netWorkLayout = findViewById<NetWorkLayout>(R.id.netWorkLayout)
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL)

        this.questionDataViewModel?.setPagerModel(t)

        this.questionPresenter?.loadPages(t, this.answerType, isTestReview,this, this)
    }


    override fun hideLoading() {

    }

    override fun showEntries(questionViewEntryList: List<QuestionViewEntry>) {

    }

    // Receives the graded result. It is kept as the sheet title for navigateToResult, URL-encoded,
    // and sent through the endpoint chosen by workId.
    override fun showErrorType(result: String) {

        this.questionDataViewModel?.setSheetTitle(result)

        val resultData = TextFormatUtils.encodeUrl(result)
        if(workId.isNullOrEmpty()){
            this.submitPresenter?.submitAnswerInfo(bookCode,resultData,userId,userToken)
        }else{
            this.submitPresenter?.loadAnswerData(workId, resultData,userId,userToken)
        }

    }

    /**
     * 提交成功
     */
    override fun showErrorName(result:String) {
        this.hideLoading()
        if(workId.isNullOrEmpty()){
            EventBus.getDefault().post(EventBusFlag.Notification_submit_success_listview)
            if (isTestReview) {
                rlSnackBar?.visibility = View.GONE
                EventBus.getDefault().post(EventBusFlag.Notification_submit_success_result)
                promptType = 1
            }else{
                this.navigateToResult(true)
            }
        }else{
            EventBus.getDefault().post(EventBusFlag.Notification_submit_success_listview)
            this.questionDataViewModel?.setSheetTitle(result)
            if (isTestReview) {
                rlSnackBar?.visibility = View.GONE
                EventBus.getDefault().post(EventBusFlag.Notification_submit_success_result)
                promptType = 1
            }else{
                this.navigateToResult(true)
            }
        }
    }

    /**
     * 提交失败
     */
    override fun showErrorTimes(message: String?) {
        // 关闭等待提示框
        hideLoading()
        if (isTestReview) {
            ToastUtils.showShortToast(message)
        }else{
            this.navigateToResult(false)
        }
    }

    /**
     * 未作答的题目数
     */
    override fun showErrorCount(unansweredCount: Int?) {
        // A null count throws here.
        this.showUnansweredPrompt(unansweredCount!!)
    }

    /**
     * 显示未答题/提交答案提示框
     */
    fun showUnansweredPrompt(unansweredCount: Int) {
        // With unanswered questions a confirm dialog is shown first. Example: 3 puts
        // "你还有3道题目没有答，是否要提交？" in the content. A count of 0 or less submits straight away.
        if (unansweredCount > 0) {
            this.promptWindow = ARouter.getInstance().build("/action/prompt")
                    .withString("title", "提交答案")
                    .withString("content", "你还有" + unansweredCount + "道题目没有答，是否要提交？")
                    .withString("actionLeft", "提交答案")
                    .withString("actionRight", "继续答题")
                    .withInt("actionLeftBackgroundColor", R.color.action_button_background_color_active)
                    .withInt("actionRightBackgroundColor", R.color.translate)
                    .withInt("actionLeftTextColor", R.color.white)
                    .withInt("actionRightTextColor", R.color.item_gray_text_color_daylight)
                    .navigation() as DialogPromptWindow
            // Confirm submits. Cancel only clears the field, which onBackPressed uses to tell
            // whether a dialog is open.
            this.promptWindow?.setOnActionEventListener(object : DialogPromptWindow.OnActionEventListener {
                override fun onConfirm() {

                    this@FullMarksWrongQuestionAnswerController.submitAnswer()
                }

                override fun onCancel() {
                    promptWindow = null
                }
            })
            // The state-loss-tolerant commit lets the dialog be added even after state is saved.
            val transaction = this.supportFragmentManager.beginTransaction()
            transaction.add(this.promptWindow!!, "dialogPromptWindow")
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            transaction.commitAllowingStateLoss()
        }else{
            submitAnswer()
        }
    }

    /**
     * 交卷
     */
    private fun submitAnswer(){
        this.showLoading()
        val pagerModel = this.questionDataViewModel?.getPagerModel()
        val userActionID = TextFormatUtils.generateUuid()
        this.submitPresenter?.uploadAnswers(pagerModel, userActionID, bookCode, questionType, questionTypeName, specialItemId, 0L)
    }

    /**
     * 跳转到结果页
     */
    fun navigateToResult(isSuccess:Boolean){
        // resultData is the sheet title saved by showErrorType or showErrorName. promptType maps
        // success to 1 and failure to 2 for the result screen.
        val resultData = this.questionDataViewModel?.getSheetTitle()
        val promptType = if (isSuccess) {
            1
        } else {
            2
        }
        ARouter.getInstance().build("/fullmarks/wrongquestionresult")
                .withString("bookCode",bookCode)
                .withString("resultData",resultData)
                .withString("questionTypeName", questionTypeName)
                .withString("questionType",questionType)
                .withString("specialItemID",specialItemId)
                .withString("specialItemName", specialItemName)
                .withString("workID", workId)
                .withString("workType",workType)
                .withString("questionJson",wrongQuestionViewModel?.title?.value)
                .withInt("answerType",answerType)
                .withInt("promptType",promptType)
                .navigation()
        // Finishing removes this screen, so back from the result screen does not return here.
        this.finish()
    }

    /**
     * 重新加载当前页音频时长并重置播放进度
     */
    fun reloadAudio(){
        val url = this.getPagerAudioUrl(this.currentPager)
        val pagerController = getCurrentPager() ?: return
        toObserable({
            AudioUtils.getAudioDuration(url)
        },object : ObserverImpl<Long>() {
            override fun onNext(t: Long) {
                super.onNext(t)

                pagerController.setCurrentProgress(0)
                pagerController.setDuration(t.toInt())
            }
        },this@FullMarksWrongQuestionAnswerController)

    }

    // Hiding removes the fragment and restores the text icon. Showing adds a fresh OriginalPager
    // with the first audio's originalText from the page's first group and topic.
    private fun toggleOriginal(){
        if(originalVisible){
            if(originalPager != null){
                supportFragmentManager.beginTransaction()
                        .remove(originalPager!!)
                        .commitNowAllowingStateLoss()
            }
            val originalLayout = findViewById<FrameLayout>(R.id.originalLayout)
            originalLayout.visibility = View.INVISIBLE
            originalVisible = false

            val imageReadOriginal = findViewById<ImageView>(R.id.imageReadOriginal)
            imageReadOriginal.setImageResource(R.drawable.ic_topic_text)
        }else{
            originalPager = OriginalPager()
            // On a page of another type it returns before the layout is shown, so originalVisible
            // stays false.
            val pager = this@FullMarksWrongQuestionAnswerController.pagers!![pagerContainer.currentItem] as? FullMarksWrongQuestionPager ?: return
            val original = pager.slide?.groupList?.get(0)?.topicList?.get(0)?.audios?.get(0)?.originalText
            originalPager?.original = "$original"
            val originalLayout = findViewById<FrameLayout>(R.id.originalLayout)
            originalLayout.visibility = View.VISIBLE
            supportFragmentManager.beginTransaction()
                    .add(R.id.originalLayout, originalPager!!)
                    .commitNowAllowingStateLoss()
            originalVisible = true

            val imageReadOriginal = findViewById<ImageView>(R.id.imageReadOriginal)
            imageReadOriginal.setImageResource(R.drawable.ic_audio_remove)
        }



    }

    // Handles plain flags. A submission request starts the unanswered count for the stored pager
    // model. An answer change re-arms the answer-card refresh used on the last page.
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun eventBusFunc(flag: EventBusFlag) {
        when (flag) {
            EventBusFlag.Notification_submitssion_result -> {
                val pagerModel = questionDataViewModel?.getPagerModel()
                submitPresenter?.countUnanswered(pagerModel)
            }
            EventBusFlag.Answer_data_changed -> {
                this.answerChanged = true
            }
            else -> {}
        }
    }

    // A page jump switches the ViewPager without animation, which then fires onPageSelected. A
    // common-question jump opens that route with the entry's ids plus this screen's answerCode and
    // workId.
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun eventBusFunc(event: EventBusModel) {
        when (event.flag) {
            EventBusFlag.Notification_jump_pager -> {
                val index = event.paramInt
                findViewById<NoScrollViewPager>(R.id.pagerContainer).setCurrentItem(index,false)
            }
            EventBusFlag.Notification_jump_common_question -> {
                val commonEntry = event.paramObj as CommonEntry
                ARouter.getInstance().build("/listen/commonquestion")
                        .withString("itemID", commonEntry.itemID)
                        .withString("itemName", commonEntry.itemName)
                        .withString("questionCode", commonEntry.questionCode)
                        .withString("answerCode", answerCode)
                        .withString("workID", workId)
                        .navigation()
            }
            else -> {}
        }
    }

    /**
     * 更新原文按钮显隐，最后一页时刷新答题卡
     */
    private fun updateReadOriginalVisibility() {
        // Outside test review, reaching the last page posts one answer-card refresh per batch of
        // answer changes. On earlier pages in practice mode the original-text button is shown only
        // for question slides whose first topic is not reading-aloud or oral-expression.
        if (!isTestReview) {
            val position = pagerContainer.currentItem
            // Example: with 5 pages, position 4 counts as the last page.
            if (pagers!!.size - 1 <= position) {
//最后一页
                if (answerChanged) {

                    EventBus.getDefault().post(EventBusFlag.Notification_flush_question_card)
                    answerChanged = false
                }
            } else {
                if (this.answerType == AnswerTypeEntry.PRACTICE.type) {
                    val pagerController = getCurrentPager() ?: return

                    val slide = pagerController.slide

                    if (slide?.slideType == SlideType.question.name) {
                        val topic = slide?.groupList?.get(0)?.topicList?.get(0)
                        if (topic != null) {
                            if (!(topic.type == TTypeEntry.readingaloud.name || topic.type == TTypeEntry.oralexpression.name)) {
                                llReadOriginal?.visibility = View.VISIBLE
                            } else {
                                val answer = topic.questionList?.get(0)?.answers?.get(0)
                                val fCode = answer?.fCode
                                val recordPath = "$recordDirectory/record_practice_$fCode.mp3"
                                var recordTime = 0
                                topic.audios?.forEach {
                                    if (it.type == AudioType.Record.type) {
                                        recordTime = Integer.parseInt(it.recordTime!!)
                                    }
                                }
                                if (!TextUtils.isEmpty(answer?.userContent)) {
                                }
                                llReadOriginal?.visibility = View.GONE
                            }
                        }
                    } else {
                        llReadOriginal?.visibility = View.GONE
                    }

                }
            }
        } else {
            // In test review the same topic rule applies on every page, and a question slide with
            // no topic still shows the button.
            val pagerController = getCurrentPager() ?: return
            val slide = pagerController.slide
            if (slide?.slideType == SlideType.question.name) {
                val topic = slide?.groupList?.get(0)?.topicList?.get(0)
                if (topic != null) {
                    if (!(topic.type == TTypeEntry.readingaloud.name || topic.type == TTypeEntry.oralexpression.name)) {
                        llReadOriginal?.visibility = View.VISIBLE
                    } else {
                        llReadOriginal?.visibility = View.GONE
                    }
                } else {
                    llReadOriginal?.visibility = View.VISIBLE
                }
            } else {
                llReadOriginal?.visibility = View.GONE
            }
        }
    }

    /**
     * 更新页码及答题工具栏显隐
     */
    fun updatePagerIndicator() {
        // Outside test review the tool bar fades out on the last page and back in elsewhere. The
        // alpha checks keep an already finished fade from restarting.
        val currentIndex = pagerContainer.currentItem
        tvPagerIndicator.text = (currentIndex + 1).toString()
        if (!isTestReview) {
            if (pagers!!.size - 1 > currentIndex) {
                if (rlQuestionTool.alpha != 1f) animateFade(rlQuestionTool, true)
            } else {
                if (rlQuestionTool.alpha != 0f) animateFade(rlQuestionTool, false)
            }
        }
    }

    private fun getCurrentPager(position: Int = currentPager): FullMarksWrongQuestionPager? {
        // Reads the page at position. Returns null when pagers is null or that page is not a
        // FullMarksWrongQuestionPager. An index outside the list throws.
        return this@FullMarksWrongQuestionAnswerController.pagers?.get(position) as? FullMarksWrongQuestionPager
    }

    // Any presenter error switches the network layout to its error state, whose click handler
    // retries the load.
    override fun showToast(errorText: String?) {
        this.hideLoading()

        val netWorkLayout = findViewById<NetWorkLayout>(R.id.netWorkLayout)
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR)

        ToastUtils.showShortToast(errorText)
    }

    /**
     * 显示退出提示框
     */
    fun showExitPrompt() {
        this.promptWindow = ARouter.getInstance().build("/action/prompt")
                .withString("title", "退出提示")
                .withString("content", "确定要退出答题界面吗")
                .withString("actionLeft", "确定")
                .withString("actionRight", "取消")
                .withInt("actionLeftBackgroundColor", R.color.action_button_background_color_active)
                .withInt("actionRightBackgroundColor", R.color.translate)
                .withInt("actionLeftTextColor", R.color.white)
                .withInt("actionRightTextColor", R.color.item_gray_text_color_daylight)
                .navigation() as DialogPromptWindow
        this.promptWindow?.setOnActionEventListener(object : DialogPromptWindow.OnActionEventListener {
            override fun onConfirm() {
                this@FullMarksWrongQuestionAnswerController.finish()
            }

            override fun onCancel() {
                promptWindow = null
            }
        })
        val transaction = this.supportFragmentManager.beginTransaction()
        transaction.add(this.promptWindow!!, "dialogPromptWindow")
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.commitAllowingStateLoss()
    }

    // Back first closes the original text if it is open. Outside test review it shows the exit
    // prompt, or clears promptWindow if one was already set. Only test review takes the default
    // back action.
    override fun onBackPressed() {
        if(originalVisible){
            toggleOriginal()
        }else{
            if (!isTestReview) {
                if (promptWindow == null) {
                    this.showExitPrompt()
                } else {
                    promptWindow = null
                }
            } else {
                super.onBackPressed()
            }
        }
    }

    // Releases the player so no audio outlives the screen.
    override fun onDestroy() {
        super.onDestroy()

        this.mediaPlayer?.stop()
        this.mediaPlayer?.release()
        this.mediaPlayer = null
    }

    // Only an EditText can count. The touch is compared with its window location using strict
    // bounds, so a point on the edge counts as outside. Example: a field at (100,200) of size
    // 300x80 and a touch at (50,220) gives true.
    fun isTouchOutside(view: View?, event: MotionEvent): Boolean {
        if (view != null && view is EditText) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            view.getLocationInWindow(leftTop)
            val top = leftTop[1]
            val bottom = top + view.height
            val left = leftTop[0]
            val right = left + view.width
            return !(event.x > left && event.x < right && event.y > top && event.y < bottom)
        }
        return false
    }

    // A down and up that each move under 50 px outside the focused EditText count as a tap and
    // post a keyboard-hide flag. Example: down (100,100), up (130,120) gives dx 30 and dy 20.
    // Other actions go to the window first and fall back to onTouchEvent.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            touchDownX = ev.x
            touchDownY = ev.y
        } else if (ev.action == MotionEvent.ACTION_UP) {
            val touchUpX = ev.x
            val touchUpY = ev.y
            val x = touchUpX - touchDownX
            val y = touchUpY - touchDownY

            if (currentFocus != null && currentFocus!!.windowToken != null) {

                val view: View? = currentFocus
                if (view != null && Math.abs(x) < 50 && Math.abs(y) < 50 && isTouchOutside(view, ev)) {
                    EventBus.getDefault().post(EventBusFlag.Notification_hide_keyboard)
                }
            }
            return super.dispatchTouchEvent(ev)
        }
        return if (window.superDispatchTouchEvent(ev)) {
            true
        } else onTouchEvent(ev)
    }

    // Refreshes audio progress on the app handler. onDone schedules it, onCancel removes pending
    // runs, and each run reschedules itself every tickIntervalMs.
    inner class ProgressTicker : CancellableRunnable {

        override fun onDone() {

            getAppHandler().post(this)

        }

        override fun onCancel() {

            getAppHandler().removeCallbacks(this)

        }

        override fun run() {
            // The next tick is posted before the work, so progress keeps updating until the
            // position reaches the duration. At that point onCancel removes the tick just posted.
            getAppHandler().postDelayed(this,tickIntervalMs)
            runOnUiThread {
                val pagerController = this@FullMarksWrongQuestionAnswerController.getCurrentPager()
                val duration =  this@FullMarksWrongQuestionAnswerController.mediaPlayer?.duration
                val progress =  this@FullMarksWrongQuestionAnswerController.mediaPlayer?.currentPosition
                if (duration!! > progress!!) {
                    pagerController?.setCurrentProgress(progress.toInt())
                } else {
                    onCancel()
                }
            }
        }


    }

}
