/*
 * Builds a placeholder entry with NULL state, type none, empty strings and new empty lists on each
 * call.
 */
@file:JvmName("QuestionViewEntryKt")

package com.wh.tlbfb.qv.data

fun defaultQuestionViewEntry(): QuestionViewEntry {
    return QuestionViewEntry(
        ValueState.NULL, "",
        TTypeEntry.none,
        "",
        "",
        "",
        mutableListOf(),
        mutableListOf()
    )
}
