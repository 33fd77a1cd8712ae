/*
 * Holds measurements Gson reads from JSON keys clip, snr, speechdur, tipId and volume; clip and
 * snr are Double, the rest Int.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

data class Info(
    @SerializedName("clip")
    val clip: Double,
    @SerializedName("snr")
    val snr: Double,
    @SerializedName("speechdur")
    val speechdur: Int,
    @SerializedName("tipId")
    val tipId: Int,
    @SerializedName("volume")
    val volume: Int
)
