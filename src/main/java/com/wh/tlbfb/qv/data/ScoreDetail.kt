/*
 * Holds a detailed score breakdown whose Gson parsing is handed to ScoreDetailJsonDeserializer
 * through @JsonAdapter, so that class decides how each field is filled. Every property is
 * nullable, so any of them may be absent after parsing.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

@JsonAdapter(ScoreDetailJsonDeserializer::class)
data class ScoreDetail(
    @SerializedName("delaytime") val delaytime: Int?,
    val details: Details?,
    val detailsList: List<Detail>?,
    @SerializedName("fluency") val fluency: Double?,
    @SerializedName("info") val info: Info?,
    @SerializedName("integrity") val integrity: Double?,
    @SerializedName("oov_words") val oovWords: OovWords?,
    @SerializedName("overall") val overall: Double?,
    @SerializedName("precision") val precision: Double?,
    @SerializedName("pretime") val pretime: Int?,
    @SerializedName("pron") val pron: Double?,
    @SerializedName("rank") val rank: Double?,
    @SerializedName("realtime") val realtime: Int?,
    @SerializedName("res") val res: String?,
    @SerializedName("rhythm") val rhythm: Double?,
    @SerializedName("systime") val systime: Int?,
    @SerializedName("tips") val tips: String?,
    @SerializedName("version") val version: String?,
    @SerializedName("wavetime") val wavetime: Int?
)
