/*
 * Writes a part's cached last result into its row's history view, ignoring empty text, text
 * containing "null" in any letter case, and rows whose history tag no longer equals the stored
 * position.
 */
package com.wh.listen.fullmarks.adapter

import com.gardavio.eng100.base.utils.rxjava.ObserverImpl

class SectionHistoryCallback(
    private var holder: FullMarksSectionsAdapter.SectionViewHolder,
    private var position: Int
) : ObserverImpl<String>() {

    override fun onNext(s: String): Unit {
        showHistory(s)
    }

    fun showHistory(t: String) {
        super.onNext(t)
        if (t.isNotEmpty() && !t.contains("null", ignoreCase = true)) {
            if (holder.historyView?.tag as Int == position) {
                holder.historyView?.text = t
            }
        }
    }

}
