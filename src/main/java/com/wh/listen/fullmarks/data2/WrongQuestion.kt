/*
 * Gson target for a response holding a list of ErrorData entries, a last-reduce time string and
 * three nullable counters.
 */
package com.wh.listen.fullmarks.data2

import com.google.gson.annotations.SerializedName

data class WrongQuestion(
    @SerializedName("errordata") val errordata: List<ErrorData>?,
    @SerializedName("lastreducetime") val lastreducetime: String?,
    @SerializedName("reduce") val reduce: Int?,
    @SerializedName("remain") val remain: Int?,
    @SerializedName("todayreduce") val todayreduce: Int?
)
