/*
 * Holds a single mutable ID string, with data-class equality and copy.
 */
package com.wh.listen.fullmarks.data2

data class SpecialSection(
    var ID: String,
)
