/*
 * Bundles lists of TopicResult and GroupResult under one QPCode, which Gson reads from capitalised
 * JSON keys.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

data class AnswerInfo(
    @SerializedName("QPCode") val qPCode: String,
    @SerializedName("TopicList") val topicList: List<TopicResult>,
    @SerializedName("GroupList") val groupList: List<GroupResult>
)
