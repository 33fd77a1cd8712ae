/*
 * Holds one Gson-parsed audio entry: a URL, its text and a nullable repeat count.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

data class AudioBean(
    @SerializedName("RepeatNum")
    val repeatNum: Int?,
    @SerializedName("Text")
    val text: String?,
    @SerializedName("Url")
    val url: String?
)
