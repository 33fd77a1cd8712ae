package com.wh.tlbfb.qv.data

/**
 * Whether an entry carries data or is an empty placeholder.
 */
enum class ValueState {
    NULL, NONULL
}
