/*
 * Holds a sign's flag, type and sort, plus a point that defaults to null.
 */
package com.wh.tlbfb.qv.data

data class SignEntry(
    val flag: String?,
    val type: String?,
    val sort: String?,
    val point: String? = null
)
