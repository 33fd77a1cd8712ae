/*
 * Mutable record of a part's ID, level, special ID, question type, question cell and last data
 * string.
 */
package com.wh.listen.fullmarks.data2

data class PartCellCache(
    var partID: Int?,
    var level: Int? = 0,
    var specialID: String?,
    var questionType: String? = "",
    var questionCell: Int? = 0,
    var lastData:String
)
