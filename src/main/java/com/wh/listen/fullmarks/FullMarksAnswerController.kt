/*
 * Runs the screen where a listening paper is answered or reviewed. loadData either reloads
 * progress saved in AnswerDao or asks questionPresenter for the paper, and the view callbacks then
 * carry the data on: showResult stores the paper model, showPagers keeps the page list, and the
 * pages go into a ViewPager next to an audio/record player. In test answering,
 * tryQuestionExecuteOrder walks the paper page by page, gives each page's execute orders to the
 * player, advances when they finish and saves progress along the way. Practice and review instead
 * merge section audio and let the user move freely. Submitting passes through countBlankAnswers,
 * showSubmitPrompt and saveAndSubmit, and each result callback opens a result route and finishes.
 * The callbacks share executing, currentIndex/pagerPosition and the elapsedTime/resumeTime pair,
 * and initView and showPagers can run in either order, with pagersLoaded linking them.
 */
package com.wh.listen.fullmarks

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
import com.gardavio.eng100.base.utils.LogUtils
import com.gardavio.eng100.base.utils.NumberFormatUtils
import com.gardavio.eng100.base.utils.StorageUtils
import com.gardavio.eng100.base.utils.TextFormatUtils
import com.gardavio.eng100.base.utils.ToastUtils
import com.gardavio.eng100.base.utils.WakeLockUtils
import com.gardavio.eng100.base.view.NoScrollViewPager
import com.wh.listen.fullmarks.data.AnswerDao
import com.wh.listen.fullmarks.download.FullMarksListView
import com.wh.listen.fullmarks.presenter.FullMarksPresenter
import com.wh.listen.fullmarks.presenter.QuestionPresenter
import com.wh.listen.speak.test.ui.AudioSpeakPlayerLayout
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.AudioData
import com.wh.tlbfb.qv.data.AudioType
import com.wh.tlbfb.qv.data.BookCateEntry
import com.wh.tlbfb.qv.data.BookTypeEntry
import com.wh.tlbfb.qv.data.CommonData
import com.wh.tlbfb.qv.data.CommonEntry
import com.wh.tlbfb.qv.data.CommonType
import com.wh.tlbfb.qv.data.QuestionExecuteOrder
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.SlideType
import com.wh.tlbfb.qv.data.TTypeEntry
import com.wh.tlbfb.qv.data.event.EventBusFlag
import com.wh.tlbfb.qv.data.event.EventBusModel
import com.wh.tlbfb.qv.callback.OnQuestionCallbackListener
import com.wh.tlbfb.qv.question.OriginalPager
import com.wh.tlbfb.qv.question.QuestionLastPager
import com.wh.tlbfb.qv.question.adapter.QuestionPagerAdapter
import com.wh.quiz.question.presenter.AnswerPresenter
import com.wh.quiz.question.presenter.AudioMergePresenter
import com.wh.quiz.question.presenter.AudioPresenter
import com.wh.quiz.question.presenter.QuestionPagerPresenter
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
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import com.wh.tlbfb.qv.common.singleClick
import com.wh.tlbfb.question.util.animateFade

/**
 * 答题界面Controller
 */
@Route(path = "/fullmarks/answer")
class FullMarksAnswerController : BaseController(), FullMarksListView, OnQuestionCallbackListener,
        QuestionAnswerView, CommonDataView, QuestionPagerView, AudioView, ExecuteOrderView<QuestionPagerModel>,
        PagerListView, ProgressView, InfoView {

    /**
     * Toolbar标题
     */
    var toolbarTitle: TextView? = null

    /**
     * Toolbar返回键布局
     */
    var toolbarBackLayout: ConstraintLayout? = null

    /**
     * 页面数据集合
     */
    var pagers: List<BasePager>? = null

    /**
     * 显示原文
     */
    var originalShown: Boolean = false

    /**
     * 答题原文页面
     */
    var originalPager: OriginalPager? = null

    /**
     * 提示弹窗
     */
    var promptWindow: DialogPromptWindow? = null

    /**
     * 书籍分类
     */
    var bookCate: Int = BookCateEntry.listening_question.type

    /**
     * Set from the URL-decoded answerInfo in onAnswerSaved and forwarded unchanged as the
     * "questionInfo" extra by navigateToResult and navigateToResultNoData.
     */
    var questionInfo: String? = ""

    /**
     * 当前页数
     */
    var currentIndex: Int = 0

    /**
     * 上一页
     */
    var lastIndex: Int = 0

    /**
     * Set by the Answer_data_changed event. updateAudioControls, once it reaches the last page
     * outside review, posts Notification_flush_question_card a single time and clears this flag.
     */
    var answerDataChanged: Boolean = false

    /**
     * 音频拼接完成
     */
    private var audioStitched: Boolean = false

    /**
     * Becomes true in showPagers(list). initView checks it so that a page list which arrived
     * before the views were wired is still displayed.
     */
    private var pagersLoaded: Boolean = false

    /**
     * 已提交，只能查看
     */
    private var answered: Boolean = false

    /**
     * 为true时不再恢复音频播放
     */
    var executing: Boolean = false

    /**
     * 录音文件目录
     */
    var recordDir: String? = ""

    /**
     * 资源节点
     */
    var audioBaseUrl: String? = ""

    /**
     * 录音所在页
     */
    var pagerIndexCache = currentIndex

    /**
     * 整份试卷答题耗时
     */
    private var elapsedTime: Long = 0L

    /**
     * 计时开始点
     */
    private var resumeTime: Long = 0L

    private var questionPresenter: QuestionPresenter? = null

    private var statePresenter: SubmitQuestionResultPresenter? = null

    /**
     * A different QuestionPresenter class from the one held in questionPresenter, so it is written
     * with its full package name to avoid the import clash. It is only created and attached in
     * initPresenter.
     */
    private var answerDataPresenter: com.wh.quiz.question.presenter.QuestionPresenter? = null

    /**
     * 获取试卷页面
     */
    private var pagerPresenter: PagerListPresenter? = null

    /**
     * 拼接音频
     */
    private var audioPresenter: AudioPresenter? = null

    /**
     * Builds the merged mp3 path that setLoading's player listener returns from provideAudioUrl.
     */
    private var audioPathPresenter: AudioMergePresenter? = null

    /**
     * 获取回顾数据
     */
    private var answerPresenter: AnswerPresenter? = null

    /**
     * Applies stored user results (showResult, refresh) and common-data tables (showCommonData) to
     * the paper model held in viewModel.
     */
    private var commonPresenter: QuestionPagerPresenter? = null

    /**
     * 提交答案
     */
    private var submitPresenter: FullMarksPresenter? = null

    /**
     * Holds the paper model, audio data and sheet title shared by the callbacks. Lookups through
     * ViewModelProviders.of with the same owner return the same instance, so re-fetching it does
     * not lose state.
     */
    private var viewModel: QuestionDataViewModel? = null

    /**
     * 屏幕状态监听
     */
    private var connectivityMonitor: ScreenStateMonitor? = null

    /**
     * 音频执行顺序
     */
    private var executeOrders: List<QuestionExecuteOrder>? = null

    /**
     * 当前页的执行顺序
     */
    private var currentExecutes: MutableList<QuestionExecuteOrder> = ArrayList()

    /**
     * Created in showPagers. Its count, and its pagers size, decide the last-page checks in
     * onPageSelected, showPagers and tryQuestionExecuteOrder.
     */
    private var pagerAdapter: QuestionPagerAdapter? = null

    /**
     * Question count of the whole paper, counted in showResult with an upper bound of -1. It is
     * stored as questionIndex and used as the divisor of the progress percent in saveAnswerRecord.
     */
    private var totalQuestions: Int = 0

    /**
     * 答题记录
     */
    private var answerRecord: AnswerRecord2? = null

    /**
     * 顶部提示
     */
    var toast: Toast? = null

    /**
     * Touch-down position saved in dispatchTouchEvent so the movement can be measured at
     * ACTION_UP.
     */
    private var downX: Float = 0f
    private var downY: Float = 0f

    /**
     * 试卷位置
     */
    @JvmField
    @Autowired
    var pagerPosition: Int = 0

    /**
     * 回顾标志
     */
    @JvmField
    @Autowired
    var reviewMode: Boolean = false

    /**
     * Filled from the "actionType" extra. It is passed to viewModel.setPageIndex, and when it
     * equals 1, showResult skips applying resultData in non-test review.
     */
    @JvmField
    @Autowired
    var workStatus: Int = 0

    /**
     * 答题结束标志
     */
    @JvmField
    @Autowired
    var finished: Boolean = false

    /**
     * 书籍编号
     */
    @JvmField
    @Autowired
    var bookCode: String? = ""

    /**
     * Filled from the "partID" extra and part of the AnswerDao key. The result routes unwrap it
     * with !!, so it must not be null when they run.
     */
    @JvmField
    @Autowired
    var partId: Int? = 0

    /**
     * Filled from the "partName" extra. This class does not read it otherwise.
     */
    @JvmField
    @Autowired
    var sectionId: String? = ""

    /**
     * Filled from "specialID". It is part of the AnswerDao key and is stored as unitId in
     * saveAnswerRecord, or as "" when empty.
     */
    @JvmField
    @Autowired
    var specialId: String? = "0"

    /**
     * Filled from the "specialTitle" extra and passed on only to saveCacheRecord in showMessage.
     */
    @JvmField
    @Autowired
    var classCode: String? = ""

    /**
     * 等级
     */
    @JvmField
    @Autowired
    var level: Int? = 0

    /**
     * Filled from the "levelName" extra and passed to saveCacheRecord.
     */
    @JvmField
    @Autowired
    var unitId: String? = ""

    /**
     * Part of the AnswerDao key. saveAnswerRecord also stores it as bookGrade when it is not
     * empty.
     */
    @JvmField
    @Autowired
    var questionType: String? = ""

    /**
     * Filled from the "typeName" extra and used only by saveCacheRecord.
     */
    @JvmField
    @Autowired
    var specialName: String? = ""

    /**
     * Forwarded to saveCacheRecord and to every /fullmarks/result route, where it is unwrapped
     * with !!.
     */
    @JvmField
    @Autowired
    var partSign: Int? = 1

    /**
     * 题序
     */
    @JvmField
    @Autowired
    var questionPosition: Int? = 0

    /**
     * 书籍类型编号
     */
    @JvmField
    @Autowired
    var bookType: Int = BookTypeEntry.model_test.type

    /**
     * 答题类型
     */
    @JvmField
    @Autowired
    var answerType: Int = AnswerTypeEntry.TEST.type

    /**
     * 答题单号
     */
    @JvmField
    @Autowired
    var answerCode: String? = ""

    /**
     * 答案数据
     */
    @JvmField
    @Autowired
    var resultData: String? = ""

    /**
     * 试卷Code
     */
    @JvmField
    @Autowired
    var qpCode: String? = ""

    /**
     * 试卷标题
     */
    @JvmField
    @Autowired
    var qpTitle: String? = ""

    /**
     * 答案版本
     */
    @JvmField
    @Autowired
    var answerVersion: String = "4"

    /**
     * 作业单号
     */
    @JvmField
    @Autowired
    var workId: String = ""

    /**
     * 作业类型
     */
    @JvmField
    @Autowired
    var workType: String = ""

    /**
     * Receives the paper model. qpCode, recordDir and audioBaseUrl are set first because record
     * paths, audio URLs and the AnswerDao key all read them later.
     */
    override fun showResult(questionPagerModel: QuestionPagerModel) {
        qpCode = questionPagerModel.qPCode
        recordDir = StorageUtils.getRecordDir(bookCode, qpCode)
        audioBaseUrl = StorageUtils.getAudioDir(bookCode)
        viewModel?.setPagerModel(questionPagerModel)

        // Review with test type loads the submitted answers through answerPresenter. Review with
        // other types uses resultData when present, and resume/answering counts questions and
        // loads the pages.
        if (reviewMode) {
            if (answerType == AnswerTypeEntry.TEST.type) {
                // The request type is 1 for a plain test (no workId) and 2 for homework.
                val requestType = if (workId.isNullOrEmpty()) 1 else 2
                answerPresenter?.submitAnswer(requestType, userId, answerCode, CommonType.review.name, userToken)
            } else {
                // Stored answers are applied only when resultData is present and workStatus is not
                // 1. Otherwise the plain model is shown through showPagerModel.
                if (!resultData.isNullOrEmpty() && workStatus != 1) {
                    commonPresenter?.applyUserResult(questionPagerModel, resultData)
                } else {
                    showPagerModel(questionPagerModel)
                }
            }
        } else {
            // A saved record with empty answerData is unfinished progress. The pager resumes one
            // page after the slide the presenter finds for the saved scoreValue; for example,
            // slide 6 gives pagerPosition and currentIndex 7.
            val record = answerRecord
            if (record != null && TextUtils.isEmpty(record.answerData)) {
                // The presenter result is unwrapped with !!, so this throws if pagerPresenter is
                // null.
                pagerPosition = pagerPresenter?.findSlideIndexByQuestion(questionPagerModel, record.scoreValue)!! + 1
                currentIndex = pagerPosition
            }

            // Counts the questions of the whole paper once; saveAnswerRecord divides by this value
            // to get the progress percent.
            totalQuestions = pagerPresenter?.countQuestionsUpTo(questionPagerModel, -1)!!

            // Asks for the full page list, with this controller as the listener implementing the
            // page callbacks.
            pagerPresenter?.loadAllPages(questionPagerModel, answerType, reviewMode, this)

            toolbarTitle?.text = questionPagerModel.title
        }
    }

    /**
     * Clears the locally saved progress and then opens the general result screen with promptType
     * 1.
     */
    override fun showTip(message: String) {
        hideLoading()

        // The nine key values must match those used by loadData and saveAnswerRecord, or the stale
        // record would still be found and resumed on the next launch.
        AnswerDao.delete(userId, bookCode, qpCode, partId, specialId,
                level, questionType, answerType.toString(), workId)

        navigateToResult(true)
    }

    /**
     * The local val resultData shadows the field, so this route sends the viewModel sheet title
     * rather than the field value.
     */
    private fun navigateToResult(success: Boolean) {
        val questionPagerModel = viewModel?.getPagerModel()
        val resultData = viewModel?.getSheetTitle()
        ARouter.getInstance()
                .build("/question/result")
                .withString("bookCode", bookCode)
                .withInt("bookType", bookType)
                .withString("qPCode", questionPagerModel?.qPCode)
                .withString("qPTitle", questionPagerModel?.title)
                .withString("resultData", resultData)
                .withString("questionInfo", questionInfo)
                .withString("answerCode", answerCode)
                .withInt("answerType", answerType)
                .withString("workID", workId)
                .withString("version", answerVersion)
                .withInt("promptType", if (success) 1 else 2)
                .navigation()
        // Finishing here means Back from the result screen does not return to the answered paper.
        finish()
    }

    /**
     * Same route as navigateToResult, except that it sends the resultData field instead of the
     * sheet title.
     */
    private fun navigateToResultNoData(success: Boolean) {
        val questionPagerModel = viewModel?.getPagerModel()
        ARouter.getInstance()
                .build("/question/result")
                .withString("bookCode", bookCode)
                .withInt("bookType", bookType)
                .withString("qPCode", questionPagerModel?.qPCode)
                .withString("qPTitle", questionPagerModel?.title)
                .withString("resultData", resultData)
                .withString("answerCode", answerCode)
                .withString("questionInfo", questionInfo)
                .withInt("answerType", answerType)
                .withString("workID", workId)
                .withString("version", answerVersion)
                .withInt("promptType", if (success) 1 else 2)
                .navigation()
        finish()
    }

    /**
     * Failure path: logs and toasts the message, then opens the result with promptType 2. Plain
     * tests get the sheet-title variant and homework (non-empty workId) gets the field variant.
     */
    override fun showNote(message: String) {
        hideLoading()
        LogUtils.error(message)
        ToastUtils.showShortToast(message)

        if (workId.isNullOrEmpty()) {
            navigateToResult(false)
        } else {
            navigateToResultNoData(false)
        }
    }

    /**
     * Clears local progress, then routes through navigateToResultNoData with promptType 1, using
     * the resultData field.
     */
    override fun showWarning(resultData: String) {
        hideLoading()

        AnswerDao.delete(userId, bookCode, qpCode, partId, specialId,
                level, questionType, answerType.toString(), workId)

        navigateToResultNoData(true)
    }

    /**
     * Takes in a submitted answer record for review: it copies the answer info, the answer data
     * and the elapsed time, then marks the paper finished.
     */
    override fun onAnswerSaved(data: AnswerRecord2) {
        questionInfo = data.answerInfo

        resultData = data.answerData

        // 答题耗时
        elapsedTime = data.timestamp

        // With finished true, the timer helpers and saveAnswerRecord all stop doing anything, so a
        // reviewed paper is never timed or saved again.
        finished = true

        if (!questionInfo.isNullOrEmpty()) {
            // answerInfo arrives URL-encoded, the same form saveAnswerRecord writes with
            // encodeUrl.
            questionInfo = TextFormatUtils.decodeUrl(questionInfo)
        }

        // The answer data becomes the sheet title that navigateToResult later sends as
        // "resultData".
        viewModel?.setSheetTitle(resultData)

        if (userId != null && !workId.isNullOrEmpty()) {
        }
    }

    override fun showQuestionCount(questionCount: Int) {

    }

    /**
     * Stores the model and loads the pages. This is the non-test review path of showResult when no
     * stored answers are applied.
     */
    override fun showPagerModel(questionPagerModel: QuestionPagerModel) {
        viewModel?.setPagerModel(questionPagerModel)
        pagerPresenter?.loadAllPages(questionPagerModel, answerType, reviewMode, this)
    }

    /**
     * Keeps the page list and marks it loaded. Test answering then builds execute orders from the
     * paper (showExecuteOrders later calls showPagers()), while practice and review merge the
     * section audio instead.
     */
    override fun showPagers(list: List<BasePager>) {
        LogUtils.debug("获取答题页面数据getPagerData")
        pagers = list
        pagersLoaded = true
        val questionPagerModel = viewModel?.getPagerModel()
        if (!reviewMode && answerType != AnswerTypeEntry.PRACTICE.type) {
            questionPresenter?.buildExecuteOrders(audioBaseUrl, questionPagerModel)
        } else {
            // audioBaseUrl is unwrapped with !!. showResult set it from StorageUtils before the
            // pages were requested.
            audioPresenter?.mergeSectionAudio(audioBaseUrl!!, list)
        }
    }

    /**
     * Re-fetches the shared view model before storing the parsed audio data, so this also works if
     * initView has not run yet.
     */
    override fun showAudio(audioData: AudioData) {
        LogUtils.debug("解析完音频数据getAudioJsonBean")
        viewModel = ViewModelProviders.of(this).get(QuestionDataViewModel::class.java)
        viewModel?.setAudioData(audioData)
    }

    override fun clearAudio() {
        // Displays the stored pages; showPagers() throws if pagers is still null or empty at this
        // point.
        showPagers()
    }

    /**
     * Records whether audio stitching is done. Unless the execute chain is running, it also points
     * the player at the merged mp3 and turns on direct playback.
     */
    override fun setLoading(value: Boolean) {
        LogUtils.debug("拼接完音频stitchingAudioSuccess")
        audioStitched = value

        if (!executing) {
            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.isDirectly = true
            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.eventListener = (object : AudioSpeakPlayerLayout.PlayerEventListener {
                override fun provideAudioUrl(): String {
                    // Looks up the view model with context as the owner, then reads the first
                    // audio group of the stored audio data.
                    viewModel = ViewModelProviders.of(context).get(QuestionDataViewModel::class.java)
                    val audioData = viewModel?.getAudioData()
                    val audioGroup = audioData?.audioGroupList?.get(0)
                    // The merged file is named from recordDir and the first group's showText. The
                    // !! makes this throw if the presenter is missing.
                    return audioPathPresenter?.buildMp3Path(recordDir, audioGroup?.showText)!!
                }

                override fun onStopped() {
                    if (answerType == AnswerTypeEntry.TEST.type) {

                    }
                }

                // In test mode, a finished playback sets executing, so onResume and the screen-on
                // callbacks no longer restart the player.
                override fun onCompleted() {
                    if (answerType == AnswerTypeEntry.TEST.type) {
                        executing = true
                    }
                }
            })
        }
    }

    /**
     * Only test papers merge the common-data table into the model, together with the current
     * resultData.
     */
    override fun showCommonData(commonData: CommonData) {
        if (answerType == AnswerTypeEntry.TEST.type) {
            val questionPagerModel = viewModel?.getPagerModel()
            commonPresenter?.applyCommonDataBeans(questionPagerModel, commonData.table, resultData)
        }
    }

    /**
     * Re-applies resultData to the current model, the same call showResult makes in non-test
     * review.
     */
    override fun refresh() {
        val questionPagerModel = viewModel?.getPagerModel()
        commonPresenter?.applyUserResult(questionPagerModel, resultData)
    }

    /**
     * Logs and shows the error and removes the loading indicator; it does not navigate.
     */
    override fun showToast(error: String) {
        LogUtils.error(error)
        ToastUtils.showShortToast(error)
        hideLoading()
    }

    /**
     * Builds the nine presenters and attaches each of them to this controller. submitPresenter is
     * constructed with the controller itself instead of activity, and two presenters are tagged
     * with the class name.
     */
    override fun initPresenter() {
        questionPresenter = QuestionPresenter(activity)
        questionPresenter?.setTag(javaClass.name)

        statePresenter = SubmitQuestionResultPresenter(activity)
        answerDataPresenter = com.wh.quiz.question.presenter.QuestionPresenter(activity)
        pagerPresenter = PagerListPresenter(activity)
        commonPresenter = QuestionPagerPresenter(activity)
        audioPresenter = AudioPresenter(activity)
        audioPathPresenter = AudioMergePresenter(activity)
        answerPresenter = AnswerPresenter(activity)
        submitPresenter = FullMarksPresenter(this)
        submitPresenter?.setTag(javaClass.name)

        attachPresenter(submitPresenter, this)
        attachPresenter(questionPresenter, this)
        attachPresenter(statePresenter, this)
        attachPresenter(answerDataPresenter, this)
        attachPresenter(pagerPresenter, this)
        attachPresenter(audioPresenter, this)
        attachPresenter(audioPathPresenter, this)
        attachPresenter(answerPresenter, this)
        attachPresenter(commonPresenter, this)
    }

    /**
     * Resumes from a locally saved record when one exists for the nine-value key; otherwise it
     * reads the paper from the source.
     */
    override fun loadData() {
        showLoading()

        if (AnswerDao.exists(userId, bookCode, qpCode, partId,
                        specialId, level, questionType, answerType.toString(), workId)) {
            // This uses the same key as the exists check and the AnswerDao.delete calls, so one
            // paper and user context maps to one record.
            answerRecord = AnswerDao.find(userId, bookCode, qpCode, partId, specialId,
                    level, questionType, answerType.toString(), workId)
            // Restores the accumulated answering time. If the record is missing, the timer starts
            // from 0 and showPagers sets resumeTime.
            elapsedTime = answerRecord?.timestamp ?: 0L

            val encrypted = answerRecord?.answerInfo
            val record = answerRecord?.answerData

            // Review always plays and navigates freely. A record with answerData counts as already
            // answered: executing blocks audio resumes, and answered makes showPagers jump to the
            // last page. A record without answerData is an unfinished run.
            if (reviewMode) {
                executing = false
                answered = false
            } else if (!TextUtils.isEmpty(record)) {
                executing = true
                answered = true
            } else {
                executing = false
                answered = false
            }

            // answerInfo holds the paper JSON URL-encoded by saveAnswerRecord. It is decoded back
            // and parsed here, and the !! throws if decoding yields null.
            val dataPaper = TextFormatUtils.decodeUrl(encrypted)
            questionPresenter?.parseQuestionJson(dataPaper!!)
        } else {
            // No local record: the paper is requested with the user token and the full key.
            questionPresenter?.readQuestionJson(userId, bookCode, qpCode, partId, specialId, level, questionType, userToken)
        }
    }

    /**
     * Wires the views and listeners. If the page list already arrived, it ends by calling
     * showPagers(), so pages can load before or after this runs.
     */
    override fun initView() {
        viewModel = ViewModelProviders.of(this).get(QuestionDataViewModel::class.java)

        viewModel?.setTopicTitle(bookCode)
        viewModel?.setPageIndex(workStatus)
        viewModel?.setQuestionCount(answerType)
        viewModel?.setLoaded(finished)
        viewModel?.setAudioUrl(answerVersion)
        viewModel?.setPartId(partId)
        viewModel?.setSpecialId(specialId)
        viewModel?.setLevel(level)

        // Applies the immersion bar to the toolbar before the title and back views inside it are
        // looked up.
        immersionBar?.titleBar(R.id.toolbar)?.init()
        toolbarTitle = findViewById<View>(R.id.toolbar)?.findViewById(R.id.toolbarTitle)
        toolbarBackLayout = findViewById<View>(R.id.toolbar)?.findViewById(R.id.cons_toolbar_Back)
        // The toolbar back button goes through onBackPressed, so it also closes the original-text
        // overlay or shows the exit prompt.
        toolbarBackLayout?.singleClick {
            onBackPressed()
        }

        // 设置标题
        toolbarTitle?.text = qpTitle

        // 隐藏答题工具栏
        findViewById<RelativeLayout>(R.id.rlQuestionTool).visibility = View.INVISIBLE

        // Lets the player hide controls according to answerType before pages are shown; showPagers
        // later calls showControlForType.
        findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.hideControlForType(answerType)

        // Review and practice let the player fetch the current page's audio URL itself. Review
        // turns direct playback off and practice turns it on.
        if (reviewMode || answerType == AnswerTypeEntry.PRACTICE.type) {
            if (reviewMode) {
                findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.isDirectly = false
            } else {
                findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.isDirectly = true
            }

            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.eventListener = (object : AudioSpeakPlayerLayout.PlayerEventListener {
                override fun provideAudioUrl(): String {
                    return pagerCurrentRecordDir()
                }

                override fun onStopped() {}

                override fun onCompleted() {
                    if (answerType == AnswerTypeEntry.TEST.type) {
                        executing = true
                    }
                }
            })
        }

        // While answering a test the player's actions are disabled, so progress is driven by the
        // execute orders rather than by user taps.
        if (!reviewMode && answerType == AnswerTypeEntry.TEST.type) {
            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.actionEnable = false
        }

        // 答题结束状态，隐藏音频控件
        if (finished) {
            // A finished paper hides the player entirely; otherwise it is made visible explicitly.
            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.setVisibility(View.GONE)
        } else {
            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.setVisibility(View.VISIBLE)
        }

        // The wake lock is taken here and released in onDestroy.
        WakeLockUtils.acquire(context)

        val readOriginalLayout = findViewById<LinearLayout>(R.id.llReadOriginal)
        readOriginalLayout.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime = 0L

            override fun onClick(v: View) {
                // 300毫秒内的重复点击不处理
                val now = System.currentTimeMillis()
                // Debounces the original-text button. lastClickTime changes only on accepted
                // clicks: clicks at 1000, 1200 and 1400 ms toggle at 1000 and 1400, and 1200 is
                // ignored because 200 is not above 300.
                if (now - lastClickTime > 300L) {
                    lastClickTime = now
                    toggleOriginal()
                }
            }
        })

        // Watches screen on/off with the application context; the listener is unregistered in
        // onDestroy.
        connectivityMonitor = ScreenStateMonitor(AndroidUtils.getAppContext())

        connectivityMonitor?.register(object : ScreenStateMonitor.ScreenStateListener {
            // Audio restarts on screen-on or unlock only when the app is in the foreground and no
            // execute chain owns the player.
            override fun onScreenOn() {
                if (!ActivityUtils.isAppBackground(this@FullMarksAnswerController) && !executing) {
                    findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.onStart()
                }
            }

            // Screen-off pauses the player whenever the app is in the foreground, whatever
            // executing is.
            override fun onScreenOff() {
                if (!ActivityUtils.isAppBackground(this@FullMarksAnswerController)) {
                    findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.onPause()
                }
            }

            override fun onUserPresent() {
                if (!ActivityUtils.isAppBackground(this@FullMarksAnswerController) && !executing) {
                    findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.onStart()
                }
            }
        })

        findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.onRecordEventListener = (object : AudioSpeakPlayerLayout.RecordEventListener {
            override fun resolveRecordPath(filePath: String?, fileName: String?): String {
                // The record file is named from fileName and recordDir. For fileName "q1" this
                // gives recordDir + "/record_test_q1.mp3", or "/record_homework_test_q1.mp3" when
                // a workId is present.
                val testPath = recordDir + "/record_test_$fileName.mp3"
                return if (!workId.isNullOrEmpty()) recordDir + "/record_homework_test_$fileName.mp3" else testPath
            }

            override fun onRecordStart() {
                // Caches the page where recording started, so onRecordEnd writes the answer to
                // that page even if the pager has moved since.
                pagerIndexCache = findViewById<NoScrollViewPager>(R.id.pagerContainer).currentItem
                val questionPager = getQuestionPager(pagerIndexCache)
                questionPager?.resetRecording()
            }

            override fun onRecordEnd(recordFile: String) {
                // An empty path means no recording was produced, so no answer is set and the
                // question card is not refreshed.
                if (recordFile.isNotEmpty()) {
                    val questionPager = getQuestionPager(pagerIndexCache)
                    questionPager?.setUserAnswer(recordFile)
                    EventBus.getDefault().post(EventBusFlag.Notification_flush_question_card)
                }
            }
        })

        // 页面数据已先加载完成时直接显示
        if (pagersLoaded) {
            showPagers()
        }
    }

    /**
     * Can be reached from initView, clearAudio and showExecuteOrders. It needs pagers to be set
     * and the views to exist.
     */
    private fun showPagers() {
        hideLoading()

        // 设置标题
        toolbarTitle?.text = qpTitle

        //未获取到页面数据
        if (pagers == null || pagers!!.isEmpty()) {
            // An empty or missing page list is treated as bad data and throws instead of showing
            // an empty pager.
            throw NullPointerException("数据有误！")
        } else {
            // 显示原文按钮
            findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.VISIBLE

            if (reviewMode) {
                findViewById<RelativeLayout>(R.id.rlQuestionTool).visibility = View.VISIBLE
                // In review the counter shows every page.
                findViewById<TextView>(R.id.tvPagerCount).text = pagers?.size.toString()
            } else {
                //练习
                if (answerType == AnswerTypeEntry.PRACTICE.type) {
                    findViewById<RelativeLayout>(R.id.rlQuestionTool).visibility = View.VISIBLE

                    // In practice the counter shows one less than the page count; for example, 11
                    // pages show "10".
                    findViewById<TextView>(R.id.tvPagerCount).text = pagers?.size?.minus(1).toString()
                }
                //测试
                else {
                    findViewById<RelativeLayout>(R.id.rlQuestionTool).visibility = View.GONE
                }
            }

            // 滑动状态
            findViewById<NoScrollViewPager>(R.id.pagerContainer).setScroll(!finished)

            // 当前位置
            findViewById<TextView>(R.id.tvPagerIndicator).text = "1"

            // 设置页面数据
            pagerAdapter = QuestionPagerAdapter(supportFragmentManager, pagers!!)

            findViewById<NoScrollViewPager>(R.id.pagerContainer).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                // lastIndex keeps the previously selected position, so releaseAudio can call
                // playAudio on the page that was left.
                override fun onPageSelected(position: Int) {
                    lastIndex = pagerPosition

                    pagerPosition = position

                    if (answerType == AnswerTypeEntry.PRACTICE.type) {
                        // In practice the player is finished before the indicator and controls are
                        // updated for the new page.
                        releaseAudio()

                        updatePagerIndicator()

                        updateAudioControls()
                    } else if (answerType == AnswerTypeEntry.TEST.type) {
                        if (reviewMode) {
                            updatePagerIndicator()

                            releaseAudio()

                            updateAudioControls()
                        } else {
                            // 题序标志不能超过当前题序
                            if (currentIndex < pagerPosition && pagerPosition != pagerAdapter?.count!! - 1) {
                                // In test answering, moving past currentIndex (the page the audio
                                // chain has reached) only shows a warning toast, except on the
                                // final page. With currentIndex 3 and 10 pages, selecting 5 warns,
                                // while selecting 9 cancels the toast.
                                showMessageToast("音频未播放到该题，不能作答！")
                            } else {
                                toast?.cancel()
                            }

                            updateAudioControls()
                        }
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })

            // The adapter is set after the page listener is added; the page count used below comes
            // from this adapter.
            findViewById<NoScrollViewPager>(R.id.pagerContainer).adapter = pagerAdapter

            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.showControlForType(answerType)

            if (answered) {
                // An already answered paper opens on its last page.
                pagerPosition = pagerAdapter?.count!! - 1
            }

            viewModel?.setCurrentIndex(pagerPosition)
            // Tells the view model the current position and the adapter's page count.
            viewModel?.setTotalPages(pagerAdapter?.count)

            // Jumps without animation to the restored or initial position.
            findViewById<NoScrollViewPager>(R.id.pagerContainer).setCurrentItem(pagerPosition, false)

            if (!reviewMode && answerType == AnswerTypeEntry.TEST.type) {
                // Starts the execute chain from the opening page; it then drives itself through
                // tryQuestionExecuteOrder.
                tryQuestionExecuteOrder(pagerPosition)
            }

            // Only a fresh run starts the clock here. With restored elapsedTime, resumeTime is
            // left to resumeTimer in onResume.
            if (elapsedTime == 0L) {
                resumeTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * Keeps the toast so a later page selection can cancel it.
     */
    fun showMessageToast(msg: String) {
        toast = ToastUtils.showCenteredToast(msg)
    }

    /**
     * Drives test answering: it enables the page at index, gathers that page's execute orders and
     * hands them to the player. After the player reports them all executed, it advances and
     * recurses; pages without orders are skipped straight away.
     */
    fun tryQuestionExecuteOrder(index: Int) {
        viewModel?.setCurrentIndex(index)

        this.currentIndex = index

        val fragment = this.pagerAdapter?.getItem(this.currentIndex)

        if (fragment is BaseQuestionPager) {
            // Question pages get their inputs enabled and the final pager gets its submit button
            // enabled when the chain reaches them.
            fragment.setViewsEnabled(true)
        } else if (fragment is QuestionLastPager) {
            fragment.setSubmitEnabled(true)
        }

        currentExecutes.clear()

        // The scan stops at the first order for a later page, so it relies on executeOrders being
        // ordered by pagerIndex. With orders on pages 0, 0, 2 and 3, index 2 collects one order
        // and index 1 collects none.
        executeOrders?.let { orders ->
            for (execute in orders) {
                if (index == execute.pagerIndex) {
                    currentExecutes.add(execute)
                } else {
                    // pagerIndex is unwrapped with !!, so an order with no page index throws here.
                    if (index < execute.pagerIndex!!) {
                        break
                    }
                }
            }
        }

        // No orders on this page: the chain marks itself executing and moves on without waiting
        // for the player.
        if (currentExecutes.size == 0) {
            executing = true
            val questionCount = this.pagerAdapter?.pagers?.size

            // Before the last page it advances and recurses. With 10 pages, index 4 moves to 5,
            // and index 9 stops the player and saves progress instead.
            if (index < questionCount!! - 1) {
                currentIndex++
                findViewById<NoScrollViewPager>(R.id.pagerContainer)?.setCurrentItem(currentIndex)
                tryQuestionExecuteOrder(currentIndex)
            } else if (index == this.pagerAdapter?.pagers?.size!! - 1) {
                findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.stopExecute()

                // The final save runs through toObserable; nothing waits on its completion.
                toObserable({
                    saveAnswerRecord("")
                    true
                }, object : ObserverImpl<Boolean>() {
                    override fun onComplete() {
                    }
                }, this)
            }

        } else {
            // Orders exist, so the player owns playback: executing is cleared and this page's
            // orders are handed over.
            executing = false
            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.setCurrentExecute(currentExecutes)
            toObserable({
                saveAnswerRecord("")
                true
            }, object : ObserverImpl<Boolean>() {
                override fun onComplete() {
                    // The completion listener is set only after the save completes. When all
                    // orders have executed, it moves one page on and continues the chain.
                    findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.onQuestionExecuteListener = (object : AudioSpeakPlayerLayout.OnQuestionExecuteListener {
                        override fun onAllExecuted() {
                            currentIndex = currentIndex + 1
                            findViewById<NoScrollViewPager>(R.id.pagerContainer)?.setCurrentItem(currentIndex)
                            tryQuestionExecuteOrder(currentIndex)
                        }
                    })
                }
            }, this)
        }

    }

    /**
     * Returns the URL of the current page's audio: the first audio of a section-title slide, or
     * the first audio of the first topic of a question slide. Oral-expression and reading-aloud
     * topics, other slide types and non-question pages return "".
     */
    private fun pagerCurrentRecordDir(): String {
        if (pagers!![findViewById<NoScrollViewPager>(R.id.pagerContainer).currentItem] is BaseQuestionPager) {
            val baseQuestionPager = pagers!![findViewById<NoScrollViewPager>(R.id.pagerContainer).currentItem] as BaseQuestionPager

            val slide = baseQuestionPager.slide
            if (slide?.slideType == SlideType.sectiontitle.name) {
                val audios = slide?.audios

                if (audios != null) {
                    for (audio in audios) {
                        // The loop returns on its first element, so only the first audio is used.
                        return audioBaseUrl + audio.url
                    }
                }
            } else if (slide?.slideType == SlideType.question.name) {
                val topic = baseQuestionPager.slide?.groupList?.get(0)?.topicList?.get(0)

                // Speaking topics (oral expression, reading aloud) have no playback URL here;
                // their audio comes from the recording view.
                if (topic?.type != TTypeEntry.oralexpression.name && topic?.type != TTypeEntry.readingaloud.name) {
                    //获得音频URL
                    val topicAudios = baseQuestionPager.slide?.groupList?.get(0)?.topicList?.get(0)?.audios
                    if (topicAudios != null) {
                        for (audio in topicAudios) {
                            return audioBaseUrl + audio.url
                        }
                    }
                }
            }
        }
        return ""
    }

    /**
     * Defaults to the current pager item. It returns null for pages that are not
     * BaseQuestionPager, and pagers!! throws if the pages are not loaded.
     */
    private fun getQuestionPager(position: Int = findViewById<NoScrollViewPager>(R.id.pagerContainer).currentItem): BaseQuestionPager? {
        if (pagers!![position] is BaseQuestionPager) {
            return pagers!![position] as BaseQuestionPager
        }
        return null
    }

    /**
     * Adjusts the player and original-text button for the current page. Outside review, the last
     * page only flushes the question card, and practice switches between playback and recording
     * views. In review, speaking topics hide both views.
     */
    private fun updateAudioControls() {
        if (!reviewMode) {
            val currentItem = findViewById<NoScrollViewPager>(R.id.pagerContainer).currentItem
            // With 10 pages, item 9 counts as the last page, where the card is refreshed once if
            // any answer changed.
            if (pagers?.size!! - 1 <= currentItem) {
                if (answerDataChanged) {
                    EventBus.getDefault().post(EventBusFlag.Notification_flush_question_card)
                    answerDataChanged = false
                }
            } else if (answerType == AnswerTypeEntry.PRACTICE.type) {
                val questionPager = getQuestionPager()
                if (questionPager != null) {
                    val slide = questionPager.slide
                    if (slide?.slideType == SlideType.question.name) {
                        val topicList = slide?.groupList?.get(0)?.topicList
                        val topic = topicList?.get(0)
                        if (topic != null) {
                            if (topic.type != TTypeEntry.readingaloud.name && topic.type != TTypeEntry.oralexpression.name) {
                                findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.resetRecordView()
                                findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.VISIBLE
                            } else {
                                val question = topic.questionList?.get(0)
                                val answer = question?.answers?.get(0)
                                val fCode = answer?.fCode
                                // A speaking topic's practice recording is named from the first
                                // answer's fCode; for example, fCode "A1" gives recordDir +
                                // "/record_practice_A1.mp3".
                                val recordFile = recordDir + "/record_practice_$fCode.mp3"
                                var recordTime = 0
                                val audios = topic.audios
                                if (audios != null) {
                                    for (audio in audios) {
                                        if (audio.type == AudioType.Record.type) {
                                            // Every Record-type audio overwrites recordTime, so
                                            // the last one wins. The !! throws if its recordTime
                                            // is null.
                                            recordTime = audio.recordTime?.toInt()!!
                                        }
                                    }
                                }
                                // Counts as already recorded when the first answer's userContent
                                // is not empty.
                                val recorded = !TextUtils.isEmpty(answer?.userContent)
                                findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.initRecordView(recorded, recordFile, recordTime)
                                findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.GONE
                            }
                        }
                    } else {
                        findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.resetRecordView()
                        findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.GONE
                    }
                }
            }
        } else {
            val questionPager = getQuestionPager()
            if (questionPager != null) {
                val slide = questionPager.slide
                if (slide?.slideType == SlideType.question.name) {
                    val topicList = slide?.groupList?.get(0)?.topicList
                    val topic = topicList?.get(0)
                    if (topic != null) {
                        if (topic.type != TTypeEntry.readingaloud.name && topic.type != TTypeEntry.oralexpression.name) {
                            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.VISIBLE
                        } else {
                            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.visibility = View.GONE
                            findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.GONE
                        }
                    } else {
                        // A question slide without a first topic keeps both the player and the
                        // original-text button visible.
                        findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.VISIBLE
                    }
                } else {
                    findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Stops the player, then calls playAudio on the page that was just left (lastIndex) if that
     * page is a question page.
     */
    private fun releaseAudio() {
        findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.onFinish()
        getQuestionPager(lastIndex)?.playAudio()
    }

    /**
     * Adds or removes the original-text fragment. commitNowAllowingStateLoss applies the change at
     * once, so originalShown and the icon match the fragment state straight away.
     */
    private fun toggleOriginal() {
        if (originalShown) {
            if (originalPager != null) {
                supportFragmentManager
                        .beginTransaction()
                        .remove(originalPager!!)
                        .commitNowAllowingStateLoss()
            }

            originalShown = false
            findViewById<ImageView>(R.id.imageReadOriginal).setImageResource(R.drawable.ic_topic_text)
        } else {
            originalPager = OriginalPager()
            // The text comes from the first audio of the first topic on the current question page.
            // If any link in that chain is null, toString() turns it into the string "null".
            val originalText = (pagers!![findViewById<NoScrollViewPager>(R.id.pagerContainer).currentItem] as? BaseQuestionPager)
                    ?.slide?.groupList?.get(0)?.topicList?.get(0)?.audios?.get(0)?.originalText.toString()
            originalPager?.original = originalText
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.originalLayout, originalPager!!)
                    .commitNowAllowingStateLoss()
            originalShown = true
            findViewById<ImageView>(R.id.imageReadOriginal).setImageResource(R.drawable.ic_audio_remove)
        }
    }

    /**
     * Shows the 1-based page number, so item 0 shows "1". Outside review it fades the tool bar and
     * player in before the last page and out on it; in review it switches the player to review
     * controls.
     */
    fun updatePagerIndicator() {
        val currentItem = findViewById<NoScrollViewPager>(R.id.pagerContainer)?.currentItem
                ?: throw NullPointerException()
        findViewById<TextView>(R.id.tvPagerIndicator).text = (currentItem + 1).toString()

        if (!reviewMode) {
            if (pagers?.size!! - 1 > currentItem) {
                // The fade runs only when both views are not already at the target alpha, so
                // repeated page changes do not restart the animation.
                if (findViewById<RelativeLayout>(R.id.rlQuestionTool).alpha != 1f
                        && findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.alpha != 1f) {
                    animateFade(findViewById<RelativeLayout>(R.id.rlQuestionTool), true)
                    findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.let { animateFade(it, true) }
                }
            } else {
                if (findViewById<RelativeLayout>(R.id.rlQuestionTool).alpha != 0f
                        && findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.alpha != 0f) {
                    animateFade(findViewById<RelativeLayout>(R.id.rlQuestionTool), false)
                    findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.let { animateFade(it, false) }
                }
            }
        } else {
            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.showControlForType(AnswerTypeEntry.REVIEW.type)
        }
    }

    /**
     * Layout inflated for this controller.
     */
    override fun getLayoutId(): Int {
        return R.layout.controller_full_marks_answer
    }

    override fun onResume() {
        super.onResume()

        // The clock restarts on every resume; pauseTimer in onPause banks the time in between.
        resumeTimer()

        // The player resumes only when no execute chain is in control.
        if (!executing) {
            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.resume()
        }
    }

    override fun onPause() {
        super.onPause()

        // Stops the execute chain before banking elapsed time, so playback does not continue in
        // the background.
        findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.stopExecute()

        pauseTimer()
    }

    override fun onDestroy() {
        // Releases the player, the screen monitor and the wake lock before the base class tears
        // down.
        findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.onFinish()
        connectivityMonitor?.unregister()
        WakeLockUtils.release()
        super.onDestroy()
    }

    /**
     * Handles bare flags from the event bus on the main thread.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun eventBusFunc(flag: EventBusFlag) {
        when (flag) {
            EventBusFlag.Notification_submitssion_result -> {
                val questionPagerModel = viewModel?.getPagerModel()
                // A submit request first counts unanswered questions in the current model.
                submitPresenter?.countBlankAnswers(questionPagerModel)
            }
            // Marks answers as changed so the question card is refreshed on reaching the last
            // page.
            EventBusFlag.Answer_data_changed -> answerDataChanged = true
            else -> {
            }
        }
    }

    /**
     * Handles flag events that carry parameters, on the main thread.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun eventBusFunc(event: EventBusModel) {

        val flag = event.flag

        when (flag) {
            EventBusFlag.Notification_jump_pager -> {
                // Jumps straight to the page in paramInt without animation.
                findViewById<NoScrollViewPager>(R.id.pagerContainer).setCurrentItem(event.paramInt, false)
            }
            EventBusFlag.Notification_jump_common_question -> {
                // paramObj must be a CommonEntry; the as cast throws otherwise.
                val commonEntry = event.paramObj as CommonEntry
                ARouter.getInstance().build("/listen/commonquestion")
                        .withString("itemID", commonEntry.itemID)
                        .withString("itemName", commonEntry.itemName)
                        .withString("questionCode", commonEntry.questionCode)
                        .withString("answerCode", answerCode)
                        .withString("workID", workId).navigation()
            }
            else -> {
            }
        }
    }

    /**
     * In practice answering, loads the current page's audio URL into the player and prepares it.
     */
    override fun notifyIndex(position: Int) {
        if (answerType == AnswerTypeEntry.PRACTICE.type && !reviewMode) {
            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.audioUrl = pagerCurrentRecordDir()
            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.onPrepare()
        }
    }

    /**
     * Builds the confirm-exit dialog. Confirm finishes the screen and cancel only clears the
     * reference, letting onBackPressed show it again.
     */
    fun showExitPrompt() {
        promptWindow = ARouter.getInstance()
                .build("/action/prompt")
                .withString("title", "退出提示")
                .withString("content", "确定要退出答题界面吗")
                .withString("actionLeft", "确定")
                .withString("actionRight", "取消")
                .withInt("actionLeftBackgroundColor", R.color.action_button_background_color_active)
                .withInt("actionRightBackgroundColor", R.color.translate)
                .withInt("actionLeftTextColor", R.color.white)
                .withInt("actionRightTextColor", R.color.item_gray_text_color_daylight)
                .navigation() as DialogPromptWindow
        promptWindow?.setOnActionEventListener(object : DialogPromptWindow.OnActionEventListener {
            override fun onConfirm() {
                finish()
            }

            override fun onCancel() {
                promptWindow = null
            }
        })
        val transaction = supportFragmentManager.beginTransaction()
        // The dialog is added with commitAllowingStateLoss, so showing it after state is saved
        // does not throw.
        transaction.add(promptWindow!!, "dialogPromptWindow")
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.commitAllowingStateLoss()
    }

    /**
     * An open original-text overlay takes the first back press. Outside review, back shows the
     * exit prompt when none is referenced and otherwise only clears the reference; review exits
     * normally.
     */
    override fun onBackPressed() {
        if (originalShown) {
            toggleOriginal()
        } else {
            //在考试中，点击回退按钮，给出退出提示
            if (!reviewMode) {
                if (promptWindow == null) {
                    showExitPrompt()
                } else {
                    promptWindow = null
                }
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Stores the execute orders used by tryQuestionExecuteOrder, then shows the pages, which
     * starts the chain in test answering.
     */
    override fun showExecuteOrders(executeList: List<QuestionExecuteOrder>) {
        executeOrders = executeList

        var msg = ""
        executeOrders?.let {
            for (executeOrder in it) {
                msg += executeOrder.toString() + "\n"
            }
        }

        showPagers()
    }

    /**
     * Banks the time since resumeTime and restarts the interval, so the next save does not count
     * it twice. With resumeTime 10000 and now 25000, 15000 is added and resumeTime becomes 25000.
     */
    private fun accumulateTime() {
        if (!finished && resumeTime > 0) {
            elapsedTime += System.currentTimeMillis() - resumeTime
            resumeTime = System.currentTimeMillis()
        }
    }

    /**
     * Banks the running interval and sets resumeTime to 0, which turns accumulateTime and
     * pauseTimer into no-ops until resumeTimer runs.
     */
    private fun pauseTimer() {
        if (!finished && resumeTime > 0) {
            elapsedTime += System.currentTimeMillis() - resumeTime
            resumeTime = 0
        }
    }

    /**
     * Starts a new interval unless the paper is finished.
     */
    private fun resumeTimer() {
        if (!finished) {
            resumeTime = System.currentTimeMillis()
        }
    }

    /**
     * Saves progress of a running test to AnswerDao: the URL-encoded paper JSON, the answered
     * question count, a percent, elapsed time and the key fields. It does nothing in review, in
     * other answer types, after finishing, or while currentIndex is 0 or 1.
     */
    fun saveAnswerRecord(answerCode: String) {
        if (!reviewMode && answerType == AnswerTypeEntry.TEST.type) {
            if (!finished) {
                if (currentIndex > 1) {
                    //获得试卷数据
                    val questionPagerModel = viewModel?.getPagerModel()

                    if (questionPagerModel != null) {
                        val result = JsonHelper.toJson(questionPagerModel)

                        if (answerRecord == null) {
                            // A record loaded in loadData is updated in place; otherwise a new one
                            // is created.
                            answerRecord = AnswerRecord2()
                        }

                        // Brings elapsedTime up to date before it is written into the record.
                        accumulateTime()

                        // Encoded with encodeUrl so that loadData can reverse it with decodeUrl.
                        answerRecord?.setAnswerInfo(TextFormatUtils.encodeUrl(result))

                        // Counts questions on the pages before the current one. It is stored as
                        // scoreValue, which showResult turns back into a resume page.
                        val questionCount = pagerPresenter?.countQuestionsUpTo(questionPagerModel, currentIndex - 1)

                        answerRecord?.setQuestionIndex(totalQuestions)

                        answerRecord?.setScoreValue(questionCount!!)

                        // Progress percent of the whole paper; for example, 6 of 20 questions
                        // gives 30. The !! throws if the count is null.
                        val percent = NumberFormatUtils.formatWholeNumber(questionCount!! * 100.0 / totalQuestions).toInt()

                        answerRecord?.setSeq(percent)

                        answerRecord?.setQCode(qpCode)

                        answerRecord?.setBookCode(bookCode)

                        if (!TextUtils.isEmpty(workId)) {
                            answerRecord?.setWorkId(workId)
                        }

                        if (!TextUtils.isEmpty(workType)) {
                            answerRecord?.setAnswerSource(workType)
                        }

                        answerRecord?.setUCode(userId)

                        answerRecord?.setAnswerType(answerType.toString())

                        answerRecord?.setRemark(qpTitle)

                        answerRecord?.setAnswerDate(DateTimeHelper.currentDateTime())

                        answerRecord?.setTimestamp(elapsedTime)

                        if (!TextUtils.isEmpty(questionType)) {
                            answerRecord?.setBookGrade(questionType)
                        }

                        // A part id of 0 or less is stored as an empty book id.
                        if (partId != null && partId!! > 0) {
                            answerRecord?.setBookId(partId.toString())
                        } else {
                            answerRecord?.setBookId("")
                        }

                        if (!TextUtils.isEmpty(specialId)) {
                            answerRecord?.setUnitId(specialId.toString())
                        } else {
                            answerRecord?.setUnitId("")
                        }

                        // A level of 0 or less, or null, is stored as "0".
                        if (level != null && level!! > 0) {
                            answerRecord?.setBookName(level.toString())
                        } else {
                            answerRecord?.setBookName("0")
                        }

                        // Only saveAndSubmit passes a non-empty code; chain saves leave the stored
                        // answerCode unchanged.
                        if (!TextUtils.isEmpty(answerCode)) {
                            answerRecord?.setAnswerCode(answerCode)
                        }

                        AnswerDao.insert(answerRecord)
                    }
                }
            }
        }
    }

    /**
     * Records the down position, and on a near-tap (less than 50 px on both axes) outside the
     * focused EditText it posts Notification_hide_keyboard. ACTION_UP goes through the normal
     * Activity dispatch; other actions go to the window first and then to onTouchEvent.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            downX = ev.x
            downY = ev.y
        } else if (ev.action == MotionEvent.ACTION_UP) {
            val moveX = ev.x - downX
            val moveY = ev.y - downY

            if (currentFocus != null) {
                if (currentFocus?.windowToken != null) {
                    val v = this.currentFocus
                    // 点击位置如果是EditText的区域，忽略它，不收起键盘。
                    if (Math.abs(moveX) < 50 && Math.abs(moveY) < 50 && isTouchOutsideEditText(v, ev)) {
                        EventBus.getDefault().post(EventBusFlag.Notification_hide_keyboard)
                    }
                }
            }

            return super.dispatchTouchEvent(ev)
        }

        return if (window.superDispatchTouchEvent(ev)) {
            true
        } else onTouchEvent(ev)
    }

    /**
     * Returns true only when the view is an EditText and the touch lies outside its window bounds.
     * The comparisons are strict, so with left 100 and width 200, x = 100 and x = 300 count as
     * outside.
     */
    fun isTouchOutsideEditText(view: View?, event: MotionEvent): Boolean {
        if (view != null && view is EditText) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            view.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + view.height
            val right = left + view.width
            if (event.x > left && event.x < right && event.y > top && event.y < bottom) {
                return false
            } else {
                return true
            }
        }
        return false
    }

    /**
     * Opens the full-marks result with promptType 1 and the resultData field, then finishes.
     * partId, partSign, level and questionPosition are unwrapped with !!.
     */
    override fun hideProgress() {
        hideLoading()
        ARouter.getInstance().build("/fullmarks/result")
                .withInt("answerType", answerType)
                .withInt("bookType", bookType)
                .withString("bookCode", bookCode)
                .withString("qPCode", qpCode)
                .withString("qPTitle", qpTitle)
                .withString("workID", workId)
                .withString("resultData", resultData)
                .withString("answerCode", answerCode)
                .withInt("partID", partId!!)
                .withInt("partSign", partSign!!)
                .withInt("level", level!!)
                .withString("specialID", specialId)
                .withString("answerVersion", answerVersion)
                .withString("questionType", questionType)
                .withInt("questionPosition", questionPosition!!)
                .withInt("showType", 0)
                .withInt("promptType", 1)
                .navigation()
        finish()
    }

    /**
     * Same route as hideProgress, but with promptType 2; the code argument is not forwarded.
     */
    override fun showCount(code: Int) {
        hideLoading()
        ARouter.getInstance().build("/fullmarks/result")
                .withInt("answerType", answerType)
                .withInt("bookType", bookType)
                .withString("bookCode", bookCode)
                .withString("qPCode", qpCode)
                .withString("qPTitle", qpTitle)
                .withString("workID", workId)
                .withString("resultData", resultData)
                .withString("answerCode", answerCode)
                .withInt("partID", partId!!)
                .withInt("partSign", partSign!!)
                .withInt("level", level!!)
                .withString("specialID", specialId)
                .withString("answerVersion", answerVersion)
                .withString("questionType", questionType)
                .withInt("questionPosition", questionPosition!!)
                .withInt("showType", 0)
                .withInt("promptType", 2)
                .navigation()
        finish()
    }

    /**
     * Opens the full-marks result with the data argument as resultData, plus workType, and
     * promptType 1.
     */
    override fun showResultData(data: String) {
        hideLoading()
        ARouter.getInstance()
                .build("/fullmarks/result")
                .withInt("answerType", answerType)
                .withInt("bookType", bookType)
                .withString("bookCode", bookCode)
                .withString("qPCode", qpCode)
                .withString("qPTitle", qpTitle)
                .withString("workID", workId)
                .withString("workType", workType)
                .withString("resultData", data)
                .withString("answerCode", answerCode)
                .withInt("partID", partId!!)
                .withInt("partSign", partSign!!)
                .withInt("level", level!!)
                .withInt("questionPosition", questionPosition!!)
                .withString("specialID", specialId)
                .withString("answerVersion", answerVersion)
                .withString("questionType", questionType)
                .withInt("showType", 0)
                .withInt("promptType", 1).navigation()
        finish()
    }

    /**
     * Opens the full-marks result with the resultData field, plus workType, and promptType 2; code
     * and msg are not forwarded.
     */
    override fun showResult(code: Int, msg: String) {
        hideLoading()
        ARouter.getInstance()
                .build("/fullmarks/result")
                .withInt("answerType", answerType)
                .withInt("bookType", bookType)
                .withString("bookCode", bookCode)
                .withString("qPCode", qpCode)
                .withString("qPTitle", qpTitle)
                .withString("workID", workId)
                .withString("workType", workType)
                .withString("resultData", resultData)
                .withString("answerCode", answerCode)
                .withInt("partID", partId!!)
                .withInt("partSign", partSign!!)
                .withInt("level", level!!)
                .withInt("questionPosition", questionPosition!!)
                .withString("specialID", specialId)
                .withString("answerVersion", answerVersion)
                .withString("questionType", questionType)
                .withInt("showType", 0)
                .withInt("promptType", 2).navigation()
        finish()
    }

    /**
     * Takes the final answer data: it keeps it, saves a cache record, then uploads it. Plain tests
     * use uploadAnswer; homework uses submitLearningData, where userId and userToken are unwrapped
     * with !!.
     */
    override fun showMessage(data: String) {
        resultData = data

        questionPresenter?.saveCacheRecord(partSign,
                qpTitle,
                partId,
                classCode,
                specialId,
                level,
                unitId,
                questionType,
                specialName,
                questionPosition)

        if (workId.isNullOrEmpty()) {
            submitPresenter?.uploadAnswer(userId, qpCode, data, userToken)
        } else {
            submitPresenter?.submitLearningData(userId!!, workId, data, userToken!!)
        }
    }

    /**
     * Shows the loading indicator.
     */
    override fun showRetry() {
        showLoading()
    }

    /**
     * Hides the loading indicator.
     */
    override fun showProgress() {
        hideLoading()
    }

    /**
     * Receives the unanswered count; a null count throws at the !!.
     */
    override fun setSelectedId(count: Int?) {
        showSubmitPrompt(count!!)
    }

    /**
     * With any unanswered questions it asks for confirmation, showing the count, before
     * submitting; with 0 it submits at once.
     */
    fun showSubmitPrompt(count: Int) {
        if (count > 0) {
            promptWindow = ARouter.getInstance()
                    .build("/action/prompt")
                    .withString("title", "提交答案")
                    .withString("content", "你还有" + count + "道题目没有答，是否要提交？")
                    .withString("actionLeft", "提交答案")
                    .withString("actionRight", "继续答题")
                    .withInt("actionLeftBackgroundColor", R.color.action_button_background_color_active)
                    .withInt("actionRightBackgroundColor", R.color.translate)
                    .withInt("actionLeftTextColor", R.color.white)
                    .withInt("actionRightTextColor", R.color.item_gray_text_color_daylight)
                    .navigation() as DialogPromptWindow

            promptWindow?.setOnActionEventListener(object : DialogPromptWindow.OnActionEventListener {
                override fun onConfirm() {
                    saveAndSubmit()
                }

                override fun onCancel() {
                    promptWindow = null
                }
            })

            val transaction = supportFragmentManager.beginTransaction()

            transaction.add(promptWindow!!, "dialogPromptWindow")
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            transaction.commitAllowingStateLoss()
        } else {
            saveAndSubmit()
        }
    }

    /**
     * Creates a fresh answer code, saves progress with it, and banks the running time with
     * pauseTimer so the elapsedTime sent is final. It then submits with the same code.
     */
    private fun saveAndSubmit() {
        showLoading()
        val questionPagerModel = viewModel?.getPagerModel()

        answerCode = TextFormatUtils.generateUuid()

        saveAnswerRecord(answerCode!!)

        pauseTimer()

        submitPresenter?.submitAnswers(questionPagerModel, userId, answerCode, bookCode, partId,
                specialId, level, questionType, workId, workType, answerType, elapsedTime)
    }

    override fun showTitle(reviewUrl: String) {

    }

    override fun showSubtitle(msg: String) {

    }
}
