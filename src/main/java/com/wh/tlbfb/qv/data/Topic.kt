/*
 * Holds one topic parsed by Gson: identifiers, type, special category fields, source, difficulty,
 * analysis, its audios and its questions.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

/**
 * sortNum and difficulty are strings, so comparing them as text puts "10" before "2"; source is
 * the only non-nullable field.
 */
data class Topic(
    @SerializedName("QPCode")
    val qPCode: String?,
    @SerializedName("TopicCode")
    val topicCode: String?,
    @SerializedName("Type")
    val type: String?,
    @SerializedName("TypeName")
    val typeName: String?,
    @SerializedName("SpecialCateID")
    val specialCateID: String?,
    @SerializedName("SpecialItemID")
    val specialItemID: String?,
    @SerializedName("SpecialItemName")
    val specialItemName: String?,
    @SerializedName("SortNum")
    val sortNum: String?,
    @SerializedName("Source")
    val source: Source,
    @SerializedName("Difficulty")
    val difficulty: String?,
    @SerializedName("Analysis")
    val analysis: String?,
    @SerializedName("Audios")
    val audios: List<Audio>?,
    @SerializedName("QuestionList")
    val questionList: List<Question>?
)
