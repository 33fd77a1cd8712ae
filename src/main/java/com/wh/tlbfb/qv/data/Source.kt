/*
 * Holds where a topic came from, filled by Gson from the capitalized JSON keys; even the year
 * stays a string.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

data class Source(
    @SerializedName("Year")
    val year: String?,
    @SerializedName("Area")
    val area: String?,
    @SerializedName("Paper")
    val paper: String?,
    @SerializedName("QuestionTypeText")
    val questionTypeText: String?,
    @SerializedName("ShowText")
    val showText: String?
)
