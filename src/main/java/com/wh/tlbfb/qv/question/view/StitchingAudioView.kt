/*
 * MessageView callback contract reporting a single Boolean outcome to the implementer.
 */
package com.wh.tlbfb.qv.question.view

import com.gardavio.eng100.base.mvp.view.impl.MessageView

/**
 * 拼接音频
 */
interface StitchingAudioView : MessageView {
    fun stitchingAudioSuccess(isSuccess: Boolean)
}
