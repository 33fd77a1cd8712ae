/*
 * Stateless UI helpers that map a score to stars, fade a view, post events on the default EventBus
 * and stop an EditText's soft keyboard.
 */
package com.wh.tlbfb.question.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.wh.tlbfb.qv.data.event.EventBusModel
import com.wh.tlbfb.qv.util.doTranslationAlpha

/**
 * Each band is open at its lower end. For example, 20 gives 1 star, 20.5 gives 2 and 100 gives 5,
 * while scores of 1 or less, above 100, or NaN give 0.
 */
fun getStarLevel(score: Float): Int {
    return when {
        score > 1 && score <= 20 -> {
            1
        }
        score > 20 && score <= 40 -> {
            2
        }
        score > 40 && score <= 60 -> {
            3
        }
        score > 60 && score <= 80 -> {
            4
        }
        score > 80 && score <= 100 -> {
            5
        }
        else -> {
            0
        }
    }
}

fun animateFade(view: View, show: Boolean) {
    //透明度变化
    doTranslationAlpha(view, show)
}

fun postEvent(data: EventBusModel) {
    org.greenrobot.eventbus.EventBus.getDefault().post(data)
}

/**
 * A sticky post is kept by EventBus, so subscribers that register later still receive the latest
 * one.
 */
fun postStickyEvent(data: EventBusModel) {
    org.greenrobot.eventbus.EventBus.getDefault().postSticky(data)
}

/**
 * @describe 设置EditText不弹出键盘,兼容写法
 * @param context 上下文
 */
@SuppressLint("ObsoleteSdkInt")
fun hideKeyboard(context: Context, edittext: EditText?) {
    // From Lollipop on, the EditText just stops opening the keyboard on focus. Older versions hide
    // the open keyboard and need a non-null edittext.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        edittext?.run {
            this.showSoftInputOnFocus = false
        }
    } else {
        val imm =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(edittext!!.windowToken, 0)
    }
}
