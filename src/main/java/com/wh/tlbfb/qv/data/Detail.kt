/*
 * Gson model of one scored text span. start/end and beginindex/endindex are separate integer
 * pairs, each read from its own JSON key.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

data class Detail(
    @SerializedName("beginindex")
    val beginindex: Int,
    @SerializedName("end")
    val end: Int,
    @SerializedName("endindex")
    val endindex: Int,
    @SerializedName("score")
    val score: Double,
    @SerializedName("start")
    val start: Int,
    @SerializedName("text")
    val text: String
)
