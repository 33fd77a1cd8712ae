/*
 * Shows a count and a list of common data items, hides itself when the list is empty, and reports
 * item taps to a listener. Assigning commonDataList goes through an observable delegate that calls
 * refresh. Refresh sets visibility and the count text, then either builds a new adapter for the
 * list or notifies the existing one. The views exist only after initialize has inflated the
 * layout. The listener is read at tap time, so it may be set before or after data arrives.
 */
package com.wh.tlbfb.qv.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.gardavio.eng100.base.callback.OnItemClickListener
import com.gardavio.eng100.base.view.NoListView
import com.wh.app.config.R
import com.wh.tlbfb.qv.data.CommonDataBean
import com.wh.tlbfb.qv.ui.adapter.CommonQuestionAdapter
import com.wh.tlbfb.qv.ui.base.BaseComponentLayout

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class CommonQuestionMessageLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseComponentLayout(context, attrs, defStyleAttr) {

    private var countView: TextView? = null
    private var listView: NoListView? = null

    private var listener: OnCommonDataSelectedListener? = null
    /**
     * Every assignment triggers refresh, even reassigning the same list, while the initial empty
     * list triggers nothing.
     */
    var commonDataList: List<CommonDataBean> by CommonDataPropertyObserver(
        this,
        mutableListOf()
    )

    /**
     * Can be supplied from outside; if set while adapterDataList is still null, refresh never
     * replaces it and only notifies it.
     */
    private var commonQuestionAdapter: CommonQuestionAdapter? = null

    /**
     * The list the current adapter was built from, compared by identity, so a new list object
     * counts as different even when its contents are equal.
     */
    private var adapterDataList: List<CommonDataBean>? = null

    fun getListener(): OnCommonDataSelectedListener? {
        return listener
    }

    fun setListener(listener: OnCommonDataSelectedListener?) {
        this.listener = listener
    }

    fun getCommonQuestionAdapter(): CommonQuestionAdapter? {
        return commonQuestionAdapter
    }

    fun setCommonQuestionAdapter(commonQuestionAdapter: CommonQuestionAdapter?) {
        this.commonQuestionAdapter = commonQuestionAdapter
    }

    /**
     * 初始化
     */
    override fun initialize(context: Context) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_common_message_lsit, this, false)
        countView = view.findViewById(R.id.tvCommonQuestionCount)
        listView = view.findViewById(R.id.commonQuestionListView)
        addView(view)
    }

    override fun applyAttributes(attrs: AttributeSet) {
    }

    override fun refresh() {
        // An empty list hides the layout with GONE so it takes no space, and the count text is
        // still updated to 0.
        if (commonDataList.size != 0) {
            visibility = View.VISIBLE
        } else {
            visibility = View.GONE
        }
        countView?.text = commonDataList.size.toString()

        // The adapter is built from the list held at refresh time, and built again when a different
        // list is assigned. Other refreshes only notify that adapter.
        if (commonQuestionAdapter == null ||
            (adapterDataList != null && adapterDataList !== commonDataList)
        ) {
            // Example: the first refresh with list A builds an adapter and records A; assigning
            // list B gives B !== A, so a new adapter is built; adding items to B and calling
            // refresh only notifies.
            adapterDataList = commonDataList
            commonQuestionAdapter = CommonQuestionAdapter(commonDataList)
                .apply {
                    setOnItemClickListener(object : OnItemClickListener {
                        override fun onItemClick(view: View?, position: Int) {
                            // Looks up the tapped item in the current commonDataList rather than
                            // in the adapter, and with no listener set the tap is ignored.
                            val commonDataBean = this@CommonQuestionMessageLayout.commonDataList[position]
                            this@CommonQuestionMessageLayout.getListener()?.onCommonDataSelected(commonDataBean)
                        }
                    })
                }
            listView?.adapter = commonQuestionAdapter
        } else {
            commonQuestionAdapter?.notifyDataSetChanged()
        }

    }

    /**
     * 是否开启
     * @param enable Boolean
     */
    override fun onViewEnableChanged(enable: Boolean) {

    }

    /**
     * Receives the item chosen in the list, and is called only from the tap path in refresh's
     * adapter.
     */
    interface OnCommonDataSelectedListener {
        fun onCommonDataSelected(commonData: CommonDataBean)
    }

    /**
     * Delegate that ties the property to the layout: it stores the value and, after each set, asks
     * the layout to refresh.
     */
    private class CommonDataPropertyObserver(
        val layout: CommonQuestionMessageLayout,
        initialValue: List<CommonDataBean>
    ) :
        ObservableProperty<List<CommonDataBean>>(initialValue) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: List<CommonDataBean>,
            newValue: List<CommonDataBean>
        ) {
            layout.refresh()
        }
    }
}
