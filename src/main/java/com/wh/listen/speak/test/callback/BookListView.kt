/*
 * Screen contract for delivering a book list or a message, each tagged with a what code.
 */
package com.wh.listen.speak.test.callback

import com.gardavio.eng100.base.ui.event.ProgressView
import com.wh.listen.speak.test.bean.BookData

interface BookListView : ProgressView {
    /**
     * 加载书的列表
     */
    fun showBookList(what: Int, data : List<BookData>?)

    fun showBookMessage(what: Int, msg : String?)
}
