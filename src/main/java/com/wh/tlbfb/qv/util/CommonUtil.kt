/*
 * Shared UI and event helpers: a fade that animates a view's alpha and sets its visibility,
 * keeping the soft keyboard away from an EditText, posting plain or sticky events on the default
 * EventBus, and mapping a score rate to a level from 0 to 5.
 */
package com.wh.tlbfb.qv.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.wh.tlbfb.qv.data.event.EventBusModel
import org.greenrobot.eventbus.EventBus

/**
 * @Description : 公用的工具
 */
fun doTranslationAlpha(view: View, show: Boolean) {
    val anim = if (show) {
        ValueAnimator.ofFloat(0f, 1f)
    } else {
        ValueAnimator.ofFloat(1f, 0f)
    }
    anim.duration = 500L
    anim.interpolator = AccelerateDecelerateInterpolator()
    // A showing view is made VISIBLE on every frame; a hiding view becomes GONE once the fade
    // ends.
    anim.addUpdateListener {
       val progress = it.animatedValue as Float
       view.alpha = progress
       if(show){
           view.visibility = View.VISIBLE
       }
    }
    anim.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            if (!show) {
                view.visibility = View.GONE
            }
            // Detaches this end listener once it has run.
            animation.removeAllListeners()
        }
    })
    anim.start()

}

fun hideInputSoft(context: Context, edit: EditText?) {
    // From API 21 the EditText is only told not to open the keyboard on focus, so a keyboard that
    // is already open stays open. Below 21 the keyboard is hidden through the input method
    // service, and edit must not be null there.
    if (Build.VERSION.SDK_INT >= 21) {
        edit?.setShowSoftInputOnFocus(false)
    } else {
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(edit!!.windowToken, 0)
    }
}

fun postEvent(event: EventBusModel){
    EventBus.getDefault().post(event);
}

fun postStickyEvent(event: EventBusModel){
    EventBus.getDefault().postSticky(event);
}

//不超过1分记为0级
//大于1且不超过20分记为1级
//21~40记为2级
//41~60记为3级
//61~80记为4级
//81~100记为5级

fun calculateLevel(scoreRate:Float):Int{
    // Each band excludes its lower bound and includes its upper one. For example, 20f gives 1,
    // 20.5f gives 2, and 1f, negative values or anything over 100 give 0.
    return if(scoreRate>1&&scoreRate<=20){
        1
    }else if(scoreRate>20&&scoreRate<=40){
        2
    }else if(scoreRate>40&&scoreRate<=60){
        3
    }else if(scoreRate>60&&scoreRate<=80){
        4
    }else if(scoreRate>80&&scoreRate<=100){
        5
    }else{
        0
    }
}
