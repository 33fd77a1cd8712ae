/*
 * Shows the result screen for a finished listen-and-speak paper. Routing fills the fields, and
 * loadData asks the presenters for the paper and, in test mode, submits the answer card. The
 * presenters report back through the view callbacks: showResult, showResultDetail, showSections,
 * showChart and showCommonData. QuestionResultViewModel is the shared store: initView saves the
 * route arguments in it, showResult adds the pager model, and showScore and clearResult read the
 * values back to open the answer screen again. The retry button, the sheet grid and the
 * common-question list all navigate through ARouter.
 */
package com.wh.listen.speak.test

import android.text.TextUtils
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
import com.gardavio.eng100.listentest.bean.RefreshSampleEventBus
import com.wh.listen.speak.test.dao.RecordDao
import com.wh.listen.speak.test.presenter.AnswerSheetPresenter
import com.wh.quiz.question.presenter.AnswerPresenter
import com.wh.quiz.question.presenter.QuestionPaperPresenter
import com.wh.tlbfb.qv.util.AnswerChecker
import com.wh.tlbfb.qv.common.singleClick
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.ChartPieData
import com.wh.tlbfb.qv.data.CommonData
import com.wh.tlbfb.qv.data.CommonDataBean
import com.wh.tlbfb.qv.data.CommonType
import com.wh.tlbfb.qv.data.QuestionExecuteOrder
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.ResultData
import com.wh.tlbfb.qv.data.SheetSection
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

@Route(path = "/listenspeak/result")
class ListenSpeakResultController : BaseController(), CommonDataView,
    ExecuteOrderView<QuestionPagerModel> ,ResultView {

    override fun getLayoutId(): Int {
        return R.layout.controller_listen_speak_result
    }

    /**
     * Injected by ARouter, then passed to readQuestion and stored in the view model as its result
     * title.
     */
    @Autowired
    @JvmField
    var bookCode:String?=null

    /**
     * Injected under the route key "qPCode", which is also the key showScore and clearResult use
     * when they pass it on.
     */
    @Autowired(name = "qPCode")
    @JvmField
    var paperCode:String?=null

    @Autowired(name = "qPTitle")
    @JvmField
    var paperTitle:String?=null

    @Autowired
    @JvmField
    var answerCode:String?=null

    /**
     * Not filled by routing. In this class it only gets a value in showResult, from the view
     * model's remark.
     */
    var resultData:String?=null

    /**
     * When this is 1, answer submission, the action buttons and grid-item navigation are all
     * skipped.
     */
    @Autowired
    @JvmField
    var showType:Int=0

    private var listenSpeakPresenter:AnswerSheetPresenter?=null
    private var questionPresenter: QuestionPaperPresenter?=null
    private var practicePresenter:AnswerPresenter?=null

    private var resultViewModel: QuestionResultViewModel?=null

    private lateinit var snackBarLayout: LinearLayout

    private lateinit var snackBarTitle:TextView

    var scrollView:NestedScrollView?=null

    var promptWindow: DialogPromptWindow ?= null

    /**
     * Defaults to practice. Only the TEST type submits the answer card in loadData and in the
     * sticky-event handler.
     */
    @Autowired
    @JvmField
    var answerType:Int=AnswerTypeEntry.PRACTICE.type

    @Autowired
    @JvmField
    var bookType:Int?=0

    /**
     * Empty means a self-practice paper and non-empty means homework. This choice drives the
     * submit type, the visible rows, the event posted in initView and which result loader is used.
     */
    @Autowired
    @JvmField
    var workID:String=""

    /**
     * Parsed with toInt wherever it is shown. The rank row is visible only for values above zero,
     * so the default "0" keeps it hidden.
     */
    @Autowired
    @JvmField
    var userRanking:String="0"

    @Autowired
    @JvmField
    var version:String="2"

    /**
     * Always requests the paper. For the test answer type it also submits the answer card, with
     * submit type 1 without a workID or 2 with one, unless showType is 1.
     */
    override fun loadData() {
        questionPresenter?.readQuestion(userId,paperCode,bookCode,bookType.toString(),version,userToken,false)
        if (answerType==AnswerTypeEntry.TEST.type) {
            val submitType = if (workID.isNullOrEmpty()) {
                1
            } else {
                2
            }
            if (showType!=1) {
                practicePresenter?.submitAnswer(
                    submitType,
                    userId,
                    answerCode,
                    CommonType.card.name,
                    userToken
                )
            }

        }
    }

    override fun initView() {
        immersionBar.let {
            it?.titleBar(R.id.toolbar)?.init()
        }
        // Both are lateinit and are only assigned here.
        snackBarLayout = findViewById(R.id.llSnackBar)
        snackBarTitle = findViewById(R.id.tvTopSnackBarTitle)
        val titleView = findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.toolbarTitle)
        val backHomeContainer=findViewById<View>(R.id.toolbar).findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)
        val rightContainer=findViewById<View>(R.id.toolbar).findViewById<ConstraintLayout>(R.id.cons_toolbar_Right)
        val rightIcon=findViewById<View>(R.id.toolbar).findViewById<AppCompatImageView>(R.id.toolbarImageRight)
        // The scroll view is looked up inside the toolbar view, not the whole layout.
        scrollView=findViewById<View>(R.id.toolbar).findViewById<NestedScrollView>(R.id.nestedContainer)
        titleView.text= paperTitle

        // Homework results post a sticky RefreshHomeworkEvent and practice results post a sticky
        // RefreshSampleEventBus, so subscribers that register later still receive them.
        if (!workID.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.llActionContainer).visibility=View.GONE
            findViewById<LinearLayout>(R.id.llClassRank).visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.llRightRate).visibility=View.GONE
            EventBus.getDefault().postSticky(RefreshHomeworkEvent(1))
        }else{
            findViewById<LinearLayout>(R.id.llRightRate).visibility=View.GONE
            findViewById<LinearLayout>(R.id.llClassRank).visibility=View.GONE
            EventBus.getDefault().postSticky(RefreshSampleEventBus(1))
        }
        if (backHomeContainer!=null) {
            backHomeContainer.singleClick {
                onBackPressed()
            }
        }
        findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout).visibility=View.GONE
        // Overrides the rank visibility set above. For example, workID "w1" with userRanking "0"
        // ends with the rank row hidden, while userRanking "3" shows it with the text "3".
        if (TextUtils.isEmpty(workID)) {
            findViewById<LinearLayout>(R.id.llClassRank).visibility=View.GONE
        }else{
            if (!userRanking.isNullOrEmpty()) {
                if (userRanking.toInt()>0) {
                    findViewById<LinearLayout>(R.id.llClassRank).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.tvClassRank).text=userRanking
                }else{
                    findViewById<LinearLayout>(R.id.llClassRank).visibility=View.GONE
                }
            }else{
                findViewById<LinearLayout>(R.id.llClassRank).visibility=View.GONE
            }
        }
        if (showType == 1) {
            findViewById<LinearLayout>(R.id.llActionContainer).visibility = View.GONE
            findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout).visibility =
                View.GONE
        }
        //重新做题
        val actionLeft=findViewById<TextView>(R.id.tvActionLeft)
        // Opens a confirmation dialog that offers to reset the answer record and start again.
        actionLeft.singleClick {
            // Drops any earlier dialog reference before building a fresh one through ARouter. The
            // navigation result is cast directly to DialogPromptWindow.
            promptWindow = null
            promptWindow=ARouter.getInstance().build("/action/prompt")
                .withString("title","重新答题")
                .withString("content","重新答题将重置答题记录\n是否继续？")
                .withString("actionLeft","取消")
                .withString("actionRight","确定")
                .withInt("actionLeftBackgroundColor",R.color.translate)
                .withInt("actionRightBackgroundColor",R.color.action_button_background_color_active)
                .withInt("actionLeftTextColor",R.color.item_gray_text_color_daylight)
                .withInt("actionRightTextColor",R.color.white)
                .navigation() as DialogPromptWindow
            promptWindow?.setOnActionEventListener(object : DialogPromptWindow.OnActionEventListener{
                override fun onConfirm() {
                    promptWindow=null
                }
                // Selecting the cancel action deletes the stored record for this user, paper,
                // work, answer type and version, then reopens the answer screen through
                // clearResult.
                override fun onCancel() {
                    if (workID.isNullOrEmpty()) {
                        RecordDao.deleteRecord(userId,paperCode, workID, answerType.toString(),version)
                        clearResult()
                    }else{
                        RecordDao.deleteRecord(userId,paperCode, workID, answerType.toString(),version)
                        clearResult()
                    }
                }
            })
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(promptWindow!!,"dialogPromptWindow")
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            // commitAllowingStateLoss lets the dialog be added even after the activity state has
            // been saved, at the cost of the transaction possibly being lost.
            transaction.commitAllowingStateLoss()
        }
        val actionRight=findViewById<TextView>(R.id.tvActionRight)
        actionRight.singleClick {
            // Posts EventBusBack(1) before closing this screen.
            EventBus.getDefault().post(EventBusBack(1))
            finish()
        }
        // The provider returns the same activity-scoped instance on every call, so the later calls
        // in showResult, showScore and the grid listener reach the values stored here.
        resultViewModel = ViewModelProviders.of(this)
            .get(QuestionResultViewModel::class.java)
        // Route arguments are saved under these setter names. showScore and clearResult read them
        // back through the matching getters into the original route keys, for example getShareUrl
        // into "answerCode".
        resultViewModel?.let {
            it.setShareUrl(answerCode)
            it.setCorrectCount(answerType)
            it.setResultTitle(bookCode)
            it.setScoreLevel(bookType)
            it.setFeedbackText(paperCode)
            it.setGradeLabel(paperTitle)
            it.setRemark(resultData)
        }
    }

    private fun doNothing() {

    }

    /**
     * All three presenters are created and attached here. loadData and the callbacks call them
     * with safe calls, so if one is missing, its call does nothing.
     */
    override fun initPresenter() {
        listenSpeakPresenter= AnswerSheetPresenter(this)
        questionPresenter= QuestionPaperPresenter(this)
        practicePresenter= AnswerPresenter(this)
        attachPresenter(listenSpeakPresenter!!,this)
        attachPresenter(questionPresenter!!,this)
        attachPresenter(practicePresenter!!,this)
    }

    /**
     * Stores the returned answer info as the remark, so a later showScore passes it on as
     * resultData. It then asks the presenter to build sheet sections from the pager model and the
     * result's answers.
     */
    override fun showResultDetail(result: ResultData,answerInfo: String) {
        resultViewModel?.let {
            it.setRemark(answerInfo)
            it.setResultData(result)
        }
        val pagerModel=resultViewModel?.getPagerModel()
        listenSpeakPresenter?.loadSheetSections(pagerModel,result.answerInfo)
        findViewById<TextView>(R.id.tvMark).text= NumberFormatUtils.formatTwoDecimals(result.userMark.toDouble())
        // Unlike initView, an empty ranking leaves the rank row as it was.
        if (!userRanking.isNullOrEmpty()) {
            if (userRanking.toInt()>0) {
                findViewById<LinearLayout>(R.id.llClassRank).visibility=View.VISIBLE
                findViewById<TextView>(R.id.tvClassRank).text=userRanking
            }else{
                findViewById<LinearLayout>(R.id.llClassRank).visibility=View.GONE
            }
        }

    }


    /**
     * Saves the sections in the view model, updates the data hint, fills the answer grid and hands
     * the list back to the presenter.
     */
    override fun showSections(sectionResultList: List<SheetSection>) {
        resultViewModel?.let {
            it.setSheetSections(sectionResultList)
        }
        var isIncludeAnswer=false
        sectionResultList.forEach {
            if (AnswerChecker.isBlankType(it.qTypeName)) {
                isIncludeAnswer=true
            }
        }
        // The hint is shown when at least one section's qTypeName counts as a blank type.
        // INVISIBLE, rather than GONE, keeps its space in the layout.
        if (isIncludeAnswer) {
            findViewById<TextView>(R.id.tvDataHint).visibility=View.VISIBLE
        }else{
            findViewById<TextView>(R.id.tvDataHint).visibility=View.INVISIBLE
        }
        findViewById<GridSheetLayout>(R.id.gridSheetLayout).sheetSectionList = sectionResultList
        findViewById<GridSheetLayout>(R.id.gridSheetLayout).listener=object : GridSheetLayout.OnItemClickListener{
            override fun onItemClick(sectionPosition: Int, itemPosition: Int) {
                // In show-only mode a tap does nothing. Otherwise the presenter maps the section
                // and item position to a question position in the pager model.
                if (showType != 1) {
                    resultViewModel = ViewModelProviders.of(this@ListenSpeakResultController)
                        .get(QuestionResultViewModel::class.java)
                    listenSpeakPresenter?.getQuestionPosition(
                        resultViewModel?.getPagerModel(),
                        sectionPosition,
                        itemPosition
                    )
                }
            }

        }
        listenSpeakPresenter?.showSheetSections(sectionResultList)
    }

    override fun showChart(chartPieData: ChartPieData) {
        findViewById<QuestionChartPieLayout>(R.id.chartPieLayout).pieData = chartPieData
    }

    /**
     * Reopens the answer screen in review mode at the given page. It rebuilds the arguments from
     * the view model, and the !! on bookType and answerType means both must have been stored by
     * initView.
     */
    override fun showScore(currentPager: Int) {
        resultViewModel=ViewModelProviders.of(this)
            .get(QuestionResultViewModel::class.java)
        ARouter.getInstance().build("/listenspeak/answer")
            .withString("bookCode", resultViewModel?.getResultTitle())
            .withInt("bookType", resultViewModel?.getScoreLevel()!!)
            .withString("qPCode", resultViewModel?.getFeedbackText())
            .withString("qPTitle", resultViewModel?.getGradeLabel())
            .withString("resultData", resultViewModel?.getRemark())
            .withString("answerCode", resultViewModel?.getShareUrl())
            .withInt("answerType", resultViewModel?.getCorrectCount()!!)
            .withString("workID", workID)
            .withString("version", version)
            .withInt("currentPager", currentPager)
            .withBoolean("isTestReview", true)
            .navigation()
    }

    /**
     * Opens the answer screen for a fresh attempt, with isTestReview false and no resultData or
     * page. It then finishes this screen.
     */
    override fun clearResult() {
        ARouter.getInstance().build("/listenspeak/answer")
            .withString("bookCode", resultViewModel?.getResultTitle())
            .withInt("bookType", resultViewModel?.getScoreLevel()!!)
            .withString("qPCode", resultViewModel?.getFeedbackText())
            .withString("qPTitle", resultViewModel?.getGradeLabel())
            .withString("answerCode", resultViewModel?.getShareUrl())
            .withInt("answerType", resultViewModel?.getCorrectCount()!!)
            .withString("workID", workID)
            .withString("version", version)
            .withBoolean("isTestReview", false)
            .navigation()
        finish()
    }

    override fun showExecuteOrders(executeList: List<QuestionExecuteOrder>) {
    }

    override fun showTitle(reviewUrl: String) {

    }

    override fun showSubtitle(msg: String) {

    }

    /**
     * An empty or null table hides the common-question list. Otherwise the list is filled and taps
     * are wired to open the selected item.
     */
    override fun showCommonData(commonData: CommonData) {
        val table = commonData.table
        if (table.isNullOrEmpty()) {
            findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout).visibility=View.GONE
        }else{
            findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout).visibility=View.VISIBLE
            //设置数据
            findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout).commonDataList = table
            //设置点击
            findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout).setListener(object :
                CommonQuestionMessageLayout.OnCommonDataSelectedListener{
                override fun onCommonDataSelected(commonDataBean: CommonDataBean) {
                    // Without a network connection the tap only shows a toast, and nothing is
                    // opened.
                    if (!NetworkUtils.isNetworkConnected()) {
                        ToastUtils.showShortToast(AndroidUtils.getString(R.string.NoNetWorkPrompt))
                    }else{
                        ARouter.getInstance().build("/listen/commonquestion")
                            .withString("itemID",commonDataBean.itemID)
                            .withString("itemName",commonDataBean.itemName)
                            .withString("workID",commonDataBean.workID)
                            .withString("questionCode",commonDataBean.questionCode)
                            .withString("answerCode",answerCode)
                            .navigation()
                    }
                }
            })
        }
    }

    /**
     * Hides the common-question list again.
     */
    override fun refresh() {
        findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout).visibility=View.GONE
    }

    override fun showToast(s: String?) {
        ToastUtils.showShortToast(s)
    }

    /**
     * Stores the pager model, then reloads answerCode and resultData from the view model. With no
     * result data it fetches the result, using the answer result for practice or the history
     * result for homework. Otherwise it parses the stored data locally.
     */
    override fun showResult(model: QuestionPagerModel) {
        resultViewModel?.let {
            it.setPagerModel(model)
        }
        resultViewModel=ViewModelProviders.of(this)
            .get(QuestionResultViewModel::class.java)
        answerCode = resultViewModel?.getShareUrl()
        resultData = resultViewModel?.getRemark()
        if (resultData.isNullOrEmpty()) {
            if (workID.isNullOrEmpty()) {
                listenSpeakPresenter?.loadAnswerResult(answerCode,userId,userToken)
            }else{
                listenSpeakPresenter?.loadHistoryResult(userId,answerCode,userToken)
            }
        }else{
            listenSpeakPresenter?.parseResultData(resultData)
        }
    }

    /**
     * Sticky subscriber, delivered on the main thread. Only events of type 1 in test mode act, and
     * the sticky copy is removed so it is not delivered again.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    fun eventBusrefreshCommon(refreshCommonEventBus: RefreshCommonEventBus) {
        if (refreshCommonEventBus.type==1) {
            if (answerType==AnswerTypeEntry.TEST.type) {
                EventBus.getDefault().removeStickyEvent(refreshCommonEventBus)
                // Uses the same submit-type rule as loadData: 2 for homework and 1 otherwise.
                // Unlike loadData, it does not check showType.
                val submitType = if (!workID.isNullOrEmpty()) {
                    2
                } else {
                    1
                }
                practicePresenter?.submitAnswer(
                    submitType,
                    userId,
                    answerCode,
                    CommonType.card.name,
                    userToken
                )
            }
        }
    }
}
