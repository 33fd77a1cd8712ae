/*
 * Base fragment for one answer page. It inflates getLayoutId, registers with the default EventBus
 * once its view exists, then runs initPresenter, initView and loadData in that order. It
 * unregisters when the view is destroyed. Resume and pause are forwarded to onFragmentVisible and
 * onFragmentInvisible. getController casts the hosting activity to BaseController and gives null
 * for any other host.
 */
package com.wh.tlbfb.qv.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.gardavio.eng100.base.mvp.view.impl.MessageView
import com.gardavio.eng100.base.mvp.view.impl.MvpMapFragment
import com.gardavio.eng100.base.utils.ToastUtils
import org.greenrobot.eventbus.EventBus

/**
 * 答题页面基类: one page of a BaseController's pager. The page counts as visible while it is
 * resumed (the pager adapter resumes only the current page).
 */
abstract class BasePager : MvpMapFragment(), MessageView {

    abstract fun getLayoutId(): Int

    open fun initPresenter() {}

    open fun initView() {}

    open fun loadData() {}

    open fun onFragmentVisible() {}

    open fun onFragmentInvisible() {}

    open fun showLoading() {}

    open fun hideLoading() {}

    fun getController(): BaseController? = activity as? BaseController

    /**
     * Tied to the resumed state, so it turns true just before onFragmentVisible runs and false
     * before onFragmentInvisible.
     */
    fun isFragmentVisible(): Boolean = isResumed

    open fun findCachedView(resid: Int): View? = view?.findViewById(resid)

    open fun clearViewCache() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The isRegistered check keeps a re-created view from registering the same page twice. The
        // catch lets the setup calls below run even when registration throws.
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        } catch (e: Exception) {
            // pages without @Subscribe methods are not registered
        }
        // Runs after registration, so events posted while the page sets itself up can already
        // reach its subscribers.
        initPresenter()
        initView()
        loadData()
    }

    override fun onResume() {
        super.onResume()
        onFragmentVisible()
    }

    override fun onPause() {
        super.onPause()
        onFragmentInvisible()
    }

    override fun showToast(msg: String?) {
        ToastUtils.showShortToast(msg)
    }

    /**
     * Unregisters before super.onDestroyView so no event reaches a page whose views are gone.
     * Because registration happens in onViewCreated, a page whose view is rebuilt registers again.
     */
    override fun onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }
}
