/*
 * Models one question as Gson reads it from PascalCase JSON keys, including nested lists of
 * Option, Answer and Sign. All mapped fields are nullable, since Gson leaves missing keys null.
 * userMark is var, so it can be changed after parsing.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

/**
 * commonDataBean has no SerializedName, so under the default naming policy Gson matches it by
 * field name; sortNum and score are strings, so text order puts "10" before "2".
 */
data class Question(
    @SerializedName("QuestionCode")
    val questionCode: String?,

    @SerializedName("QuestionText")
    val questionText: String?,

    @SerializedName("QuestionImage")
    val questionImage: String?,

    @SerializedName("QuestionType")
    val questionType: String?,

    @SerializedName("TopicCode")
    val topicCode: String?,

    @SerializedName("SpecialCateID")
    val specialCateID: String?,

    @SerializedName("SpecialCateName")
    val specialCateName: String?,

    @SerializedName("SpecialItemID")
    val specialItemID: String?,

    @SerializedName("SpecialItemName")
    val specialItemName: String?,

    @SerializedName("Analysis")
    val analysis: String?,

    @SerializedName("Difficulty")
    val difficulty: String?,

    @SerializedName("UserMark")
    var userMark: String?,

    @SerializedName("SortNum")
    val sortNum: String?,

    @SerializedName("Score")
    val score: String?,

    @SerializedName("Options")
    val options: List<Option>?,

    @SerializedName("Answers")
    val answers: List<Answer>?,

    @SerializedName("Signs")
    val signs: List<Sign>?,

    var commonDataBean: CommonDataBean? = null,
)
