/*
 * Single-method callback that hands an integer index to its implementer.
 */
package com.wh.listen.fullmarks

interface IndexCallback {
    fun onIndex(fIndex: Int)
}
