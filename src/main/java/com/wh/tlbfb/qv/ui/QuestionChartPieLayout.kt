/*
 * Draws a pie chart of correct, wrong and unanswered question counts, with a vertical legend at
 * the right. initialize builds and styles a PieChart and adds it as a child view. Every assignment
 * to pieData calls refresh, which rebuilds the slices from the three counts and the colors list,
 * then animates them. Until initialize has created the chart, the null-safe calls skip all
 * drawing.
 */
package com.wh.tlbfb.qv.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.gardavio.eng100.base.utils.AndroidUtils
import com.wh.app.config.R
import com.wh.tlbfb.qv.data.ChartPieData
import com.wh.tlbfb.qv.data.ValueState
import com.wh.tlbfb.qv.ui.base.BaseComponentLayout
import kotlin.properties.Delegates
import com.wh.tlbfb.qv.util.getColor

/**
 * description: Question_chart_pie
 */
class QuestionChartPieLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    BaseComponentLayout(context, attrs, defStyleAttr) {
    /**
     * Null until initialize runs. When it is null, the ?. calls in refresh are skipped and their
     * arguments are not evaluated.
     */
    private var chart: PieChart? = null

    // Redraws the chart whenever new data is assigned
    var pieData: ChartPieData by Delegates.observable(ChartPieData(ValueState.NULL, 0, 0, 0)) { _, old, new ->
        refresh()
    }

    /**
     * Matched to slices by index, in refresh's entry order: correct, error, unanswered. Changing
     * this list has no visible effect until the next refresh.
     */
    var colors: List<Int> = listOf(
        getColor(R.color.answer_question_correct_background_color)!!,
        getColor(R.color.answer_question_error_background_color)!!,
        getColor(R.color.no_answer_question_chart_background_color)!!
    )


    override fun initialize(context: Context) {
        chart = PieChart(context)
        // Width fills the parent, and height is fixed at the x100 dimension.
        val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AndroidUtils.getDimensionPixelSize(R.dimen.x100))
        addView(chart, lp)
        // Slices are sized by their share of the total. For counts 6, 3 and 1 the shares are 60%,
        // 30% and 10%.
        chart?.setUsePercentValues(true)
        chart?.description?.setEnabled(false)
        // Extra right offset leaves room for the legend, which is drawn inside the chart area.
        chart?.setExtraOffsets(
            0f,
            0f,
            AndroidUtils.getDimensionPixelSize(R.dimen.x20).toFloat(),
            0f
        )


        chart?.setDragDecelerationFrictionCoef(0.95f)
        chart?.setDrawCenterText(false)
        chart?.setDrawHoleEnabled(false)
        chart?.setHoleColor(Color.WHITE)
        chart?.setDrawEntryLabels(false)
        chart?.setDrawCenterText(false)
        chart?.setRotationAngle(0f)
        chart?.setRotationEnabled(false)
        chart?.setHighlightPerTapEnabled(true)
        chart?.legend?.setEnabled(true)

        val l: Legend? = chart?.legend
        l?.verticalAlignment = Legend.LegendVerticalAlignment.CENTER
        l?.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        l?.orientation = Legend.LegendOrientation.VERTICAL
        l?.direction = Legend.LegendDirection.LEFT_TO_RIGHT
        l?.form = Legend.LegendForm.LINE
        // The legend takes these sizes in dp, so pixel dimensions are converted first.
        l?.formSize = AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.x20)).toFloat()
        l?.formLineWidth = AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.x15)).toFloat()
        l?.setDrawInside(true)
        // Caps the legend at 20% of the chart size.
        l?.maxSizePercent = 0.2f
        l?.yEntrySpace = AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.x5)).toFloat()
        l?.yOffset = -AndroidUtils.getDimensionPixelSize(R.dimen.x5).toFloat()
        l?.xOffset = AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.x30)).toFloat()
        l?.textColor = AndroidUtils.getColor(R.color.mine_gray_text_color_daylight)
        l?.textSize = AndroidUtils.pxToSp(AndroidUtils.getDimensionPixelSize(R.dimen.x13).toFloat()).toFloat()
        l?.isWordWrapEnabled = false
    }

    override fun applyAttributes(attrs: AttributeSet) {
    }

    override fun refresh() {
        // While state is NULL, such as the initial value, nothing is drawn and any earlier data
        // stays on screen.
        if (pieData.state != ValueState.NULL) {
            val entries: ArrayList<PieEntry> = ArrayList<PieEntry>()
            // The !! throws if a count is null when state is not NULL. The label joins a prefix,
            // the count and a suffix, so 7 gives "正确7题". Entry labels are off, so this text
            // appears only in the legend.
            entries.add(
                PieEntry(
                    pieData.correntCount!!.toFloat(),
                    "正确" + pieData.correntCount + "题"
                )
            )
            entries.add(
                PieEntry(
                    pieData.errorCount!!.toFloat(),
                    "错误" + pieData.errorCount + "题"
                )
            )
            entries.add(
                PieEntry(
                    pieData.blankCount!!.toFloat(),
                    "未答" + pieData.blankCount + "题"
                )
            )

            // The empty label adds no name text for the data set.
            val dataSet = PieDataSet(entries, "")
            dataSet.sliceSpace = 0f
            // Tapping a slice pushes it outward by this shift.
            dataSet.selectionShift =
                AndroidUtils.pxToDp(AndroidUtils.getDimensionPixelSize(R.dimen.x8)).toFloat()
            dataSet.colors = colors
            val data = PieData(dataSet)
            data.setValueFormatter(PercentFormatter())
            // A text size of 0 hides the percent values on the slices.
            data.setValueTextSize(0f)
            data.setValueTextColor(Color.WHITE)
            chart?.data = data
            // Clears any slice highlighted from the previous data.
            chart?.highlightValues(null)
            // Both 1500 ms animations run together: the slices grow in while the chart makes one
            // full turn from its current angle.
            chart?.animateY(1500, Easing.EasingOption.EaseInOutQuad)
            chart?.spin(
                1500,
                chart!!.rotationAngle,
                chart!!.rotationAngle + 360,
                Easing.EasingOption.EaseInCubic
            )
        }
    }

    override fun onViewEnableChanged(visible: Boolean) {}

}
