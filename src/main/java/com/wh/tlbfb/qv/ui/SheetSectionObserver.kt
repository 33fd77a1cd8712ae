/*
 * Property delegate that holds GridSheetLayout's section list and rebuilds the layout after each
 * assignment; the initial value does not trigger a rebuild.
 */
package com.wh.tlbfb.qv.ui

import com.wh.tlbfb.qv.data.SheetSection
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * SheetSection变化观察者
 */
class SheetSectionObserver(
    private val captured: List<SheetSection>,
    defaultValue: List<SheetSection>,
    private val layout: GridSheetLayout
) : ObservableProperty<List<SheetSection>>(defaultValue) {
    /**
     * Runs on every assignment, even one with the same list, and ignores both values, since
     * refresh reads the property itself.
     */
    override fun afterChange(property: KProperty<*>, oldValue: List<SheetSection>, newValue: List<SheetSection>) {
        layout.refresh()
    }
}
