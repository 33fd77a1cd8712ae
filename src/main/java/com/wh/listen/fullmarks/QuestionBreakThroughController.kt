/*
 * Screen for a question set. On loadData it asks a CoursePartPresenter for the special list,
 * passing the injected part, book, question type and level values along with the user's id and
 * token. initPresenter creates the presenter and attaches it with this screen as its
 * CoursePartView. If loadData ran first, presenter would still be null and the ?. call would skip
 * the request without any error. All CoursePartView callbacks here are empty except showToast, so
 * results reach the user only as toasts.
 */
package com.wh.listen.fullmarks

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.gardavio.eng100.base.utils.ToastUtils
import com.wh.listen.fullmarks.data2.CourseInfo
import com.wh.listen.fullmarks.data2.Level
import com.wh.listen.fullmarks.data2.PartInfo
import com.wh.listen.fullmarks.data2.QuestionData
import com.wh.listen.fullmarks.data2.QuestionType
import com.wh.listen.fullmarks.data2.SpecialData
import com.wh.listen.fullmarks.download.CoursePartView
import com.wh.listen.fullmarks.presenter.CoursePartPresenter
import com.wh.listen.fullmarks.R
import com.wh.tlbfb.qv.ui.base.BaseController
import com.wh.tlbfb.qv.common.singleClick

@Route(path = "/fullmarks/questionbreakthrough")
class QuestionBreakThroughController : BaseController(),CoursePartView {

    @Autowired
    @JvmField
    var levelList: ArrayList<Level>?=null

    @Autowired
    @JvmField
    var questionTypeList: ArrayList<QuestionType>?=null

    /**
     * Nullable only in type; the injector uses the current value with !! as its default, so it
     * must not be null when injection runs, and the same holds for partSign and answerType.
     */
    @Autowired
    @JvmField
    var partID: Int?=0

    @Autowired
    @JvmField
    var partSign: Int?=0

    @Autowired
    @JvmField
    var bookCode: String?=""

    @Autowired
    @JvmField
    var partName: String?=""

    @Autowired
    @JvmField
    var answerType: Int?=0

    @Autowired
    @JvmField
    var isTeacher: String?=""

    @Autowired
    @JvmField
    var isPay: String?=""
    var position: Int=0
    var count: Int = 0
    var presenter: CoursePartPresenter?= null
    /**
     * Passes partID, partSign and bookCode as they are, including null when their extras were
     * missing.
     */
    override fun loadData() {
        presenter?.loadSpecialList(userId, userToken, partID, partSign, bookCode, questionTypeList, levelList)
    }


    override fun initView() {
        (immersionBar)?.apply {
            titleBar(R.id.toolbar)?.apply {
                init()
            }
        }
        // Hides the toolbar's bottom divider; the ?. call skips this when the layout has no such
        // view.
        findViewById<View>(R.id.view_toolbar_line)?.visibility = View.GONE
        findCachedViewById(R.id.toolbar)?.findViewById<TextView>(R.id.toolbarTitle)?.apply {

            text = "套题突破"
        }
        val toolbar = findCachedViewById(R.id.toolbar)
        // The back button uses onBackPressed, so it behaves like the system back key.
        toolbar?.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)?.let {
            it.singleClick { onBackPressed() }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.controller_question_break_through
    }

    /**
     * Creates the presenter from the host activity and tags it with this class's fully qualified
     * name before attaching it.
     */
    override fun initPresenter() {
        presenter = CoursePartPresenter(activity)
        presenter?.setTitle(javaClass.name)
        attachPresenter(presenter, this)
    }

    override fun showCourseInfo(courseInfo: CourseInfo) {

    }

    override fun showPartList(partInfoList: List<PartInfo>) {

    }

    /**
     * Empty, so the special list the presenter loads is not displayed by this screen.
     */
    override fun showSpecialList(list: List<SpecialData>?) {

    }

    override fun showQuestions(list: List<QuestionData>?) {

    }

    override fun showQuestionList(
        currentPartId: Int?,
        currentPartName: String?,
        specialName: String?,
        data: List<QuestionData>?,
    ) {

    }

    override fun showSpecialMap(map: MutableMap<String, MutableList<SpecialData>>?) {

    }

    override fun showQuestionMap(map: MutableMap<String, MutableList<QuestionData>>?) {

    }

    override fun showCourseCount(specialId: Int) {


    }

    /**
     * The only callback with behaviour; the message, null included, goes straight to ToastUtils.
     */
    override fun showToast(s: String?) {

        ToastUtils.showShortToast(s)
    }


    private var viewCache: HashMap<Int,View?>? = null

    fun clearFindViewByIdCache(){
        viewCache?.clear()
    }

    /**
     * The same lazily created id-to-view cache as the web screen: a stored null is searched again
     * on each call, and the first call creates the map.
     */
    fun findCachedViewById(i: Int): View?{
        viewCache?.let {
            var view = it[i]
            if (view == null) {
                view = findViewById(i)
                it[i] = view
            }
            return view
        } ?: run {
            viewCache = HashMap()
            var view = viewCache!![i]
            if (view == null) {
                view = findViewById(i)
                viewCache!![i] = view
            }
            return view
        }
    }

}
