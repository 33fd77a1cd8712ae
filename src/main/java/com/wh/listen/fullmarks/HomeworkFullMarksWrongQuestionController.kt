/*
 * Shows the wrong-question summary for one homework (remaining, eliminated, eliminated today) and
 * its list, and lets the student open a practice review or, once none remain, submit an empty
 * answer that closes the work. loadData asks the AnswerSubmitPresenter to fetch; the presenter
 * answers through showWrongDetail, which sets the review button and pushes the result into the
 * ViewModel's LiveData. The observer registered in initView then renders the counts, the list and
 * the network-layout state, and may open the confirm dialog. A submit success from the presenter
 * or the event bus ends in leaving the screen or in a fresh fetch.
 */
package com.wh.listen.fullmarks

import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.flyco.roundview.RoundTextView
import com.gardavio.eng100.base.bean.RefreshHomeworkEvent
import com.gardavio.eng100.base.utils.StringUtils
import com.gardavio.eng100.base.utils.ToastUtils
import com.gardavio.eng100.base.view.NetWorkLayout
import com.gardavio.eng100.base.view.NetWorkLayout.NetState
import com.gardavio.eng100.base.view.NoListView
import com.wh.listen.fullmarks.adapter.HomeworkFullMarksWrongQuestionAdapter
import com.wh.listen.fullmarks.data2.WrongQuestion
import com.wh.listen.fullmarks.presenter.AnswerSubmitPresenter
import com.wh.listen.fullmarks.download.WrongQuestionDetailView
import com.wh.listen.fullmarks.viewmodel.WrongQuestionViewModel
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.event.EventBusFlag
import com.wh.tlbfb.qv.ui.base.BaseController
import kotlin.jvm.JvmField
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.wh.tlbfb.qv.common.singleClick

// 作业模式下的错题
@Route(path = "/fullmarks/homeworkwrongquestion")
class HomeworkFullMarksWrongQuestionController : BaseController(), WrongQuestionDetailView {
    override fun getLayoutId(): Int = R.layout.controller_homework_full_marks_wrong_question

    /**
     * The presenter is tagged with this class name and attached to this view so its callbacks land
     * in the WrongQuestionDetailView methods below.
     */
    override fun initPresenter() {
        presenter = AnswerSubmitPresenter(activity)
        presenter?.setTag(this::class.java.name)
        attachView(presenter, this)
    }

    /**
     * The route fields are filled from the launching Intent's extras; a missing extra leaves null,
     * not the empty default.
     */
    @Autowired(name = "bookCode")
    @JvmField
    var bookCode: String? = ""
    @Autowired(name = "workType")
    @JvmField
    var workType: String? = ""
    var viewModel: WrongQuestionViewModel? = null
    var presenter: AnswerSubmitPresenter? = null

    @Autowired(name = "workID")
    @JvmField
    var workId: String? = ""

    @Autowired(name = "status")
    @JvmField
    var status: String? = ""

    @Autowired(name = "isAnswered")
    @JvmField
    var isAnswered: String? = ""

    /**
     * Non-null only while the confirm dialog is open, which keeps repeated LiveData updates from
     * stacking dialogs.
     */
    private var dialog: FullMarksWrongQuestionDialog? = null
    override fun initView() {
        immersionBar?.titleBar(R.id.toolbar)?.init()
        val lineToolbar = findViewById<View>(R.id.view_toolbar_line)
        val toolbar = findViewById<View>(R.id.toolbar)
        val titleTv = toolbar?.findViewById<TextView>(R.id.toolbarTitle)
        val backBt = findViewById<View>(R.id.toolbar)?.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)
        lineToolbar?.visibility = View.GONE
        titleTv?.text = "错题作业"
        backBt?.apply {
            this.singleClick { onBackPressed() }
        }

        // Retry behaviour of the status layout: with no network it opens the system wireless
        // settings, and after a load error it fetches again.
        findViewById<NetWorkLayout>(R.id.netWorkLayout).setOnNetWorkClickListener { view: View, state: NetState ->
            if (state == NetState.NET_NULL) {
                startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
            } else if (state == NetState.NET_ERROR) {
                loadData()
            }
        }

        viewModel = ViewModelProvider(this).get(WrongQuestionViewModel::class.java)
        // All rendering runs here, so each value posted by showWrongDetail redraws the counts,
        // list and state.
        viewModel?.wrongQuestion?.observe(this, Observer<WrongQuestion> {
            val remain = it.remain
            val reduce = it.reduce
            val todayReduce = it.todayreduce

            findViewById<TextView>(R.id.tvRemainWrongQuestionCount).text = remain.toString()
            findViewById<TextView>(R.id.tvEliminateCount).text = reduce.toString()
            findViewById<TextView>(R.id.tvTodayEliminateCount).text = todayReduce.toString()

            val errordata = it.errordata
            // A null or empty errordata shows the empty-data state instead of the list.
            if (errordata != null && errordata.size > 0) {
                findViewById<NetWorkLayout>(R.id.netWorkLayout)?.setCurrentState(NetState.NET_NORMAL)
            } else {
                findViewById<NetWorkLayout>(R.id.netWorkLayout)?.setCurrentState(NetState.NET_DATA_EMPTY)
            }

            findViewById<NoListView>(R.id.wrongQuestionSectionListView).apply {
                // The adapter is replaced only when a list arrived; a null errordata keeps the
                // previous adapter.
                errordata?.let { list -> adapter = HomeworkFullMarksWrongQuestionAdapter(list) }
            }

            // With nothing left to fix, the student is offered to submit the work.
            if (remain == 0) {
                // toBoolean is true only for "true" in any case, so an isAnswered of "" or "1"
                // counts as not answered and shows the dialog.
                if (!isAnswered?.toBoolean()!! && dialog == null) {
                    dialog = FullMarksWrongQuestionDialog(context)
                    dialog?.onClickActionListener = object : FullMarksWrongQuestionDialog.OnClickActionListener {
                        override fun onAction() {
                            val requestParams = buildRequestParams()
                            // The confirm action submits the empty answer built below; success
                            // comes back through showAnswer.
                            presenter?.submitAnswer(this@HomeworkFullMarksWrongQuestionController.userId!!,
                                    workId!!, requestParams, userToken!!)
                        }
                    }
                    // Clearing the field on dismiss lets a later update with remain 0 open the
                    // dialog again.
                    dialog?.setOnDismissListener {
                        dialog = null
                    }
                    dialog?.show()
                }
            }
        })

        // The review button starts hidden; showWrongDetail shows it once error data arrives.
        findViewById<RoundTextView>(R.id.sweepWrongAction)?.apply {
                visibility = View.GONE
            }

        // A status of "2" keeps the review button without a click handler.
        if ("2"== status) {
            findViewById<RoundTextView>(R.id.sweepWrongAction)?.visibility = View.GONE
        } else {
            findViewById<RoundTextView>(R.id.sweepWrongAction)?.apply {
                this.singleClick {
                    // Opens the wrong-question review in practice mode for the same book, work and
                    // work type.
                    ARouter.getInstance().build("/fullmarks/wrongquestionreview")
                            .withString("bookCode", bookCode)
                            .withString("workID", workId)
                            .withString("workType", workType)
                            .withInt("answerType", AnswerTypeEntry.PRACTICE.type)
                            .navigation(this@HomeworkFullMarksWrongQuestionController.context)
                }
            }
        }
    }


    /**
     * Builds the answer payload in two layers: an inner object with an empty QPCode and empty
     * GroupList is encoded and placed as the AnswerInfo string, then the whole answer object is
     * encoded again. Strings are joined as written, with no escaping of title or bookCode.
     */
    private fun buildRequestParams(): String {
        val emptyGroupList = StringBuilder("{\"QPCode\":\"\",")
        emptyGroupList.append("\"GroupList\":[")
        emptyGroupList.append("]}")
        val encodeAnswerInfo = StringUtils.encoder(emptyGroupList.toString())

        // Each submission gets a new UUID as its AnswerCode.
        val answerCode = "\"AnswerCode\":\"" + StringUtils.generateUuid() + "\","
        val questionTitle= "\"QuestionTitle\":\"" + title + "\","
        val bookCode = "\"BookCode\":\"" + this.bookCode + "\","
        val answerInfo = "\"AnswerInfo\":\"" + encodeAnswerInfo + "\","
        val answerDate = "\"AnswerDate\":\"" + StringUtils.currentDateTime() + "\","

        // Every score, duration and identifier field other than AnswerCode, BookCode and
        // QuestionTitle is sent empty or zero, with Version "4".
        val answerJsonString = "{" + answerCode + "\"QuestionCode\":\"\"," + questionTitle + bookCode +
                "\"PartID\":\"\",\"SpecialID\":\"\",\"Level\":\"\",\"AnswerType\":\"\",\"QuestionType\":\"\",\"UserMark\":0,\"DurationTime\":0,\"Star\":0,\"RightRate\":0," +
                answerInfo + answerDate + "\"Version\":\"4\"}"
        return StringUtils.encoder(answerJsonString)
    }

    override fun loadData() {
        presenter?.fetchWrongQuestion(userId, workId, userToken)
    }

    override fun showLoading() {
        super.showLoading()
    }

    override fun hideLoading() {
        super.hideLoading()
    }

    /**
     * The review button's visibility is decided from the same errordata the observer uses for the
     * list state.
     */
    override fun showWrongDetail(wrongQuestion: WrongQuestion) {
        val errorData = wrongQuestion.errordata
        if (errorData == null || errorData.size == 0) {
            findViewById<RoundTextView>(R.id.sweepWrongAction)?.visibility = View.GONE
        } else {
            findViewById<RoundTextView>(R.id.sweepWrongAction)?.visibility = View.VISIBLE
        }
        // Setting the LiveData value triggers the observer in initView, which draws the result.
        viewModel?.wrongQuestion?.value = wrongQuestion
    }

    /**
     * After a successful submit, the dialog is closed and the screen is left, which also posts the
     * refresh event.
     */
    override fun showAnswer(msg: String) {
        dialog?.dismiss()
        onBackPressed()
    }

    override fun showExplanation(msg: String) {
        ToastUtils.showShortToast(msg)
    }

    override fun showToast(msg: String?) {
        ToastUtils.showShortToast(msg)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    fun eventBusFunc(flag: EventBusFlag) {
        when (flag) {
            // A submit-success notification from elsewhere triggers a re-fetch; every other flag
            // is ignored.
            EventBusFlag.Notification_submit_success_listview -> {
                presenter?.fetchWrongQuestion(userId, workId, userToken)
            }
            else -> {}
        }
    }

    override fun onBackPressed() {
        // Posted before leaving so subscribers can refresh the homework list; both the back button
        // and a successful submit pass through here.
        EventBus.getDefault().post(RefreshHomeworkEvent(1))
        super.onBackPressed()
    }
}
