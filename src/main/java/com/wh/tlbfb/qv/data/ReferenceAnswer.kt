/*
 * Holds a reference answer's URL and original text, both nullable and read by Gson.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

data class ReferenceAnswer(
    @field:SerializedName("Url") val url: String?,
    @field:SerializedName("OriginalText") val originalText: String?
)
