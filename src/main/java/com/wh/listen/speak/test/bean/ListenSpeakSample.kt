/*
 * Groups payment and teacher flags, as strings, with a nullable SampleData list.
 */
package com.wh.listen.speak.test.bean

data class ListenSpeakSample(
    val isPay: String?,
    val IsTeacher: String?,
    val dataList: List<SampleData>?,
)
