/*
 * Maps one JSON error-statistics record by its lowercase keys. Every field is a nullable String,
 * errortimes included, so a consumer that needs a number must parse it and handle null.
 */
package com.wh.listen.fullmarks.data2

import com.google.gson.annotations.SerializedName

data class ErrorData(
    @SerializedName(value = "questiontype")
    val questiontype: String?,
    @SerializedName(value = "questiontypename")
    val questiontypename: String?,
    @SerializedName(value = "specialitemid")
    val specialitemid: String?,
    @SerializedName(value = "specialitemname")
    val specialitemname: String?,
    @SerializedName(value = "errortimes")
    val errortimes: String?
)
