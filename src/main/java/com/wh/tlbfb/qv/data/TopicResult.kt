package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

/**
 * One topic of a saved answer (AnswerInfo.TopicList), as written by QuestionPresenter.submitAnswers.
 */
data class TopicResult(
    @SerializedName("TopicCode") val topicCode: String?,
    @SerializedName("Type") val type: String?,
    @SerializedName("SpecialCateID") val specialCateID: String?,
    @SerializedName("SpecialItemID") val specialItemID: String?,
    @SerializedName("SortNum") val sortNum: String?,
    @SerializedName("QuestionList") val questionList: List<QuestionResult>
)
