/*
 * Holds one answer of a question as parsed by Gson, each property mapped from a capitalized JSON
 * key; userContent and scoreDetail are vars that can be reassigned after parsing, while the rest
 * are read-only.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

data class Answer(

    @SerializedName("FCode") val fCode: String?,
    @SerializedName("Sort") val sort: String?,
    @SerializedName("Optsort") val optSort: String?,
    @SerializedName("Score") val score: String?,
    @SerializedName("Type") val type: String?,
    @SerializedName("Content") val content: String?,
    @SerializedName("ReferenceAnswer") val referenceAnswer: List<ReferenceAnswer>?,
    @SerializedName("Analysis") val analysis: String?,
    @SerializedName("UserContent") var userContent: String?,
    @SerializedName("ScoreDetail") var scoreDetail: ScoreDetail?,
    @SerializedName("KeyWord") val keyWord: String?,
)
