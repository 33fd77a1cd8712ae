/*
 * Holds a fluency result that Gson reads from JSON, each @SerializedName mapping a snake_case key
 * to a camelCase property; no field is nullable.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

data class Fluency(
    @SerializedName("max_bt_wrds")
    val maxBtWrds: Int,
    @SerializedName("num_pause")
    val numPause: Int,
    @SerializedName("num_repeat")
    val numRepeat: Int,
    @SerializedName("score")
    val score: Double,
    @SerializedName("speed")
    val speed: Int
)
