/*
 * Shows the mock listen-and-speak questions of one book in a list and turns each row tap into
 * login, payment, deletion, download or opening the question. MockTestPresenter loads the list and
 * answer states, and its replies come back through the ResultView methods here, which refill the
 * list or navigate to "/listenspeak/firstpager". PayPresenter handles payment through the PayView
 * methods, and sticky EventBus events report payment and download results. The questions list is
 * shared with the adapter, and the requesting flag is shared between the tap handler and every
 * payment callback.
 */
package com.wh.listen.speak.test

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lzy.okserver.OkDownload
import com.lzy.okserver.download.DownloadTask
import com.gardavio.eng100.base.bean.PayInfo
import com.gardavio.eng100.base.constant.AppDirs
import com.gardavio.eng100.base.mvp.view.PayView
import com.gardavio.eng100.base.ui.PromptDialog
import com.gardavio.eng100.base.ui.event.ActionListener
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity
import com.gardavio.eng100.base.utils.AppUtils
import com.gardavio.eng100.base.utils.NetworkUtils
import com.gardavio.eng100.base.utils.ToastUtils
import com.gardavio.eng100.base.view.NetWorkLayout
import com.gardavio.eng100.base.view.NoLinearLayoutManager
import com.gardavio.eng100.listentest.bean.EventBusPay
import com.gardavio.eng100.listentest.bean.RefreshSampleEventBus
import com.gardavio.eng100.listentest.pro.sample.PayOrderActivity
import com.gardavio.eng100.listentest.pro.sample.presenter.PayPresenter
import com.wh.tlbfb.qv.common.singleClick
import com.wh.listen.speak.test.adapter.ItemActionListener
import com.wh.listen.speak.test.adapter.ListenSpeakSampleAdapter
import com.wh.listen.speak.test.bean.BookData
import com.wh.listen.speak.test.bean.ListenSpeakSample
import com.wh.listen.speak.test.bean.SampleData
import com.wh.listen.speak.test.callback.ResultView
import com.wh.listen.speak.test.presenter.MockTestPresenter
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.ui.base.BaseController
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/listenspeak/sample")
class ListenSpeakSampleController : BaseController(), PayView, ResultView {

    /**
     * Supplies bookCode for loading and payment, and bookName and bookType for navigation; every
     * navigation path dereferences bookType with !!, so it must be non-null by the time a question
     * is opened.
     */
    @Autowired
    @JvmField
    var bookData: BookData? = null
    private var titleView: TextView? = null
    private var backLayout: ConstraintLayout? = null
    private var adapter: ListenSpeakSampleAdapter? = null
    /**
     * Both presenters are created in initPresenter; before that, every call on them goes through
     * ?. and does nothing.
     */
    private var presenter: MockTestPresenter? = null
    private var orderPresenter: PayPresenter? = null

    /**
     * Starts false, so the first pay tap always goes through.
     */
    private var requesting = false

    /**
     * This same list instance is handed to the adapter, so showResult refills it in place rather
     * than building a new adapter.
     */
    private val questions: MutableList<SampleData> = ArrayList()

    /**
     * Builds the toolbar and the list; the refresh layout has refresh, load-more and overscroll
     * all switched off, so it only wraps the RecyclerView.
     */
    override fun initView() {
        immersionBar?.titleBar(R.id.toolbar)?.init()

        titleView = findViewById<View?>(R.id.toolbar)?.findViewById(R.id.toolbarTitle)
        backLayout = findViewById<View?>(R.id.toolbar)?.findViewById(R.id.cons_toolbar_Back)
        backLayout?.let {
            it.singleClick {
                this.onBackPressed()
            }
        }
        titleView?.text = "听说模拟试题"
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setEnableOverScroll(false)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setEnableLoadmore(false)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setAutoLoadMore(false)

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            NoLinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        // Zero durations and no change animations let the frequent notifyDataSetChanged calls
        // redraw rows at once, without cross-fades.
        val itemAnimator = DefaultItemAnimator()
        itemAnimator.supportsChangeAnimations = false
        itemAnimator.changeDuration = 0L
        itemAnimator.addDuration = 0L
        itemAnimator.removeDuration = 0L
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = itemAnimator

        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(RefreshListener())
        adapter = ListenSpeakSampleAdapter(activity, questions)
        // The adapter holds this same BookData object, so the isPay change made in refreshAfterPay
        // reaches it without being assigned again.
        adapter?.bookData = bookData
        adapter?.onRecyclerItemClickListener = (object : ItemActionListener {
            override fun onItemChanged(action: Int, position: Int) {
                onItemClick(action, position)
            }
        })
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Also runs when a RefreshSampleEventBus of type 1 arrives; the outcome comes back through
     * showResult, showResultMessage or onRetry.
     */
    override fun loadData() {
        presenter?.loadMockTest(bookData?.bookCode, userId, userToken)
    }

    private fun onItemClick(action: Int, position: Int) {
        // position indexes the adapter's current items, which are the questions list filled by
        // showResult.
        val items = adapter?.getItems();
        val item = items?.get(position)
        // A userId of "0" sends the user to login, whatever the action code is.
        if ("0" == userId) {
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra("toPageName", activity.javaClass.simpleName)
            activity.startActivity(intent)
        } else {
            // Here action is a code from the adapter. -1 requests payment, -2 asks
            // before deleting the downloaded question, and any other value opens the question in
            // that mode.
            if (action == -1) {
                // The requesting flag blocks a second pay request while one is pending. It is
                // cleared by showWarning, showPayError, showPayResult and onEventBusPay.
                if (!requesting) {
                    requesting = true
                    orderPresenter?.requestPay(userId, bookData?.bookCode, userToken)
                }
            } else if (action == -2) {
                val promptDialog: PromptDialog = PromptDialog(activity, object : ActionListener {
                    override fun onPrimary() {
                        // Download tasks are keyed by userId followed by qCode; for example,
                        // "u1" and "Q7" give "u1Q7". The same key must be used wherever the task
                        // is created or looked up.
                        OkDownload.getInstance().getTask(userId + item?.qCode).remove(true)
                        adapter?.notifyDataSetChanged()
                    }

                    override fun onSecondary() {
                    }
                })
                promptDialog.show()
            } else {
                // Only a task that exists and whose progress status equals 7 opens straight away;
                // any other task, or none, goes through the download checks.
                val downloadTask: DownloadTask? =
                    OkDownload.getInstance().getTask(userId + item?.qCode)
                if (downloadTask != null && downloadTask.progress.status == 7) {
                    startQuestion(action, position)
                } else {
                    // Disk space is checked before the network, so with low space and no network
                    // the user sees only the space message.
                    if (!AppUtils.isBlockEnoughSizeCanDownload(AppDirs.listenDirPath)) {
                        ToastUtils.showShortToast("手机磁盘空间不足，无法下载！")
                    } else if (!NetworkUtils.isNetworkConnected()) {
                        ToastUtils.showShortToast("请检查网络！")
                    } else {
                        confirmDownload(item, action, position)
                    }
                }
            }
        }
    }

    /**
     * Only forwards to showDownloadDialog with the same arguments.
     */
    @SuppressLint("CheckResult")
    fun confirmDownload(
        item: SampleData?,
        action: Int,
        position: Int
    ) {
        showDownloadDialog(item, action, position)
    }

    /**
     * Builds the download source as listenUploadBookDir, a separator, the bookCode, then
     * "/Subject" and a separator; for bookCode "B1" that is the upload dir followed by
     * "/B1/Subject/", with target "<qCode>.zip".
     */
    fun showDownloadDialog(item: SampleData?, action: Int, position: Int) {
        val sourceTag: String =
            AppDirs.listenUploadBookDir + File.separator + item?.bookCode + "/Subject" + File.separator
        val dialog = DownloadQuestionDialog(activity)
        // Copies the book's type onto the item before the dialog receives it, which needs bookData
        // and its bookType to be non-null.
        item?.bookType = bookData?.bookType!!
        dialog?.sampleInfo = item
        dialog?.target = item?.qCode + ".zip"
        dialog?.source = sourceTag
        // The dialog carries the action in total and the list index in position, and hands both
        // back to onActionResult, so a successful download opens the same row in the same mode.
        dialog?.total = action
        dialog?.position = position
        dialog?.categoryId = userId
        dialog?.typeId = userToken
        dialog?.show()
        dialog?.onDownloadActionListener = (object : DownloadQuestionDialog.DownloadActionListener {
            override fun onActionResult(isSuccess: Boolean, total: Int, position: Int) {
                if (isSuccess)
                    // A failed download does nothing here; the row stays as it was.
                    startQuestion(total, position)
            }
        })
    }

    /**
     * Online, passes action and position to loadAnswerState so the later callback can find the
     * same row; offline, it navigates at once using the answer fields already stored on the item.
     */
    fun startQuestion(action: Int, position: Int) {
        val items = adapter?.getItems();
        val item = items?.get(position)
        // This starting value is always overwritten by the branch below.
        var answerType: Int = AnswerTypeEntry.PRACTICE.type
        // An action of 1 means practice; every other value, including the adapter's plain action
        // codes, means test.
        if (action == 1) {
            answerType = AnswerTypeEntry.PRACTICE.type
        } else {
            answerType = AnswerTypeEntry.TEST.type
        }
        if (NetworkUtils.isNetworkConnected()) {
            presenter?.loadAnswerState(
                action,
                position,
                userId,
                userToken,
                item?.qCode,
                answerType.toString()
            )
        } else {
            ARouter.getInstance().build("/listenspeak/firstpager")
                .withString("bookCode", item?.bookCode)
                .withString("qPCode", item?.qCode)
                .withString("qPTitle", item?.titleText)
                .withString("bookTitle", bookData?.bookName)
                .withString("version", item?.version)
                .withInt("bookType", bookData?.bookType!!.toInt())
                .withInt("answerType", answerType)
                .withString("isAnswered", item?.isAnswered)
                .withString("answerCode", item?.answerCode)
                .withString("answerDate", item?.answerDate)
                .withString("dataStatus", item?.dataStatus)
                .withString("userMark", item?.userMark)
                .navigation(activity)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.controller_listen_speak_sample
    }

    override fun initPresenter() {
        // MockTestPresenter receives this controller as its view, so its results arrive through
        // the ResultView overrides below.
        presenter =
            MockTestPresenter(this).apply { setTag(this@ListenSpeakSampleController.javaClass.toString()) }
        addPresenter(presenter!!, this)

        orderPresenter =
            PayPresenter(activity).apply { setTag(this@ListenSpeakSampleController.javaClass.name) }
        addPresenter(orderPresenter!!, this)
    }

    /**
     * Hides the network-state layout, then passes isPay to the adapter as practiceFlag, IsTeacher
     * as examFlag and userId as freeFlag before replacing the rows; dataList must be non-null.
     */
    override fun showResult(position: Int, bean: ListenSpeakSample?) {
        findViewById<NetWorkLayout>(R.id.netWorkLayout)?.setVisibility(View.GONE);
        findViewById<NetWorkLayout>(R.id.netWorkLayout)?.setCurrentState(NetWorkLayout.NetState.NET_NORMAL)
        val isPay = bean?.isPay
        val isTeacher = bean?.IsTeacher

        val dataList = bean?.dataList

        val practiceFlag = isPay
        val examFlag = isTeacher

        adapter?.practiceFlag = practiceFlag
        adapter?.examFlag = examFlag
        adapter?.freeFlag = userId
        questions.clear()
        // Clearing first means a reload replaces the rows instead of adding to them.
        questions.addAll(dataList!!)
        adapter?.notifyDataSetChanged()
    }

    /**
     * A failed load shows the network-state layout in its error state; the list keeps whatever
     * rows it already had.
     */
    override fun showResultMessage(position: Int, msg: String?) {
        findViewById<NetWorkLayout>(R.id.netWorkLayout)?.setVisibility(View.VISIBLE);
        findViewById<NetWorkLayout>(R.id.netWorkLayout)?.setCurrentState(NetWorkLayout.NetState.NET_ERROR)
    }

    /**
     * Unlike showResultMessage, this shows the layout in its empty-data state.
     */
    override fun onRetry() {
        findViewById<NetWorkLayout>(R.id.netWorkLayout)?.setVisibility(View.VISIBLE);
        findViewById<NetWorkLayout>(R.id.netWorkLayout)?.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY)
    }

    /**
     * As in startQuestion, action is the mode (1 means practice, anything else test), and
     * position is the list index.
     */
    override fun showResultCount(action: Int, position: Int) {
        val items = adapter?.getItems();
        val item = items?.get(position)
        val practiceType: Int = AnswerTypeEntry.PRACTICE.type
        val type: Int
        if (action == 1) {
            type = AnswerTypeEntry.PRACTICE.type
        } else {
            type = AnswerTypeEntry.TEST.type
        }
        // The item's stored answerType is a numeric string compared with the requested mode; for
        // example, with action 1 and a stored value equal to PRACTICE.type, the saved answer
        // fields are sent, and otherwise blanks are sent, so the question page receives no earlier
        // answer.
        val answerType = item?.answerType
        // An empty or null stored answerType always takes the blank branch.
        if (!answerType.isNullOrEmpty() && type == answerType.toInt()) {
            //show detail
            ARouter.getInstance().build("/listenspeak/firstpager")
                .withString("bookCode", item?.bookCode)
                .withString("qPCode", item?.qCode)
                .withString("qPTitle", item?.titleText)
                .withString("bookTitle", bookData?.bookName)
                .withString("version", item?.version)
                .withString("isAnswered", item?.isAnswered)
                .withString("answerCode", item?.answerCode)
                .withString("answerDate", item?.answerDate)
                .withString("dataStatus", item?.dataStatus)
                .withString("userMark", item?.userMark)
                .withInt("bookType", bookData?.bookType!!.toInt())
                .withInt("answerType", type)
                .navigation(activity)
        } else {
            //redirect
            ARouter.getInstance().build("/listenspeak/firstpager")
                .withString("bookCode", item?.bookCode)
                .withString("qPCode", item?.qCode)
                .withString("qPTitle", item?.titleText)
                .withString("bookTitle", bookData?.bookName)
                .withString("version", item?.version)
                .withString("isAnswered", "")
                .withString("answerCode", "")
                .withString("answerDate", "")
                .withString("dataStatus", "")
                .withString("userMark", "")
                .withInt("bookType", bookData?.bookType!!.toInt())
                .withInt("answerType", type)
                .navigation(activity)
        }
    }

    /**
     * Unlike showResultCount, this takes its answer fields from the arguments rather than from the
     * item; answerType must be a numeric string because it is converted with toInt.
     */
    override fun showResultDetail(
        position: Int,
        isAnswered: String?,
        answerType: String?,
        answerCode: String?,
        answerDate: String?,
        dataStatus: String?,
        userMark: String?
    ) {
        val items = adapter?.getItems();
        val item = items?.get(position)
        //show detail
        ARouter.getInstance().build("/listenspeak/firstpager")
            .withString("bookCode", item?.bookCode)
            .withString("qPCode", item?.qCode)
            .withString("qPTitle", item?.titleText)
            .withString("bookTitle", bookData?.bookName)
            .withString("version", item?.version)
            .withString("isAnswered", isAnswered)
            .withString("answerCode", answerCode)
            .withString("answerDate", answerDate)
            .withString("dataStatus", dataStatus)
            .withString("userMark", userMark)
            .withInt("bookType", bookData?.bookType!!.toInt())
            .withInt("answerType", answerType!!.toInt())
            .navigation(activity)
    }

    /**
     * Clears requesting so the user can tap pay again after a warning.
     */
    override fun showWarning(msg: String?) {
        requesting = false
        ToastUtils.showShortToast(msg)
    }

    /**
     * Starts PayOrderActivity with the book and price details; info must be non-null, and
     * requesting stays true until a payment callback or an EventBusPay clears it.
     */
    override fun showPayInfo(info: PayInfo?) {
        val intent: Intent = Intent(activity, PayOrderActivity::class.java)
        intent.putExtra("BookCode", bookData?.bookCode)
        intent.putExtra("BookTitle", bookData?.bookName)
        intent.putExtra("BookImage", bookData?.coverImage)
        intent.putExtra("PayPrice", info!!.payPrice)
        intent.putExtra("Price", info.price)
        intent.putExtra("UserCouponID", info.userCouponID)
        intent.putExtra("DiscountPrice", info.discountPrice)
        intent.putExtra("CouponValue", info.couponValue)
        intent.putExtra("CouponID", info.couponID)
        intent.putExtra("UserBalance", info.userBalance)
        startActivity(intent)
    }

    override fun showPayError(msg: String?) {
        requesting = false
        ToastUtils.showShortToast(msg)
    }

    override fun showPayResult(result: String?, msg: String?) {
        requesting = false
    }

    /**
     * Being sticky, the event is delivered even when it was posted before this subscriber
     * registered; removing it stops it from being delivered again on the next registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventBusPay(eventBusPay: EventBusPay) {
        EventBus.getDefault().removeStickyEvent(eventBusPay)
        val orderStaus: Int = eventBusPay.type
        // Every payment event clears requesting, but only type 0 refreshes the list.
        requesting = false
        if (orderStaus == 0) {
            refreshAfterPay()
        }
    }

    /**
     * Removed at once for the same reason as in onEventBusPay; only type 1 reloads, and other
     * types are consumed with no effect.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventActionDownload(eventType: RefreshSampleEventBus) {
        EventBus.getDefault().removeStickyEvent(eventType)
        if (eventType.type == 1) {
            loadData()
        }
    }

    /**
     * Marks the book as paid and redraws straight away, then reloads from the presenter so the
     * flags sent by showResult also change.
     */
    private fun refreshAfterPay() {
        bookData?.isPay = "1"
        adapter?.notifyDataSetChanged()
        presenter?.loadMockTest(bookData?.bookCode, userId, userToken)
    }

    /**
     * Each override only calls its super method; with refresh and load-more disabled in initView,
     * no list action hangs on these callbacks.
     */
    class RefreshListener : RefreshListenerAdapter() {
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
