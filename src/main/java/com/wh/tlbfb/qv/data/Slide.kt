/*
 * Holds one slide parsed from JSON by Gson, each SerializedName giving the key its field reads.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

/**
 * The JSON key Text fills title, and slideType stays a plain string.
 */
data class Slide(
    @SerializedName("State")
    val state: ValueState,
    @SerializedName("SlideType")
    val slideType: String?,
    @SerializedName("Text")
    val title: String?,
    @SerializedName("BeginText")
    val beginText: String?,
    @SerializedName("BeginAudio")
    val beginAudio: String?,
    @SerializedName("Audios")
    val audios: List<Audio>?,
    @SerializedName("GroupList")
    val groupList: List<Group>?
)
