/*
 * Binds the capitalised JSON keys Flag, Type and Sort to nullable strings.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

data class Sign(
    @SerializedName("Flag")
    val flag: String?,
    @SerializedName("Type")
    val type: String?,
    @SerializedName("Sort")
    val sort: String?
)
