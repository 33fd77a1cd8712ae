/*
 * Describes one group read by Gson from PascalCase JSON keys; every property is nullable, so a
 * missing key gives null, and it nests Topic, Option and TitleInfo.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

data class Group(
    @SerializedName("GroupCode")
    val groupCode: String?,
    @SerializedName("GroupType")
    val groupType: String?,
    @SerializedName("SpecialItemID")
    val specialItemID: String?,
    @SerializedName("SpecialItemName")
    val specialItemName: String?,
    @SerializedName("TopicList")
    val topicList: List<Topic>?,
    @SerializedName("Options")
    val options: List<Option>?,
    @SerializedName("TitleInfo")
    val titleInfo: TitleInfo?
)
