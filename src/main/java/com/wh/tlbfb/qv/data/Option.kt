package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

//选项
data class Option(
    @SerializedName("Flag")
    val flag: String?,

    @SerializedName("Sort")
    val sort: String?,

    @SerializedName("MineType")
    val mineType: String?,

    @SerializedName("Content")
    val content: String?,

    @SerializedName("Analysis")
    val analysis: String?,
)
