/*
 * Top-level Gson shape: a nullable list of AudioGroup under the key AudioGroupList.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

data class AudioData(
    @SerializedName("AudioGroupList")
    val audioGroupList: List<AudioGroup>?
)
