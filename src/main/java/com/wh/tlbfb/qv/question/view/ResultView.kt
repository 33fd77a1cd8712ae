/*
 * MessageView contract for a result screen that can clear itself and show a pie chart, an integer
 * score, a ResultData detail with a type string, and a SheetSection list.
 */
package com.wh.tlbfb.qv.question.view

import com.gardavio.eng100.base.mvp.view.impl.MessageView
import com.wh.tlbfb.qv.data.ChartPieData
import com.wh.tlbfb.qv.data.ResultData
import com.wh.tlbfb.qv.data.SheetSection

interface ResultView : MessageView {
    fun clearResult()

    fun showChart(chart: ChartPieData)

    fun showScore(score: Int)

    fun showResultDetail(
        resultData: ResultData,
        type: String
    )

    fun showSections(sections: List<SheetSection>)
}
