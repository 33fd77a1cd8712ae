/*
 * Groups AudioBean items under one display text and type string, all nullable and bound to Gson
 * keys.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

data class AudioGroup(
    @SerializedName("AudioList")
    val audioList: List<AudioBean>?,
    @SerializedName("ShowText")
    val showText: String?,
    @SerializedName("Type")
    val type: String?
)
