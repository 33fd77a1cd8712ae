/*
 * MessageView callback contract for result data: a section list, pie-chart data, a page number, a
 * ResultData paired with a string, and a no-argument success signal.
 */
package com.wh.tlbfb.qv.question.view

import com.gardavio.eng100.base.mvp.view.impl.MessageView
import com.wh.tlbfb.qv.data.ChartPieData
import com.wh.tlbfb.qv.data.ResultData
import com.wh.tlbfb.qv.data.SheetSection

interface QuestionResultView : MessageView {

    fun getSectionResultDataList(sectionResultList: List<SheetSection>)

    fun getChartPieData(chartPieData: ChartPieData)

    fun getSheetPager(pagerNum: Int)

    fun getResultData(resultData: ResultData, result: String)

    fun resetAnswerSuccess()
}
