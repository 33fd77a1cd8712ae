package com.wh.tlbfb.qv.data

/**
 * 答题类型: the answerType route extra and the AnswerType sent with a saved answer.
 */
enum class AnswerTypeEntry(val type: Int) {
    PRACTICE(1), //练习
    TEST(2),     //测试
    REVIEW(3)    //回顾
}
