/*
 * Two slide kinds; name lookups must match these lowercase spellings exactly.
 */
package com.wh.tlbfb.qv.data

enum class SlideType {
    sectiontitle, question
}
