/*
 * Gson wrapper that parses the "Table" JSON array into a nullable CommonDataBean list.
 */
package com.wh.tlbfb.qv.data

import com.google.gson.annotations.SerializedName

data class CommonData(
    @SerializedName("Table")
    val table: List<CommonDataBean>?
)
