/*
 * Groups a count, a total score and a list of SectionData, all nullable.
 */
package com.wh.tlbfb.qv.data

data class AllSection(
    val sectionCount: Int?,
    val allScore: Float?,
    val sectionDataList: List<SectionData>?
)
