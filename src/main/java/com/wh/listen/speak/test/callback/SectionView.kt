/*
 * View contract that receives one section as a string, or an AllSection object.
 */
package com.wh.listen.speak.test.callback

import com.gardavio.eng100.base.mvp.view.MvpView
import com.wh.tlbfb.qv.data.AllSection

interface SectionView : MvpView {
    fun showSection(section: String)
    fun showAllSection(allsection: AllSection)
}
