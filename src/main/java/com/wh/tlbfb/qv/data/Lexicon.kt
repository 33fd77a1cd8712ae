/*
 * Lexicon record read by Gson: fea is a list of Doubles next to four single Double values, with
 * each property keeping its JSON key spelling.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

data class Lexicon(
    @SerializedName("fea")
    val fea: List<Double>,
    @SerializedName("lamda")
    val lamda: Double,
    @SerializedName("oov")
    val oov: Double,
    @SerializedName("score")
    val score: Double,
    @SerializedName("ttr")
    val ttr: Double
)
