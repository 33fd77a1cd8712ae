/*
 * Fills each row of a list of parts with the part's name and its stored last result, then
 * refreshes that result from a cached JSON record. getView reuses rows through a holder kept in
 * the row's tag and writes the row position into the history view's tag. It then calls
 * bindPartSection, which finds the part in the cache and hands the text to a
 * SectionHistoryCallback. That callback writes only if the history tag still matches the position,
 * so a reused row never gets another part's result.
 */
package com.wh.listen.fullmarks.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.SpUtils
import com.wh.listen.fullmarks.R
import com.wh.listen.fullmarks.data.FullMarksKeys
import com.wh.listen.fullmarks.data2.CacheData
import com.wh.listen.fullmarks.data2.PartInfo
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.qv.util.toObserableWithEmitter

class FullMarksSectionsAdapter(var activity: AppCompatActivity,
    var partList: MutableList<PartInfo>) : BaseAdapter() {

    override fun getCount(): Int {
        return partList.size
    }

    override fun getItem(position: Int): Any {
        return ""
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(i: Int, view: View?, viewGroup: ViewGroup?): View {
        // A recycled row is reused as is; inflating a new one needs a non-null parent, since
        // viewGroup is dereferenced with !!.
        val itemView = view ?: LayoutInflater.from(viewGroup!!.context)
            .inflate(R.layout.item_full_marks_sections, viewGroup, false)
        val holder = getViewHolder(itemView)
        val info = partList[i]
        holder.titleView?.text = info.partName
        holder.historyView?.text = info.lastData
        // The callback compares this tag with its own position before writing, so it must be reset
        // on every bind, reused rows included.
        holder.historyView?.tag = i
        bindPartSection(info, holder, i)
        if (i == count - 1) {//判断是否是最后一项，显示不同的底部横线
            holder.lineView?.visibility = View.GONE
        } else {
            // Set explicitly because a reused row may have been the last one before and still have
            // its line hidden.
            holder.lineView?.visibility = View.VISIBLE
        }
        return itemView
    }

    fun getViewHolder(itemView: View): SectionViewHolder {
        if (itemView.tag == null) {
            itemView.tag = SectionViewHolder(itemView)
        }
        return itemView.tag as SectionViewHolder
    }

    /**
     * 异步读取缓存，赋值每个部分的历史作答情况
     *
     * @param info     部分信息
     * @param holder   列表项ViewHolder
     * @param position 列表位置
     */
    fun bindPartSection(info: PartInfo, holder: SectionViewHolder, position: Int) {
        toObserable({
            var lastData = ""
            //缓存数据不为空
            val cacheJson = SpUtils.getString(
                FullMarksKeys.fullMarksKey,
                FullMarksKeys.partCellAnsweredKey
            )
            if (!cacheJson.isNullOrEmpty()) {
                val cacheData = JsonHelper.fromJson(
                    cacheJson,
                    CacheData::class.java
                )
                if (cacheData != null) {
                    cacheData.cacheDataList?.let {
                        for (cacheEntry in it) {
                            // The first matching partID wins: with entries for parts 1 and 2 and
                            // info.partID 2, lastData takes the second entry's text and the loop
                            // stops. No match, an empty cache or a null parse result leaves
                            // lastData empty, which the callback ignores.
                            if(cacheEntry.partID == info.partID){
                                lastData = cacheEntry.lastData
                                break
                            }
                        }
                    }
                }
            }
            lastData
        }, SectionHistoryCallback(holder, position), activity)
    }

    class SectionViewHolder(itemView: View) {
        var titleView: TextView? = itemView.findViewById(R.id.sectionTitle)
        var historyView: TextView? = itemView.findViewById(R.id.sectionHistory)
        var lineView: View? = itemView.findViewById(R.id.listLine)

    }

}
