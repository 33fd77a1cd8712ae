/*
 * Builds an answer sheet in which each SheetSection becomes one inflated block inside a vertical
 * container, with a header line and a grid of question indicators. Assigning sheetSectionList runs
 * refresh through SheetSectionObserver, which rebuilds every block from scratch. answerType
 * chooses the header format: TEST shows the full score and the per-question mark, while PRACTICE
 * marks open question types. A grid tap reports the section's list index and the tapped position
 * to listener, and enabling or disabling the view toggles every section grid.
 */
package com.wh.tlbfb.qv.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.gardavio.eng100.base.utils.NumberFormatUtils
import com.gardavio.eng100.base.view.NoScrollGridView
import com.wh.app.config.R
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.SheetSection
import com.wh.tlbfb.qv.util.AnswerChecker
import com.wh.tlbfb.qv.question.adapter.QuestionIndicatorAdapter
import com.wh.tlbfb.qv.ui.base.BaseComponentLayout
import com.wh.tlbfb.qv.common.onItemClick

class GridSheetLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseComponentLayout(context, attrs, defStyleAttr) {

    /**
     * sectionIndex is the position in sheetSectionList; questionIndex is the tapped grid position.
     */
    interface OnItemClickListener {
        fun onItemClick(sectionIndex: Int, questionIndex: Int)
    }

    // Set by initialize() from the base constructor; a plain "= null" stores nothing afterwards (a cast such as
    // "null as LinearLayout?" did, and emptied it again).
    var containerLayout: LinearLayout? = null
    /**
     * Only TEST and PRACTICE change the header; any other value, or null, leaves the inflated
     * block's texts unchanged.
     */
    var answerType: Int? = AnswerTypeEntry.TEST.type

    /**
     * With no listener set, grid taps do nothing.
     */
    var listener = null as OnItemClickListener?

    var sheetSectionList: List<SheetSection> by ArrayList<SheetSection>().let<ArrayList<SheetSection>, SheetSectionObserver> { SheetSectionObserver(it, it, this) }

    /**
     * The container is the one child this view adds; refresh fills it and onViewEnableChanged
     * walks its children.
     */
    override fun initialize(context: Context) {
        containerLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        addView(containerLayout)
    }

    override fun applyAttributes(attrs: AttributeSet) {
    }

    /**
     * All earlier blocks are removed first, so an empty list leaves an empty container.
     */
    override fun refresh() {
        containerLayout?.removeAllViews()
        sheetSectionList.forEachIndexed { sectionIndex, section ->
            val scoreLayout = LayoutInflater.from(context).inflate(R.layout.layout_gridsheet, this, false)
            val tvSection = scoreLayout.findViewById<TextView>(R.id.tvSection)
            val llAllScore = scoreLayout.findViewById<LinearLayout>(R.id.llAllScore)
            val tvSectionOneMark = scoreLayout.findViewById<TextView>(R.id.tvSectionOneMark)
            val gvSheetView = scoreLayout.findViewById<NoScrollGridView>(R.id.sectionSheetView)
            val tvQuestionType = scoreLayout.findViewById<TextView>(R.id.tvQuestionType)

            // The double-bang throws if a section has no mark; the mark is shown with two
            // decimals.
            val averageScore = NumberFormatUtils.formatTwoDecimals(section.mark!!.toDouble())
            val questionCount = section.questionCount
            val tTypeName = section.qTypeName
            val fullScore = NumberFormatUtils.formatNumericString(section.score)
            val sort = section.sort
            val indicatorList = section.questionList
            // In test mode a non-negative full score is shown, for example sort 2, 5 questions and
            // score "100" give "第2节 …（共5题，满分100）"; a negative score drops it and hides the score
            // row.
            if (answerType != null && answerType == AnswerTypeEntry.TEST.type) {
                tvQuestionType.visibility = View.GONE
                // toFloat throws if the formatted score is not a number.
                if (fullScore.toFloat() >= 0) {
                    tvSection.text =
                        "第" + sort + "节 " + tTypeName + "（共" + questionCount + "题，满分" + fullScore + "）"
                    llAllScore.visibility = View.VISIBLE
                } else {
                    tvSection.text = "第" + sort + "节 " + tTypeName + "（共" + questionCount + "题）"
                    llAllScore.visibility = View.GONE
                }
                tvSectionOneMark.text = averageScore
            } else if (answerType != null && answerType == AnswerTypeEntry.PRACTICE.type) {
                tvSection.text = "第" + sort + "节 " + tTypeName + "（共" + questionCount + "题）"
                if (AnswerChecker.isBlankType(tTypeName)) {
                    tvQuestionType.visibility = View.VISIBLE
                    tvQuestionType.text = "开放题型"
                } else {
                    tvQuestionType.visibility = View.GONE
                }
                llAllScore.visibility = View.GONE
            }
            gvSheetView.adapter = QuestionIndicatorAdapter(indicatorList, 1)
            // The lambda captures this iteration's sectionIndex, so each grid reports its own
            // section.
            gvSheetView.onItemClick { view, i ->
                listener?.onItemClick(sectionIndex, i)
            }
            containerLayout?.addView(scoreLayout)
        }
    }

    /**
     * Only the section grid inside each direct child of containerLayout is toggled.
     */
    override fun onViewEnableChanged(enabled: Boolean) {
        containerLayout?.let {
            val viewGroup = it
            // 遍历子View，启用/禁用其中的NoScrollGridView
            for (i in 0 until viewGroup.childCount) {
                // The search covers the whole subtree of each section block; a block whose grid is
                // missing or of another type is skipped.
                val child = viewGroup.getChildAt(i).findViewById<View>(R.id.sectionSheetView)
                if (child is NoScrollGridView) {
                    child.isEnabled = enabled
                }
            }
        }
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Same lookup as the dialog's: the cache is tried first, then this layout's subtree, and only
     * views that are found get cached.
     */
    fun getViewById(id: Int): View? {
        return (viewCache ?: HashMap<Int, View?>().also { viewCache = it })[id]
            ?: (this.findViewById<View>(id)?.also {
                viewCache!![id] = it
            })
    }

    /**
     * Only clears the cache; refresh does not call it.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }
}
