/*
 * Holds a question pager as Gson reads it from JSON: a code, a title, title audio, a mutable list
 * of sections and a preview URL.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

data class QuestionPagerModel(
    @field:SerializedName("QPCode") var qPCode: String?,
    @field:SerializedName("Title") var title: String?,
    @field:SerializedName("TitleAudio") var titleAudio: String?,
    @field:SerializedName("Sections") var sections: MutableList<Section>?,
    @field:SerializedName("PreviewUrl") var previewUrl: String? = ""
)
