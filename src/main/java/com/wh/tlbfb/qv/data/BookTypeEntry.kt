package com.wh.tlbfb.qv.data

/**
 * 书籍类型: the BookType of a book row ("1" 真题, "2" 模考).
 */
enum class BookTypeEntry(val type: Int) {
    exam_test(1),
    model_test(2),
    excellent_course_test(3),
    talk_test(4),
    listen_speak_test(5)
}
