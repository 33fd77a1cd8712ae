/*
 * Holds one audio item read by Gson, with each property bound by @SerializedName to a capitalized
 * JSON key; all fields are nullable, so missing keys become null.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

/**
 * Only url is a var and can be replaced after parsing; the time fields stay strings, unlike the
 * integer repeatNum and intervalTime.
 */
data class Audio(
    @SerializedName("FCode")
    val fCode: String?,
    @SerializedName("Type")
    val type: String?,
    @SerializedName("Url")
    var url: String?,
    @SerializedName("BeforeTime")
    val beforeTime: String?,
    @SerializedName("AfterTime")
    val afterTime: String?,
    @SerializedName("BeforeText")
    val beforeText: String?,
    @SerializedName("AfterText")
    val afterText: String?,
    @SerializedName("PauseText")
    val pauseText: String?,
    @SerializedName("PlayText")
    val playText: String?,
    @SerializedName("OriginalText")
    val originalText: String?,
    @SerializedName("Words")
    val words: String?,
    @SerializedName("RepeatNum")
    val repeatNum: Int?,
    @SerializedName("RecordTime")
    val recordTime: String?,
    @SerializedName("IntervalTime")
    val intervalTime: Int?,
    @SerializedName("ShowProgress")
    val showProgress: Boolean?
)
