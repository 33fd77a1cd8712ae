/*
 * Holds one question's result as Gson maps it from JSON keys such as QuestionCode and Answers,
 * with its category, item, sort order and a result for each answer.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

/**
 * The sort number and score are strings rather than numbers, and only the user mark and the score
 * are nullable.
 */
data class QuestionResult(
    @field:SerializedName("QuestionCode") val questionCode: String,
    @field:SerializedName("QuestionType") val questionType: String,
    @field:SerializedName("SpecialCateID") val specialCateID: String,
    @field:SerializedName("SpecialCateName") val specialCateName: String,
    @field:SerializedName("SpecialItemID") val specialItemID: String,
    @field:SerializedName("SpecialItemName") val specialItemName: String,
    @field:SerializedName("SortNum") val sortNum: String,
    @field:SerializedName("Answers") val answers: MutableList<AnswerResult>,
    @field:SerializedName("UserMark") val userMark: String?,
    @field:SerializedName("Score") val score: String?
)
