/*
 * Feeds SectionData items to LoadMoreAdapter as one row type with no footer. Each row shows the
 * section title and its score followed by 分.
 */
package com.wh.listen.speak.test.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.gardavio.eng100.base.ui.LoadMoreAdapter
import com.wh.listen.speak.test.R
import com.wh.tlbfb.qv.data.SectionData

class SectionAdapter(activity: AppCompatActivity, dataList: List<SectionData>) : LoadMoreAdapter<SectionData>(activity, dataList) {
    override fun initPresenters() {
    }

    override fun hasFooter() = false
    override fun getFooterText(): String = ""

    override fun getItemAt(position: Int): Any {
        return items[position]
    }

    override fun getItemType(position: Int): Int {
        return 0
    }

    /**
     * Inflates item_listen_speak_section on each call and fills it from items at the given
     * position.
     */
    override fun getItemView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view =
            LayoutInflater.from(parent?.context).inflate(R.layout.item_listen_speak_section, parent, false)
        val title = view.findViewById<TextView>(R.id.tvPartTitle)
        val totalScore = view.findViewById<TextView>(R.id.tvPartScore)


        val item = items[position]
        title?.let { it.text = item?.title }
        // The score is appended to 分; for example, a score of 20 shows as "20分".
        totalScore?.let { it.text = "${item?.score}分" }

        return view
    }
}
