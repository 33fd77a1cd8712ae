/*
 * Holds a nullable, mutable list of PartCellCache entries, so null and an empty list are distinct
 * states.
 */
package com.wh.listen.fullmarks.data2

data class CacheData(
    var cacheDataList: MutableList<PartCellCache>?
)
