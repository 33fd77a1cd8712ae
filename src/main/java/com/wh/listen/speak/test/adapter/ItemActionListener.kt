package com.wh.listen.speak.test.adapter

/**
 * Reports an action on an item: the action code and the item's position.
 */
interface ItemActionListener {
    fun onItemChanged(action: Int, position: Int)
}
