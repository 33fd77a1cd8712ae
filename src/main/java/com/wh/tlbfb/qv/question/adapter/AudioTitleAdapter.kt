/*
 * Shows a list of audio group titles and highlights the row at selectedPosition with the main
 * color, a dark translucent background and a voice-wave view that runs only while animate is true.
 * getView reads both fields each time it binds a row, so callers change them and then redraw the
 * list.
 */
package com.wh.tlbfb.qv.question.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RelativeLayout
import android.widget.TextView
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.view.VoicePlayingView
import com.gardavio.eng100.listentest.R
import com.wh.tlbfb.qv.data.AudioGroup

/**
 * 音频标题适配器
 */
class AudioTitleAdapter(
        /**
         * 音频标题数据集合
         */
        private val audioList: List<AudioGroup>) : BaseAdapter() {

    /**
     * 当前选中的标题
     */
    var selectedPosition = -1

    /**
     * 音频播放界面是否展示动画
     */
    var animate = true

    override fun getCount(): Int {
        return audioList.size
    }

    override fun getItem(position: Int): Any {
        return audioList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Binds one row and inflates item_audio_title only when there is no recycled view; both
     * branches set the title color, background, divider and voice view, so a reused row keeps
     * nothing from before.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val convertView: View? = convertView ?: LayoutInflater.from(parent?.context).inflate(R.layout.item_audio_title, parent, false)
        val holder = getHolder(convertView!!)
        val audio = audioList[position]
        holder.title?.text = audio.showText
        if (position == selectedPosition) {
            holder.title?.setTextColor(AndroidUtils.getColor(R.color.app_main_color))
            holder.container?.setBackgroundColor(AndroidUtils.getColor(R.color.translate_color_88111111))
            holder.line?.setBackgroundColor(AndroidUtils.getColor(R.color.translate))
            holder.voice?.visibility = View.VISIBLE
            // The selected row always shows the wave view, but the wave runs only while animate is
            // true, so clearing animate stops it without hiding it.
            if (animate) {
                holder.voice?.startWave()
            } else {
                holder.voice?.stopWave()
            }

        } else {
            holder.title?.setTextColor(AndroidUtils.getColor(R.color.white))
            holder.container?.setBackgroundColor(AndroidUtils.getColor(R.color.translate))
            holder.line?.setBackgroundColor(AndroidUtils.getColor(R.color.translate_color_99eeeeee))
            holder.voice?.stopWave()
            holder.voice?.visibility = View.GONE
        }
        // The divider of the selected row and of the row above it turns transparent, overriding
        // the colors set above: with selectedPosition 3, rows 2 and 3 lose their divider, and with
        // -1 no row matches.
        if (position == selectedPosition || position == selectedPosition - 1) {
            holder.line?.setBackgroundColor(AndroidUtils.getColor(R.color.translate))
        } else {
            holder.line?.setBackgroundColor(AndroidUtils.getColor(R.color.translate_color_99eeeeee))
        }
        return convertView
    }

    /**
     * Uses the holder stored in the view tag if there is one; otherwise a new holder looks up the
     * views.
     */
    private fun getHolder(view: View): TitleHolder {
        val tag = view.tag
        return if (tag == null) TitleHolder(view) else tag as TitleHolder
    }

    class TitleHolder(view: View) {
        var title: TextView? = view.findViewById(R.id.tvAudioTitle)
        var voice: VoicePlayingView? = view.findViewById(R.id.voicePlayView)
        var container: RelativeLayout? = view.findViewById(R.id.rlAudioTitle)
        var line: View? = view.findViewById(R.id.viewLine)
    }

}
