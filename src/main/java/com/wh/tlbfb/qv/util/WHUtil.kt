/*
 * Reads app resources and the main handler through the App instance instead of a Context passed by
 * the caller. The resource getters return null when that instance is null, and they throw when
 * given a null id.
 */
package com.wh.tlbfb.qv.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.appcompat.content.res.AppCompatResources
import com.gardavio.eng100.base.app.App

/**
 * @Description : 获取资源和handler通用类
 */

fun appContext():Context? = App.getInstance()

fun getAppHandler(): Handler = App.getMainHandler()

fun getColor(colorInt: Int?) = appContext()?.resources?.getColor(colorInt!!)

fun getDimens(dimenInt: Int) = appContext()?.resources?.getDimension(dimenInt)

fun getDimensPx(id: Int) = appContext()?.resources?.getDimensionPixelSize(id)

fun getDrawable(drawableInt: Int?) = appContext()?.resources?.getDrawable(drawableInt!!)

fun getVectorDrawable(context: Context?, drawableInt: Int?) = AppCompatResources.getDrawable(context!!, drawableInt!!)

fun runOnUiThread(block:()->Unit){
    // Posts to a new Handler on the main Looper, so block runs later even when the caller is
    // already on the main thread.
    Handler(Looper.getMainLooper()).post { block()}
}
