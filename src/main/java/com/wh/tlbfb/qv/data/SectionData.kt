/*
 * Pairs a section title with its score text, both nullable.
 */
package com.wh.tlbfb.qv.data

data class SectionData(
    val title: String?,
    val score : String?,
)
