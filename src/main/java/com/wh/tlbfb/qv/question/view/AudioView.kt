/*
 * MessageView contract to show one AudioData item or clear it.
 */
package com.wh.tlbfb.qv.question.view

import com.gardavio.eng100.base.mvp.view.impl.MessageView
import com.wh.tlbfb.qv.data.AudioData

interface AudioView : MessageView {
    fun showAudio(data: AudioData)

    fun clearAudio()
}
