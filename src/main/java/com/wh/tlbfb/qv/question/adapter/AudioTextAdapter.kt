package com.wh.tlbfb.qv.question.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.gardavio.eng100.base.utils.TextFormatUtils
import com.wh.app.config.R
import com.wh.tlbfb.qv.data.AudioBean
import com.wh.tlbfb.qv.data.AudioGroup
import com.wh.tlbfb.qv.data.AudioType

/**
 * 音频文本
 */
internal class AudioTextAdapter(topicAudioList: List<AudioGroup>, private var audioIndex: Int) :
    BaseAdapter() {

    private val audioGroups = mutableListOf<AudioGroup>()

    init {
        audioGroups.clear()
        updateAudioGroups(topicAudioList)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view =
            convertView ?: LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_audio_player_text, parent, false)
        val holder = view.getHolder()
        val audioGroup = audioGroups[position]
        val audioList = audioGroup.audioList
        val showText = audioGroup.showText
        val type = audioGroup.type

        holder.textView?.text = ""
        if (type == AudioType.Topic.type && !showText!!.isEmpty()) {
            holder.textView?.text = "$showText\n"
        }

        audioList?.forEachIndexed { _, audioBean ->
            val text = TextFormatUtils.decodeUrl(audioBean.text)
            val result = text?.replace("\$\$\$", "\n")
            if (type == AudioType.Common.type) {//一般文本
                holder.textView?.append("$result\n")
            } else if (type == AudioType.Topic.type) {//顶头文本
                holder.textView?.append(result)
            }
        }
        return view
    }

    override fun getItem(position: Int): Any {
        return audioGroups[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount() = audioGroups.size

    fun updateAudioGroups(topicAudioList: List<AudioGroup>) {
        audioGroups.clear()
        if (audioIndex != 0) {//点哪读哪
            var index = 0
            topicAudioList.forEach {
                if (it.type == AudioType.Topic.type) index++
                if (index == audioIndex) {
                    val audios = it.audioList
                    val showText = it.showText
                    val type = it.type
                    val tempAudios: MutableList<AudioBean> = ArrayList()
                    audios?.forEach { audio ->
                        if (audio.text?.isNotEmpty() == true)//过滤空换行数据
                            tempAudios.add(audio)
                    }
                    audioGroups.add(AudioGroup(tempAudios, showText, type))
                    return
                }
            }
        } else {//音频 文本
            topicAudioList.forEach {
                val audios = it.audioList
                val showText = it.showText
                val type = it.type
                val tempAudios: MutableList<AudioBean> = ArrayList()
                audios?.forEach { audio ->
                    if (audio.text?.isNotEmpty() == true)//过滤空换行数据
                        tempAudios.add(audio)
                }
                audioGroups.add(AudioGroup(tempAudios, showText, type))
            }
        }
    }

    private fun View.getHolder(): AudioTextHolder {
        val obj = tag
        return if (obj == null) {
            AudioTextHolder(this)
        } else {
            obj as AudioTextHolder
        }
    }

    class AudioTextHolder(view: View) {
        var textView: TextView? = view.findViewById(R.id.tvAudioText)
    }
}
