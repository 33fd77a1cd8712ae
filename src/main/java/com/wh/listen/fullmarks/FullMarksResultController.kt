/*
 * Shows the result screen of a finished answer session, reached by the route below with its inputs
 * injected into the @Autowired fields. initPresenter builds three presenters; loadData asks one of
 * them to read the question JSON and, for a test, another to submit the answer card, while
 * initView sets which blocks are visible (banner, class rank, mark, right rate, action buttons).
 * The presenters report back through the view methods. showResult stores the pager model and then
 * requests or parses the result; showResultDetail fills in the score and posts the record update
 * over EventBus; showSections and showChart draw the answer sheet and the pie chart. The
 * QuestionResultViewModel is the shared state that keeps the route values for showScore and
 * clearResult, which both reopen the answer screen.
 */
package com.wh.listen.fullmarks

import android.view.View
import android.widget.LinearLayout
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
import com.wh.listen.fullmarks.data.AnswerDao
import com.wh.listen.fullmarks.data2.QuestionData
import com.wh.listen.fullmarks.data2.SpecialData
import com.wh.listen.fullmarks.presenter.FullMarksResultPresenter
import com.wh.listen.fullmarks.presenter.QuestionPresenter
import com.wh.quiz.question.presenter.AnswerPresenter
import com.wh.tlbfb.qv.common.onClick
import com.wh.tlbfb.qv.util.AnswerChecker
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.ChartPieData
import com.wh.tlbfb.qv.data.CommonData
import com.wh.tlbfb.qv.data.CommonDataBean
import com.wh.tlbfb.qv.data.CommonType
import com.wh.tlbfb.qv.data.QuestionExecuteOrder
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.ResultData
import com.wh.tlbfb.qv.data.SheetSection
import com.wh.tlbfb.qv.data.event.EventBusFlag
import com.wh.tlbfb.qv.data.event.EventBusModel
import com.wh.tlbfb.qv.question.view.CommonDataView
import com.wh.tlbfb.qv.question.view.ExecuteOrderView
import com.wh.tlbfb.qv.question.view.ResultView
import com.wh.tlbfb.qv.question.viewmodel.QuestionResultViewModel
import com.wh.tlbfb.qv.ui.CommonQuestionMessageLayout
import com.wh.tlbfb.qv.ui.DialogPromptWindow
import com.wh.tlbfb.qv.ui.GridSheetLayout
import com.wh.tlbfb.qv.ui.QuestionChartPieLayout
import com.wh.tlbfb.qv.ui.base.BaseController

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/fullmarks/result")
class FullMarksResultController : BaseController(), CommonDataView,
    ExecuteOrderView<QuestionPagerModel>, ResultView {

    /**
     * Asked for the result, the sheet sections, the chart data and the question positions; its
     * answers come back through the view methods of this class.
     */
    private var resultPresenter: FullMarksResultPresenter? = null
    /**
     * Only used in loadData, to read the question JSON.
     */
    private var submitPresenter: QuestionPresenter? = null
    /**
     * Submits the answer card, both in loadData and again when the refresh event arrives in
     * eventbusrefreshCommon.
     */
    private var questionPresenter: AnswerPresenter? = null
    /**
     * Re-fetched from ViewModelProviders in several methods; for the same owner and class that
     * returns the same instance this field already holds, so the stored values carry over.
     */
    private var resultViewModel: QuestionResultViewModel? = null
    private var snackBarLayout: LinearLayout? = null
    private var topSnackBarTitle: TextView? = null
    /**
     * Replaced each time the left action is tapped, and set to null when its onConfirm callback
     * fires.
     */
    var promptWindow: DialogPromptWindow? = null

    var nestedScrollView: NestedScrollView? = null

    @JvmField
    @Autowired
    var qPCode: String? = null

    @JvmField
    @Autowired
    var qPTitle: String? = null

    @JvmField
    @Autowired
    var answerCode: String? = null

    @JvmField
    @Autowired
    var bookCode: String? = null

    /**
     * Unwrapped with !! in showScore and clearResult, so a null extra makes either of them throw.
     */
    @JvmField
    @Autowired
    var partID: Int? = 0

    /**
     * 1 or 2 selects the right-rate block and a SpecialData record; 3 or 4 selects the mark block
     * and a QuestionData record; any other value leaves those blocks as the layout defines them
     * unless workType applies.
     */
    @JvmField
    @Autowired
    var partSign: Int? = 0

    @JvmField
    @Autowired
    var specialID: String? = "0"

    @JvmField
    @Autowired
    var level: Int? = 0

    /**
     * Passed with !! into the record-update event in showResultDetail, so a null extra throws
     * there.
     */
    @JvmField
    @Autowired
    var questionPosition: Int? = 0

    @JvmField
    @Autowired
    var bookType: Int? = 0

    /**
     * An empty value selects answer type 1 instead of 2 for submitAnswer and the answer-card
     * request instead of the paper request, hides class rank, and deletes the local record before
     * a redo.
     */
    @JvmField
    @Autowired
    var workID: String = ""

    /**
     * Only read when workID is set: "11" or "12" forces practice with right rate, "13" or "14"
     * forces test with mark, and any other value changes nothing.
     */
    @JvmField
    @Autowired
    var workType: String = ""

    /**
     * 测试与练习
     */
    @JvmField
    @Autowired
    var answerType: Int = AnswerTypeEntry.PRACTICE.type

    /**
     * 是否展示答案 0：展示 1：不展示
     */
    @JvmField
    @Autowired
    var showType: Int = 0

    /**
     * 作业内班级排名
     */
    @JvmField
    @Autowired
    var userRanking: String = "0"

    /**
     * 0不展示  1展示绿色  2展示红色
     */
    @JvmField
    @Autowired
    var promptType: Int = 0

    /**
     * If the view model still holds no remark after showResult, the result is requested through
     * resultPresenter; otherwise this string is parsed.
     */
    @JvmField
    @Autowired
    var resultData: String? = null

    /**
     * 判断视听训练题型
     */
    @JvmField
    @Autowired
    var questionType: String? = ""


    @JvmField
    @Autowired
    var answerVersion: String = "4"

    override fun getLayoutId(): Int {
        return R.layout.controller_full_marks_result
    }

    /**
     * Each presenter gets this controller as its view. resultPresenter also receives the activity
     * class name as its title.
     */
    override fun initPresenter() {
        resultPresenter = FullMarksResultPresenter(this)
        resultPresenter?.setTitle(this.localClassName)
        submitPresenter = QuestionPresenter(this)
        questionPresenter = AnswerPresenter(this)
        attachPresenter(resultPresenter, this)
        attachPresenter(submitPresenter, this)
        attachPresenter(questionPresenter, this)
    }

    /**
     * For a test, the answer card is submitted with type 1 when workID is empty and with 2
     * otherwise; for example workID "" gives 1. showType 1, used when viewing submitted answers,
     * skips the submit. The final false argument is passed to readQuestionJson unchanged.
     */
    override fun loadData() {
        submitPresenter?.readQuestionJson(userId, bookCode, qPCode, partID,specialID, level,questionType, userToken, false)
        if (answerType == AnswerTypeEntry.TEST.type) {
            val tempAnswerType = if (workID.isNullOrEmpty()) 1 else 2
            if (showType != 1) {
                questionPresenter?.submitAnswer(tempAnswerType, userId, answerCode, CommonType.card.name, userToken)
            }
        }
    }

    override fun initView() {
        immersionBar?.titleBar(R.id.toolbar)?.init()
        snackBarLayout = findViewById(R.id.llSnackBar)
        topSnackBarTitle = findViewById(R.id.tvTopSnackBarTitle)
        val toolbarTitle = findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.toolbarTitle)
        val ivToolbarBack = findViewById<View>(R.id.toolbar).findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)
        val ivToolbarRight = findViewById<View>(R.id.toolbar).findViewById<ConstraintLayout>(R.id.cons_toolbar_Right)
        val toolbarRightImg = findViewById<View>(R.id.toolbar).findViewById<AppCompatImageView>(R.id.toolbarImageRight)
        nestedScrollView = findViewById<View>(R.id.toolbar).findViewById<NestedScrollView>(R.id.nestedContainer)
        // promptType picks the banner below: 1 shows green success text, 2 shows red failure text,
        // and any other value hides it.
        toolbarTitle.text = qPTitle
        //提交作业作业后的页面
        if (promptType == 1) {
            snackBarLayout?.visibility = View.VISIBLE
            topSnackBarTitle?.setTextColor(AndroidUtils.getColor(R.color.text_color_green))
            topSnackBarTitle?.text = getString(R.string.QuestionResultSuccessPrompt)
        } else if (promptType == 2) {
            snackBarLayout?.visibility = View.VISIBLE
            topSnackBarTitle?.setTextColor(AndroidUtils.getColor(R.color.red_eb444f_color))
            topSnackBarTitle?.text = getString(R.string.QuestionResultFailurePrompt)
        } else {
            snackBarLayout?.visibility = View.GONE
        }
        // For homework, the redo actions are hidden and class rank and right rate are shown. A
        // positive promptType also posts a sticky RefreshHomeworkEvent(1), which EventBus still
        // delivers to subscribers that register later.
        if (!workID.isNullOrEmpty()) {
            //作业去掉重做逻辑
            findViewById<LinearLayout>(R.id.llActionContainer).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llClassRank).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llMark).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llRightRate).visibility = View.VISIBLE
            if (promptType > 0) {
                EventBus.getDefault().postSticky(RefreshHomeworkEvent(1))
            }
        }
        // The toolbar back area behaves like the system back button.
        ivToolbarBack?.onClick { onBackPressed() }
        //默认不显示诵读听辨
        val messageLayout = findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout)
        messageLayout.visibility = View.GONE
        // The class-rank choice made here only lasts when workID is set, because the next check
        // hides class rank otherwise; for example partSign 1 with an empty workID ends with class
        // rank hidden.
        if (partSign == 1 || partSign == 2) {
            findViewById<LinearLayout>(R.id.llClassRank).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llMark).visibility = View.GONE
        } else if (partSign == 3 || partSign == 4) {
            findViewById<LinearLayout>(R.id.llClassRank).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llMark).visibility = View.VISIBLE
        }
        if (workID.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.llClassRank).visibility = View.GONE
        }
        //查看提交过后的答案时
        if (showType == 1) {
            // When viewing submitted answers, the redo actions and the message layout stay hidden.
            findViewById<LinearLayout>(R.id.llActionContainer).visibility = View.GONE
            findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout).visibility = View.GONE
        }
        // The right action is hidden here, though a click handler is still attached to it further
        // down.
        findViewById<TextView>(R.id.tvActionRight).visibility = View.GONE

        // The left action opens the redo prompt. ARouter builds it as a DialogPromptWindow
        // fragment with the title, text and colors given here.
        findViewById<TextView>(R.id.tvActionLeft).onClick {
            promptWindow = null
            promptWindow = ARouter.getInstance().build("/action/prompt")
                .withString("title", "重新答题")
                .withString("content", "重新答题将重置答题记录\n是否继续？")
                .withString("actionLeft", "取消")
                .withString("actionRight", "确定")
                .withInt("actionLeftBackgroundColor", R.color.translate)
                .withInt("actionRightBackgroundColor", R.color.action_button_background_color_active)
                .withInt("actionLeftTextColor", R.color.item_gray_text_color_daylight)
                .withInt("actionRightTextColor", R.color.white)
                .navigation() as DialogPromptWindow
            // The reset runs from onCancel, while onConfirm only drops the window reference; which
            // button fires which callback is decided inside DialogPromptWindow.
            promptWindow?.setOnActionEventListener(object : DialogPromptWindow.OnActionEventListener {
                override fun onConfirm() {
                    promptWindow = null
                }

                override fun onCancel() {
                    if (!workID.isNullOrEmpty()) {
                        clearResult()
                    } else {
                        // Without a workID, the local answers stored under this key (user, book,
                        // part, special, level, type, answer type) are deleted before clearResult
                        // reopens the answer screen. With a workID, only the navigation happens.
                        AnswerDao.delete(
                            userId,
                            bookCode,
                            qPCode,
                            partID,
                            specialID,
                            level,
                            questionType,
                            answerType.toString(),
                            workID
                        )
                        clearResult()
                    }
                }
            })
            // commitAllowingStateLoss lets the dialog be added even after the activity state has
            // been saved; the cost is that the transaction is not kept if that state is restored.
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(promptWindow!!, "dialogPromptWindow")
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            transaction.commitAllowingStateLoss()
        }
        // This runs after the partSign checks, so for homework workType decides between mark and
        // right rate. It also rewrites answerType before the view model stores it below; for
        // example workType "13" turns a practice run into a test.
        if (!workID.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.llClassRank).visibility = View.VISIBLE
            if ("11" == workType || "12" == workType) {
                findViewById<LinearLayout>(R.id.llMark).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llRightRate).visibility = View.VISIBLE
                answerType = AnswerTypeEntry.PRACTICE.type
            } else if ("13" == workType || "14" == workType) {
                findViewById<LinearLayout>(R.id.llMark).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llRightRate).visibility = View.GONE
                answerType = AnswerTypeEntry.TEST.type
            }
        }
        // Posts EventBusBack(1) for its subscribers and then closes this screen.
        findViewById<TextView>(R.id.tvActionRight).onClick {
            EventBus.getDefault().post(EventBusBack(1))
            finish()
        }
        // The route values are stored in the view model under these setters and read back in
        // showScore and clearResult through the getters of matching names. A change to one side
        // must be matched on the other, or the wrong extra gets forwarded.
        resultViewModel = ViewModelProviders.of(this).get(QuestionResultViewModel::class.java)
        resultViewModel?.setShareUrl(answerCode)
        resultViewModel?.setCorrectCount(answerType)
        resultViewModel?.setResultTitle(bookCode)
        resultViewModel?.setScoreLevel(bookType)
        resultViewModel?.setFeedbackText(qPCode)
        resultViewModel?.setGradeLabel(qPTitle)
        resultViewModel?.setRemark(resultData)
    }

    /**
     * Stores the pager model, then takes answerCode and resultData back from the view model,
     * replacing the route values. An empty resultData starts a request: the answer-card one
     * without a workID, the paper one with a workID. Otherwise the stored string is parsed.
     */
    override fun showResult(model: QuestionPagerModel) {
        resultViewModel?.setPagerModel(model)
        resultViewModel = ViewModelProviders.of(this).get(QuestionResultViewModel::class.java)
        answerCode = resultViewModel?.getShareUrl()
        resultData = resultViewModel?.getRemark()
        if (resultData.isNullOrEmpty()) {
            if (workID.isNullOrEmpty()) {
                resultPresenter?.submitAnswerCard(answerCode, userId, userToken)
            } else {
                resultPresenter?.submitPaperAnswer(userId, answerCode, userToken)
            }
        } else {
            resultPresenter?.parseResultData(resultData)
        }
    }

    override fun showExecuteOrders(executeList: List<QuestionExecuteOrder>) {

    }

    override fun showTitle(reviewUrl: String) {
    }

    override fun showSubtitle(msg: String) {
    }

    /**
     * 答题结果
     */
    override fun showResultDetail(result: ResultData, answerInfo: String) {
        // The answer info string is stored as the remark, so a later showScore forwards it as
        // resultData.
        resultViewModel?.setRemark(answerInfo)
        resultViewModel?.setResultData(result)
        val pagerModel = resultViewModel?.getPagerModel()
        // Asks for the sheet sections for the pager model and the result's answer info;
        // showSections is the view method that receives them.
        resultPresenter?.buildSheetSections(pagerModel, result.answerInfo)
        // For partSign 3 or 4, the mark is shown and a QuestionData record holding the mark, right
        // rate, level and the "TRUE" flag is posted for questionPosition.
        if (partSign == 3 || partSign == 4) {
            findViewById<TextView>(R.id.tvMark).text = NumberFormatUtils.formatTwoDecimals(result.userMark.toDouble()) + "分"
            val questionData = QuestionData(
                answerCode,
                result.answerDate,
                result.answerType,
                "",
                bookCode,
                "",
                "",
                "",
                "TRUE",
                "",
                "",
                "",
                result.rightRate.toString(),
                qPTitle,
                result.userMark.toString(),
                level.toString(),
                questionType
            )
            EventBus.getDefault().post(EventBusModel(EventBusFlag.UPDATE_ANSWERED_QUESTION_RECORD, questionPosition!!, data = questionData))
            findViewById<LinearLayout>(R.id.llMark).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llRightRate).visibility = View.GONE
        } else if (partSign == 1 || partSign == 2) {
            // For partSign 1 or 2, the record is a SpecialData with the right rate, and the screen
            // shows the right rate with a percent sign.
            val specialData = SpecialData(
                answerCode,
                result.answerDate,
                "TRUE",
                "",
                "",
                result.rightRate.toString(),
                "",
                "",
                "",
                "",
                questionType,
                level,
                qPTitle,
                null
            )
            EventBus.getDefault().post(
                EventBusModel(
                    EventBusFlag.UPDATE_ANSWERED_QUESTION_RECORD, questionPosition!!, data = specialData
                )
            )
            findViewById<TextView>(R.id.tvRightRate).text = NumberFormatUtils.formatTwoDecimals(result.rightRate.toDouble()) + "%"
            findViewById<LinearLayout>(R.id.llMark).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llRightRate).visibility = View.VISIBLE
        }
        // For homework, class rank shows the route's userRanking unless the result carries its own
        // userRank. workType then overrides the partSign layout; for example partSign 3 with
        // workType "11" ends up showing the right rate, not the mark.
        if (!workID.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.llClassRank).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvClassRank).text = userRanking
            if (!result.userRank.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvClassRank).text = result.userRank
            }
            if ("11" == workType || "12" == workType) {
                findViewById<LinearLayout>(R.id.llMark).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llRightRate).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvRightRate).text = NumberFormatUtils.formatTwoDecimals(result.rightRate.toDouble()) + "%"
            } else if ("13" == workType || "14" == workType) {
                findViewById<LinearLayout>(R.id.llMark).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llRightRate).visibility = View.GONE
                findViewById<TextView>(R.id.tvMark).text = NumberFormatUtils.formatTwoDecimals(result.userMark.toDouble()) + "分"
            }
        }
    }

    /**
     * Opens the answer screen in review mode at currentPager. getScoreLevel and getCorrectCount
     * are unwrapped with !!, as are partID and level, so each of them must be non-null or the call
     * throws.
     */
    override fun showScore(currentPager: Int) {
        resultViewModel = ViewModelProviders.of(this).get(QuestionResultViewModel::class.java)
        ARouter.getInstance().build("/fullmarks/answer")
            .withString("bookCode", resultViewModel?.getResultTitle())
            .withInt("bookType", resultViewModel?.getScoreLevel()!!)
            .withString("qPCode", resultViewModel?.getFeedbackText())
            .withString("qPTitle", resultViewModel?.getGradeLabel())
            .withString("resultData", resultViewModel?.getRemark())
            .withString("answerCode", resultViewModel?.getShareUrl())
            .withInt("answerType", resultViewModel?.getCorrectCount()!!)
            .withString("workID", workID)
            .withInt("partID", partID!!)
            .withInt("level", level!!)
            .withString("specialID", specialID)
            .withInt("currentPager", currentPager)
            .withString("questionType", questionType)
            .withBoolean("isTestReview", true)
            .navigation()
    }

    /**
     * Uses the same route as showScore, but without resultData or currentPager and with
     * isTestReview false. It then finishes this screen so the old result is not left on the back
     * stack.
     */
    override fun clearResult() {
        ARouter.getInstance().build("/fullmarks/answer")
            .withString("bookCode", resultViewModel?.getResultTitle())
            .withInt("bookType", resultViewModel?.getScoreLevel()!!)
            .withString("qPCode", resultViewModel?.getFeedbackText())
            .withString("qPTitle", resultViewModel?.getGradeLabel())
            .withString("answerCode", resultViewModel?.getShareUrl())
            .withInt("answerType", resultViewModel?.getCorrectCount()!!)
            .withInt("partID", partID!!)
            .withInt("level", level!!)
            .withString("specialID", specialID)
            .withString("workID", workID)
            .withString("questionType", questionType)
            .withBoolean("isTestReview", false)
            .navigation()
        finish()
    }

    /**
     * 显示题目列表
     */
    override fun showSections(sectionResultList: List<SheetSection>) {

        // The hint appears when any section's qTypeName counts as a blank type for AnswerChecker;
        // otherwise it is set INVISIBLE, which keeps its space so the layout does not shift.
        resultViewModel?.setSheetSections(sectionResultList)
        val arrangementTag = sectionResultList.any {
            AnswerChecker.isBlankType(it.qTypeName)
        }
        if (arrangementTag) {
            findViewById<TextView>(R.id.tvDataHint).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvDataHint).visibility = View.INVISIBLE
        }
        findViewById<GridSheetLayout>(R.id.gridSheetLayout).answerType = answerType
        findViewById<GridSheetLayout>(R.id.gridSheetLayout).sheetSectionList = sectionResultList
        // Tapping a cell asks resultPresenter to find that question's position in the pager model;
        // nothing happens while showType is 1.
        findViewById<GridSheetLayout>(R.id.gridSheetLayout).listener = object : GridSheetLayout.OnItemClickListener {
            override fun onItemClick(sectionIndex: Int, itemIndex: Int) {
                if (showType != 1) {
                    resultViewModel = ViewModelProviders.of(this@FullMarksResultController).get(QuestionResultViewModel::class.java)
                    resultPresenter?.findQuestionPosition(resultViewModel?.getPagerModel(), sectionIndex, itemIndex)
                }
            }
        }
        // Chart data is computed from the same section list; showChart is the view method that
        // receives it.
        resultPresenter?.computeChartPieData(sectionResultList)
    }

    override fun showChart(chartPieData: ChartPieData) {
        findViewById<QuestionChartPieLayout>(R.id.chartPieLayout).pieData = chartPieData
    }

    /**
     * A null or empty table hides the message layout and returns. Otherwise the list is shown, and
     * each tap opens the common-question screen with this result's answerCode, but only after a
     * network check that shows a toast when offline.
     */
    override fun showCommonData(commonData: CommonData) {
        val sections = commonData.table
        if (sections == null || sections.size == 0) {
            //默认不显示诵读听辨
            val messageLayout = findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout)
            messageLayout.visibility = View.GONE
            return
        }
        findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout).visibility = View.VISIBLE
        findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout).commonDataList = sections
        //题目点击监听
        findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout).setListener(
            object : CommonQuestionMessageLayout.OnCommonDataSelectedListener {
                override fun onCommonDataSelected(commonDataBean: CommonDataBean) {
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
    }

    /**
     * Hides the message layout.
     */
    override fun refresh() {
        findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout).visibility = View.GONE
    }

    /**
     * Marked sticky, so an event posted before this controller registered is still delivered. Type
     * 1 during a test resubmits the answer card, with 2 for homework and 1 otherwise, and removes
     * the sticky event so it is handled once; in practice mode the event stays sticky.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun eventBusrefreshCommon(refreshCommonEventBus: RefreshCommonEventBus) {
        if (refreshCommonEventBus.type == 1) {
            //再此请求题目 结果页使用
            if (answerType == AnswerTypeEntry.TEST.type) {
                EventBus.getDefault().removeStickyEvent(refreshCommonEventBus)
                val tempAnswerType = if (!workID.isNullOrEmpty()) 2 else 1
                questionPresenter?.submitAnswer(tempAnswerType, userId, answerCode, CommonType.card.name, userToken)
            }
        }
    }

    override fun showToast(message: String?) {
        ToastUtils.showShortToast(message)
    }
}
