/*
 * Supplies a ViewPager with prebuilt SpecialSectionPager fragments and their tab titles, keeping
 * only the current page's fragment resumed.
 */
package com.wh.listen.fullmarks.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.wh.listen.fullmarks.SpecialSectionPager
import com.wh.listen.fullmarks.data2.Level
import com.wh.listen.fullmarks.data2.QuestionType

/**
 * 专项分部分Fragment适配器
 */
class SpecialSectionPagerAdapter(
    fm: FragmentManager,
    pagerList: MutableList<SpecialSectionPager>,
    questionTypeList: ArrayList<QuestionType>?,
    levelList: ArrayList<Level>?
) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    var pagerList: MutableList<SpecialSectionPager>
    var questionTypeList: ArrayList<QuestionType>?
    var levelList: ArrayList<Level>?

    override fun getCount(): Int {
        return pagerList.size
    }

    override fun getItem(position: Int): Fragment {
        return pagerList[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (questionTypeList != null) {
            // Titles come from questionTypeList when it is set, otherwise from levelList, else an
            // empty string; the chosen list is indexed by page position, so it needs at least as
            // many entries as pagerList.
            questionTypeList?.get(position)?.typeName
        } else if (levelList != null) {
            levelList?.get(position)?.name
        } else {
            ""
        }
    }

    init {
        this.pagerList = pagerList
        this.questionTypeList = questionTypeList
        this.levelList = levelList
    }
}
