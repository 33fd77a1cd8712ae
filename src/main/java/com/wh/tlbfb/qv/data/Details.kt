/*
 * Gson model grouping four nested objects with two Doubles. Gson does not enforce Kotlin non-null
 * types, so a missing object key leaves null.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

data class Details(
    @SerializedName("fluency")
    val fluency: Fluency,
    @SerializedName("keywords")
    val keywords: Keywords,
    @SerializedName("lexicon")
    val lexicon: Lexicon,
    @SerializedName("multi_dim")
    val multiDim: MultiDim,
    @SerializedName("semcmp")
    val semcmp: Double,
    @SerializedName("semsim")
    val semsim: Double
)
