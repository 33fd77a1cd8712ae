package com.wh.tlbfb.qv.protocol.base

/**
 * 数据过滤链: turns a request into (or adds it to) a response.
 */
interface FilterChain<T, R> {
    fun doChain(request: T, response: R)
}
