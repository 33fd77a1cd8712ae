/*
 * Record of nullable audio, text, timing and code fields; rootPath, repeatNum, isEndSkip,
 * originalText and keyWords are var and can be changed after construction.
 */
package com.wh.tlbfb.qv.data

/**
 * Only qCode is non-null and has a default, an empty string, so callers may omit it; every other
 * argument must be passed, even when null.
 */
data class QuestionExecuteOrder(var rootPath: String?,
                                val audioUrl: String?,
                                val type: Int?,
                                val pagerIndex: Int?,
                                val text: String?,
                                val playText: String?,
                                val pauseText: String?,
                                val time: Int?,
                                var repeatNum: Int?,
                                val isShowProgress: Boolean?,
                                var isEndSkip: Boolean?,
                                var originalText: String?,
                                var keyWords: String?,
                                val code: String?,
                                val qCode: String = "")
