package com.wh.tlbfb.qv.question.adapter

import android.os.Parcelable
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.wh.tlbfb.qv.ui.base.BasePager

/**
 * Only the current page reaches RESUMED. Neighbouring fragments stay at STARTED.
 */
class QuestionPagerAdapter(fm: FragmentManager, pagers: List<BasePager>) :
        FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * 试题原始数据 PagerList
     */
    var pagers: List<BasePager>? = null

    init {
        // An empty list throws here, so after construction pagers is never null or empty and the
        // !! below holds.
        if (pagers.isEmpty())
            throw NullPointerException("试题不能为空")
        else
            this.pagers = pagers
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    override fun getItem(position: Int): Fragment {
        if (pagers.isNullOrEmpty()) throw NullPointerException("试题页面数据为空")
        //需要换页面的话，记得修改这里
        return pagers!![position]
    }

    /**
     * Return the number of views available.
     */
    override fun getCount(): Int {
        if (pagers.isNullOrEmpty()) throw NullPointerException("试题页面数据为空")
        return pagers!!.size
    }

    /**
     * Determines whether a POJO page view is associated with a specific key object as returned by instantiateItem.
     * This method is required for a PagerAdapter to function properly.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return (obj as Fragment).view === view
    }

    override fun getItemPosition(obj: Any): Int {
        // POSITION_NONE makes every notifyDataSetChanged drop and rebuild all pages.
        return POSITION_NONE
    }

    //适应更新，但防止状态保存
    override fun saveState(): Parcelable? {
        // Returning null means no fragment state is kept, so pages come back fresh after a
        // restore.
        return null
    }
}
