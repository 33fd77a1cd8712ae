/*
 * A TextView that marks blank ranges with recolored clickable spans and draws its own underline
 * under each range. spans must be set before setTextContent, which turns each SignSpan's
 * left-to-top character range into a ClickSpan. After the normal text drawing, draw reads the same
 * spans to place the underlines, and a range that wraps gets one segment per line. Notifications
 * go through notifyListener to onClickSpanListener, which must be assigned first.
 */
package com.wh.tlbfb.qv.ui.weiget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatTextView
import com.gardavio.eng100.base.utils.AndroidUtils
import com.wh.app.config.R
import kotlin.math.abs

class BlankTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * Each entry's left and top are the start and end character offsets of its range.
     */
    var spans: List<SignSpan> = arrayListOf()
    var linePaint: Paint
    var lineThickness: Int = 0
    lateinit var onClickSpanListener: OnSpanClickListener

    init {
        init(context)
        linePaint = Paint()
        // Underline thickness in pixels, taken from the x1 dimension.
        lineThickness = AndroidUtils.getDimensionPixelSize(R.dimen.x1)
    }

    private fun init(context: Context) {

    }

    fun setTextContent(text: CharSequence) {
        val spannableString = SpannableString(text)
        spans.forEach {
            // The range is [left, top); a -1 in either offset leaves that entry without a click
            // span.
            if (it.left != -1 && it.top != -1) {
                spannableString.setSpan(ClickSpan(it), it.left, it.top, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

        }

        setText(spannableString)
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        if (spans.isEmpty()) {
            return
        }

        val select = spans[0].selected
        val defaultResultType = spans[0].defaultResultType
        // Every underline uses the first span's defaultColor.
        linePaint.color = spans[0].defaultColor
        linePaint.style = Paint.Style.FILL
        linePaint.strokeWidth = lineThickness.toFloat()
        linePaint.strokeJoin = Paint.Join.ROUND
        linePaint.isAntiAlias = true

        spans.forEach {
            val start = it.left
            val end = it.top
            val startRight = getHorizontalOffset(start)
            // The end x is the end offset's horizontal position plus one textSize, so the
            // underline reaches about one character past it.
            val endRight = textSize + getHorizontalOffset(end)
            val startBottom = 1.0f * getLineBottomForOffset(start)
            val endBottom = 1.0f * getLineBottomForOffset(end)
            // The line is raised by half of lineSpacingExtra so it sits under the glyphs rather
            // than at the bottom of the extra spacing.
            val interval = lineSpacingExtra / 2.0f
            // Otherwise the extra line count is the bottom difference over lineHeight. Bottoms 60
            // and 180 with lineHeight 60 give 2, so three segments: startRight to canvas width, 0
            // to width, then 0 to endRight.
            if (startBottom == endBottom) {
                canvas?.drawLine(startRight, startBottom - interval, endRight, endBottom - interval, linePaint)
            } else {
                // the span wraps over several lines: one underline segment per line
                val differenceLine = abs((endBottom - startBottom) / lineHeight).toInt()
                (0..differenceLine).forEachIndexed { i, _ ->
                    canvas?.drawLine(if (i > 0) 0f else startRight, startBottom + i * lineHeight - interval, if (i < differenceLine) canvas?.width!!.toFloat() else endRight, startBottom + i * lineHeight - interval, linePaint)
                }
            }
        }
    }


    /**
     * Colors the span's text and turns off the platform underline, since draw paints its own.
     */
    inner class ClickSpan(span: SignSpan) : ClickableSpan() {
        /**
         * Set from span.position, not left; this is the index reported to the listener.
         */
        internal var start: Int = span.position
        private var isSelected = span.selected
        private var defaultResultType = span.defaultResultType
        var color = span.textColor

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = color
            ds.linkColor = Color.TRANSPARENT
            ds.isUnderlineText = false
        }

        /**
         * Taps do nothing here; the listener is reached only through notifyListener.
         */
        override fun onClick(v: View) {

        }

        /**
         * Throws UninitializedPropertyAccessException if onClickSpanListener was never assigned.
         */
        fun notifyListener(type: Int) {
            onClickSpanListener.onSpanClick(start, type)
        }

    }

    interface OnSpanClickListener {
        fun onSpanClick(index: Int, type: Int)
    }

    private fun getLineBottom(offset: Int): Int {
        val rect = Rect()
        val line = layout.getLineForOffset(offset)
        layout.getLineBounds(line, rect)
        return rect.bottom
    }

    //获取光标的水平偏移量
    private fun getHorizontalOffset(offset: Int): Float {
        // Pixel x of the cursor before this character offset, read from the laid-out Layout.
        return layout.getPrimaryHorizontal(offset)
    }

    /**
     * Bottom, in pixels, of the layout line that holds this offset.
     */
    private fun getLineBottomForOffset(offset: Int): Int {
        val rect = Rect()
        val line = layout.getLineForOffset(offset)
        layout.getLineBounds(line, rect)
        return rect.bottom
    }
}
