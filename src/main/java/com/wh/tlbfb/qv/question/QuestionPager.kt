/*
 * A question page that adds a view lookup cache on top of BaseQuestionPager, keyed by resource id.
 * The cache is emptied when the view is destroyed, so a recreated layout is searched again.
 */
package com.wh.tlbfb.qv.question

import android.view.View
import com.wh.tlbfb.qv.ui.base.BaseQuestionPager

class QuestionPager : BaseQuestionPager() {

    private var viewCache: HashMap<Int, View?>? = null

    fun shouldCacheViews(): Boolean = false

    override fun initPresenter() {
        super.initPresenter()
    }

    override fun findCachedView(resid: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>(16).also { viewCache = it }
        var view = cache[resid]
        // Misses are stored as null and retried, and nothing is stored before the root view
        // exists.
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById<View>(resid)
            cache[resid] = view
        }
        return view
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
