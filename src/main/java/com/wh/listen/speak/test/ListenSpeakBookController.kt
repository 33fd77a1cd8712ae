/*
 * Shows a list of books from a presenter in a RecyclerView and opens a different screen for a
 * tapped book depending on its type. initPresenter creates the presenter and attaches this screen
 * as its view, and loadData asks it for the user's books. The presenter answers through
 * showBookList or showBookMessage, which swap between the list and the network-state overlay.
 * loadData does nothing until initPresenter has run, because the presenter stays null before then.
 */
package com.wh.listen.speak.test

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.gardavio.eng100.base.ui.event.ItemClickListener
import com.gardavio.eng100.base.view.NetWorkLayout
import com.gardavio.eng100.base.view.NoLinearLayoutManager
import com.wh.listen.speak.test.adapter.ListenSpeakBookAdapter
import com.wh.listen.speak.test.bean.BookData
import com.wh.listen.speak.test.callback.BookListView
import com.wh.listen.speak.test.presenter.ListenSpeakPresenter
import com.wh.tlbfb.qv.data.BookTypeEntry
import com.wh.tlbfb.qv.common.singleClick
import com.wh.tlbfb.qv.ui.base.BaseController

@Route(path = "/listenspeak/booklist")
class ListenSpeakBookController : BaseController(), BookListView {
    /**
     * Null until initPresenter runs, so each call made through ?. before that is skipped.
     */
    private var presenter: ListenSpeakPresenter? = null
    /**
     * A new adapter is built on every showBookList call, replacing the previous one.
     */
    private var adapter: ListenSpeakBookAdapter? = null
    private var titleView: TextView? = null
    private var backLayout: ConstraintLayout? = null

    override fun initView() {
        immersionBar?.titleBar(R.id.toolbar)?.init()
        titleView = findViewById<View?>(R.id.toolbar)?.findViewById(R.id.toolbarTitle)
        backLayout = findViewById<View?>(R.id.toolbar)?.findViewById(R.id.cons_toolbar_Back)
        backLayout?.singleClick {
            onBackPressed()
        }
        titleView?.text = "听说试题"
        // Refresh, over-scroll and load-more are all switched off, so the listener attached below
        // is set but these gestures cannot start it.
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setEnableOverScroll(false)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setEnableLoadmore(false)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setAutoLoadMore(false)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = NoLinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        val itemAnimator = DefaultItemAnimator()
        // With change animations off and every duration at zero, list updates appear at once
        // without animating.
        itemAnimator.supportsChangeAnimations = false
        itemAnimator.changeDuration = 0
        itemAnimator.addDuration = 0
        itemAnimator.removeDuration = 0
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = itemAnimator
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(BookRefreshListener())
    }

    override fun loadData() {
        presenter?.loadListenTest(userId, userToken)
    }

    override fun getLayoutId(): Int {
        return R.layout.controller_listen_speak_book
    }

    override fun initPresenter() {
        presenter = ListenSpeakPresenter(activity)
        presenter?.setTitle(javaClass.toString())
        attachPresenter(presenter, this)
    }

    /**
     * Each override only calls super, so it adds no behaviour beyond RefreshListenerAdapter.
     */
    class BookRefreshListener : RefreshListenerAdapter() {
        override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
            super.onRefresh(refreshLayout)
        }

        override fun onLoadmoreCanceled() {
            super.onLoadmoreCanceled()
        }

        override fun onFinishRefresh() {
            super.onFinishRefresh()
        }

        override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
            super.onLoadMore(refreshLayout)
        }
    }

    /**
     * The first argument is not used; list must be non-null, or the !! throws
     * NullPointerException.
     */
    override fun showBookList(i: Int, list: List<BookData>?) {
        // Hides the network overlay and resets it to the normal state before the list is shown.
        findViewById<NetWorkLayout>(R.id.netWorkLayout)?.visibility = View.GONE
        findViewById<NetWorkLayout>(R.id.netWorkLayout)?.setCurrentState(NetWorkLayout.NetState.NET_NORMAL)
        adapter = ListenSpeakBookAdapter(activity, list!!)
        adapter!!.onRecyclerClickListener = (object : ItemClickListener {
            override fun onItemClick(view: View, postion: Int) {
                val bookData: BookData? = adapter?.items?.get(postion)
                // The book type is converted to Int and compared with BookTypeEntry: a talk_test
                // type opens /talk/booklist with only the bookCode, a listen_speak_test type opens
                // /listenspeak/sample with the whole BookData as a Parcelable, and any other type
                // does nothing.
                val type = bookData?.bookType?.toInt()
                if (type == BookTypeEntry.talk_test.type) {
                    ARouter.getInstance().build("/talk/booklist")
                        .withString("bookCode", bookData?.bookCode).navigation()
                } else if (type == BookTypeEntry.listen_speak_test.type) {
                    ARouter.getInstance().build("/listenspeak/sample")
                        .withParcelable("bookData", bookData).navigation()
                }
            }
        })
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * code and errorMsg are ignored; any failure shows the same error state.
     */
    override fun showBookMessage(code: Int, errorMsg: String?) {
        findViewById<NetWorkLayout>(R.id.netWorkLayout)?.visibility = View.VISIBLE
        findViewById<NetWorkLayout>(R.id.netWorkLayout)?.setCurrentState(NetWorkLayout.NetState.NET_ERROR)
    }

    /**
     * Shows the empty-data state; it does not request the list again.
     */
    override fun onRetry() {
        findViewById<NetWorkLayout>(R.id.netWorkLayout)?.visibility = View.VISIBLE
        findViewById<NetWorkLayout>(R.id.netWorkLayout)?.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY)
    }
}
