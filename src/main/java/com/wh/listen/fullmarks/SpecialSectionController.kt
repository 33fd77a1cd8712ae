/*
 * Shows one special-practice section as a pager whose pages are split by paper type, by grade, or
 * kept as a single page. The route extras fill the fields. loadData picks a presenter request by
 * partSign, and the presenter reports back through the CoursePartView callbacks; only
 * showSpecialMap, showQuestionMap, showCourseCount and showToast do anything. Both map callbacks
 * follow one build path: they publish the route values and the fetched map into a view model
 * scoped to this controller, build one SpecialSectionPager per tab with matching argument bundles,
 * attach the adapter, then ask the presenter for a cached tab index.
 */
package com.wh.listen.fullmarks

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.tabs.TabLayout
import com.wh.listen.fullmarks.adapter.SpecialSectionPagerAdapter
import com.wh.listen.fullmarks.data2.CourseInfo
import com.wh.listen.fullmarks.data2.Level
import com.wh.listen.fullmarks.data2.PartInfo
import com.wh.listen.fullmarks.data2.QuestionData
import com.wh.listen.fullmarks.data2.QuestionType
import com.wh.listen.fullmarks.data2.SpecialData
import com.wh.listen.fullmarks.download.CoursePartView
import com.wh.listen.fullmarks.presenter.CoursePartPresenter
import com.wh.listen.fullmarks.viewmodel.FullMarksSectionViewModel
import com.wh.tlbfb.qv.common.singleClick
import com.wh.tlbfb.qv.ui.base.BaseController

@Route(path = "/fullmarks/specialsection")
class SpecialSectionController : BaseController(), CoursePartView {

    /**
     * Created in initPresenter. Until then it is null, and every call made through ?. on it is
     * silently skipped.
     */
    var presenter: CoursePartPresenter? = null

    var tabPosition=0
    var pagePosition=0

    // 年级列表
    @Autowired
    @JvmField
    var levelList: ArrayList<Level>? = null
    // 试卷类型列表
    @Autowired
    @JvmField
    var questionTypeList: ArrayList<QuestionType>?=null
    // 专项id
    @Autowired
    @JvmField
    var partId: Int? = 0
    // 专项分类id
    @Autowired
    @JvmField
    var partSign: Int? = 0
    /**
     * answerType, partId and partSign are unwrapped with !! when the page bundles are built, so
     * they may keep the default 0 but an explicit null from the route throws there.
     */
    @Autowired
    @JvmField
    var answerType: Int? = 0
    @Autowired
    @JvmField
    var bookCode: String? = ""
    @Autowired
    @JvmField
    var bookTitle: String? = ""
    //图标
    @Autowired
    @JvmField
    var bookPicture: String? = ""
    //专项名称
    @Autowired
    @JvmField
    var partName: String? = ""
    /**
     * isTeacher and isPay travel as strings and are handed as they are to the view model and to
     * every page bundle.
     */
    @Autowired
    @JvmField
    var isTeacher: String? = ""
    @Autowired
    @JvmField
    var isPay : String? = ""

    /**
     * Starts the fetch that fills the pager. If partSign is 1 or 2 it calls loadSpecialList; if 3
     * or 4, loadQuestionData. Any other value, null included, sends no request, and the pager is
     * never built.
     */
    override fun loadData() {
        initImmersionBar()
        when (partSign) {
            1,2->{
                presenter?.loadSpecialList(userId,userToken,partId,partSign,bookCode,questionTypeList,levelList)
            }
            3,4->{
                // The 0 and the two empty strings are fixed for every request from this screen,
                // while the whole type and grade lists go along with it.
                presenter?.loadQuestionData(0,userId,userToken,partId,partSign,"","",bookCode,questionTypeList,levelList)
            }
        }

    }

    /**
     * Sets up the shared toolbar: it is fitted under the status bar through the immersion bar, its
     * divider is hidden, partName becomes the title and the back area calls onBackPressed.
     */
    override fun initView() {
        immersionBar?.titleBar(R.id.toolbar)?.init()
        val toolbarLine = findViewById<View>(R.id.view_toolbar_line)
        // Title and back views are looked up inside the toolbar view, and every use is null-safe,
        // so a layout without them just skips that step.
        val toolbarTitle = findViewById<View>(R.id.toolbar)?.findViewById<TextView>(R.id.toolbarTitle)
        val toolbarBack = findViewById<View>(R.id.toolbar)?.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)
        //隐藏分隔线
        toolbarLine?.visibility=View.GONE
        //设置标题
        toolbarTitle?.text=partName
        //返回
        toolbarBack?.singleClick {
            onBackPressed()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.controller_special_section
    }

    /**
     * Builds the presenter against the host activity, tags it with this class's name, and attaches
     * it together with this controller as its view.
     */
    override fun initPresenter() {
        presenter = CoursePartPresenter(activity)
        presenter?.setTitle(javaClass.name)
        attachView(presenter, this)
    }

    /**
     * Callbacks this screen does not use are left empty, so results delivered through them are
     * dropped.
     */
    override fun showCourseInfo(courseInfo: CourseInfo) {

    }

    override fun showPartList(partInfoList: List<PartInfo>) {

    }

    override fun showQuestionList(level: Int?, questionType: String?, typeFrom: String?, list: List<QuestionData>?) {

    }

    override fun showQuestions(list: List<QuestionData>?) {

    }

    override fun showSpecialList(list: List<SpecialData>?) {

    }

    /**
     * Builds the pages from grouped special data. For example, three paper types give three tabs,
     * each bundle carrying its type and typeName with level 0. With no types but two grades, two
     * tabs carry each grade's level and name with an empty type. With neither, one page with empty
     * type and name and level 0 is built, and the tab strip is hidden.
     */
    override fun showSpecialMap(map: MutableMap<String, MutableList<SpecialData>>?) {
        // Loading is cleared first, before any step below that can throw on a null route extra.
        hideLoading()
        // ViewModelProviders.of(this) scopes the model to this controller, so later lookups in the
        // same scope get this same instance with the values set here.
        val model = ViewModelProviders.of(this).get(FullMarksSectionViewModel::class.java)
        model.total.value=answerType
        model.sectionSubtitle.value=bookCode
        model.sectionDesc.value=bookTitle
        model.sectionTip.value=bookPicture
        model.sectionCount.value=partId
        model.sectionTitle.value=partName
        model.hintText.value=userId
        model.audioUrl.value=userToken
        model.imageUrl.value=isPay
        model.tag.value=isTeacher
        model.questionTypes.value=questionTypeList
        model.levels.value=levelList
        // This line is the only difference from showQuestionMap: the map goes into specialGroups
        // rather than questionGroups.
        model.specialGroups.value=map

        // The strip is made visible up front; only the branch with no types and no grades hides it
        // again.
        findViewById<LinearLayout>(R.id.llTab)?.visibility=View.VISIBLE
        val pages= arrayListOf<SpecialSectionPager>()

        // Paper types win: grades are used only when the type list is null or empty, even if both
        // lists have entries.
        if (questionTypeList != null && questionTypeList!!.isNotEmpty()) {
            for (i in questionTypeList!!.indices) {//试卷分类
                // Tabs are added to the strip in the same order the pages are appended, so index i
                // of the tabs and of pages refer to the same entry.
                findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab())
                findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)?.text = questionTypeList!![i].typeName
                val specialSectionPager = SpecialSectionPager()
                val bundle=Bundle()
                bundle.putString("questionType", questionTypeList!![i].type)
                bundle.putInt("level", 0)
                bundle.putString("typeName",questionTypeList!![i].typeName)
                bundle.putString("levelName","")
                bundle.putString("bookCode", bookCode)
                bundle.putString("bookTitle", bookTitle)
                bundle.putString("bookPicture", bookPicture)
                bundle.putString("partName", partName)
                bundle.putString("isPay", isPay)
                bundle.putString("isTeacher", isTeacher)
                bundle.putString("userCode", userId)
                bundle.putString("deviceToken", userToken)
                // These three !! unwraps throw if the route set the value to null, before the
                // pager gets any adapter.
                bundle.putInt("partID", partId!!)
                bundle.putInt("partSign", partSign!!)
                bundle.putInt("answerType", answerType!!)
                specialSectionPager.arguments=bundle
                pages.add(specialSectionPager)
            }
        } else if (levelList != null && levelList!!.isNotEmpty()) {//年级
            for (i in levelList!!.indices) {
                findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab())
                findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)?.text = levelList!![i].name
                val specialSectionPager = SpecialSectionPager()
                val bundle=Bundle()
                bundle.putString("questionType", "")
                // Each grade's level is unwrapped with !!, so a grade without a level throws here
                // and no page is shown.
                bundle.putInt("level", levelList!![i].level!!)
                bundle.putString("levelName",levelList!![i].name)
                bundle.putString("typeName","")
                bundle.putString("bookCode", bookCode)
                bundle.putString("bookTitle", bookTitle)
                bundle.putString("bookPicture", bookPicture)
                bundle.putString("partName", partName)
                bundle.putString("isPay", isPay)
                bundle.putString("isTeacher", isTeacher)
                bundle.putString("userCode", userId)
                bundle.putString("deviceToken", userToken)
                bundle.putInt("partID", partId!!)
                bundle.putInt("partSign", partSign!!)
                bundle.putInt("answerType", answerType!!)
                specialSectionPager.arguments=bundle
                pages.add(specialSectionPager)
            }
        } else {
            // With no types and no grades there is nothing to switch between, so the strip is
            // hidden and one unfiltered page is used.
            findViewById<LinearLayout>(R.id.llTab)?.visibility=View.GONE
            val specialSectionPager = SpecialSectionPager()
            val bundle=Bundle()
            bundle.putString("questionType", "")
            bundle.putInt("level", 0)
            bundle.putString("levelName","")
            bundle.putString("typeName","")
            bundle.putString("bookCode", bookCode)
            bundle.putString("bookTitle", bookTitle)
            bundle.putString("bookPicture", bookPicture)
            bundle.putString("partName", partName)
            bundle.putString("isPay", isPay)
            bundle.putString("isTeacher", isTeacher)
            bundle.putString("userCode", userId)
            bundle.putString("deviceToken", userToken)
            bundle.putInt("partID", partId!!)
            bundle.putInt("partSign", partSign!!)
            bundle.putInt("answerType", answerType!!)
            specialSectionPager.arguments=bundle
            pages.add(specialSectionPager)
        }
        // Keeps one page on each side of the current one alive, so moving to a neighbour does not
        // rebuild it.
        findViewById<ViewPager>(R.id.tabPager).offscreenPageLimit = 1
        // The adapter gets the built pages in tab order plus both lists, and replaces any adapter
        // set on an earlier callback.
        findViewById<ViewPager>(R.id.tabPager).adapter=SpecialSectionPagerAdapter(supportFragmentManager,pages,questionTypeList, levelList)
        // Links the strip to the pager so that selecting a tab and swiping stay in step.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.tabPager))
        // 获取缓存的试卷类型的角标
        presenter?.getCachedTypeIndex(partId, questionTypeList, levelList)
    }

    /**
     * Same build path as showSpecialMap, used when question data arrives keyed by string. A change
     * to bundle keys, branch order or the view model fields has to be made in both callbacks to
     * keep pages consistent.
     */
    override fun showQuestionMap(map: MutableMap<String, MutableList<QuestionData>>?) {
        hideLoading()
        val model = ViewModelProviders.of(this).get(FullMarksSectionViewModel::class.java)
        model.total.value=answerType
        model.sectionSubtitle.value=bookCode
        model.sectionDesc.value=bookTitle
        model.sectionTip.value=bookPicture
        model.sectionCount.value=partId
        model.sectionTitle.value=partName
        model.hintText.value=userId
        model.audioUrl.value=userToken
        model.imageUrl.value=isPay
        model.tag.value=isTeacher
        model.questionTypes.value=questionTypeList
        model.levels.value=levelList
        // The map goes into questionGroups; specialGroups is not touched here.
        model.questionGroups.value=map

        findViewById<LinearLayout>(R.id.llTab)?.visibility=View.VISIBLE
        val pages= arrayListOf<SpecialSectionPager>()

        if (questionTypeList != null && questionTypeList!!.isNotEmpty()) {
            for (i in questionTypeList!!.indices) {//试卷分类
                findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab())
                findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)?.text = questionTypeList!![i].typeName
                val specialSectionPager = SpecialSectionPager()
                val bundle=Bundle()
                bundle.putString("questionType", questionTypeList!![i].type)
                bundle.putInt("level", 0)
                bundle.putString("typeName",questionTypeList!![i].typeName)
                bundle.putString("levelName","")
                bundle.putString("bookCode", bookCode)
                bundle.putString("bookTitle", bookTitle)
                bundle.putString("bookPicture", bookPicture)
                bundle.putString("partName", partName)
                bundle.putString("isPay", isPay)
                bundle.putString("isTeacher", isTeacher)
                bundle.putString("userCode", userId)
                bundle.putString("deviceToken", userToken)
                bundle.putInt("partID", partId!!)
                bundle.putInt("partSign", partSign!!)
                bundle.putInt("answerType", answerType!!)
                specialSectionPager.arguments=bundle
                pages.add(specialSectionPager)
            }
        } else if (levelList != null && levelList!!.isNotEmpty()) {//年级
            for (i in levelList!!.indices) {
                findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab())
                findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)?.text = levelList!![i].name
                val specialSectionPager = SpecialSectionPager()
                val bundle=Bundle()
                bundle.putString("questionType", "")
                // As in the special-data path, a grade whose level is null throws on this unwrap.
                bundle.putInt("level", levelList!![i].level!!)
                bundle.putString("levelName",levelList!![i].name)
                bundle.putString("typeName","")
                bundle.putString("bookCode", bookCode)
                bundle.putString("bookTitle", bookTitle)
                bundle.putString("bookPicture", bookPicture)
                bundle.putString("partName", partName)
                bundle.putString("isPay", isPay)
                bundle.putString("isTeacher", isTeacher)
                bundle.putString("userCode", userId)
                bundle.putString("deviceToken", userToken)
                bundle.putInt("partID", partId!!)
                bundle.putInt("partSign", partSign!!)
                bundle.putInt("answerType", answerType!!)
                specialSectionPager.arguments=bundle
                pages.add(specialSectionPager)
            }
        } else {
            // The single-page case hides the tab strip that was made visible at the top of this
            // method.
            findViewById<LinearLayout>(R.id.llTab)?.visibility=View.GONE
            val specialSectionPager = SpecialSectionPager()
            val bundle=Bundle()
            bundle.putString("questionType", "")
            bundle.putInt("level", 0)
            bundle.putString("levelName","")
            bundle.putString("typeName","")
            bundle.putString("bookCode", bookCode)
            bundle.putString("bookTitle", bookTitle)
            bundle.putString("bookPicture", bookPicture)
            bundle.putString("partName", partName)
            bundle.putString("isPay", isPay)
            bundle.putString("isTeacher", isTeacher)
            bundle.putString("userCode", userId)
            bundle.putString("deviceToken", userToken)
            bundle.putInt("partID", partId!!)
            bundle.putInt("partSign", partSign!!)
            bundle.putInt("answerType", answerType!!)
            specialSectionPager.arguments=bundle
            pages.add(specialSectionPager)
        }
        // The pager settings match those in showSpecialMap, so both data kinds page the same way.
        findViewById<ViewPager>(R.id.tabPager).offscreenPageLimit = 1
        findViewById<ViewPager>(R.id.tabPager).adapter=SpecialSectionPagerAdapter(supportFragmentManager,pages,questionTypeList, levelList)
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.tabPager))
        // 获取缓存的试卷类型的角标
        presenter?.getCachedTypeIndex(partId, questionTypeList, levelList)
    }

    /**
     * Selects the page at the given index, for example a remembered tab. ViewPager clamps values
     * outside 0..pageCount-1 and ignores the call while it has no adapter or no pages.
     */
    override fun showCourseCount(count: Int) {
        findViewById<ViewPager>(R.id.tabPager).currentItem=count
    }

    /**
     * Messages are not shown to the user; a message from the presenter only clears the loading
     * indicator.
     */
    override fun showToast(msg: String?) {
        hideLoading()
    }

}
