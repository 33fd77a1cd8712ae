/*
 * Shows a list of wrong questions, reached by route, either for a special item or for a work
 * record. loadData asks the presenter for data, and the presenter answers through the
 * QuestionPagerView callbacks, which store results in WrongQuestionViewModel. Observers set in
 * initView then act on those results: a title is parsed into a pager model, the pager model is
 * turned into view entries, and entries fill the list. The network layout tracks normal and error
 * states and retries loadData on error. Callbacks that arrive before initView sets viewModel are
 * dropped by the null-safe calls.
 */
package com.wh.listen.fullmarks

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.flyco.roundview.RoundTextView
import com.gardavio.eng100.base.utils.StringUtils
import com.gardavio.eng100.base.utils.ToastUtils
import com.gardavio.eng100.base.view.NetWorkLayout
import com.gardavio.eng100.base.view.NoLinearLayoutManager
import com.wh.listen.fullmarks.adapter.QuestionReviewAdapter
import com.wh.listen.fullmarks.download.QuestionPagerView
import com.wh.listen.fullmarks.presenter.FullMarksQuestionPagerPresenter
import com.wh.listen.fullmarks.viewmodel.WrongQuestionViewModel
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.QuestionViewEntry
import com.wh.tlbfb.qv.ui.base.BaseController
import com.wh.tlbfb.qv.common.singleClick

@Route(path = "/fullmarks/wrongquestionreview")
class QuestionReviewController :
    BaseController(),
    QuestionPagerView{

    /**
     * Filled from intent extras by the generated injector; a missing extra leaves null, not the
     * empty default.
     */
    @Autowired
    @JvmField
    var specialItemID: String? = ""

    @Autowired
    @JvmField
    var specialItemName: String? = ""

    @Autowired
    @JvmField
    var questionType: String? = ""

    @Autowired
    @JvmField
    var bookCode: String? = ""

    @Autowired
    @JvmField
    var questionTypeName: String? = ""

    @Autowired
    @JvmField
    var workID: String? = ""

    @Autowired
    @JvmField
    var workType: String? = ""

    private val uuid: String = StringUtils.getUUID()

    /**
     * Internal so DebouncedClickListener can read the current question JSON from title.
     */
    internal var viewModel: WrongQuestionViewModel? = null

    internal val hostActivity: AppCompatActivity
        get() = activity

    override fun loadData() {
        showLoading()
        // An empty or null workID selects the special-item request with book, item and type;
        // otherwise the work record is loaded by its ID.
        if (workID.isNullOrEmpty()) {
            presenter?.submitAnswers(
                bookCode,
                specialItemID,
                questionType,
                userId, userToken
            )
        } else {
            presenter?.submitRecord(userId, workID, userToken)
        }
    }

    override fun initView() {
        immersionBar?.titleBar(R.id.toolbar)?.init()
        val toolbarTitle = findViewById<View>(R.id.toolbar)?.findViewById<TextView>(R.id.toolbarTitle)
        val cons_toolbar_Back = findViewById<View>(R.id.toolbar)?.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)
        cons_toolbar_Back?.let {
            it.singleClick {
                onBackPressed()
            }
        }
        if (workID.isNullOrEmpty()) {
            // For example, type name Listening and item name Unit 1 give the title Listening-Unit
            // 1.
            toolbarTitle?.text = questionTypeName + "-" + specialItemName
        } else {
            toolbarTitle?.text = "错题作业"
        }
        val netWorkLayout = findViewById<NetWorkLayout>(R.id.netWorkLayout)
        netWorkLayout.setOnNetWorkClickListener(object : NetWorkLayout.OnNetWorkClickListener {
            override fun onNetWorkClick(v: View, state: NetWorkLayout.NetState) {
                // No connection opens the system wireless settings; an error state retries the
                // load.
                if (state === NetWorkLayout.NetState.NET_NULL) {
                    startActivity(Intent("android.settings.WIRELESS_SETTINGS"))
                } else if (state === NetWorkLayout.NetState.NET_ERROR) {
                    loadData()
                }
            }
        })

        val questionReviewList = findViewById<RecyclerView>(R.id.questionReviewList)
        questionReviewList.layoutManager = NoLinearLayoutManager(context)
        questionReviewList.itemAnimator = DefaultItemAnimator()

        viewModel = ViewModelProvider(this).get(WrongQuestionViewModel::class.java)
        // Each new pager model goes back to the presenter, which later reports entries through
        // showEntries.
        viewModel?.pagerModel?.observe(this, { pagerModel -> presenter?.loadQuestionViews(pagerModel) })
        // Every entries update builds a fresh adapter over a mutable copy, replacing the previous
        // list contents.
        viewModel?.entries?.observe(this, { entries ->
            val adapter = QuestionReviewAdapter(
                activity,
                entries.toMutableList()
            )
            val recyclerView = findViewById<RecyclerView>(R.id.questionReviewList)
            recyclerView.adapter = adapter
        })

        val answerAction = findViewById<RoundTextView>(R.id.answerAction)
        // Clicks within 300 ms of the last accepted one are ignored.
        answerAction.setOnClickListener(DebouncedClickListener(answerAction, 300L, this))
        viewModel?.title?.observe(this, { questionJson ->
            if (questionJson.isNullOrEmpty().not()) {
                presenter?.parseQuestionJson(questionJson, true)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.controller_wrong_question_review
    }

    private var presenter: FullMarksQuestionPagerPresenter? = null

    override fun initPresenter() {
        presenter = FullMarksQuestionPagerPresenter(activity)
        presenter?.setTitle(this::class.java.name)
        // Attaches with this view so the presenter's results come back through the overridden
        // callbacks below.
        attachPresenter(presenter, this)
    }

    override fun showPagerTitle(title: String?) {
        hideLoading()
        // Setting title triggers the observer in initView, which parses it.
        viewModel?.title?.value = title
    }

    override fun showPager(t: QuestionPagerModel) {
        val netWorkLayout = findViewById<NetWorkLayout>(R.id.netWorkLayout)
        // A pager result also clears any earlier error state.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL)
        viewModel?.pagerModel?.value = t
    }

    /**
     * Ending the load this way shows the normal state. A failed load shows the retry state
     * through showToast.
     */
    override fun hideLoading() {
        super.hideLoading()
        val netWorkLayout = findViewById<NetWorkLayout>(R.id.netWorkLayout)
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL)
    }

    override fun showEntries(questionViewEntryList: List<QuestionViewEntry>) {
        viewModel?.entries?.value = questionViewEntryList
    }

    override fun showToast(message: String?) {
        // hideLoading sets the normal state, so it must run before NET_ERROR is set, or the retry
        // state would be overwritten.
        hideLoading()
        ToastUtils.showShortToast(message)
        val netWorkLayout = findViewById<NetWorkLayout>(R.id.netWorkLayout)
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR)
    }
}
