/*
 * One entry of the Keywords item_info list, pairing a char string with its hits count.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

data class ItemInfo(
    @SerializedName("char")
    val char: String,
    @SerializedName("hits")
    val hits: Int
)
