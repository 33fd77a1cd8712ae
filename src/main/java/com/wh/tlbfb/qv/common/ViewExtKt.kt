/*
 * Helpers over a ViewGroup's direct children only, never descending into nested groups.
 */
package com.wh.tlbfb.qv.common

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

/**
 * Copies the children in index order into a new list, which later changes to the group do not
 * alter.
 */
fun ViewGroup.views(): List<View> {
    val views = mutableListOf<View>()
    val count = childCount
    for (i in 0 until count) {
        views.add(getChildAt(i))
    }
    return views
}

fun ViewGroup.forChild(method: (Int, View) -> Unit) {
    val count = childCount
    for (i in 0 until count) {
        val child = getChildAt(i)
        method(i, child)
    }
}

/**
 * Returns the first direct child that is a TextView; since CheckBox extends TextView, this can
 * return a CheckBox.
 */
fun ViewGroup.firstChildTextView(): TextView? {
    val count = childCount
    for (i in 0..count) {
        val child = getChildAt(i)
        if (child is TextView)
            return child
    }
    return null
}

fun ViewGroup.firstChildCheckbox(): CheckBox? {
    val count = childCount
    for (i in 0..count) {
        val child = getChildAt(i)
        if (child is CheckBox)
            return child
    }
    return null
}
