/*
 * Receives a changed value, an extra value and the Converter between them.
 */
package com.wh.tlbfb.qv.ui.base.listener

interface ValueChangeListener<T, R>{

    fun onValueChanged(value: T, extra: R, converter: com.wh.tlbfb.qv.view.convert.Converter<T, R>)
}
