/*
 * Groups two fixed string keys in one object so other code can refer to them by name.
 */
package com.wh.listen.fullmarks.data

object FullMarksKeys {
    val fullMarksKey = "full_marks"
    val partCellAnsweredKey = "part_cell_answered_key"
}
