/*
 * View contract for a result screen that shows a score, a pie chart, a result detail with a button
 * label, and sheet sections.
 */
package com.wh.listen.fullmarks.download

import com.wh.tlbfb.qv.data.ChartPieData
import com.wh.tlbfb.qv.data.ResultData
import com.wh.tlbfb.qv.data.SheetSection
import com.gardavio.eng100.base.mvp.view.impl.MessageView

interface ResultChartView : MessageView {

    /**
     * 提交得分
     */
    fun showScore(score: Int)

    /**
     * 显示饼状图
     */
    fun showChart(chartData: ChartPieData)

    /**
     * 显示题目结果
     */
    fun showResultDetail(result: ResultData, buttonName: String)

    /**
     * Takes a non-null list of SheetSection.
     */
    fun showSheetSections(sections: List<SheetSection>)
}
