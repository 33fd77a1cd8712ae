/*
 * Declares a pager that supplies a layout id and separate hooks for view and data setup.
 */
package com.wh.tlbfb.qv.ui.base.impl

interface IBasePager {

    fun layoutId():Int

    fun doView()

    fun doData()
}
