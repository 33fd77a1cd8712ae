package com.wh.tlbfb.qv.data.event

/**
 * An EventBusFlag with an index (paramInt) and an object (paramObj) for its subscriber.
 */
class EventBusModel(val flag: EventBusFlag, val paramInt: Int = 0, data: Any? = null) {
    val paramObj: Any? = data
}
