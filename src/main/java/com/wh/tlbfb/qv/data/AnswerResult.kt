/*
 * Carries one answer result as Gson reads it, with every property mapped from a capitalised JSON
 * key. Only keyWord and scoreDetail are declared nullable.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

/**
 * Unlike AnswerEntry, every property here is val, and score and sort are kept as text rather than
 * numbers.
 */
data class AnswerResult(
    @SerializedName("FCode") val fCode: String,
    @SerializedName("Type") val type: String,
    @SerializedName("Sort") val sort: String,
    @SerializedName("Score") val score: String,
    @SerializedName("Optsort") val optSort: String,
    @SerializedName("Content") val content: String,
    @SerializedName("Analysis") val analysis: String,
    @SerializedName("UserContent") val userContent: String,
    @SerializedName("ReferenceAnswer") val referenceAnswers: List<ReferenceAnswer>,
    @SerializedName("KeyWord") val keyWord:String?,
    @SerializedName("ScoreDetail") val scoreDetail:ScoreDetail?
)
