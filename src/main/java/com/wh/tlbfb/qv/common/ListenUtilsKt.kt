/*
 * Extension helpers that attach Android listeners to views, mostly returning the receiver so calls
 * can be chained. The throttled click helpers store each view's last accepted click time in that
 * view's own tag under TIME_TAG, read and written through lastClickTime. Because of this,
 * throttling is per view rather than global.
 */
package com.wh.tlbfb.qv.common

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.CompoundButton
import android.widget.SeekBar

@SuppressLint("ClickableViewAccessibility")
fun View.onTouch(method: () -> Unit): View {
    // Runs the callback only on ACTION_DOWN but returns true for every event, consuming the whole
    // touch stream so the view's own click handling never sees it.
    setOnTouchListener { v, event ->
        if (null != event && event.action == MotionEvent.ACTION_DOWN) {
            method()
        }
        true
    }
    return this
}

fun View.onClick(listener: View.OnClickListener): View {
    setOnClickListener(listener)
    return this
}

inline fun View.onClick(crossinline method: () -> Unit): View {
    setOnClickListener {
        method()
    }
    return this
}

private const val TIME_TAG = 1766613352

fun <T : View> T.singleClick(time: Long = 300, block: (T) -> Unit) {
    setOnClickListener {
        val currentTime = System.currentTimeMillis()
        // Example with time 300: clicks at 1000 and 1200 differ by 200, so the second is dropped
        // without updating the stored time, and a click at 1301 is accepted.
        if (currentTime - lastClickTime > time || this is Checkable) {
            lastClickTime = currentTime
            block(this)
        }
    }
}

fun <T : View> T.singleClick(onClickListener: View.OnClickListener, time: Long = 800) {
    setOnClickListener {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime > time || this is Checkable) { //Checkable 控件不做点击间隔限制

            lastClickTime = currentTime
            onClickListener.onClick(this)
        }
    }
}

var <T : View> T.lastClickTime: Long
    set(value) = setTag(TIME_TAG, value)
    get() = getTag(TIME_TAG) as? Long ?: 0

/**
 * 滚动条拖动停止时的操作
 */
inline fun SeekBar.onSeekBarStopTrackingTouch(crossinline method: () -> Unit) {
    // Only the end of a drag is reported, and this replaces any listener already set on the bar.
    setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            method()
        }

    })
}

inline fun AdapterView<*>.onItemClick(crossinline method: (View, Int) -> Unit): AdapterView<*> {
    onItemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            method(view!!, position)
        }

    }
    return this
}

inline fun CheckBox.onCheckedChange(crossinline method: (CompoundButton, Boolean) -> Unit): CheckBox {
    setOnCheckedChangeListener { checkBox, checked -> method(checkBox, checked) }
    return this
}

fun CheckBox.OnCheckedChange(listener: CompoundButton.OnCheckedChangeListener): CheckBox {
    setOnCheckedChangeListener(listener)
    return this
}
