/*
 * Replaces its text range with a filled circle and draws entry's flag text near the circle's lower
 * right. getSize reports a fixed width built from marginLeft, circleMargin and strokeWidth,
 * whatever the text. draw records the baseline, places the circle from the font top and paints the
 * flag. entry and its flag must be non-null before drawing. Clicks are fed in from outside through
 * dispatchClick, which passes position and the given index to the listener.
 */
package com.wh.tlbfb.qv.ui.weiget

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ReplacementSpan

import com.gardavio.eng100.base.R
import com.gardavio.eng100.base.utils.AndroidUtils
import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.data.SignEntry
import com.wh.tlbfb.qv.util.getDimens
/**
 * 符号类Span
 */
class SignSpan : ReplacementSpan() {

    /**
     * Updated to the y baseline on every draw and stays 0 until the first draw.
     */
    var baseline: Int=0

    /**
     * draw force-unwraps both entry and its flag, so they must be set first.
     */
    var entry : SignEntry ?= null

    /**
     * 圆圈直径
     */
    var circleSize: Float? =
        getDimens(R.dimen.x80)!!


    /**
     * 圆圈边界线大小
     */
    var borderWidth: Float? =
        getDimens(R.dimen.x1)


    var defaultColor: Int = Color.parseColor("#333333")


    var spacing = 0f


    //父Span角标字体大小
    var textSize: Float? = getDimens(R.dimen.x14)

    //父Span角标颜色
    var textColor = Color.parseColor("#333333")


    //通过颜色
    var passColor =Color.parseColor("#20ca89")

    //错误颜色
    var wrongColor =Color.parseColor("#ff5959")

    //角标字体大小
    var numberTextSize: Float? = getDimens(R.dimen.x11)

    //角标字体颜色
    var flagColor = Color.parseColor("#ffffff")

    //中间的圈的颜色
    var circleColor = Color.parseColor("#cccccc")

    /**
     * Serves as both the width and the height of the drawn circle, and it is part of the width
     * that getSize reports.
     */
    var circleMargin: Float? = getDimens(R.dimen.x22)

    /**
     * This value is added to the span width and shifts the flag text. The circle is filled, so it
     * does not thicken any outline.
     */
    var strokeWidth: Float? = 1f

    //Span左边距
    var marginLeft: Float? = getDimens(R.dimen.x3)

    //Span右边距
    var marginRight: Float? = getDimens(R.dimen.x3)


    var highlighted = false

    //Span 标记
    var tag: String? = null

    var minWidth: Float? = AndroidUtils.getDimensionPixelSize(R.dimen.x150).toFloat()

    //该字段代码没有进行使用，用于表示选中状态
    var selected = false

    //正常题模式时的显示
    var defaultResultType: Int = ResultType.wrong.type

    /**
     * Passed as number to the listener by dispatchClick.
     */
    var position: Int = 0

    //记录Span的位置,左
    var left: Int = 0

    //记录Span的位置,上
    var top: Int = 0

    private var textPaint: TextPaint? = TextPaint()

    /**
     * If marginLeft is 3, circleMargin 22 and strokeWidth 1, the width is 26 after truncation to
     * Int. marginRight is not part of it.
     */
    private fun calculateWidth(): Int {
        return (marginLeft!! + circleMargin!! + strokeWidth!!).toInt()
    }

    init {
        textPaint?.style = Paint.Style.STROKE
        textPaint?.typeface = Typeface.DEFAULT
        textPaint?.textAlign = Paint.Align.CENTER
        textPaint?.isAntiAlias = true
    }

    /**
     * fm is left untouched, so the surrounding text sets the line height.
     */
    override fun getSize(
        paint: Paint, text: CharSequence?, start: Int, end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        return calculateWidth()
    }

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        baseline = y
        val fm = paint.fontMetrics
        // fm.top is negative, so t lies above the baseline and b lies at or below it.
        val b = y + fm.bottom
        val t = y + fm.top

        textPaint?.textSize=textSize!!

        textPaint?.color = textColor

        run {
            val pt = Paint()
            pt.style = Paint.Style.STROKE
            pt.color = paint.color
            pt.isAntiAlias = true
            pt.color = circleColor
            // The circle's square starts at the font top and is circleMargin on each side. A
            // circleMargin taller than the font therefore extends the circle below the line.
            val rect = RectF(x + marginLeft!!, t.toFloat(), x + circleMargin!! + marginLeft!!, t + circleMargin!!)
            //先画圆
            pt.strokeWidth = strokeWidth!!
            // FILL replaces the earlier STROKE style, so the oval is drawn as a solid circleColor
            // disc.
            pt.style = Paint.Style.FILL
            canvas.drawOval(rect, pt)

            textPaint?.textSize = numberTextSize!!
            textPaint!!.color = flagColor

            textPaint?.typeface= Typeface.create(Typeface.SERIF, Typeface.NORMAL)
            // The text is centre-aligned one text size left of the circle's right edge. For
            // example, marginLeft 3, circleMargin 22, stroke 1 and size 11 centre it at x + 15.
            // Its baseline sits above the font bottom by the descent plus the stroke width.
            canvas.drawText(
                entry!!.flag!!,
                x + circleMargin!! + marginLeft!! + pt.strokeWidth - textPaint!!.textSize,
                b - fm.descent - pt.strokeWidth,
                textPaint!!
            )
        }
    }

    interface OnSpanClickListener {
        fun onSpanClick(number: Int?, index: Int?)
    }

    private var listener: OnSpanClickListener? = null

    fun setOnSpanClickListener(listener: OnSpanClickListener?) {
        this.listener = listener
    }

    /**
     * i reaches the listener as index, with position as number. Nothing happens when no listener
     * is set.
     */
    fun dispatchClick(i: Int) {
        listener?.onSpanClick(position, i)
    }

}
