/*
 * Replaces a text range with a blank marker, which is a filled circle carrying a question number.
 * The constructor fills the size and colour fields from dimension resources. getSize reserves a
 * fixed width from those fields, and draw paints the circle and number where the layout places the
 * span. Clicks are not detected here: a caller calls touchClickEvent, which passes signIndex and a
 * scroll offset to the registered listener.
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
import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.data.SignEntry
import com.wh.tlbfb.qv.util.getDimens
import com.gardavio.eng100.base.utils.AndroidUtils

/**
 * 空格插入
 */
class BlankSpan : ReplacementSpan() {
    var fontSize: Float? = null   //字体大小
    var fontColor: Int = 0        //字体颜色
    var correctFontColor = 0      //正确答案颜色
    var wrongFontColor = 0        //错误答案颜色
    var lineWidth: Float? = null  //线的长度
    var lineHeight: Float? = null //线的宽度
    var lineColor: Int = 0        //线的颜色
    var signDameterWidth: Float? = null  //题号圆型直径
    var signFontColor: Int = 0
    var signFontSize: Float? = null
    private var textPaint: TextPaint? = null
    /**
     * 圆型与线的间距
     */
    var textInterval: Float? = null
    /**
     * 圆形与上下间隔
     */
    var intervalWidth: Float? = null
    /**
     * 圆形内容
     */
    var signContent: String? = null
    /**
     * 题号最大长度
     */
    var signContentMaxLength: Float? = null

    var signBorderWith: Float? = null

    var signBackgroundColor = 0

    var signIndex: Int = 0

    var spanHeight: Float = 0f
    //文本起始位置
    var startIndex = 0

    var endIndex = 0
    /**
     * 圆点的位置
     */
    var posY: Int = 0
    /**
     * 是否显示答案 包括并显示正确或者错误
     */
    var isShowAnswers = false

    /**
     * 答图冠军转换size
     */
    var isAudioSize = false
    /**
     * 题目的状态
     */
    var resultType = ResultType.wrong.type
    /**
     * 自定义回调，实现点击事件
     */
    private var listener: OnSpanClickListener? = null

    /**
     * 题号实体
     */
    var sign: SignEntry? = null

    /**
     * Gives every nullable size field a value, so the !! reads in getBlankWidth and draw succeed
     * unless a caller later sets one back to null.
     */
    init {
        lineWidth = getDimens(R.dimen.x80)!!    //下边线的宽度
        lineHeight = getDimens(R.dimen.x1)    //下边线的高度
        lineColor = Color.parseColor("#333333")   //下边线的颜色
        fontSize = getDimens(R.dimen.x14)     //单词的大小
        fontColor = Color.parseColor("#333333")     //单词颜色
        correctFontColor = Color.parseColor("#20ca89") //正确单词颜色
        wrongFontColor = Color.parseColor("#ff5959") //错误单词颜色

        signFontSize = getDimens(R.dimen.x11) //题号大小
        signFontColor = Color.parseColor("#ffffff") //题号颜色
        signBackgroundColor = Color.parseColor("#cccccc")  //题号背景颜色
        signDameterWidth = getDimens(R.dimen.x22)  //题号直径
        signBorderWith = 1f //题号边框宽度
        intervalWidth = getDimens(R.dimen.x3) //题号与下边线左右距离
        textInterval = getDimens(R.dimen.x3)  //题号与下边线上下距离
        signContentMaxLength = AndroidUtils.getDimensionPixelSize(R.dimen.x150).toFloat() //单词的最大长度(汉)
        textPaint = TextPaint()
        textPaint?.style = Paint.Style.STROKE
        textPaint?.typeface = Typeface.DEFAULT
        textPaint?.textAlign = Paint.Align.CENTER
        textPaint?.isAntiAlias = true
    }

    /**
     * The width ignores the replaced text, and fm is left untouched, so the line height comes from
     * the surrounding text.
     */
    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        //宽度为 间距 + 圆圈的直径 + 边框的宽度
        return getBlankWidth()
    }

    /**
     * Sums the values, then truncates: 3 + 22 + 1 gives 26 pixels, and 3.5 + 22 + 1 also gives 26.
     */
    private fun getBlankWidth(): Int {
        return (intervalWidth!! + signDameterWidth!! + signBorderWith!!).toInt()
    }


    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        // The field keeps the baseline y. The local posY below is shifted down by the font's
        // bottom and is used to place the number.
        posY = y
        val fm = paint.fontMetrics
        val posX = x
        val posY = y + fm.bottom
        // fm comes from the layout's paint, not from textPaint, and fm.top is negative, so the
        // circle starts above the baseline.
        val circleTop = y.toFloat() + fm.top

        val lineStart = posX
        textPaint?.textSize = fontSize!!

        textPaint?.color = fontColor
        val p = Paint()
        p.style = Paint.Style.STROKE
        p.color = paint.color
        p.isAntiAlias = true
        // 绘制圆形
        p.color = signBackgroundColor
        // A square box with side signDameterWidth makes the oval a circle, which starts
        // intervalWidth to the right of x.
        val ovalStart = RectF(lineStart + intervalWidth!!,
                circleTop,
                lineStart + signDameterWidth!! + intervalWidth!!,
                circleTop + signDameterWidth!!)
        p.strokeWidth = signBorderWith!!
        p.style = Paint.Style.FILL
        //绘制椭圆，用于放置题号
        canvas.drawOval(ovalStart, p)

        textPaint?.textSize = signFontSize!!
        textPaint!!.color = signFontColor
        // Replaces the default typeface from init, and it stays serif on later draws.
        val font = Typeface.create(Typeface.SERIF, Typeface.NORMAL)
        textPaint?.typeface = font
        //绘制题号
        canvas.drawText(sign?.flag!!, lineStart + signDameterWidth!! + intervalWidth!! + p.strokeWidth - textPaint!!.textSize, posY - fm.descent - p.strokeWidth, textPaint!!)
    }

    fun setOnSpanClickListener(listener: OnSpanClickListener?) {
        this.listener = listener
    }

    /**
     * 点中事件
     */
    fun touchClickEvent(scrollY: Int) {
        // Does nothing when no listener is set.
        listener?.onSpanClick(signIndex, scrollY)
    }

    interface OnSpanClickListener {
        fun onSpanClick(index: Int?, scrollY: Int?)
    }

}
