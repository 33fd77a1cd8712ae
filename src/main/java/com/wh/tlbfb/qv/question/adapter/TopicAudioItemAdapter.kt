/*
 * Renders a list of audio groups as rows showing each group's showText, and marks one row as the
 * current audio. The marked position and whether its wave animation runs are held in audioIndex
 * and isPlay, which are set through setAudioIndex and setPlay. These setters redraw nothing, so
 * rows show new values only when getView runs again for them. getView sets every styled property
 * on each bind, so a recycled row never keeps another row's look.
 */
package com.wh.tlbfb.qv.question.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RelativeLayout
import android.widget.TextView
import com.gardavio.eng100.base.view.VoicePlayingView
import com.gardavio.eng100.listentest.R
import com.wh.tlbfb.qv.data.AudioGroup
import com.gardavio.eng100.base.utils.AndroidUtils

class TopicAudioItemAdapter(private val topicAudioList: List<AudioGroup>) : BaseAdapter() {
    /**
     * -1 matches no position, so no row is marked, and since -2 matches none either, no divider is
     * cleared.
     */
    private var audioIndex = -1
    private var isPlay: Boolean = true

    /**
     * Returns the ViewHolder stored in the view's tag if there is one; otherwise it builds a new
     * one by looking the child views up again.
     */
    private fun getHolder(itemView: View): ViewHolder? {
        val holder: ViewHolder?
        if (itemView.tag == null) {
            holder = ViewHolder(itemView)
        } else {
            holder = itemView.tag as ViewHolder?
        }
        return holder
    }

    override fun getCount(): Int {
        return topicAudioList.size
    }

    override fun getItem(position: Int): Any {
        return topicAudioList.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses the recycled row when one is given; otherwise it inflates the row layout without
        // attaching it, because the list attaches rows itself.
        val itemView: View =
                convertView
                ?: LayoutInflater.from(parent?.context)
                        .inflate(R.layout.item_audio_title, parent, false)!!
        val holder: ViewHolder? = getHolder(itemView)
        val audioGroup: AudioGroup = topicAudioList[position]
        holder?.tvAudioTitle?.text = (audioGroup.showText)

        if (position == audioIndex) {
            holder?.tvAudioTitle?.setTextColor(AndroidUtils.getColor(R.color.app_main_color))
            holder?.rlAudioTitle?.setBackgroundColor(AndroidUtils.getColor(R.color.translate_color_88111111))
            holder?.viewLine?.setBackgroundColor(AndroidUtils.getColor(R.color.translate))
            holder?.voicePlayingView?.visibility = (View.VISIBLE)
            if (isPlay) {
                holder?.voicePlayingView?.startWave()
            } else {
                holder?.voicePlayingView?.stopWave()
            }
        } else {
            holder?.tvAudioTitle?.setTextColor(AndroidUtils.getColor(R.color.white))
            holder?.rlAudioTitle?.setBackgroundColor(AndroidUtils.getColor(R.color.translate))
            holder?.viewLine?.setBackgroundColor(AndroidUtils.getColor(R.color.translate_color_99eeeeee))
            holder?.voicePlayingView?.stopWave()
            holder?.voicePlayingView?.visibility = (View.GONE)
        }
        // Example: with audioIndex 3, rows 3 and 2 get a transparent divider and every other row
        // gets the translucent one; this overrides the divider colour set just above.
        if (position == audioIndex || position == audioIndex - 1)
        //当前项及其前一项的分割线透明
        {
            holder?.viewLine?.setBackgroundColor(AndroidUtils.getColor(R.color.translate))
        } else {
            holder?.viewLine?.setBackgroundColor(AndroidUtils.getColor(R.color.translate_color_99eeeeee))
        }
        return itemView
    }

    fun setAudioIndex(audioIndex: Int) {
        this.audioIndex = audioIndex
    }

    fun setPlay(play: Boolean) {
        isPlay = play
    }

    /**
     * Looks up the four child views by id; a field stays null if the row layout has no view with
     * that id.
     */
    class ViewHolder(view: View) {
        var tvAudioTitle: TextView? = view.findViewById(R.id.tvAudioTitle)
        var voicePlayingView: VoicePlayingView? = view.findViewById(R.id.voicePlayView)
        var rlAudioTitle: RelativeLayout? = view.findViewById(R.id.rlAudioTitle)
        var viewLine: View? = view.findViewById(R.id.viewLine)
    }
}
