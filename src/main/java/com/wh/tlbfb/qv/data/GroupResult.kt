/*
 * Result counterpart of Group with the same keys and nullable fields, but TopicList holds
 * TopicResult entries, there is no Options list, and TitleInfo is shared.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

data class GroupResult(
    @SerializedName("GroupCode")
    val groupCode: String?,
    @SerializedName("GroupType")
    val groupType: String?,
    @SerializedName("SpecialItemID")
    val specialItemID: String?,
    @SerializedName("SpecialItemName")
    val specialItemName: String?,
    @SerializedName("TopicList")
    val topicList: List<TopicResult>?,
    @SerializedName("TitleInfo")
    val titleInfo: TitleInfo?
)
