/*
 * Renders a list of transcript lines, one row each, marking dialogue lines with a female or male
 * speaker icon and stripping the speaker prefix from the shown text. Each inflated view gets its
 * holder once and keeps it in its tag. The holder records the container's original padding, so the
 * extra padding given to the last row can be undone when that view is reused at another position.
 */
package com.wh.tlbfb.qv.question.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.gardavio.eng100.base.utils.AndroidUtils
import com.wh.app.config.R

/**
 * 音频文本
 */
class TopicTextAdapter(private val audioTextList: List<String>) : BaseAdapter() {

    override fun getCount() = audioTextList.size

    override fun getItem(position: Int) = audioTextList[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view =
            convertView ?: LayoutInflater.from(parent.context)
                .inflate(R.layout.item_topic_original_text, parent, false)
        val holder = view.getHolder()
        val text = audioTextList[position]
        // The "W" marker is tested before "M", so a line containing both gets the female icon.
        // Rows with neither hide the icon with INVISIBLE, which still reserves its space.
        when {
            text.contains("W:") || text.contains("W：") -> {
                holder.logoImage.visibility = View.VISIBLE
                holder.logoImage.setImageResource(R.drawable.ic_audio_girl)
            }
            text.contains("M:") || text.contains("M：") -> {
                holder.logoImage.visibility = View.VISIBLE
                holder.logoImage.setImageResource(R.drawable.ic_audio_man)
            }
            else -> {
                holder.logoImage.visibility = View.INVISIBLE
            }
        }
        // Removes every speaker marker anywhere in the line, in ASCII or full-width colon form.
        // For example, "W: Hello" becomes " Hello".
        val result = text.replace("(W:)|(M:)|(W：)|(M：)".toRegex(), "")
        holder.textView.setTextColor(AndroidUtils.getColor(R.color.item_black_text_color_daylight))
        holder.textView.text = result
        // The last row gets x5 horizontal and x10 vertical padding. Every other row gets back the
        // layout's own padding.
        if (position == count - 1) {
            holder.containerLayout.setPadding(
                AndroidUtils.getDimensionPixelSize(R.dimen.x5),
                AndroidUtils.getDimensionPixelSize(R.dimen.x10),
                AndroidUtils.getDimensionPixelSize(R.dimen.x5),
                AndroidUtils.getDimensionPixelSize(R.dimen.x10)
            )
        } else {
            holder.containerLayout.setPadding(holder.padLeft, holder.padTop, holder.padRight, holder.padBottom)
        }
        return view
    }

    private fun View.getHolder(): TopicTextHolder {
        val obj = tag
        return if (obj == null) {
            val holderTemp = TopicTextHolder(this)
            // Storing the holder matters beyond speed: it reads the padding when it is
            // constructed, so a holder created on a later bind could capture the last-row padding
            // instead of the layout's own.
            tag = holderTemp
            holderTemp
        } else {
            obj as TopicTextHolder
        }
    }

    class TopicTextHolder(view: View) {
        var containerLayout: LinearLayout = view.findViewById(R.id.llTopicContainer)
        val padLeft = containerLayout.paddingLeft
        val padTop = containerLayout.paddingTop
        val padRight = containerLayout.paddingRight
        val padBottom = containerLayout.paddingBottom
        var textView: TextView = view.findViewById(R.id.tvAudioText)
        var logoImage: ImageView = view.findViewById(R.id.imageLogo)
    }
}
