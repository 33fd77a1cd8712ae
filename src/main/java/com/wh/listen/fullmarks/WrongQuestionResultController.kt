/*
 * Shows the report screen after a wrong-question practice round. It parses the question JSON
 * passed in by ARouter, turns the saved answer data into an accuracy figure, an answer-sheet grid
 * and a pie chart, and shows whether the answers were submitted. The work runs as a chain.
 * initView posts the JSON into WrongQuestionViewModel, and its observer starts parsing in
 * FullMarksQuestionPagerPresenter. After that, each view callback passes what it receives into the
 * next ResultChartPresenter call: showPager into loadResultData, showResultDetail into
 * loadSheetSections, and showSheetSections into buildChartData, while showChart draws the pie data
 * it gets. QuestionResultViewModel holds the parsed paper, the result and the answer text for
 * later navigation, and promptType decides whether leaving needs a confirmation dialog.
 */
package com.wh.listen.fullmarks

import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.flyco.roundview.RoundTextView
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.utils.NumberFormatUtils
import com.gardavio.eng100.base.utils.TextFormatUtils
import com.gardavio.eng100.base.utils.ToastUtils
import com.wh.listen.fullmarks.download.QuestionPagerView
import com.wh.listen.fullmarks.download.ErrorDataView
import com.wh.listen.fullmarks.download.ResultChartView
import com.wh.listen.fullmarks.presenter.FullMarksQuestionPagerPresenter
import com.wh.listen.fullmarks.presenter.ResultChartPresenter
import com.wh.listen.fullmarks.presenter.ErrorDataPresenter
import com.wh.listen.fullmarks.viewmodel.WrongQuestionViewModel
import com.wh.tlbfb.qv.util.AnswerChecker
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.ChartPieData
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.QuestionViewEntry
import com.wh.tlbfb.qv.data.ResultData
import com.wh.tlbfb.qv.data.SheetSection
import com.wh.tlbfb.qv.data.event.EventBusFlag
import com.wh.tlbfb.qv.question.viewmodel.QuestionResultViewModel
import com.wh.tlbfb.qv.ui.CommonQuestionMessageLayout
import com.wh.tlbfb.qv.ui.DialogPromptWindow
import com.wh.tlbfb.qv.ui.GridSheetLayout
import com.wh.tlbfb.qv.ui.QuestionChartPieLayout
import com.wh.tlbfb.qv.ui.base.BaseController
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.wh.tlbfb.qv.common.singleClick
import com.wh.tlbfb.qv.common.lastClickTime

/**
 * 消灭错题-成绩报告页
 */
@Route(path = "/fullmarks/wrongquestionresult")
class WrongQuestionResultController : BaseController(), ErrorDataView, ResultChartView,
        QuestionPagerView {

    /**
     * Route parameter. It is stored as the result title in QuestionResultViewModel and forwarded
     * to the answer page, and the retry button sends it when workId is null or empty.
     */
    @Autowired(name = "bookCode")
    @JvmField
    var bookCode: String? = null

    // 为1时不显示底部按钮
    @Autowired(name = "showType")
    @JvmField
    var showType: Int = 0

    /**
     * 答案数据
     */
    @Autowired(name = "resultData")
    @JvmField
    var resultData: String? = null

    /**
     * 提交状态:1 提交成功,2 提交失败
     */
    @Autowired(name = "promptType")
    @JvmField
    var promptType: Int = 0

    /**
     * 科目专题ID
     */
    @Autowired(name = "specialItemID")
    @JvmField
    var specialItemId: String? = ""

    /**
     * 科目专题Name
     */
    @Autowired(name = "specialItemName")
    @JvmField
    var specialItemName: String? = ""

    /**
     * 题型Code
     */
    @Autowired(name = "questionType")
    @JvmField
    var questionType: String? = ""

    /**
     * 题型Name
     */
    @Autowired(name = "questionTypeName")
    @JvmField
    var questionTypeName: String? = ""

    /**
     * 做题类型
     */
    @Autowired(name = "answerType")
    @JvmField
    var answerType = AnswerTypeEntry.PRACTICE.type

    /**
     * 试卷数据的Json
     */
    @Autowired(name = "questionJson")
    @JvmField
    var questionJson: String? = ""

    /**
     * 试卷ID
     */
    @Autowired(name = "workID")
    @JvmField
    var workId: String = ""

    /**
     * 做题类型 WorkType
     */
    @Autowired(name = "workType")
    @JvmField
    var workType: String = ""

    /**
     * Parser for the question JSON. It is started only from the title observer in initView, and
     * only with non-empty JSON.
     */
    private var resultPresenter: FullMarksQuestionPagerPresenter? = null

    /**
     * Shared store for the answer type, book code, answer text, parsed paper, result and sheet
     * sections. showPager, the grid listener and showScore fetch it again from this same owner,
     * which returns this same instance.
     */
    private var resultViewModel: QuestionResultViewModel? = null

    /**
     * Its title LiveData carries the question JSON: setting it triggers parsing, and showScore
     * forwards its current value.
     */
    private var wrongQuestionViewModel: WrongQuestionViewModel? = null

    /**
     * Drives the result chain: loading the result, building sheet sections and chart data, and
     * resolving which question a grid cell opens.
     */
    private var submitPresenter: ResultChartPresenter? = null

    /**
     * Resubmits the answer data from the retry button. Which call it uses depends on workId.
     */
    private var wrongQuestionPresenter: ErrorDataPresenter? = null

    private var nestedScrollView: NestedScrollView? = null

    /**
     * 离开页面弹窗
     */
    var promptWindow: DialogPromptWindow? = null

    /**
     * Stays empty because loading starts in initView, when the question JSON is posted to
     * wrongQuestionViewModel.
     */
    override fun loadData() {
    }

    override fun initView() {
        //状态栏
        immersionBar?.titleBar(R.id.toolbar)?.init()

        val tvTitle = findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.toolbarTitle)
        val toolbarBack = findViewById<View>(R.id.toolbar).findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)
        nestedScrollView = findViewById<View>(R.id.toolbar).findViewById<NestedScrollView>(R.id.nestedContainer)

        tvTitle.text = "消灭错题"

        // 提交数据状态
        updateSubmitState(promptType)

        // 提交数据重试按钮
        findViewById<RoundTextView>(R.id.resetSumit)?.let { resetButton ->
            resetButton.setOnClickListener(DebounceClickListener(resetButton, 300L) {
                // The raw resultData is URL-encoded before it is sent again. The listener ignores
                // taps that come within 300 ms of the last accepted one.
                val resultContent = TextFormatUtils.encodeUrl(resultData)

                // 重新提交答题数据
                if (workId.isNullOrEmpty()) {
                    // With no work ID the answers go out by book code through submitAnswerInfo;
                    // otherwise loadAnswerData sends them with the work ID. Both calls also pass
                    // the user id and token.
                    wrongQuestionPresenter?.submitAnswerInfo(bookCode, resultContent, userId, userToken)
                } else {
                    wrongQuestionPresenter?.loadAnswerData(workId, resultContent, userId, userToken)
                }
            })
        }

        // 文字显示
        val llMark = findViewById<LinearLayout>(R.id.llMark) // 分数
        // Only the accuracy block is shown in this report; the score and class-rank blocks stay
        // hidden.
        llMark.visibility = View.GONE
        val llRightRate = findViewById<LinearLayout>(R.id.llRightRate) // 正确率
        llRightRate.visibility = View.VISIBLE
        val llClassRank = findViewById<LinearLayout>(R.id.llClassRank) // 班级排名
        llClassRank.visibility = View.GONE

        // Goes through onBackPressed, so the same submit-state check applies as for the system
        // back key.
        toolbarBack?.let {
            it.singleClick {
                onBackPressed()
            }
        }

        findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout).visibility = View.GONE
        // 试卷报告不显示按钮
        if (showType == 1) {
            // With showType 1 the bottom action bar is hidden, and grid cells no longer open
            // questions.
            findViewById<LinearLayout>(R.id.llActionContainer).visibility = View.GONE
            findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout).visibility = View.GONE
        }

        // 底部按钮
        val tvActionRight = findViewById<TextView>(R.id.tvActionRight)
        tvActionRight.singleClick {
            // Leaving is direct only after a successful submit (promptType 1); state 0 and failure
            // state 2 both ask first.
            if (promptType == 1) {
                finish()
            } else {
                showLeaveDialog()
            }
        }

        // 初始化ViewModel
        resultViewModel = ViewModelProviders.of(this).get(QuestionResultViewModel::class.java)
        // The answer type is stored through setCorrectCount and later read back as an Int by
        // showScore. bookCode and resultData are stored so showScore and showPager can read them
        // from the ViewModel.
        resultViewModel?.setCorrectCount(answerType)
        resultViewModel?.setResultTitle(bookCode)
        resultViewModel?.setRemark(resultData)

        // 设置数据
        wrongQuestionViewModel = ViewModelProvider(this).get(WrongQuestionViewModel::class.java)
        // Only non-empty JSON is parsed, so a null or empty questionJson leaves the report without
        // a paper, result or chart.
        wrongQuestionViewModel?.title?.observe(this, Observer {
            if (!it.isNullOrEmpty()) {
                resultPresenter?.parseQuestionJson(it)
            }
        })
        // The observer is attached before the value is set, so this assignment starts the parse.
        // LiveData delivers it once the screen is at least started.
        wrongQuestionViewModel?.title?.value = questionJson
    }

    /**
     * 显示是否对离开页面的弹窗
     */
    fun showLeaveDialog() {

        // Each call builds a new dialog and drops any earlier reference.
        promptWindow = null

        // For a fragment route, ARouter's navigation returns the instance rather than opening it,
        // so it is cast here and added manually below.
        promptWindow = ARouter.getInstance().build("/action/prompt")
            .withString("title", "确定要离开码？")
            .withString("content", "当前数据上传失败，如若离开，\n答题数据将丢失哦~")
            .withString("actionLeft", "取消")
            .withString("actionRight", "确定")
            .withInt("actionLeftBackgroundColor", R.color.translate)
            .withInt("actionRightBackgroundColor", R.color.action_button_background_color_active)
            .withInt("actionLeftTextColor", R.color.item_gray_text_color_daylight)
            .withInt("actionRightTextColor", R.color.white)
            .navigation() as DialogPromptWindow

        // onConfirm only drops the reference and keeps the page open; onCancel closes the page,
        // losing the unsubmitted answers.
        promptWindow?.setOnActionEventListener(object : DialogPromptWindow.OnActionEventListener {
            override fun onConfirm() {
                promptWindow = null
            }

            override fun onCancel() {
                finish()
            }

        })
        // 注意此处要用support包的FragmentManager
        supportFragmentManager.beginTransaction().apply {
            // commitAllowingStateLoss lets the dialog be added even after the activity state was
            // saved, where a plain commit would throw.
            add(promptWindow!!, "dialogPromptWindow")
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            commitAllowingStateLoss()
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.controller_wrong_question_result
    }

    /**
     * Each presenter is tagged with this class name and registered with this controller as its
     * view. Their results arrive in the view callbacks below.
     */
    override fun initPresenter() {
        resultPresenter = FullMarksQuestionPagerPresenter(context)
        resultPresenter?.title = javaClass.name
        addPresenter(resultPresenter, this)

        submitPresenter = ResultChartPresenter(context)
        submitPresenter?.title = javaClass.name
        addPresenter(submitPresenter, this)

        wrongQuestionPresenter = ErrorDataPresenter(activity)
        wrongQuestionPresenter?.title = javaClass.name
        addPresenter(wrongQuestionPresenter, this)
    }

    /**
     * ======================解析试卷=================================================
     */

    /**
     * 加载成绩报告
     */
    override fun showResultDetail(result: ResultData, answerInfo: String) {
        // The result's answer text replaces the stored remark, so showScore forwards this value
        // instead of the route's resultData.
        resultViewModel?.setRemark(answerInfo)
        resultViewModel?.setResultData(result)

        // Sheet sections are built from the parsed paper model together with the result's
        // answerInfo.
        submitPresenter?.loadSheetSections(resultViewModel?.getPagerModel(), result.answerInfo)

        // 设置正确率
        findViewById<TextView>(R.id.tvQuestionScore).text =
            NumberFormatUtils.formatTwoDecimals(result.rightRate.toDouble()) + "%"
    }

    /**
     * 显示从AnswerInfo获取的结果
     */
    override fun showSheetSections(sectionResultList: List<SheetSection>) {
        resultViewModel?.setSheetSections(sectionResultList)

        // 设置答题卡
        var isShow = false
        // 有选择类题型时显示提示
        sectionResultList.forEach { sectionResult ->
            if (AnswerChecker.isBlankType(sectionResult.qTypeName)) {
                isShow = true
            }
        }

        // The hint appears if any section type passes AnswerChecker.isBlankType. INVISIBLE rather
        // than GONE keeps its space in the layout.
        if (isShow) {
            findViewById<TextView>(R.id.tvDataHint).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvDataHint).visibility = View.INVISIBLE
        }

        // The grid gets the answer type and sections, and its click listener is replaced each time
        // sections arrive.
        findViewById<GridSheetLayout>(R.id.gridSheetLayout).answerType = answerType
        findViewById<GridSheetLayout>(R.id.gridSheetLayout).sheetSectionList = sectionResultList
        findViewById<GridSheetLayout>(R.id.gridSheetLayout).listener =
            object : GridSheetLayout.OnItemClickListener {
                override fun onItemClick(itemIndex: Int, subItemIndex: Int) {
                    if (showType != 1) {
                        // Re-fetching returns the same QuestionResultViewModel instance, so the
                        // stored paper model is still set.
                        resultViewModel = ViewModelProviders.of(this@WrongQuestionResultController)
                            .get(QuestionResultViewModel::class.java)

                        // Maps the tapped cell, given as section index and item index within that
                        // section, against the parsed paper model.
                        submitPresenter?.findAnswerIndex(
                            resultViewModel?.getPagerModel(),
                            itemIndex,
                            subItemIndex
                        )
                    }
                }
            }

        // 构建题型得分列表
        submitPresenter?.buildChartData(sectionResultList)
    }

    /**
     * 显示报告的饼图
     */
    override fun showChart(chartPieData: ChartPieData) {
        // 绘制饼图
        findViewById<QuestionChartPieLayout>(R.id.chartPieLayout).pieData = chartPieData
    }

    /**
     * 跳转查看具体试题的作答情况
     */
    override fun showScore(currentPager: Int) {
        // Same owner, so this is the instance that already holds the book code, remark and answer
        // type.
        resultViewModel = ViewModelProviders.of(this).get(QuestionResultViewModel::class.java)

        // Opens the answer review page at currentPager. It forwards the stored book code, answer
        // text and answer type, the route's question-type and subject fields, and the current
        // JSON. getCorrectCount()!! throws if the ViewModel or its value is null.
        ARouter.getInstance().build("/fullmarks/wrongquestionanswer")
            .withString("bookCode", resultViewModel?.getResultTitle())
            .withString("resultData", resultViewModel?.getRemark())
            .withInt("answerType", resultViewModel?.getCorrectCount()!!)
            .withInt("currentPager", currentPager)
            .withString(
                "questionType",
                questionType
            )
            .withString(
                "questionTypeName",
                questionTypeName
            )
            .withString(
                "specialItemID",
                specialItemId
            )
            .withString(
                "specialItemName",
                specialItemName
            )
            .withString("questionJson", wrongQuestionViewModel?.title?.value)
            .withInt("promptType", promptType)
            .withBoolean("isTestReview", true) // 复习页
            .navigation()
    }

    /**
     * 显示数据提交成功
     */
    override fun showErrorName(result: String) {
        // Broadcasts the success flag, then marks the page as submitted so back and the bottom
        // button leave without asking.
        EventBus.getDefault().post(EventBusFlag.Notification_submit_success_listview)
        promptType = 1
        // 提交数据状态
        updateSubmitState(promptType)
    }

    /**
     * 更新提交数据状态
     */
    fun updateSubmitState(state: Int) {
        // Stores the state itself as well. 1 shows a success bar and hides retry, 2 shows a
        // failure bar with retry, and any other value, such as the default 0, hides the bar.
        this.promptType = state
        if (state == 1) {
            findViewById<RelativeLayout>(R.id.rlSnackBar)?.visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlSnackBar)?.setBackgroundColor(
                AndroidUtils.getColor(
                    R.color.success_background_color
                )
            )
            findViewById<TextView>(R.id.tvTopSnackBarTitle)?.text =
                getString(R.string.QuestionResultSuccessPrompt)

            findViewById<RoundTextView>(R.id.resetSumit)?.visibility = View.GONE
        } else if (state == 2) {
            findViewById<RelativeLayout>(R.id.rlSnackBar)?.visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlSnackBar)?.setBackgroundColor(
                AndroidUtils.getColor(
                    R.color.error_background_color
                )
            )
            findViewById<TextView>(R.id.tvTopSnackBarTitle)?.text =
                getString(R.string.QuestionResultFailurePrompt)

            findViewById<RoundTextView>(R.id.resetSumit)?.visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.rlSnackBar)?.visibility = View.GONE
        }
    }

    /**
     * ============================DataView========================
     */
    override fun showErrorTimes(times: String?) {
        ToastUtils.showShortToast(times)
    }

    override fun showErrorCount(count: Int?) {

    }

    override fun showErrorType(result: String) {

    }

    override fun showToast(message: String?) {
        ToastUtils.showShortToast(message)
    }

    /**
     * =======================QuestionPagerView=================
     */
    /**
     * 显示试卷报告的标题
     */
    override fun showPagerTitle(title: String?) {
    }

    /**
     * 显示解析的试卷
     */
    override fun showPager(pagerModel: QuestionPagerModel) {
        // The paper is stored before the ViewModel is fetched again, and since the fetch returns
        // the same instance, the model stays set.
        resultViewModel?.setPagerModel(pagerModel)

        //初始ViewModel
        resultViewModel = ViewModelProviders.of(this).get(QuestionResultViewModel::class.java)
        //这里给注解进行赋值
        resultData = resultViewModel?.getRemark()
        // 加载数据
        if (!resultData.isNullOrEmpty()) {
            // Loads the remark, either the route's resultData or a later answerInfo, only when it
            // is non-empty. Otherwise no result, sheet or chart follows.
            submitPresenter?.loadResultData(resultData)
        }
    }

    override fun hideLoading() {

    }

    /**
     * 答题结果的试题列表
     */
    override fun showEntries(questionViewEntryList: List<QuestionViewEntry>) {
    }

    override fun onBackPressed() {
        // Same rule as the bottom button: only promptType 1 leaves without the dialog.
        if (promptType == 1) {
            super.onBackPressed()
        } else {
            showLeaveDialog()
        }
    }

    /**
     * Runs on the main thread when the success-result flag arrives, and switches the page to its
     * submitted state; other flags are ignored. Delivery needs this object to be registered with
     * EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    fun eventBusFunc(flag: EventBusFlag) {
        when (flag) {
            EventBusFlag.Notification_submit_success_result -> {
                promptType = 1 // 重新刷新结果页面
                updateSubmitState(promptType)
            }
            else -> {}
        }
    }

    /**
     * 在间隔时间内忽略重复点击,可选中的控件不受限制
     */
    private class DebounceClickListener(
        private val clickTarget: View,
        private val intervalMillis: Long,
        private val action: (view: View) -> Unit
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            val now = System.currentTimeMillis()

            // The timestamp is read from and written to clickTarget, not v. With 300 ms, a click
            // at 1000 stamps 1000, one at 1200 is dropped (200 is not over 300), and one at 1301
            // runs and stamps 1301. Checkable targets always run.
            if (now - clickTarget.lastClickTime > intervalMillis || clickTarget is Checkable) {
                clickTarget.lastClickTime = now
                action(clickTarget)
            }
        }
    }
}
