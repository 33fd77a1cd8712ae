/*
 * Extension helpers that work only on a ViewGroup's direct children: copy them into a list, visit
 * each with its index, or return the first CheckBox or TextView in child order.
 */
package com.wh.tlbfb.qv.util

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

/**
 * The returned list is a new list, so adding or removing children later does not change it.
 */
fun ViewGroup.getChildViews():MutableList<View> {
    val list = mutableListOf<View>()
    for (i in 0 until childCount){
        list.add(getChildAt(i))
    }
    return list
}

fun ViewGroup.forEachChild(method: (Int, View) -> Unit): Unit {
    for (i in 0 until childCount) {
        method.invoke(i,getChildAt(i))
    }
}

fun ViewGroup.findFirstCheckBox():CheckBox? {
    for (i in 0..childCount) {
        if (getChildAt(i) is CheckBox) {
            return getChildAt(i) as CheckBox
        }
    }
    return null
}

fun ViewGroup.findFirstTextView():TextView? {
    for (i in 0..childCount) {
        if (getChildAt(i) is TextView) {
            return getChildAt(i) as TextView
        }
    }
    return null
}
