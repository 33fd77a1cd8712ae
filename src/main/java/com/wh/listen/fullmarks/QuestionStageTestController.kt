/*
 * Sets up the stage-test screen's toolbar: it hides the divider under the toolbar, sets a fixed
 * title and makes the back area close the screen. No data is loaded and no presenter is created,
 * so loadData and initPresenter do nothing.
 */
package com.wh.listen.fullmarks

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.wh.tlbfb.qv.ui.base.BaseController
import com.wh.tlbfb.qv.common.singleClick

@Route(path = "/fullmarks/questionstagetest")
class QuestionStageTestController : BaseController() {
    override fun getLayoutId(): Int {
        return R.layout.controller_question_stage_test
    }

    override fun initView() {
        immersionBar?.titleBar(R.id.toolbar)?.init()
        val view_toolbar_line = findViewById<View>(R.id.view_toolbar_line)
        val toolbar = findViewById<View>(R.id.toolbar)
        val toolbarTitle = toolbar?.findViewById<TextView>(R.id.toolbarTitle)
        val cons_toolbar_Back = findViewById<View>(R.id.toolbar)?.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)
        // The null-safe calls do nothing if the layout lacks these views.
        view_toolbar_line?.visibility = View.GONE
        toolbarTitle?.text = "阶段测试"
        // The back area reacts through singleClick rather than a plain click listener.
        cons_toolbar_Back?.let {
            it.singleClick {
                onBackPressed()
            }
        }

        val mVPT = arrayOf("初级", "中级", "高级", "挑战级")
        val mFragments: MutableList<SpecialSectionPager> = ArrayList()
        mFragments.add(SpecialSectionPager())
        mFragments.add(SpecialSectionPager())
        mFragments.add(SpecialSectionPager())
        mFragments.add(SpecialSectionPager())
    }

    override fun loadData() {
    }

    override fun initPresenter() {

    }
}
