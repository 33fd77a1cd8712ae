/*
 * Gson fills these fields from a part's JSON object, using the capitalized key in each
 * @SerializedName.
 */
package com.wh.listen.fullmarks.data2

import com.google.gson.annotations.SerializedName

/**
 * Only lastData is a var, so it is the one field that can be reassigned after parsing.
 */
data class PartInfo(
    @SerializedName("AnswerType")
    val answerType: Int?,
    @SerializedName("PartID")
    val partID: Int?,
    @SerializedName("LastData")
    var lastData: String?,
    @SerializedName("Level")
    val level: List<Level>?,
    @SerializedName("PartName")
    val partName: String?,
    @SerializedName("PartSign")
    val partSign: Int?,
    @SerializedName("QuestionType")
    val questionType: List<QuestionType>?
)
