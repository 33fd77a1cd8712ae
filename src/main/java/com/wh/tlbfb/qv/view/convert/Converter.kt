package com.wh.tlbfb.qv.view.convert

/**
 * Fills r from t in place instead of returning a new object.
 */
interface Converter<T, R> { //t 数据源类型 r 目标类型
    fun convert(t: T, r: R)
}
