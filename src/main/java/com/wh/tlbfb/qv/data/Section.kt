/*
 * Holds one section's data bound from capitalised JSON keys: its description, opening and closing
 * text with audio, a score string and its slides, all nullable.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

data class Section(
    @SerializedName("DescriptText")
    val descriptText: String?,
    @SerializedName("BeginText")
    val beginText: String?,
    @SerializedName("BeginAudio")
    val beginAudio: String?,
    @SerializedName("EndText")
    val endText: String?,
    @SerializedName("EndAudio")
    val endAudio: String?,
    @SerializedName("Score")
    val score: String?,
    @SerializedName("Slides")
    val slides:List<Slide>?
)
