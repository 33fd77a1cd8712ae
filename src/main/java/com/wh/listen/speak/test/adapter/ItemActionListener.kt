package com.wh.listen.speak.test.adapter

/**
 * Reports an item change as two indices, the old position and the new one.
 */
interface ItemActionListener {
    fun onItemChanged(fromIndex: Int, toIndex: Int)
}
