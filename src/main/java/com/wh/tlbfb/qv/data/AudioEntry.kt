/*
 * Carries the playback fields of Audio except fCode, type, recordTime, intervalTime and
 * showProgress, with no @SerializedName mapping.
 */
package com.wh.tlbfb.qv.data

data class AudioEntry(
    val url: String?,
    val beforeTime: String?,//前空白时间
    val afterTime: String?,
    val beforeText: String?,//前字幕
    val afterText: String?,
    val pauseText: String?,
    val playText: String?,
    val originalText: String?,
    val words: String?,
    val repeatNum: Int?)
