package com.wh.tlbfb.qv.data

/**
 * 书籍分类: the BookCate saved with an answer record.
 */
enum class BookCateEntry(val type: Int) {
    listening_question(1)
}
