/*
 * Groups a section's sort number, score, user mark and question results.
 */
package com.wh.tlbfb.qv.data

data class SectionResult(
    val sortNum: String?,
    val score: String?,
    val userMark: String?,
    val questionResultList: List<QuestionResult>?
)
