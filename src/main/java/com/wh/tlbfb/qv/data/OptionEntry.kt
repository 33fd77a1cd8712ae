/*
 * Carries an option's flag, sort and content as nullable strings, without Gson name mappings.
 */
package com.wh.tlbfb.qv.data

data class OptionEntry(
    val flag: String?,
    val sort: String?,
    val content: String?,
)
