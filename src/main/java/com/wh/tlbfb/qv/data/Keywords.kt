/*
 * Pairs a count with the item_info list; nothing here ties count to the list's size.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

data class Keywords(
    @SerializedName("count")
    val count: Int,
    @SerializedName("item_info")
    val itemInfo: List<ItemInfo>
)
