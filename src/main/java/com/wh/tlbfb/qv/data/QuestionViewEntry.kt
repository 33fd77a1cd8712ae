/*
 * Bundles a question view's state, type, titles, score, and question and option lists; only
 * bookCode can be reassigned.
 */
package com.wh.tlbfb.qv.data

data class QuestionViewEntry(
    val state: ValueState,
    var bookCode: String?,
    val type: TTypeEntry,
    val topicTitle: String?,
    val overall: String,
    val score: String,
    val questionEntries: MutableList<QuestionEntry>?,
    val optionEntries: MutableList<OptionEntry>?
)
