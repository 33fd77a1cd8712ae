/*
 * Shows a read-only review of questions in a RecyclerView, one question per row. Every position
 * gets its own view type, so each holder serves a single position. On bind, the entry's type
 * selects a question layout. That layout is set to show answers with input disabled and is added
 * to the row's container unless a child tagged with that position is already there. The base
 * adapter also draws a footer with blank text, the window background colour and a bottom margin.
 */
package com.wh.listen.fullmarks.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.gardavio.eng100.base.ui.BaseRecyclerAdapter
import com.gardavio.eng100.base.utils.UiUtils
import com.wh.listen.fullmarks.R
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.QuestionViewEntry
import com.wh.tlbfb.qv.data.TTypeEntry
import com.wh.tlbfb.qv.ui.AskAnswerQuestionLayout
import com.wh.tlbfb.qv.ui.CenterTextLayout
import com.wh.tlbfb.qv.ui.LongTopicSingleLayout
import com.wh.tlbfb.qv.ui.OralExpressionReviewLayout
import com.wh.tlbfb.qv.ui.ReadingaLoudReviewLayout
import com.wh.tlbfb.qv.ui.ShortTopicSingleLayout
import com.wh.tlbfb.qv.ui.TableLayout
import com.wh.tlbfb.qv.ui.TopicBlankLayout
import com.wh.tlbfb.qv.ui.TrueFalseLayout
import com.wh.tlbfb.qv.ui.base.BaseQuestionView

/**
 * 题目复习数据适配器
 */
class QuestionReviewAdapter(context: AppCompatActivity, dataList: MutableList<QuestionViewEntry>
) : BaseRecyclerAdapter<QuestionViewEntry, BaseRecyclerAdapter.BaseViewHolder>(context, dataList) {

    init {
        // Set once at construction, before any row is bound.
        setFooterBackgroundColor(R.color.windowBackground)
    }

    override fun initialize() {
    }

    //每个位置使用各自的类型
    override fun getItemTypeForPosition(position: Int): Int {
        // Returning the position makes each row its own view type, so a holder is not reused for a
        // different position; bindQuestionView checks for this.
        return position
    }

    //有Footer
    override fun hasFooter(): Boolean {
        return true
    }

    override fun getFooterText(): String {
        return " "
    }

    override fun getFooterBottomMargin(): Int = UiUtils.getDimen(R.dimen.x30)

    override fun onCreateItemViewHolder(group: ViewGroup?, viewType: Int): QuestionReviewViewHolder {
        // group is dereferenced with !!, so a null parent throws here.
        return QuestionReviewViewHolder(LayoutInflater.from(group?.context!!).inflate(R.layout.item_question_review, group, false))
    }

    override fun onBindItemViewHolder(holder: BaseViewHolder, position: Int) {
        bindQuestionView(holder as QuestionReviewViewHolder,position)
    }

    /**
     * 绑定试题题目
     */
    fun bindQuestionView(holder: QuestionReviewViewHolder, position: Int) {
        // Binds only when the view type for this position is the position itself; otherwise the
        // container is left untouched.
        if (getItemViewType(position) == position) {
            val questionViewEntry = items[position]
            // Maps the entry type to a layout, e.g. monologue_truefalse and longtopic_truefalse
            // both give a TrueFalseLayout; none or any unmapped type throws a
            // NullPointerException, so every entry must carry a mapped type.
            val questionView: BaseQuestionView = when (questionViewEntry.type) {
                TTypeEntry.title -> CenterTextLayout(activity)
                TTypeEntry.shorttopic_single -> ShortTopicSingleLayout(activity)
                TTypeEntry.longtopic_single, TTypeEntry.monologue_single -> LongTopicSingleLayout(activity)
                TTypeEntry.shorttopic_truefalse, TTypeEntry.longtopic_truefalse, TTypeEntry.monologue_truefalse -> TrueFalseLayout(activity)
                TTypeEntry.longtopic_askanswer_blank -> AskAnswerQuestionLayout(activity)
                TTypeEntry.monologue_blank -> TopicBlankLayout(activity)
                TTypeEntry.monologue_table_blank, TTypeEntry.longtopic_table_blank -> TableLayout(activity)
                TTypeEntry.longtopic_blank -> TopicBlankLayout(activity)
                TTypeEntry.readingaloud -> ReadingaLoudReviewLayout(activity)
                TTypeEntry.oralexpression -> OralExpressionReviewLayout(activity)
                TTypeEntry.none -> throw NullPointerException("题目空类型")
                else -> throw NullPointerException("缺少题目类型！")
            }
            // This tag records the owning position and is what the duplicate check below compares
            // against.
            questionView.tag = position
            //设置Question操作类型
            questionView.actionType = 0
            //设置作答类型为练习
            questionView.answerType = AnswerTypeEntry.PRACTICE.type
            //设置题目类型实体
            questionView.questionViewEntry = questionViewEntry
            //是否展示答案
            questionView.isShowAnswers = true
            //操作是否可用
            questionView.isViewEnable = false
            //子部分底部边距
            questionView.setPadding(questionView.paddingLeft, questionView.paddingTop, questionView.paddingRight, 0)
            //子部分顶部边距
            questionView.setPadding(questionView.paddingLeft, 0, questionView.paddingRight, questionView.paddingBottom)
            //题干与题干之间间距
            questionView.paddingInterval = 0
            //当前容器中是否有题目，没有将当前System题目加入容器
            val viewGroup = holder.container
            // Becomes true when the container already holds a child tagged with this position, so
            // rebinding the same holder does not stack a second copy; the newly built view is then
            // dropped.
            var isAnswerSystem = false
            viewGroup?.let {
                val count = viewGroup.childCount
                for (i in 0 until count) {
                    val child = viewGroup.getChildAt(i)
                    if (child != null) {
                        val currentId = child.tag
                        if (currentId == position) {
                            isAnswerSystem = true
                        }
                    }
                }
            }
            if (!isAnswerSystem) {
                // If the layout has no llQuestionContainer, container is null and nothing is
                // added.
                holder.container?.addView(questionView)
            }
        }
    }

    class QuestionReviewViewHolder(itemView: View) :BaseViewHolder(itemView) {
        var container: LinearLayout? = itemView.findViewById(R.id.llQuestionContainer)
    }
}
