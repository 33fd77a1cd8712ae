/*
 * MessageView callback contract with two independent deliveries: a list of AudioGroup entries and
 * a Drawable for the audio player.
 */
package com.wh.tlbfb.qv.question.view

import android.graphics.drawable.Drawable
import com.gardavio.eng100.base.mvp.view.impl.MessageView
import com.wh.tlbfb.qv.data.AudioGroup

interface QuestionAudioPlayerView : MessageView {
    fun getTopicAudioList(topicAudioList: List<AudioGroup>)

    fun getAudioPlayerDrawable(drawableAudioPlayer: Drawable)

}
