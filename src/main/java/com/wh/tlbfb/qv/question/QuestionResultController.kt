/*
 * Shows the result page for a finished question paper: the score, a pie chart, class rank, an
 * answer-sheet grid and buttons to re-answer or go back. Route values are copied into
 * QuestionResultViewModel in initView and read back from it when navigating to /question/answer.
 * The presenters are built with this controller, and each callback here issues the next request:
 * readQuestion, then showResult, then answer info or parseResultData, then showResultDetail,
 * loadSheetSections, showSections and loadChartData. EventBus events posted from initView and
 * received in eventBusrefreshCommon tie this screen to the homework, sample and answer-card
 * refresh flows.
 */
package com.wh.tlbfb.qv.question

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gardavio.eng100.base.bean.RefreshHomeworkEvent
import com.gardavio.eng100.base.bean.eventbus.EventBusBack
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.utils.NetworkUtils
import com.gardavio.eng100.base.utils.NumberFormatUtils
import com.gardavio.eng100.base.utils.ToastUtils
import com.gardavio.eng100.listentest.bean.RefreshCommonEventBus
import com.gardavio.eng100.listentest.bean.RefreshSampleEventBus
import com.wh.app.config.R
import com.wh.tlbfb.qv.util.AnswerChecker
import com.wh.tlbfb.qv.question.view.CommonDataView
import com.wh.tlbfb.qv.question.view.ExecuteOrderView
import com.wh.tlbfb.qv.question.view.ResultView
import com.wh.tlbfb.qv.question.viewmodel.QuestionResultViewModel
import com.wh.tlbfb.qv.ui.CommonQuestionMessageLayout
import com.wh.tlbfb.qv.ui.DialogPromptWindow
import com.wh.tlbfb.qv.ui.GridSheetLayout
import com.wh.tlbfb.qv.ui.QuestionChartPieLayout
import com.wh.quiz.question.presenter.AnswerPresenter
import com.wh.quiz.question.presenter.QuestionPaperPresenter
import com.wh.quiz.question.presenter.QuizResultPresenter
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.BookTypeEntry
import com.wh.tlbfb.qv.data.ChartPieData
import com.wh.tlbfb.qv.data.CommonData
import com.wh.tlbfb.qv.data.CommonDataBean
import com.wh.tlbfb.qv.data.CommonType
import com.wh.tlbfb.qv.data.QuestionExecuteOrder
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.ResultData
import com.wh.tlbfb.qv.data.SheetSection
import com.wh.tlbfb.qv.ui.base.BaseController
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.wh.tlbfb.qv.common.singleClick

/**
 * 题目结果详情
 */
@Route(path = "/question/result")
class QuestionResultController : BaseController(), CommonDataView,
    ExecuteOrderView<QuestionPagerModel>, ResultView {


    /**
     * Chooses between the practice and test layouts. With the PRACTICE default, initView hides the
     * chart and score plate, and no card is submitted.
     */
    @Autowired
    @JvmField
    var answerType: Int = AnswerTypeEntry.PRACTICE.type
    @Autowired
    @JvmField
    var bookType: Int? = BookTypeEntry.model_test.type


    /**
     * bookCode, qPCode and bookType are passed to readQuestion, which loads the paper behind this
     * result.
     */
    @Autowired
    @JvmField
    var bookCode: String? = null

    @Autowired
    @JvmField
    var qPCode: String? = null

    @Autowired
    @JvmField
    var qPTitle: String? = null

    @Autowired
    @JvmField
    var answerCode: String? = null

    /**
     * If non-empty, showResult parses this locally instead of fetching answer info from the
     * server.
     */
    @Autowired
    @JvmField
    var resultData: String? = null

    @Autowired
    @JvmField
    var questionInfo: String? = null

    /**
     * Bound to the route key "workID". When non-empty, the page is treated as homework: class
     * rank, a different card submission type and a different re-answer action.
     */
    @Autowired(name = "workID")
    @JvmField
    var workId: String = ""

    /**
     * Kept as a string and parsed with toInt in initView. Only values above zero show the
     * class-rank row.
     */
    @Autowired
    @JvmField
    var userRanking: String = "0"

    /**
     * Forwarded unchanged to readQuestion and to both /question/answer navigations.
     */
    @Autowired
    @JvmField
    var version: String = "2"


    /**
     * A value of 1 makes the page read-only: the action buttons and message layout are hidden,
     * grid taps do nothing and loadData skips the card submission.
     */
    @Autowired
    @JvmField
    var showType: Int = 0

    @Autowired
    @JvmField
    var isPromptQuestionSuccess: Boolean = false

    @Autowired
    @JvmField
    var promptType: Int = 0//1：答题成功提示 2：答题失败提示


    /**
     * Rebuilt on every tap of the re-answer button. The onConfirm callback sets it back to null.
     */
    var promptWindow: DialogPromptWindow? = null
    private var resultPresenter: QuizResultPresenter? = null
    private var reviewPresenter: QuestionPaperPresenter? = null
    private var cardPresenter: AnswerPresenter? = null

    private var viewModel: QuestionResultViewModel? = null

    var nestedScrollView: NestedScrollView? = null

    private var snackBarLayout: LinearLayout? = null
    private var snackBarTitle: TextView? = null

    override fun getLayoutId(): Int = R.layout.controller_question_result

    /**
     * Each presenter gets this controller as its view and is registered through bindPresenter, so
     * its results come back through the overridden callbacks below.
     */
    override fun initPresenter() {
        resultPresenter = QuizResultPresenter(this)
        reviewPresenter = QuestionPaperPresenter(this)
        cardPresenter = AnswerPresenter(this)
        bindPresenter(resultPresenter, this)
        bindPresenter(reviewPresenter, this)
        bindPresenter(cardPresenter, this)
    }

    override fun initView() {


        // Registers the toolbar with the immersion status bar, so the toolbar sits below the
        // status bar area.
        immersionBar?.titleBar(R.id.toolbar)?.init()

        snackBarLayout = findViewById<LinearLayout>(R.id.llSnackBar)
        snackBarTitle = findViewById<TextView>(R.id.tvTopSnackBarTitle)

        val toolbarRoot = findViewById<View>(R.id.toolbar)
        val toolbarTitle = toolbarRoot.findViewById<TextView>(R.id.toolbarTitle)
        val toolbarBack = toolbarRoot.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)
        val toolbarRight = toolbarRoot.findViewById<ConstraintLayout>(R.id.cons_toolbar_Right)
        val toolbarRightImage = toolbarRoot.findViewById<AppCompatImageView>(R.id.toolbarImageRight)

        // Looked up in the page layout. The later calls are null-safe if it is absent there.
        nestedScrollView =
            findViewById<NestedScrollView>(R.id.nestedContainer)
        toolbarTitle.text = qPTitle

        // promptType 1 shows a green success banner and 2 shows a red failure banner. Any other
        // value hides the banner.
        if (promptType == 1) {
            snackBarLayout?.visibility = View.VISIBLE
            snackBarTitle?.setTextColor(AndroidUtils.getColor(R.color.text_color_green))
            snackBarTitle?.text = getString(R.string.QuestionResultSuccessPrompt)
        } else if (promptType == 2) {

            snackBarLayout?.visibility = View.VISIBLE
            snackBarTitle?.setTextColor(AndroidUtils.getColor(R.color.red_eb444f_color))
            snackBarTitle?.text = getString(R.string.QuestionResultFailurePrompt)
        } else {
            snackBarLayout?.visibility = View.GONE
        }

        // Homework results hide the action buttons and post a sticky RefreshHomeworkEvent that
        // carries the same 1 or 2 as promptType. For any other promptType, nothing is posted on
        // this branch. Non-homework results always post RefreshSampleEventBus(1).
        if (!TextUtils.isEmpty(workId)) {
            findViewById<LinearLayout>(R.id.llActionContainer).visibility =
                View.GONE

            if (promptType == 2) {
                EventBus.getDefault().postSticky(RefreshHomeworkEvent(2))
            } else if (promptType == 1) {
                EventBus.getDefault().postSticky(RefreshHomeworkEvent(1))
            }
        } else {
            EventBus.getDefault().postSticky(RefreshSampleEventBus(1))

        }
        toolbarBack?.singleClick {
            onBackPressed()
        }

        // Practice mode has no score or chart, so those views are hidden and the backgrounds are
        // set to white.
        if (answerType == AnswerTypeEntry.PRACTICE.type) {
            findViewById<QuestionChartPieLayout>(R.id.chartPieLayout).visibility =
                View.GONE
            findViewById<LinearLayout>(R.id.llScorePlate).visibility =
                View.GONE
            nestedScrollView?.setBackgroundColor(AndroidUtils.getColor(R.color.white))

            val rlContainer = findViewById<RelativeLayout>(R.id.rlContainer)
            rlContainer?.setBackgroundColor(AndroidUtils.getColor(R.color.white))

        }

        //练习卡关闭
        findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout).visibility =
            View.GONE

        // Sets the initial rank from the route value. For example, userRanking "3" with a workId
        // shows "3", while "0" or an empty string hides the row. showResultDetail may later
        // replace this with the server's rank.
        if (TextUtils.isEmpty(workId)) {
            findViewById<LinearLayout>(R.id.llClassRank).visibility =
                View.GONE
        } else {
            if (!userRanking.isNullOrEmpty()){
                if (userRanking.toInt() >0) {
                    findViewById<LinearLayout>(R.id.llClassRank).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.tvClassRank).text = userRanking
                } else{
                    findViewById<LinearLayout>(R.id.llClassRank).visibility =
                        View.GONE
                }

            }else{
                findViewById<LinearLayout>(R.id.llClassRank).visibility =
                    View.GONE
            }

        }

        if (showType == 1) {
            findViewById<LinearLayout>(R.id.llActionContainer).visibility =
                View.GONE
            findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout).visibility =
                View.GONE

        }

        /**
         * 重新答题
         */
        val tvActionLeft = findViewById<TextView>(R.id.tvActionLeft)
        // Opens a confirmation dialog before resetting. The dialog is created through ARouter and
        // cast to DialogPromptWindow.
        tvActionLeft.singleClick {
            promptWindow = null


            promptWindow = ARouter.getInstance().build("/action/prompt")
                .withString("title", "重新答题")
                .withString("content", "重新答题将重置答题记录\n是否继续？")
                .withString("actionLeft", "取消")
                .withString("actionRight", "确定")
                .withInt("actionLeftBackgroundColor", R.color.translate)
                .withInt("actionRightBackgroundColor", R.color.action_button_background_color_active)
                .withInt("actionLeftTextColor", R.color.item_gray_text_color_daylight)
                .withInt("actionRightTextColor", R.color.white).navigation() as DialogPromptWindow

            // The reset happens in onCancel: without a workId it calls clearResult to reopen the
            // paper, and with one it asks the server to submitPaper. onConfirm only drops the
            // dialog reference.
            promptWindow?.setOnActionEventListener(
                object : DialogPromptWindow.OnActionEventListener {
                    override fun onConfirm() {
                        promptWindow = null
                    }

                    override fun onCancel() {
                        if (TextUtils.isEmpty(workId)) {
                            clearResult()
                        } else {
                            resultPresenter?.submitPaper(
                                userId,
                                workId,
                                userToken
                            )
                        }
                    }
                })

            // commitAllowingStateLoss lets the dialog be added even if the activity state was
            // already saved, at the cost of losing it on restore.
            supportFragmentManager.beginTransaction().let {
                it.add(
                    promptWindow!!,
                    "dialogPromptWindow"
                )
                it.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                it.commitAllowingStateLoss()

            }
        }
        /**
         * 继续答题
         */
        val tvActionRight = findViewById<TextView>(R.id.tvActionRight)
        // Posts EventBusBack(1) before finishing, so the previous screen can react to returning
        // and continuing.
        tvActionRight.singleClick {
            EventBus.getDefault().post(EventBusBack(1))

            finish()
        }

        // The route values are stored in the ViewModel under these setters: answerCode via
        // setShareUrl, answerType via setCorrectCount, bookCode via setResultTitle, bookType via
        // setScoreLevel, qPCode via setFeedbackText, qPTitle via setGradeLabel and resultData via
        // setRemark. showScore and clearResult read them back with the matching getters under the
        // original route keys.
        viewModel = ViewModelProviders.of(this).get(QuestionResultViewModel::class.java)

        viewModel?.setShareUrl(answerCode)
        viewModel?.setCorrectCount(answerType)
        viewModel?.setResultTitle(bookCode)
        viewModel?.setScoreLevel(bookType)
        viewModel?.setFeedbackText(qPCode)
        viewModel?.setGradeLabel(qPTitle)
        viewModel?.setRemark(resultData)

    }

    /**
     * bookType is sent as a string, so a null bookType becomes "null".
     */
    override fun loadData() {
        reviewPresenter?.readQuestion(
            userId,
            qPCode,
            bookCode,
            bookType.toString(),
            version,
            userToken,
            false
        )
        // Test results also submit the answer card: type 2 for homework (workId set), otherwise 1.
        // For example, an empty workId gives type 1. The submission is skipped in read-only mode.
        if (answerType == AnswerTypeEntry.TEST.type) {
            val type = if (!workId.isNullOrEmpty()) {
                2
            } else {
                1
            }

            if (showType != 1) {
                cardPresenter?.submitAnswer(
                    type,
                    userId,
                    answerCode,
                    CommonType.card.name,
                    userToken
                )
            }
        }
    }

    /**
     * Overwrites the remark with answerInfo, so the later showScore navigation passes the full
     * answer info as "resultData".
     */
    override fun showResultDetail(result: ResultData, answerInfo: String) {
        ///保存具体内容
        viewModel?.setRemark(answerInfo)
        viewModel?.setResultData(result)

        // Needs the pager model stored earlier by showResult. Otherwise the ViewModel has no model
        // to pass.
        resultPresenter?.loadSheetSections(viewModel?.getPagerModel(), result.answerInfo)

        // Score and right rate are shown only in test mode. The right rate gets a "%" appended
        // after two-decimal formatting.
        if (answerType == AnswerTypeEntry.TEST.type) {
            findViewById<TextView>(R.id.tvMark).text =
                NumberFormatUtils.formatTwoDecimals(result.userMark.toDouble())
            findViewById<TextView>(R.id.tvQuestionScore).text =
                NumberFormatUtils.formatTwoDecimals(result.rightRate.toDouble()) + "%"

            // The server rank replaces the one shown in initView. An empty userRank leaves the row
            // as it was, while zero or less hides it.
            if (!workId.isNullOrEmpty()) {
                val userRank = result.userRank
                if (!userRank.isNullOrEmpty()){
                    if (userRank.toInt() >0){
                        findViewById<LinearLayout>(R.id.llClassRank).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.tvClassRank).text = userRank
                    }else{
                        findViewById<LinearLayout>(R.id.llClassRank).visibility =
                            View.GONE

                    }

                }
            }
        }
    }

    /**
     * The sections are stored first, then used by the hint, the grid and, in test mode, the chart.
     */
    override fun showSections(sectionResultList: List<SheetSection>) {
        viewModel?.setSheetSections(sectionResultList)

        // The hint is shown if at least one section's type name passes AnswerChecker.isBlankType.
        // INVISIBLE, unlike GONE, keeps its space in the layout.
        val hasMatch = sectionResultList.any { section ->
            AnswerChecker.isBlankType(section.qTypeName)
        }
        findViewById<TextView>(R.id.tvDataHint).visibility = if (hasMatch) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }

        // answerType is set before sheetSectionList, in case the grid reads the mode when it
        // receives the list.
        findViewById<GridSheetLayout>(R.id.gridSheetLayout).answerType = answerType
        findViewById<GridSheetLayout>(R.id.gridSheetLayout).sheetSectionList = sectionResultList
        findViewById<GridSheetLayout>(R.id.gridSheetLayout).listener = object :
            GridSheetLayout.OnItemClickListener {
            // Maps the tapped cell to a question index through the presenter. The ViewModel is
            // fetched again so the current pager model is used.
            override fun onItemClick(row: Int, column: Int) {
                if (showType != 1) {
                    viewModel = ViewModelProviders.of(this@QuestionResultController)
                        .get(QuestionResultViewModel::class.java)
                    resultPresenter?.loadQuestionIndex(
                        viewModel?.getPagerModel(),
                        row,
                        column
                    )
                }
            }
        }

        if (answerType == AnswerTypeEntry.TEST.type) {
            resultPresenter?.loadChartData(sectionResultList)
        }
    }

    /**
     * Receives the chart built by loadChartData, which is only requested in test mode.
     */
    override fun showChart(chartPieData: ChartPieData) {
        findViewById<QuestionChartPieLayout>(R.id.chartPieLayout).pieData = chartPieData
    }

    /**
     * Opens the paper in review mode (isTestReview true) at page score. It uses the ViewModel's
     * stored values, plus the remark and the current workId and version. getScoreLevel and
     * getCorrectCount are asserted non-null with !!.
     */
    override fun showScore(score: Int) {
        viewModel = ViewModelProviders.of(this).get(QuestionResultViewModel::class.java)
        ARouter.getInstance().build("/question/answer")
            .withString(
                "bookCode",
                viewModel?.getResultTitle()
            )
            .withInt(
                "bookType",
                viewModel?.getScoreLevel()!!
            )
            .withString(
                "qPCode",
                viewModel?.getFeedbackText()
            )
            .withString(
                "qPTitle",
                viewModel?.getGradeLabel()
            )
            .withString(
                "resultData",
                viewModel?.getRemark()
            )
            .withString(
                "answerCode",
                viewModel?.getShareUrl()
            )
            .withInt(
                "answerType",
                viewModel?.getCorrectCount()!!
            )
            .withString(
                "workID",
                workId
            )
            .withString(
                "version",
                version
            )
            .withInt(
                "currentPager",
                score
            )
            .withBoolean(
                "isTestReview",
                true
            )
            .navigation()
    }

    /**
     * Reopens the paper for a fresh attempt: the same extras as showScore, but without resultData
     * or currentPager and with isTestReview false. It then finishes this screen so the result page
     * is not left behind.
     */
    override fun clearResult() {
        val postCard = ARouter.getInstance().build("/question/answer")
            .withString(
                "bookCode",
                viewModel?.getResultTitle()
            )
            .withInt(
                "bookType",
                viewModel?.getScoreLevel()!!
            )
            .withString(
                "qPCode",
                viewModel?.getFeedbackText()
            )
            .withString(
                "qPTitle",
                viewModel?.getGradeLabel()
            )
            .withString(
                "answerCode",
                viewModel?.getShareUrl()
            )
            .withInt(
                "answerType",
                viewModel?.getCorrectCount()!!
            )
            .withString(
                "workID",
                workId
            )
            .withString(
                "version",
                version
            )
            .withBoolean(
                "isTestReview",
                false
            )
        postCard.navigation()
        finish()
    }

    /**
     * Execute orders are not used on this screen.
     */
    override fun showExecuteOrders(executeList: List<QuestionExecuteOrder>) {
    }

    /**
     * Shows the common-question list only if the table is non-empty. A null or empty table hides
     * it.
     */
    override fun showCommonData(commonData: CommonData) {
        val commonDataList = commonData.table
        if (!commonDataList.isNullOrEmpty()) {
            findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout).visibility =
                View.VISIBLE
            findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout).commonDataList =
                commonDataList
            findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout).setListener(
                object :
                    CommonQuestionMessageLayout.OnCommonDataSelectedListener {
                    // Requires a network connection. Without one it shows a toast and stays on
                    // this screen. Otherwise it opens the common-question page with the item's IDs
                    // and this result's answerCode.
                    override fun onCommonDataSelected(commonDataBean: CommonDataBean) {
                        //跳转到常见问题
                        if (!NetworkUtils.isNetworkConnected()) {
                            ToastUtils.showShortToast(AndroidUtils.getString(R.string.NoNetWorkPrompt))
                            return
                        }

                        ARouter.getInstance().build("/listen/commonquestion")
                            .withString("itemID", commonDataBean.itemID)
                            .withString("itemName", commonDataBean.itemName)
                            .withString("workID", commonDataBean.workID)
                            .withString("questionCode", commonDataBean.questionCode)
                            .withString("answerCode", answerCode)
                            .navigation()
                    }
                })
        } else {
            findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout).visibility =
                View.GONE
        }

    }

    /**
     * Hides the common-question list again.
     */
    override fun refresh() {
        findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout).visibility =
            View.GONE
    }


    override fun showToast(s: String?) {
        ToastUtils.showShortToast(s)
    }

    /**
     * 加载试卷
     */
    override fun showResult(model: QuestionPagerModel) {
        // The model is stored before answerCode and resultData are read back from the ViewModel.
        // Their values come from what initView (or a later setRemark) stored, not from the route
        // fields.
        viewModel?.setPagerModel(model)
        viewModel = ViewModelProviders.of(this).get(QuestionResultViewModel::class.java)

        answerCode = viewModel?.getShareUrl()
        resultData = viewModel?.getRemark()
        // Without stored result data, the answer info is fetched. A plain practice or sample
        // result uses loadAnswerInfo, and homework uses loadPaperAnswerInfo, whose arguments come
        // in a different order. Stored data is parsed locally instead.
        if (TextUtils.isEmpty(resultData)) {
            if (TextUtils.isEmpty(workId)) {
                resultPresenter?.loadAnswerInfo(answerCode, userId, userToken)
            } else {
                resultPresenter?.loadPaperAnswerInfo(userId, answerCode, userToken)
            }
        } else {
            resultPresenter?.parseResultData(resultData)
        }

    }

    /**
     * Title and subtitle callbacks are left empty here.
     */
    override fun showTitle(reviewUrl: String) {
    }

    override fun showSubtitle(msg: String) {
    }


    /**
     * Sticky, so a RefreshCommonEventBus delivered before registration still arrives. Only type 1
     * in test mode leads to a card submission, and unlike loadData, showType is not checked here.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public fun eventBusrefreshCommon(refreshCommonEventBus: RefreshCommonEventBus) {
        // The sticky event is removed only when it is handled. Events with another type, or
        // received in practice mode, stay sticky for other subscribers.
        if (refreshCommonEventBus.type == 1
            && answerType == AnswerTypeEntry.TEST.type
        ) {
            EventBus.getDefault().removeStickyEvent(refreshCommonEventBus)
            // Same type rule as loadData: 2 when a workId is present, otherwise 1.
            val type = if (!workId.isNullOrEmpty()) {
                2
            } else {
                1
            }

            cardPresenter?.submitAnswer(
                type,
                userId,
                answerCode,
                CommonType.card.name,
                userToken
            )
        }
    }
}
