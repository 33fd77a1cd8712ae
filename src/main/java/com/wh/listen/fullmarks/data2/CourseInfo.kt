package com.wh.listen.fullmarks.data2

import com.google.gson.annotations.SerializedName

/**
 * desc   : 课程对象
 */
data class CourseInfo(
    @SerializedName(value = "SoldPrice")
    val soldPrice: String,
    @SerializedName(value = "IsPay")
    var isPay: String,
    @SerializedName(value = "BookCode")
    val bookCode: String,
    @SerializedName(value = "BookUrl")
    val bookUrl: String,
    @SerializedName(value = "Picture")
    val picture: String,
    @SerializedName(value = "BookName")
    val bookName: String
)
