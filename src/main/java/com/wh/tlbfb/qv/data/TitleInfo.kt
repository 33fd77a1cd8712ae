/*
 * Holds a title's text and its audio list; the single-word JSON key Audio fills the list.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

data class TitleInfo(
    // 标题
    @SerializedName("TitleText")
    val text: String?,
    @SerializedName("Audio")
    val audios: List<Audio>?
)
