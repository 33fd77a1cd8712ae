/*
 * Wraps a single mutable, non-null String ID.
 */
package com.wh.listen.fullmarks.data2

data class ListenSkillsSections(
    var ID: String
)
