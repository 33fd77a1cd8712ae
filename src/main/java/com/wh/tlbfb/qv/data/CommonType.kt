/*
 * Two lowercase constants; name() returns "card" or "review" exactly as written.
 */
package com.wh.tlbfb.qv.data

enum class CommonType {
    card, review
}
