/*
 * Listening screen contract: saved answer data, page index, total count and content visibility.
 */
package com.wh.listen.speak.test.callback

import com.gardavio.eng100.base.mvp.view.MvpView

interface ListenView : MvpView {
    fun onAnswerDataSaved(data: String)
    fun showPageIndex(page: Int)
    fun showTotal(total: Int)
    fun hideContent()
    fun showContent()

}
