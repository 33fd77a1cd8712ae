package com.wh.tlbfb.qv.data

//题目数据结构
data class QuestionEntry(
        val sortNum: String? = null,
        val questionText: String? = null,
        val questionImage: String? = null,
        val point: String? = null,
        val analysis: String? = null,
        var score: String? = null,
        var userMark: String? = null,
        val signEntries: List<SignEntry>? = null,
        val optionEntries: List<OptionEntry>? = null,
        val answerEntries: List<AnswerEntry>? = null,
        val commonEntry: CommonEntry? = null
)
