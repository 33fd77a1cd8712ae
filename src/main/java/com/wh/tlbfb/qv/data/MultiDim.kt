/*
 * Holds four integer scores that Gson reads from the JSON keys cnt, flu, grammar and pron.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

data class MultiDim(
    @SerializedName(value = "cnt")
    val cnt: Int,

    @SerializedName(value = "flu")
    val flu: Int,

    @SerializedName(value = "grammar")
    val grammar: Int,

    @SerializedName(value = "pron")
    val pron: Int
)
