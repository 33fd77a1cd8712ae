/*
 * Declares prepare, start, pause, resume and finish hooks for a question.
 */
package com.wh.tlbfb.qv.ui.base.listener

interface QuestionLifecycleListener {

    fun onPrepare()

    fun onStart()

    fun onPause()

    fun onResume()

    fun onFinish()
}
