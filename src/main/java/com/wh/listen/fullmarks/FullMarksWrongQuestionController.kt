/*
 * Shows the wrong-question book screen. loadData asks the presenter for data by bookCode and user.
 * The presenter answers through showWrongQuestion, which stores the result in the view model's
 * LiveData, and the observer registered in initView then fills the counters, the state layout and
 * the list. Tapping a row routes to the review screen with that row's fields. A main-thread event
 * after a successful submission fetches the same data again.
 */
package com.wh.listen.fullmarks

import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.flyco.roundview.RoundTextView
import com.gardavio.eng100.base.utils.ToastUtils
import com.gardavio.eng100.base.view.NetWorkLayout
import com.gardavio.eng100.base.view.NoListView
import com.wh.listen.fullmarks.adapter.WrongQuestionAdapter
import com.wh.listen.fullmarks.data2.ErrorData
import com.wh.listen.fullmarks.data2.WrongQuestion
import com.wh.listen.fullmarks.download.WrongQuestionView
import com.wh.listen.fullmarks.presenter.WrongQuestionPresenter
import com.wh.listen.fullmarks.viewmodel.WrongQuestionViewModel
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.event.EventBusFlag
import com.wh.tlbfb.qv.common.onClick
import com.wh.tlbfb.qv.ui.base.BaseController
import kotlin.jvm.JvmField
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 主要功能：满分宝典-错题本
 */
@Route(path = "/fullmarks/wrongquestion")
class FullMarksWrongQuestionController : BaseController(), WrongQuestionView {
    /**
     * Set in initPresenter. Until then the safe calls in loadData and eventBusFunc do nothing.
     */
    var presenter: WrongQuestionPresenter? = null
    /**
     * Set in initView. showWrongQuestion writes through it, so a result that arrives before
     * initView has run is dropped.
     */
    var viewModel: WrongQuestionViewModel? = null

    override fun getLayoutId(): Int {
        return R.layout.controller_full_marks_wrong_question
    }

    override fun initPresenter() {
        presenter = WrongQuestionPresenter(activity)
        presenter?.setTag(this.javaClass.name)
        attachView(presenter, this)
    }

    override fun initView() {
        immersionBar?.titleBar(R.id.toolbar)?.init()

        val toolbarLine: View? = findViewById<View>(R.id.view_toolbar_line)
        val toolbarTitle: TextView? =
            findViewById<View>(R.id.toolbar)?.findViewById<TextView>(R.id.toolbarTitle)
        val actionBack: ConstraintLayout? =
            findViewById<View>(R.id.toolbar)?.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)

        toolbarLine?.visibility = View.GONE
        toolbarTitle?.text = "错题本"
        actionBack?.onClick {
            onBackPressed()
        }

        val sweepWrongAction: RoundTextView? = findViewById<RoundTextView>(R.id.sweepWrongAction)
        sweepWrongAction?.visibility = View.GONE

        // NET_NULL opens the system wireless settings and NET_ERROR retries through loadData. Any
        // other state is ignored.
        findViewById<NetWorkLayout>(R.id.netWorkLayout).setOnNetWorkClickListener { view, state ->
            if (state === NetWorkLayout.NetState.NET_NULL) {
                startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
            } else if (state === NetWorkLayout.NetState.NET_ERROR) {
                loadData()
            }
        }

        viewModel = ViewModelProvider(this).get(WrongQuestionViewModel::class.java)
        // With this controller as lifecycle owner, updates arrive only while it is at least
        // started. Each new WrongQuestion rebuilds the whole screen.
        viewModel?.wrongQuestion?.observe(this, {
            val remain = it.remain
            val reduce = it.reduce
            val todayReduce = it.todayreduce

            findViewById<TextView>(R.id.tvRemainWrongQuestionCount).text =
                remain.toString()

            findViewById<TextView>(R.id.tvEliminateCount).text =
                reduce.toString()

            findViewById<TextView>(R.id.tvTodayEliminateCount).text =
                todayReduce.toString()

            // A non-empty list shows NET_NORMAL and an empty one shows NET_DATA_EMPTY. The adapter
            // is rebuilt from a mutable copy in both cases.
            val errordata = it.errordata!!
            if (errordata.isNotEmpty()) {
                findViewById<NetWorkLayout>(R.id.netWorkLayout)?.currentState =
                    NetWorkLayout.NetState.NET_NORMAL
            } else {
                findViewById<NetWorkLayout>(R.id.netWorkLayout)?.currentState =
                    NetWorkLayout.NetState.NET_DATA_EMPTY
            }
            findViewById<NoListView>(R.id.wrongQuestionSectionListView).adapter =
                WrongQuestionAdapter(errordata?.toMutableList())
            // The listener is replaced on every update. position indexes the same errordata list
            // the adapter was built from, so the tapped row and the routed item match.
            findViewById<NoListView>(R.id.wrongQuestionSectionListView).setOnItemClickListener { parent, view, position, id ->
                val data: ErrorData? = errordata[position]

                // Passes bookCode and the row's question-type and special-item identifiers and
                // names to the review screen, in practice answer mode.
                ARouter.getInstance()
                    .build("/fullmarks/wrongquestionreview")
                    .withString("bookCode", bookCode)
                    .withString("questionTypeName", data?.questiontypename)
                    .withString("questionType", data?.questiontype)
                    .withString("specialItemID", data?.specialitemid)
                    .withString("specialItemName", data?.specialitemname)
                    .withInt("answerType", AnswerTypeEntry.PRACTICE.type)
                    .navigation(activity)
            }
        })

        sweepWrongAction?.onClick {
        }

    }

    /**
     * Filled by the ARouter injector from the "bookCode" extra. The empty-string default holds
     * only until that injection.
     */
    @Autowired
    @JvmField
    var bookCode: String? = ""

    override fun loadData() {
        // userId and userToken are inherited. The result comes back through showWrongQuestion, not
        // as a return value.
        presenter?.fetchWrongQuestion(bookCode, userId, userToken)
    }


    override fun showToast(message: String?) {
        ToastUtils.showShortToast(message)
    }

    override fun showLoading() {
        super.showLoading()
    }

    override fun hideLoading() {
        super.hideLoading()
    }

    /**
     * LiveData.value may only be set on the main thread, so this must be called there.
     */
    override fun showWrongQuestion(wrongQuestion: WrongQuestion) {
        viewModel?.wrongQuestion?.value = wrongQuestion
    }

    /**
     * Runs on the main thread. Only Notification_submit_success_listview triggers a refetch, which
     * keeps the counts current after a submission. Every other flag is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBusFunc(flag: EventBusFlag) {
        when (flag) {
            EventBusFlag.Notification_submit_success_listview -> {
                presenter?.fetchWrongQuestion(bookCode, userId, userToken)
            }
            else -> {
            }
        }
    }
}
