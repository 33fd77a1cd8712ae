/*
 * Immutable record with a question code, a sort value, a nullable score and mark, and a non-null
 * result type.
 */
package com.wh.tlbfb.qv.data

data class QuestionBlank(val questionCode: String?,
                         val sort: String?,
                         val score: Float?,
                         val mark: Float?,
                         val resultType: Int)
