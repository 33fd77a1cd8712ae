/*
 * Each call returns a new empty QuestionPagerModel with three empty strings and its own ArrayList,
 * so callers never share one list.
 */
package com.wh.tlbfb.qv.data

fun defaultQuestionPagerModel() = QuestionPagerModel("", "", "", arrayListOf())
