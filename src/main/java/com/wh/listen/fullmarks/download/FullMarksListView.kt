/*
 * View contract for a list screen that shows counts, results and messages, and switches between
 * progress and retry states.
 */
package com.wh.listen.fullmarks.download

import com.gardavio.eng100.base.mvp.view.impl.MessageView

interface FullMarksListView : MessageView {

    fun showCount(count: Int)

    fun setSelectedId(componentId: Int?)

    fun showResult(count: Int, level: String)

    fun showResultData(data: String)

    fun showMessage(msg: String)

    fun showProgress()

    fun showRetry()

    fun hideProgress()

}
