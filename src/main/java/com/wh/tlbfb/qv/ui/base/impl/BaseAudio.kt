/*
 * Declares the calls to start, stop, pause, play and release audio.
 */
package com.wh.tlbfb.qv.ui.base.impl

interface BaseAudio {
    fun startAudio()

    fun stopAudio()

    fun pauseAudio()

    fun playAudio()

    fun releaseAudio()
}
