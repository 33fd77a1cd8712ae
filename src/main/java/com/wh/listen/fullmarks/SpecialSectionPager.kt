/*
 * Shows one course section as either a list of topics (partSign 1 or 2) or a list of questions
 * (partSign 3 or 4), opens the question screen through ARouter, and starts the purchase flow.
 * Section data comes from CoursePartPresenter or from the controller's shared view model in
 * loadData. Non-empty results go into this pager's own FullMarksSectionViewModel, and the
 * observers registered in initView rebuild the adapter. A pay tap sets payInFlight and calls
 * PayPresenter; showPayInfo opens PayOrderActivity, and a sticky EventBusPay of type 0 runs
 * markCoursePaid, whose sticky CourseInfo makes onEventBusPay rebuild the list with the new pay
 * status. EventBusModel answer updates patch one row in the adapter and in the shared group map.
 */
package com.wh.listen.fullmarks

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.gardavio.eng100.base.bean.PayInfo
import com.gardavio.eng100.base.callback.OnItemClickListener
import com.gardavio.eng100.base.mvp.view.PayView
import com.gardavio.eng100.base.ui.event.PositionListener
import com.gardavio.eng100.base.utils.NetworkUtils
import com.gardavio.eng100.base.utils.ToastUtils
import com.gardavio.eng100.base.view.NetWorkLayout
import com.gardavio.eng100.base.view.NoLinearLayoutManager
import com.gardavio.eng100.listentest.bean.EventBusPay
import com.gardavio.eng100.listentest.pro.sample.PayOrderActivity
import com.gardavio.eng100.listentest.pro.sample.presenter.PayPresenter
import com.wh.listen.fullmarks.adapter.ListenQuestionSectionAdapter
import com.wh.listen.fullmarks.adapter.ListenSpecialSectionAdapter
import com.wh.listen.fullmarks.data2.CourseInfo
import com.wh.listen.fullmarks.data2.PartInfo
import com.wh.listen.fullmarks.data2.QuestionData
import com.wh.listen.fullmarks.data2.SpecialData
import com.wh.listen.fullmarks.download.CoursePartView
import com.wh.listen.fullmarks.presenter.CoursePartPresenter
import com.wh.listen.fullmarks.viewmodel.FullMarksSectionViewModel
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.event.EventBusFlag
import com.wh.tlbfb.qv.data.event.EventBusModel
import com.wh.tlbfb.qv.ui.base.BasePager

import kotlinx.android.synthetic.main.pager_special_section.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SpecialSectionPager : BasePager(), PayView, CoursePartView {
    /**
     * Bound to this pager as its CoursePartView in initPresenter, so its results come back through
     * the show* overrides below.
     */
    private var presenter: CoursePartPresenter? = null
    private var payPresenter: PayPresenter? = null

    /**
     * Scoped to this pager, unlike the controller-scoped instance read in loadData and the event
     * handlers; setting its specialList or questionList fires the observers that build the
     * adapters.
     */
    private var viewModel: FullMarksSectionViewModel? = null
    private var specialAdapter: ListenSpecialSectionAdapter? = null
    private var questionAdapter: ListenQuestionSectionAdapter? = null
    /**
     * Non-null only while a dialog is open: showQuestionList does nothing while it is set, and the
     * dismiss listener clears it so the next call builds a fresh dialog.
     */
    var questionDialog: FullMarksQuestionDialog? = null

    /**
     * initView overwrites all of these from the fragment arguments. Keys read with a fallback keep
     * the initial value when missing, keys read without one become null, and all become null when
     * there are no arguments.
     */
    private var typeName: String? = ""
    private var levelName: String? = ""
    private var questionType: String? = ""
    /**
     * getInt without a default gives 0 for a missing key, so this stays null only when arguments
     * is null; several methods below use level!!.
     */
    private var level: Int? = null
    private var bookCode: String? = ""
    private var bookTitle: String? = ""
    private var bookPicture: String? = ""
    private var partName: String? = ""
    /**
     * Chooses the list kind: 1 or 2 gives topics, 3 or 4 gives questions; any other value observes
     * nothing and loads nothing.
     */
    private var partSign: Int? = 0
    /**
     * Passed to the adapters and the dialog as their pay mode; initView replaces the argument
     * value with the shared view model's imageUrl, and markCoursePaid sets "1".
     */
    private var payStatus: String? = "0"
    private var isTeacher: String? = "0"
    private var userCode: String? = "0"
    private var deviceToken: String? = ""
    private var partID: Int? = 0
    /**
     * Read with a default of 1 when the argument is missing.
     */
    private var answerType: Int? = 0

    /**
     * Blocks repeat pay requests while one is pending. The pay buttons in both list adapters and
     * in the question dialog set it. showWarning, showPayError, showPayResult and the EventBusPay
     * handler clear it.
     */
    private var payInFlight = false


    override fun getLayoutId(): Int {
        return R.layout.pager_special_section
    }

    override fun initPresenter() {
        // Both presenters take the controller cast to AppCompatActivity; getController()!! throws
        // if no controller is attached yet.
        presenter = CoursePartPresenter(getController()!! as AppCompatActivity)
        presenter?.title = javaClass.name
        bindPresenter(presenter, this)

        payPresenter = PayPresenter(getController() as AppCompatActivity?)
        payPresenter?.title = javaClass.name
        bindPresenter(payPresenter, this)
    }

    override fun initView() {

        // Pull-to-refresh and load-more are all switched off, so RefreshCallback never has work to
        // do.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableOverScroll(false)
        refreshLayout.setEnableLoadmore(false)
        refreshLayout.setAutoLoadMore(false)

        listView.layoutManager = NoLinearLayoutManager(
            getController() as Context?,
            LinearLayoutManager.VERTICAL,
            false
        )
        // Change animations and all durations are off, so notifyItemChanged in onLoadDataEvent
        // redraws a row in place without a visible cross-fade.
        val itemAnimator = DefaultItemAnimator()
        itemAnimator.supportsChangeAnimations = false
        itemAnimator.changeDuration = 0
        itemAnimator.addDuration = 0
        itemAnimator.removeDuration = 0
        listView.itemAnimator = itemAnimator
        refreshLayout.setOnRefreshListener(RefreshCallback())
        questionType = arguments?.getString("questionType")
        typeName = arguments?.getString("typeName")
        levelName = arguments?.getString("levelName")
        level = arguments?.getInt("level")
        bookCode = arguments?.getString("bookCode")
        bookTitle = arguments?.getString("bookTitle")
        bookPicture = arguments?.getString("bookPicture")
        partName = arguments?.getString("partName", partName)
        partSign = arguments?.getInt("partSign")
        payStatus = arguments?.getString("isPay", payStatus)
        isTeacher = arguments?.getString("isTeacher", isTeacher)
        userCode = arguments?.getString("userCode", userCode)
        deviceToken = arguments?.getString("deviceToken", deviceToken)
        partID = arguments?.getInt("partID", 0)
        answerType = arguments?.getInt("answerType", 1)
        // Controller-scoped instance shared with the controller and other pagers; its imageUrl
        // carries the pay status that markCoursePaid writes.
        val sectionViewModel =
            ViewModelProviders.of(getController() as SpecialSectionController).get(
                FullMarksSectionViewModel::class.java
            )
        // The "isPay" argument read above is overwritten here, so a purchase made from another
        // pager is seen by pagers created afterwards.
        payStatus = sectionViewModel.imageUrl.value
        viewModel = ViewModelProviders.of(this).get(FullMarksSectionViewModel::class.java)
        // Example: partSign 3 observes questionList, and each non-null value set by showQuestions
        // rebuilds the question adapter; both branches then request cached data from the
        // presenter.
        when (partSign) {
            3, 4 -> {
                viewModel?.apply {
                    this.questionList.observe(
                        this@SpecialSectionPager,
                        Observer {
                            // showQuestions only sets non-empty lists, so the !! holds for values
                            // coming from there.
                            showQuestionList(it!!)
                        })
                }
                presenter?.getCachedQuestionCell(partID, questionType, level)
            }
            1, 2 -> {
                viewModel?.apply {
                    this.specialList.observe(
                        this@SpecialSectionPager,
                        Observer {
                            bindSpecialList(it)
                        })
                }
                presenter?.getCachedQuestionCell(partID, questionType, level)
            }
        }
        // Retry taps: NET_ERROR reloads; NET_NULL reloads when a network is connected and
        // otherwise opens the system wireless settings; other states ignore the tap.
        netWorkLayout.setOnNetWorkClickListener(object :
            NetWorkLayout.OnNetWorkClickListener {
            override fun onNetWorkClick(view: View?, state: NetWorkLayout.NetState?) {
                when (state) {
                    NetWorkLayout.NetState.NET_ERROR -> {
                        presenter?.getCachedQuestionCell(partID, questionType, level)
                    }
                    NetWorkLayout.NetState.NET_NULL -> {
                        if (NetworkUtils.isNetworkConnected()) {
                            presenter?.getCachedQuestionCell(partID, questionType, level)
                        } else {
                            startActivity(Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS))
                        }
                    }
                    else -> {}
                }
            }

        })
    }


    /**
     * specialList
     * */
    fun bindSpecialList(list: List<SpecialData>?) {
        // A new adapter is built on every call, including after a pay status change, so the
        // current payStatus reaches the rows; list!! throws on null.
        specialAdapter = ListenSpecialSectionAdapter(getController()!! as AppCompatActivity, list!!.toMutableList())
        specialAdapter?.apply {
            // payStatus, partSign, level and partID must be non-null here, which holds once
            // initView has read the arguments.
            chargeMode = payStatus!!
            lockEnabled = false
            pageTag = answerType.toString()
            levelName = bookCode
            scoreType = partSign!!
            testType = level!!
            sectionId = partID!!
            bookName = questionType
            unitName = userCode
            setFooterBackgroundColor(R.color.windowBackground)
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // Indexes the list passed in, not the adapter's items, so it reads the data
                    // the adapter was built from.
                    val specialData = list[position]
                    val specialID = specialData.specialID
                    // Asks the presenter to load the questions of the tapped topic, passing row
                    // position, user, device token, part, topic id and title; the last two
                    // arguments are null.
                    presenter?.loadQuestionData(
                        position,
                        userCode,
                        deviceToken,
                        partID,
                        partSign,
                        specialID,
                        specialData.specialTitle,
                        bookCode,
                        null,
                        null
                    )
                }

            })
            onClickItemPayListener = object : IndexCallback {
                override fun onIndex(index: Int) {
                    // Ignores further pay taps until a pay callback or EventBusPay clears the
                    // flag.
                    if (payInFlight) return
                    payInFlight = true
                    payPresenter?.requestPay(userCode, bookCode, deviceToken)
                }
            }
        }
        // Replaces any previous adapter on the list.
        listView?.adapter = specialAdapter
    }

    /**
     * Builds a fresh question adapter from the list; tapping a row routes to the question screen,
     * and a pay tap goes through the same payInFlight guard.
     */
    fun showQuestionList(dataList: List<QuestionData>) {
        questionAdapter = ListenQuestionSectionAdapter(getController()!! as AppCompatActivity, dataList.toMutableList())
        questionAdapter?.apply {
            leftMode = payStatus!!
            rightMode = isTeacher!!
            recordType = userCode
            recordSubType = bookCode
            scoreType = partSign!!
            sectionId = partID!!
            recordTag = questionType
            stageId = level!!
            setFooterBackgroundColor(R.color.windowBackground)
            onClickActionListener = object : PositionListener {
                // index picks the mode: 1 practice, 2 test, 3 review; any other index keeps
                // practice with the stored answer record.
                override fun onPositionChanged(index: Int, position: Int) {
                    val questionData = dataList[position]
                    var isAnswered = questionData.isAnswered
                    var answerCode = questionData.answerCode
                    var answerDate = questionData.answerDate
                    var rightRate = questionData.rightRate
                    val userMark = questionData.userMark
                    var answerType = AnswerTypeEntry.PRACTICE.type
                    if (index == 1) {
                        answerType = AnswerTypeEntry.PRACTICE.type
                        // Example: index 2 on a question whose stored answerType is the practice
                        // value; the strings differ, so the screen receives isAnswered "FALSE",
                        // empty code and date and rightRate "0", and starts the test fresh instead
                        // of showing the practice record. Review keeps the stored record whatever
                        // mode it came from.
                        if (answerType.toString() != questionData.answerType) {
                            isAnswered = "FALSE"
                            answerCode = ""
                            answerDate = ""
                            rightRate = "0"
                        }
                    } else if (index == 2) {
                        answerType = AnswerTypeEntry.TEST.type
                        if (answerType.toString() != questionData.answerType) {
                            isAnswered = "FALSE"
                            answerCode = ""
                            answerDate = ""
                            rightRate = "0"
                        }
                    } else if (index == 3) {
                        answerType = AnswerTypeEntry.REVIEW.type
                    }
                    // qPCode and qCode both carry the question's qCode, topic id and title are
                    // empty because this list is not under a topic, and cell is the row position;
                    // qCode, userMark, partID, partSign and level must be non-null.
                    ARouter.getInstance()
                        .build("/fullmarks/questiondownload")
                        .withString("qPCode", questionData.qCode)
                        .withString("bookCode", bookCode)
                        .withString("bookTitle", partName)
                        .withInt("partID", partID!!)
                        .withInt(
                            "partSign",
                            partSign!!
                        )
                        .withString("qCode", questionData.qCode!!)
                        .withString("specialID", "")
                        .withString("specialTitle", "")
                        .withInt("answerType", answerType)
                        .withString("title", questionData.titleText)
                        .withInt("level", level!!)
                        .withString("levelName", levelName)
                        .withString("questionType", questionType)
                        .withString("typeName", typeName)
                        .withInt("cell", position)
                        .withString("isAnswered", isAnswered)
                        .withString("answerDate", answerDate)
                        .withString("rightRate", rightRate)
                        .withString(
                            "userMark",
                            userMark!!
                        )
                        .withString("answerCode", answerCode)
                        .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                        .navigation(getController() as Context?)
                }
            }
            // Same guard as the topic list: one pending pay request at a time.
            onClickItemPayListener = object : IndexCallback {
                override fun onIndex(index: Int) {
                    if (payInFlight) return
                    payInFlight = true
                    payPresenter?.requestPay(userCode, bookCode, deviceToken)
                }
            }
        }
        // Replaces any previous adapter on the list.
        listView?.adapter = questionAdapter
    }

    /**
     * Reads already-loaded groups from the controller's shared view model; nothing happens unless
     * the context is a SpecialSectionController.
     */
    override fun loadData() {
        if (context is SpecialSectionController) {
            val data =
                ViewModelProviders.of(context as SpecialSectionController).get(FullMarksSectionViewModel::class.java)
            when (partSign) {
                3,4->{
                    // The group key is questionType when it is non-empty, otherwise level as a
                    // string; for example questionType "" and level 2 look up "2".
                    val questionList = when {
                        (questionType?.isNotEmpty() == true) -> {
                            data.questionGroups.value?.get(questionType!!)
                        }
                        (level != null && data.levels != null || level == null) -> {
                            data.questionGroups.value?.get(level.toString())
                        }
                        else -> {
                            null
                        }
                    }
                    // A missing or empty group sets the empty state; a non-empty group goes
                    // through the view model observer to the adapter.
                    showQuestions(questionList)
                }
                1,2->{
                    val specialList = when {
                        (questionType?.isNotEmpty() == true) -> {
                            data.specialGroups.value?.get(questionType!!)
                        }
                        (level != null && data.levels != null) -> {
                            data.specialGroups.value?.get(level.toString())
                        }
                        else -> {
                            null
                        }
                    }
                    showSpecialList(specialList)
                }
            }
        }
    }

    override fun onFragmentVisible() {

    }

    override fun onFragmentInvisible() {

    }

    fun isLazyLoadEnabled(): Boolean {
        return false
    }

    override fun showSpecialMap(map: MutableMap<String, MutableList<SpecialData>>?) {
    }

    override fun showQuestionMap(map: MutableMap<String, MutableList<QuestionData>>?) {
    }

    /**
     * The elvis branch runs only when list is null, because apply returns its non-null receiver;
     * null and empty both end in NET_DATA_EMPTY.
     */
    override fun showSpecialList(list: List<SpecialData>?) {
        list?.apply {
            if (this.isNullOrEmpty()) {
                netWorkLayout.currentState = NetWorkLayout.NetState.NET_DATA_EMPTY
            } else {
                netWorkLayout.currentState = NetWorkLayout.NetState.NET_NORMAL
                viewModel = ViewModelProviders.of(this@SpecialSectionPager)
                    .get(FullMarksSectionViewModel::class.java)
                // LiveData.setValue must run on the main thread; it triggers the specialList
                // observer from initView, which calls bindSpecialList.
                viewModel?.specialList?.value = this
            }
        } ?: apply {
            netWorkLayout.currentState = NetWorkLayout.NetState.NET_DATA_EMPTY
        }
    }

    override fun showCourseInfo(courseInfo: CourseInfo) {
    }

    override fun showQuestions(questionList: List<QuestionData>?) {
        questionList?.apply {
            if (this.isNullOrEmpty()) {
                netWorkLayout.currentState = NetWorkLayout.NetState.NET_DATA_EMPTY
            } else {
                netWorkLayout.currentState = NetWorkLayout.NetState.NET_NORMAL
                viewModel = ViewModelProviders.of(this@SpecialSectionPager)
                    .get(FullMarksSectionViewModel::class.java)
                // Triggers the questionList observer from initView, which calls showQuestionList
                // with this list.
                viewModel?.questionList?.value = this
            }
        } ?: apply {
            netWorkLayout.currentState = NetWorkLayout.NetState.NET_DATA_EMPTY
        }
    }

    override fun showPartList(list: List<PartInfo>) {
    }

    override fun showCourseCount(section: Int) {
        // Posted so the scroll runs after the list has laid out its current adapter.
        listView?.post {
            listView.scrollToPosition(section)
        }
    }

    /**
     * Every presenter message also switches to the error state, so the next tap on the network
     * layout retries through initView's listener.
     */
    override fun showToast(msg: String?) {
        ToastUtils.showShortToast(msg)
        netWorkLayout.currentState = NetWorkLayout.NetState.NET_ERROR
    }

    /**
     * Opens a dialog listing one topic's questions; while a dialog is already open the call is
     * ignored and the new list is dropped.
     */
    override fun showQuestionList(
        cell: Int?,
        chapter: String?,
        sectionType: String?,
        list: List<QuestionData>?
    ) {
        if (questionDialog == null) {
            questionDialog = FullMarksQuestionDialog(getController()!! as Context)
            // Example: partName "Unit 1", typeName "Listening" and sectionType "Topic A" give
            // "Unit 1 > Listening > Topic A".
            questionDialog?.sectionTitle = partName + " > " + typeName + " > " + sectionType
            questionDialog?.sectionName = answerType.toString()
            questionDialog?.sectionCode = bookCode.toString()
            questionDialog?.sectionType = payStatus.toString()
            // level, partID, questionType, userCode and chapter must be non-null here or the !!
            // throws.
            questionDialog?.questionCount = level!!
            questionDialog?.sectionIndex = partID!!
            questionDialog?.unit = questionType!!
            questionDialog?.paperName = userCode!!
            questionDialog?.bookId = chapter!!
            questionDialog?.setQuestionList(list)
            questionDialog?.setOnClickActionListener(object : PositionListener {
                override fun onPositionChanged(index: Int, position: Int) {
                    // Index 0 is the dialog's pay action; 1, 2 and 3 open the question in
                    // practice, test or review mode with the same answer-record reset as the
                    // adapter version.
                    when (index) {
                        0 -> {
                            if (!payInFlight) {
                                payInFlight = true
                                payPresenter?.requestPay(userCode, bookCode, deviceToken)
                            }
                        }
                        else -> {
                            val questionData = list?.get(position)
                            var isAnswered = questionData!!.isAnswered
                            var answerCode = questionData.answerCode
                            var answerDate = questionData.answerDate
                            var rightRate = questionData.rightRate
                            val userMark = questionData.userMark
                            var answerType = AnswerTypeEntry.PRACTICE.type
                            if (index == 1) {
                                answerType = AnswerTypeEntry.PRACTICE.type
                                if (answerType.toString() != questionData.answerType) {
                                    isAnswered = "FALSE"
                                    answerCode = ""
                                    answerDate = ""
                                    rightRate = "0"
                                }
                            } else if (index == 2) {
                                answerType = AnswerTypeEntry.TEST.type
                                if (answerType.toString() != questionData.answerType) {
                                    isAnswered = "FALSE"
                                    answerCode = ""
                                    answerDate = ""
                                    rightRate = "0"
                                }
                            } else if (index == 3) {
                                answerType = AnswerTypeEntry.REVIEW.type
                            }
                            // Unlike the list route, the topic id and title come from chapter and
                            // sectionType, and cell is the presenter's cell value, not the tapped
                            // position.
                            ARouter.getInstance()
                                .build("/fullmarks/questiondownload")
                                .withString("bookCode", bookCode)
                                .withString("bookTitle", partName)
                                .withInt("partID", partID!!)
                                .withInt(
                                    "partSign",
                                    partSign!!
                                )
                                .withString("qCode", questionData.qCode!!)
                                .withString("specialID", chapter)
                                .withString("specialTitle", sectionType)
                                .withInt("answerType", answerType)
                                .withString("title", questionData.titleText)
                                .withInt("level", level!!)
                                .withString("levelName", levelName)
                                .withString("questionType", questionType)
                                .withString("typeName", typeName)
                                .withInt("cell", cell!!)
                                .withString("isAnswered", isAnswered)
                                .withString("answerDate", answerDate)
                                .withString("rightRate", rightRate)
                                .withString("userMark", userMark)
                                .withString("answerCode", answerCode)
                                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                                .navigation(getController() as Context?)
                        }
                    }
                    // Any action dismisses the dialog, pay included, and onDismiss then clears
                    // questionDialog.
                    questionDialog?.dismiss()
                }
            })
            questionDialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {
                    // Lets the next showQuestionList call open a new dialog.
                    questionDialog = null
                }
            })
            questionDialog?.show()
        }
    }

    override fun showLoading() {
        getController()?.showLoading()
    }

    override fun hideLoading() {
        getController()?.hideLoading()
    }

    override fun onRetry() {

    }

    /**
     * Clears the pay guard so the user can try again after the warning.
     */
    override fun showWarning(message: String?) {
        payInFlight = false
        ToastUtils.showShortToast(message)
    }

    /**
     * Clears the pay guard so a failed request can be retried.
     */
    override fun showPayError(message: String?) {
        payInFlight = false
        ToastUtils.showShortToast(message)
    }

    /**
     * Opens the order screen with book and price details; payInfo!! throws on null. payInFlight
     * stays set until showPayResult or EventBusPay clears it.
     */
    override fun showPayInfo(payInfo: PayInfo?) {
        val intent = Intent(getController() as Context?, PayOrderActivity::class.java)
        intent.putExtra("BookCode", bookCode)
        intent.putExtra("BookTitle", bookTitle)
        intent.putExtra("BookImage", bookPicture)
        intent.putExtra("PayPrice", payInfo!!.payPrice)
        intent.putExtra("Price", payInfo.price)
        intent.putExtra("UserCouponID", payInfo.userCouponID)
        intent.putExtra("DiscountPrice", payInfo.discountPrice)
        intent.putExtra("CouponValue", payInfo.couponValue)
        intent.putExtra("CouponID", payInfo.couponID)
        intent.putExtra(
            "UserBalance", payInfo.userBalance
        )
        startActivity(intent)
    }

    /**
     * Each override only calls super; with refresh and load-more disabled in initView it performs
     * no work of its own.
     */
    class RefreshCallback : RefreshListenerAdapter() {
        override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
            super.onRefresh(refreshLayout)
        }

        override fun onFinishRefresh() {
            super.onFinishRefresh()
        }

        override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
            super.onLoadMore(refreshLayout)
        }

        override fun onLoadmoreCanceled() {
            super.onLoadmoreCanceled()
        }

    }

    /**
     * Only clears the pay guard; the paid state is applied through EventBusPay, not here.
     */
    override fun showPayResult(result: String?, message: String?) {
        payInFlight = false
    }

    /**
     * Sticky, so a CourseInfo posted before this subscriber registers is still delivered on
     * registration. It takes isPay and rebuilds the current list so the rows show the new pay
     * state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventBusPay(info: CourseInfo) {
        payStatus = info.isPay
        when (partSign) {
            3,4->{
                viewModel?.questionList?.value?.let { showQuestionList(it) }
            }
            1,2->{
                viewModel?.specialList?.value?.let { bindSpecialList(it) }
            }
        }
    }

    /**
     * Sets payStatus to "1", stores it in the shared view model's imageUrl for pagers created
     * later, and posts a sticky CourseInfo that onEventBusPay(CourseInfo) handles here and in any
     * other registered subscriber. bookCode, bookPicture and bookTitle must be non-null.
     */
    fun markCoursePaid() {
        payStatus = "1"
        val courseInfo = CourseInfo(
            "",
            payStatus!!,
            bookCode!!,
            "",
            bookPicture!!,
            bookTitle!!
        )
        ViewModelProviders.of(getController() as SpecialSectionController)
            .get(FullMarksSectionViewModel::class.java).apply {
                imageUrl.value = payStatus
            }
        EventBus.getDefault().postSticky(courseInfo)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventBusPay(pay: EventBusPay) {
        // The sticky event is removed first so it is not delivered again to later registrations;
        // only type 0 marks the course paid, and any other type just clears the pay guard.
        EventBus.getDefault().removeStickyEvent(pay)
        val result = pay.type
        payInFlight = false
        if (result == 0) {
            markCoursePaid()
        }

    }


    /**
     * Patches one answered row after a question screen reports back. Topic rows match on
     * questionType and question rows on level; event.paramInt must be a valid row index, since
     * only emptiness is checked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoadDataEvent(event: EventBusModel) {
        when (event.flag) {
            EventBusFlag.UPDATE_ANSWERED_QUESTION_RECORD -> if (event.paramObj is SpecialData) {
                val itemBean = event.paramObj
                if (itemBean.questionType == questionType) {
                    val index = event.paramInt
                    if ((specialAdapter?.items?.size ?: 0) > 0) {
                        val newData =
                            specialAdapter?.items?.get(index)
                        newData?.answerCode = itemBean.answerCode
                        newData?.answerDate = itemBean.answerDate
                        newData?.isAnswered = itemBean.isAnswered
                        newData?.rightRate = itemBean.rightRate
                        newData?.userMark = itemBean.userMark
                        newData?.qTitle = itemBean.qTitle
                        // Writes the row back into the shared group list too, so a later loadData
                        // shows the new answer state.
                        if (context is SpecialSectionController) {
                            val sectionViewModel =
                                ViewModelProviders.of(context as SpecialSectionController)
                                    .get(FullMarksSectionViewModel::class.java)
                            val collection = sectionViewModel.specialGroups.value?.get(questionType)
                            collection?.apply {
                                (collection as MutableList<SpecialData>)[index] = newData!!
                            }
                        }
                        specialAdapter?.notifyItemChanged(index)
                    }
                }
            } else if (event.paramObj is QuestionData) {
                val itemBean = event.paramObj
                if (itemBean.qLevel == level.toString()) {
                    val index = event.paramInt
                    if ((questionAdapter?.items?.size ?: 0) > 0) {
                        val bean = questionAdapter?.items?.get(index) as QuestionData?
                        bean?.answerCode = itemBean.answerCode
                        bean?.answerDate = itemBean.answerDate
                        bean?.answerType = itemBean.answerType
                        bean?.isAnswered = itemBean.isAnswered
                        bean?.rightRate = itemBean.rightRate
                        bean?.userMark = itemBean.userMark
                        // Mirrors the topic branch for questions: the shared group list keyed by
                        // the level string gets the updated row, then the single row is redrawn.
                        if (context is SpecialSectionController) {
                            val sectionViewModel =
                                ViewModelProviders.of(context as SpecialSectionController)
                                    .get(FullMarksSectionViewModel::class.java)
                            val collection = sectionViewModel.questionGroups.value?.get(level.toString())
                            collection?.apply {
                                (collection as MutableList<QuestionData>)[index] = bean!!
                            }
                        }
                        questionAdapter?.notifyItemChanged(index)
                    }
                }
            }
            else -> {
            }
        }
    }
}
