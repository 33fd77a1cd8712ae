package com.wh.tlbfb.qv.data

//答题模式
enum class QuestionMode {
    /**
     * Declaration order fixes ordinal values and compareTo, so reordering changes both.
     */
    TEST_MODE,//测试模式
    PRACTICE_MODE,//练习模式
    REVIEW_MODE//回顾模式
}
