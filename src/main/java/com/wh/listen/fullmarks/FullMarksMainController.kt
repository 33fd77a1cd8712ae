/*
 * Shows a book's list of practice parts and opens the matching part screen when one is tapped.
 * loadData asks the presenter for the book's part list. showPartList stores it in the view model's
 * LiveData, and the observer set up in initView rebuilds the list adapter and click handler from
 * each new value. EventBus events feed the same state: a PartCellCache updates one part's lastData
 * and republishes the list, and a sticky CourseInfo overwrites isPay, which later taps forward.
 * presenter and viewModel stay null until initPresenter and initView set them, and the safe calls
 * turn earlier use into no-ops.
 */
package com.wh.listen.fullmarks

import android.view.View
import android.widget.AdapterView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.utils.NetworkUtils
import com.gardavio.eng100.base.utils.ToastUtils
import com.gardavio.eng100.base.view.NoListView
import com.wh.listen.fullmarks.adapter.FullMarksSectionsAdapter
import com.wh.listen.fullmarks.data2.CourseInfo
import com.wh.listen.fullmarks.data2.PartCellCache
import com.wh.listen.fullmarks.data2.PartInfo
import com.wh.listen.fullmarks.data2.QuestionData
import com.wh.listen.fullmarks.data2.SpecialData
import com.wh.listen.fullmarks.download.CoursePartView
import com.wh.listen.fullmarks.presenter.CoursePartPresenter
import com.wh.listen.fullmarks.viewmodel.FullMarksViewModel
import com.wh.tlbfb.qv.ui.base.BaseController
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.wh.tlbfb.qv.common.singleClick

/**
 * 高分练习
 */
@Route(path = "/fullmarks/main")
class FullMarksMainController : BaseController(), CoursePartView {

    private var toolbarTitle: TextView? = null
    private var toolbarBack: ConstraintLayout? = null
    private var toolbarBackImage: AppCompatImageView? = null
    private var toolbarRight: ConstraintLayout? = null
    private var toolbarLine: View? = null
    private var presenter: CoursePartPresenter? = null
    /**
     * Created in initView; showPartList and onEventBus do nothing before that.
     */
    private var viewModel: FullMarksViewModel? = null;

    /**
     * The injector sets this from the intent extra of the same name and may set it to null; it
     * keys the part-list load and is forwarded to every screen opened here.
     */
    @JvmField
    @Autowired
    var bookCode: String? = ""

    @JvmField
    @Autowired
    var bookTitle: String? = ""

    @JvmField
    @Autowired
    var bookPicture: String? = ""

    @JvmField
    @Autowired
    var isTeacher: String? = "0"

    /**
     * onEventBusPay can change this later, so each navigation forwards the value current at tap
     * time.
     */
    @JvmField
    @Autowired
    var isPay: String? = "0"

    override fun getLayoutId(): Int = R.layout.controller_full_marks_main

    override fun loadData() {
        presenter?.loadPartList(userId, userToken, bookCode)
    }

    override fun initView() {
        // Lays the toolbar under a translucent status bar with light status-bar text; the whole
        // chain is skipped if immersionBar is null.
        immersionBar?.titleBar(findViewById<View>(R.id.toolbar))
            ?.statusBarColor(R.color.translate)
            ?.statusBarDarkFont(false)
            ?.flymeOSStatusBarFontColor(R.color.white)
            ?.init()
        toolbarBackImage = findViewById(R.id.toolbarImageBack)
        toolbarLine = findViewById(R.id.view_toolbar_line)
        // Title and back views are looked up inside the toolbar view, the others across the whole
        // layout.
        toolbarTitle = findViewById<View>(R.id.toolbar)?.findViewById(R.id.toolbarTitle)
        toolbarBack = findViewById<View>(R.id.toolbar)?.findViewById(R.id.cons_toolbar_Back)
        toolbarRight = findViewById(R.id.cons_toolbar_Right)
        toolbarBackImage?.setImageResource(R.drawable.vector_drawable_white_back)
        findViewById<View>(R.id.toolbar).setBackgroundColor(AndroidUtils.getColor(R.color.translate))
        toolbarRight?.visibility = View.GONE
        toolbarBack?.visibility = View.VISIBLE
        toolbarLine?.visibility = View.GONE
        toolbarTitle?.setTextColor(AndroidUtils.getColor(R.color.white))
        // toString turns a null bookTitle into the text "null" rather than an empty title.
        toolbarTitle?.text = bookTitle.toString()

        toolbarBack?.let { v ->
            v.singleClick {
                onBackPressed()
            }
        }
        // The wrong-question screen needs only bookCode; offline taps just show a toast and stop.
        findViewById<RelativeLayout>(R.id.rlWrongQuestion)?.let { v ->
            v.singleClick {
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtils.showShortToast(AndroidUtils.getString(R.string.NoNetWorkCheckPrompt))
                    return@singleClick
                }
                ARouter.getInstance()
                    .build("/fullmarks/wrongquestion")
                    .withString("bookCode", bookCode)
                    .navigation()
            }
        }
        viewModel = ViewModelProviders.of(this).get(FullMarksViewModel::class.java)
        // Runs for every new list value, including republishes from onEventBus, so the adapter and
        // click listener are rebuilt around the latest list t.
        viewModel?.partList?.observe(this, Observer { t ->
            val mAdapter = FullMarksSectionsAdapter(activity, t!!.toMutableList())
            findViewById<NoListView>(R.id.qSectionsListView).adapter = mAdapter
            findViewById<NoListView>(R.id.qSectionsListView).onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    if (!NetworkUtils.isNetworkConnected()) {
                        ToastUtils.showShortToast(AndroidUtils.getString(R.string.NoNetWorkCheckPrompt))
                        return@OnItemClickListener
                    }

                    // position indexes the same list the adapter was built from, so item is the
                    // tapped row.
                    val item = t[position]
                    // Copied into ArrayList because withParcelableArrayList takes one; a null
                    // level or questionType stays null.
                    val levelList = item.level?.let { ArrayList(it) }
                    val questionTypeList = item.questionType?.let { ArrayList(it) }

                    // partSign picks the screen: 1 opens the skills section, 2 to 4 the special
                    // section, and any other value or null does nothing.
                    when (item.partSign) {
                        1 -> {
                            ARouter.getInstance()
                                .build("/fullmarks/skillssection")
                                .withInt("partID", item.partID!!)
                                .withInt("partSign", item.partSign!!)
                                .withInt("answerType", item.answerType!!)
                                .withString("isTeacher", isTeacher)
                                .withString("isPay", isPay)
                                .withString("bookCode", bookCode)
                                .withString("bookTitle", bookTitle)
                                .withString("bookPicture", bookPicture)
                                .withString("partName", item.partName)
                                .withParcelableArrayList("levelList", levelList)
                                .withParcelableArrayList("questionTypeList", questionTypeList)
                                .navigation()
                        }
                        2, 3, 4 -> {
                            ARouter.getInstance()
                                .build("/fullmarks/specialsection")
                                .withInt("partID", item.partID!!)
                                .withString("partName", item.partName!!)
                                .withInt("partSign", item.partSign!!)
                                .withInt("answerType", item.answerType!!)
                                .withString("isTeacher", isTeacher)
                                .withString("isPay", isPay)
                                .withString("bookCode", bookCode)
                                .withString("bookTitle", bookTitle)
                                .withString("bookPicture", bookPicture)
                                .withParcelableArrayList("levelList", levelList)
                                .withParcelableArrayList("questionTypeList", questionTypeList)
                                .navigation()
                        }
                    }
                }
        })
    }

    /**
     * Only the first part whose partID matches the event's is changed, in place, and the same list
     * object is published again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    fun onEventBus(partCellCache: PartCellCache?) {
        // Events arriving before any list is loaded are ignored.
        val list: List<PartInfo> = viewModel?.partList?.value ?: return
        val partInfo = list?.firstOrNull { it.partID == partCellCache?.partID }
        // lastData is copied only when it is non-empty and not the text "null" in any letter case,
        // so "" or "NULL" keeps the old value.
        if (!partCellCache?.lastData.isNullOrEmpty() && partCellCache?.lastData?.equals("null", true) == false) {
            partInfo?.lastData = partCellCache?.lastData
        }
        // Setting the same list again still makes LiveData notify the observer in initView, which
        // rebuilds the adapter so the new lastData shows.
        viewModel?.partList?.value = list
    }

    override fun initPresenter() {
        presenter = CoursePartPresenter(activity)
        presenter?.setTitle(this.javaClass.name)
        // Links the presenter to this view so its callbacks reach the show methods below.
        attachView(presenter, this)
    }

    /**
     * Left empty; this screen uses only the part list from the presenter's callbacks.
     */
    override fun showCourseInfo(courseInfo: CourseInfo) {

    }

    override fun showPartList(partInfoList: List<PartInfo>) {
        // Setting the value triggers the list observer from initView.
        viewModel?.partList?.value = partInfoList
    }

    override fun showSpecialList(list: List<SpecialData>?) {

    }

    override fun showQuestions(list: List<QuestionData>?) {

    }

    override fun showQuestionList(
        partID: Int?,
        isPay: String?,
        bookTitle: String?,
        list: List<QuestionData>?
    ) {
    }

    override fun showSpecialMap(map: MutableMap<String, MutableList<SpecialData>>?) {
    }

    override fun showQuestionMap(map: MutableMap<String, MutableList<QuestionData>>?) {
    }

    override fun showCourseCount(totalCount: Int) {

    }

    /**
     * Presenter messages are dropped; no toast is shown.
     */
    override fun showToast(msg: String?) {

    }

    /**
     * Sticky, so a CourseInfo posted before this controller registered is still delivered, and
     * later taps forward the updated isPay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventBusPay(courseInfo: CourseInfo) {
        this.isPay = courseInfo.isPay
    }
}
