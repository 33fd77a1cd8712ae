/*
 * Holds the same six nullable strings as CommonDataBean, without Gson names or parceling.
 */
package com.wh.tlbfb.qv.data

data class CommonEntry(
    val isAnswered: String?,
    val itemID: String?,
    val itemName: String?,
    val questionCode: String?,
    val sortNum: String?,
    val workID: String?
)
