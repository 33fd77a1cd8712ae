/*
 * Holds one answer entry as Gson parses it. Properties without an annotation are read from JSON
 * keys spelled exactly like the property name.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

/**
 * userContent is the only var, so it alone can be reassigned after parsing.
 */
data class AnswerEntry(
    val sore: String?,
    val optSort: String?,
    val questionSortNum: String?,
    val type: String?,
    val content: String?,
    val analysis: String?,
    var userContent: String?,
    @SerializedName("ReferenceAnswer") val referenceAnswers: List<ReferenceAnswer>?,
    @SerializedName("FCode") val FCode: String?,
    @SerializedName("KeyWord") val keyWord: String?,
    @SerializedName("ScoreDetail") val scoreDetail: ScoreDetail?
)
