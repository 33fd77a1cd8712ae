/*
 * MessageView callback contract that delivers one AudioData object to the implementer.
 */
package com.wh.tlbfb.qv.question.view

import com.gardavio.eng100.base.mvp.view.impl.MessageView
import com.wh.tlbfb.qv.data.AudioData

/**
 * 解析音频
 */
interface ParseAudioJsonView : MessageView {
    fun getAudioJsonBean(audioBean: AudioData)
}
