/*
 * Describes one sheet section; only qTypeName is non-null, and questionList is mutable.
 */
package com.wh.tlbfb.qv.data

data class SheetSection(
    val sort: Int?,
    val score: String?,
    val mark: Float?,
    val questionCount: Int?,
    val qTypeName: String,
    val questionList: MutableList<QuestionBlank>?
)
