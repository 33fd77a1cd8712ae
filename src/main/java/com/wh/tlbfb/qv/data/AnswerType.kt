/*
 * Names three answer kinds as lowercase constants: single, mutil and subjective.
 */
package com.wh.tlbfb.qv.data

enum class AnswerType{
    single,
    mutil,
    subjective
}
