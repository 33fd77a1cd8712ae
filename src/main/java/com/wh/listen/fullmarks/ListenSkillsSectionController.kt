/*
 * Shows one book part's list of special sections, each with a key-points page, a skill-tips page
 * and a practice entry, and sells access to the book when it is unpaid. loadData asks
 * CoursePartPresenter for the sections, showSpecialList stores a non-empty result in the view
 * model's specialList, and the observer on that LiveData rebuilds the adapter and its click
 * handlers each time it fires. Row taps either open a web page or route to the question download
 * screen with the first question of that section. The pay flow runs through PayPresenter,
 * PayOrderActivity and a sticky EventBusPay event, with the paying flag shared across these
 * callbacks so only one pay request runs at a time.
 */
package com.wh.listen.fullmarks

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.gardavio.eng100.base.bean.PayInfo
import com.gardavio.eng100.base.mvp.view.PayView
import com.gardavio.eng100.base.ui.event.PositionListener
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.utils.NetworkUtils
import com.gardavio.eng100.base.utils.ToastUtils
import com.gardavio.eng100.base.view.NetWorkLayout
import com.gardavio.eng100.base.view.NoLinearLayoutManager
import com.gardavio.eng100.listentest.bean.EventBusPay
import com.gardavio.eng100.listentest.pro.sample.PayOrderActivity
import com.gardavio.eng100.listentest.pro.sample.presenter.PayPresenter
import com.wh.listen.fullmarks.adapter.ListenSkillsSectionsAdapter
import com.wh.listen.fullmarks.data2.CourseInfo
import com.wh.listen.fullmarks.data2.Level
import com.wh.listen.fullmarks.data2.PartInfo
import com.wh.listen.fullmarks.data2.QuestionData
import com.wh.listen.fullmarks.data2.QuestionType
import com.wh.listen.fullmarks.data2.SpecialData
import com.wh.listen.fullmarks.download.CoursePartView
import com.wh.listen.fullmarks.presenter.CoursePartPresenter
import com.wh.listen.fullmarks.viewmodel.FullMarksViewModel
import com.wh.tlbfb.qv.data.event.EventBusFlag
import com.wh.tlbfb.qv.data.event.EventBusModel
import com.wh.tlbfb.qv.ui.base.BaseController
import com.wh.tlbfb.qv.common.singleClick

import kotlin.jvm.JvmField

import kotlinx.android.synthetic.main.controller_listen_skills_section.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/fullmarks/skillssection")
class ListenSkillsSectionController: BaseController(), PayView, CoursePartView {

    /**
     * Only checked for being null or empty in initView, where that case forces currentLevel to 0.
     */
    @Autowired
    @JvmField
    var levelList: ArrayList<Level>? = null

    /**
     * Only checked for being null or empty in initView, where that case forces questionType to an
     * empty string.
     */
    @Autowired
    @JvmField
    var questionTypeList: ArrayList<QuestionType>? = null

    /**
     * Both presenters are created and attached in initPresenter and stay null until then, which is
     * why every call on them goes through ?.
     */
    private var presenter: CoursePartPresenter? = null
    private var payPresenter : PayPresenter?=null
    private var viewModel: FullMarksViewModel? = null

    /**
     * Replaced with a new instance each time specialList changes, so the event handlers always
     * read the adapter that is currently shown.
     */
    private var adapter: ListenSkillsSectionsAdapter? = null
    private var paying =false

    /**
     * Passed to the section load, to the adapter and to the question download route, where it is
     * unwrapped with !! and must not be null.
     */
    @Autowired
    @JvmField
    var partID: Int? = 0

    @Autowired
    @JvmField
    var partSign: Int? = 0

    @Autowired
    @JvmField
    var answerType: Int? = 0

    /**
     * Identifies the book for the section load, the pay request, the pay order screen and the
     * CourseInfo event in refreshPaidState.
     */
    @Autowired
    @JvmField
    var bookCode: String? = ""

    @Autowired
    @JvmField
    var bookTitle: String? = ""

    @Autowired
    @JvmField
    var bookPicture: String? = ""

    @Autowired
    @JvmField
    var partName: String? = ""

    @Autowired
    @JvmField
    var isTeacher: String? = ""

    /**
     * Becomes the adapter's viewMode and is set to "1" once a pay result of type 0 arrives.
     */
    @Autowired
    @JvmField
    var isPay: String? = ""

    /**
     * Results come back through showSpecialList on success and showToast on error.
     */
    override fun loadData() {
        presenter?.loadSpecialList(userId, userToken, partID, partSign, bookCode)
    }

    /**
     * Sets up the toolbar and list, and registers the observer that turns each new section list
     * into a fresh adapter.
     */
    override fun initView() {
        immersionBar
                ?.titleBar(R.id.toolbar)
                ?.init()
        val viewLine=findViewById<View>(R.id.view_toolbar_line)
        val toolbar=findViewById<View>(R.id.toolbar)

        val toolbarTitle=toolbar?.findViewById<TextView>(R.id.toolbarTitle)
        val consToolbarBack=toolbar?.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)

        viewLine?.visibility= View.GONE

        toolbarTitle?.text="解题技巧"

        if (consToolbarBack!=null) {
            consToolbarBack!!.singleClick {
                onBackPressed()
            }
        }

        // currentLevel is reset to 0 when the level list is absent or empty. A non-empty list
        // leaves it as it is.
        if (levelList!=null){
            if (levelList!!.size==0){
                this.currentLevel = 0
            }
        }else{
            this.currentLevel=0
        }

        if (questionTypeList!=null){
            if (questionTypeList!!.size==0){
                this.questionType=""
            }
        }else{
            this.questionType=""
        }

        // Scoped to this controller, so onLoadDataEvent gets the same instance back when it asks
        // for it again.
        viewModel=ViewModelProviders.of(this).get(FullMarksViewModel::class.java)

        // Fires on every new value written by showSpecialList. The list is copied into a
        // MutableList, so the adapter and the view model hold separate lists that onLoadDataEvent
        // has to update one by one.
        viewModel?.specialList?.observe(this, Observer { list ->
            adapter= ListenSkillsSectionsAdapter(activity,list!!.toMutableList())

            adapter?.setFooterBackgroundColor(R.color.windowBackground)
            adapter?.sectionKey = userId
            adapter?.attemptCount = partID
            adapter?.recordKey = bookCode
            adapter?.pageNumber = 0
            adapter?.viewMode = isPay
            adapter?.sourceFlag = answerType.toString()

            // The adapter reports which button was tapped as position and the row as index. The
            // row's data is read from the view model, not from the adapter.
            adapter?.onClickActionListener = object : PositionListener {
                override fun onPositionChanged(position: Int, index: Int) {
                    // A missing connection stops all three actions, including the two web pages.
                    if (!NetworkUtils.isNetworkConnected()) {
                        ToastUtils.showShortToast(AndroidUtils.getString(R.string.NoNetWorkCheckPrompt))
                        return
                    }
                    val specialData= viewModel?.specialList?.value?.get(index)

                    val title=specialData?.specialTitle
                    // 0 opens the key-points page and 1 opens the skill-tips page, both on the
                    // same web route with a different loadUrl and title. Any other value opens
                    // practice.
                    when (position) {
                        0 -> {
                            ARouter.getInstance().build("/fullmarks/killsweb")
                                    .withString("specialTitle", specialData?.specialTitle)
                                    .withString("loadUrl", specialData?.keyPointsPage)
                                    .withString("title", "要点提示及分析")
                                    .navigation()
                        }
                        1 -> {
                            ARouter.getInstance().build("/fullmarks/killsweb")
                                    .withString("specialTitle", specialData?.specialTitle)
                                    .withString("loadUrl", specialData?.skillPage)
                                    .withString("title", "技巧提示")
                                    .navigation()
                        }
                        else -> {
                            // Practice starts from the first question only, and its titleText and
                            // qCode go into the route. For example, a tap on row 2 passes cell=2
                            // with the qCode of questions[0] of that section.
                            val questions = specialData?.questionList
                            if (questions?.isNotEmpty() == true) {

                                val question = questions[0]

                            ARouter.getInstance()
                                    .build("/fullmarks/questiondownload")
                                    .withString("bookCode", bookCode)
                                    .withString("bookTitle", partName)
                                    .withInt("partID", partID!!)
                                    .withInt("partSign", partSign!!)
                                    .withString("specialID", specialData?.specialID!!)
                                    .withString("specialTitle", question?.titleText!!)
                                    .withString("title", title)
                                    .withInt("level", currentLevel)
                                    .withString("qCode", question?.qCode)
                                    .withString("levelName", "")
                                    .withString("questionType", "")
                                    .withString("typeName", "")
                                    .withInt("cell", index)
                                    .withString("isAnswered", specialData?.isAnswered)
                                    .withString("answerDate", specialData?.answerDate)
                                    .withString("rightRate", specialData?.rightRate)
                                    .withString("userMark", specialData?.userMark)
                                    .withString("answerCode", specialData?.answerCode)
                                    .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                                    .navigation(context)
                            }else{
                                // Shown when the section has no questions, so nothing is opened.
                                ToastUtils.showShortToast("没有试题数据")
                            }
                        }
                    }

                }

            }

            // The row index is not used here. The pay request is keyed only by user, bookCode and
            // token.
            adapter?.onClickItemPayListener = object :IndexCallback{
                override fun onIndex(index: Int) {
                    // Blocks duplicate pay requests from repeated taps. The flag is cleared again
                    // in showWarning, showPayResult, showPayError and onEventBusPay. Any new result
                    // callback must clear it too, or the pay button stays dead.
                    if(!paying) {
                        paying = true
                        payPresenter?.requestPay(userId,bookCode, userToken)
                    }
                }

            }


            // Swapping in the new adapter drops the old rows and their scroll position.
            // showCourseCount can then scroll to a position.
            listView?.adapter=adapter

            // Sent after each rebuild with the current part, questionType and level.
            presenter?.getCachedQuestionCell(partID, this.questionType, this.currentLevel)
        })

        // Pull-to-refresh, overscroll and load-more are all turned off, so the RefreshListener set
        // below never has anything to handle.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableOverScroll(false)
        refreshLayout.setEnableLoadmore(false)
        refreshLayout.setAutoLoadMore(false)

        listView.layoutManager = NoLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // All item animations are turned off, so notifyItemChanged in onLoadDataEvent updates a
        // row at once without a fade.
        val mAnimator=DefaultItemAnimator()
        mAnimator.supportsChangeAnimations = false
        mAnimator.changeDuration=0L
        mAnimator.addDuration=0L
        mAnimator.removeDuration=0L
        listView.itemAnimator=mAnimator
        refreshLayout.setOnRefreshListener(RefreshListener())
    }

    override fun getLayoutId() : Int{
        return R.layout.controller_listen_skills_section
    }

    override fun initPresenter() {
        presenter = CoursePartPresenter(activity)
        presenter?.setTitle(localClassName)
        attachPresenter(presenter, this)

        payPresenter=PayPresenter(context)
        payPresenter?.setTitle(this.javaClass.name)
        attachPresenter(payPresenter,this)
    }

    /**
     * Sent as "level" to the question download screen and compared with the level of each
     * answered-record event, so only events for this level change a row.
     */
    var currentLevel = 0

    var questionType: String = ""

    override fun showCourseInfo(courseInfo: CourseInfo) {

    }

    override fun showPartList(partInfoList: List<PartInfo>) {

    }

    /**
     * Only a non-empty list reaches specialList and the observer. Null or empty input shows the
     * empty state and leaves any adapter already set in place.
     */
    override fun showSpecialList(list: List<SpecialData>?) {
        when {
            list!=null->{
                if (list.isEmpty()){
                    netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
                }else{
                    netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
                    viewModel?.specialList?.value=list
                }
            }
            else ->{
                netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY)
            }
        }

    }

    override fun showQuestions(list: List<QuestionData>?) {

    }

    override fun showQuestionList(partID: Int?, specialTitle: String?, specialID: String?, questions: List<QuestionData>?) {

    }

    override fun showSpecialMap(cellMap: MutableMap<String, MutableList<SpecialData>>?) {

    }

    override fun showQuestionMap(cellMap: MutableMap<String, MutableList<QuestionData>>?) {

    }

    /**
     * The scroll is delayed by 500 ms so that it runs after the adapter set by the observer has
     * laid out its rows. count is used directly as the adapter position.
     */
    override fun showCourseCount(count: Int) {
        listView.postDelayed({
            listView.scrollToPosition(count)
        },500)
    }

    /**
     * errorType is ignored, and every error shows the network error state.
     */
    override fun showToast(errorType: String?) {
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR)
    }

    /**
     * Copies one section's answer progress into the shown row when an answered-record update is
     * posted for this controller's level.
     */
    @Subscribe(sticky = false,threadMode = ThreadMode.MAIN)
    fun onLoadDataEvent(eventBusModel: EventBusModel) {

        if (eventBusModel.flag == EventBusFlag.UPDATE_ANSWERED_QUESTION_RECORD&&eventBusModel.paramObj is SpecialData) {

            val cacheData = eventBusModel.paramObj

            if (cacheData.level==currentLevel) {

                // paramInt is the row index that was sent to the question screen as "cell", and it
                // is used for both the adapter and the view model list.
                val index = eventBusModel.paramInt

                // Answer code, date, answered flag and rate are copied from the event, but
                // userMark is not.
                if (adapter?.items?.size!! > 0) {
                    val progress = adapter?.items?.get(index) as SpecialData?

                    progress?.answerCode = cacheData.answerCode
                    progress?.answerDate = cacheData.answerDate
                    progress?.isAnswered = cacheData.isAnswered
                    progress?.rightRate = cacheData.rightRate

                    // Returns the same view model instance as in initView. Writing into its list
                    // in place does not notify observers, so the adapter is not rebuilt.
                    viewModel=ViewModelProviders.of(this).get(FullMarksViewModel::class.java)
                    var progressList = viewModel?.specialList?.value
                    if (progressList != null) {
                        (progressList as MutableList<SpecialData>)[index] = progress!!
                    }

                    // Only this row is redrawn, with no animation because of the item animator set
                    // in initView.
                    adapter?.notifyItemChanged(index)
                }

            }
        }
    }

    override fun showLoading() {
        super.showLoading()
    }

    override fun hideLoading() {
        super.hideLoading()
    }

    override fun onRetry() {

    }

    /**
     * Each result callback of the pay flow clears paying first, so the next tap can send a new
     * request.
     */
    override fun showWarning(data: String?) {
        paying=false
        ToastUtils.showShortToast(data)
    }

    override fun showPayResult(orderCode: String?,title: String?) {
        paying=false
    }

    override fun showPayError(error: String?) {
        paying=false
        ToastUtils.showShortToast(error)
    }


    /**
     * Opens the order screen with the book details and every price and coupon field from payInfo.
     * The paid state only changes later, when onEventBusPay gets type 0.
     */
    override fun showPayInfo(payInfo: PayInfo?) {
        val intent: Intent = Intent(context, PayOrderActivity::class.java)
        intent.putExtra("BookCode", this.bookCode)
        intent.putExtra("BookTitle", this.bookTitle)
        intent.putExtra("BookImage", this.bookPicture)
        intent.putExtra("PayPrice", payInfo!!.payPrice)
        intent.putExtra("Price", payInfo.price)
        intent.putExtra("UserCouponID", payInfo.userCouponID)
        intent.putExtra("DiscountPrice", payInfo.discountPrice)
        intent.putExtra("CouponValue", payInfo.couponValue)
        intent.putExtra("CouponID", payInfo.couponID)
        intent.putExtra("UserBalance", payInfo.userBalance)
        startActivity(intent)
    }

    /**
     * Marks the book as paid here, posts a CourseInfo so others can see the new state, and redraws
     * all rows with viewMode "1".
     */
    fun refreshPaidState(){
        isPay="1"
        EventBus.getDefault()
                .post(CourseInfo("", isPay!!, bookCode!!, "", bookPicture!!, bookTitle!!))
        adapter?.viewMode = isPay
        adapter?.notifyDataSetChanged()
    }

    // Pay result arrives as a sticky event; consume it so it is not delivered again
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventBusPay(eventBusPay: EventBusPay){
        EventBus.getDefault().removeStickyEvent(eventBusPay)
        val payType=eventBusPay.type
        // paying is cleared for every pay type. Only type 0 updates the paid state, and any other
        // type just allows a new attempt.
        paying=false
        when(payType){
            0->{
                refreshPaidState()
            }
        }

    }

    /**
     * Each override only calls the base adapter, so refresh and load-more events cause no action
     * on this screen.
     */
    class RefreshListener: com.lcodecore.tkrefreshlayout.RefreshListenerAdapter() {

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
}
