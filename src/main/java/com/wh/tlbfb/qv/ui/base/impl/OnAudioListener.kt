/*
 * Receives audio progress as total and current duration, and changes in playback status.
 */
package com.wh.tlbfb.qv.ui.base.impl

import com.wh.tlbfb.qv.data.AudioStatus

interface OnAudioListener {

    fun updateProgress(duration: Long, currentDuration: Long)
    fun updatePlayStatus(status: AudioStatus)

}
