/*
 * MessageView contract for showing a background drawable and a list of AudioGroup items.
 */
package com.wh.tlbfb.qv.question.view

import android.graphics.drawable.Drawable
import com.gardavio.eng100.base.mvp.view.impl.MessageView
import com.wh.tlbfb.qv.data.AudioGroup

interface AudioGroupView : MessageView {
    fun showBackground(background: Drawable)
    fun showAudioGroups(audios: List<AudioGroup>)
}
