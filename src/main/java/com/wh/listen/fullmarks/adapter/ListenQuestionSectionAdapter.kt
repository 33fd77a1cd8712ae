/*
 * Shows QuestionData rows of a listening section as SpecialViewHolder rows and sends taps to one
 * of two callbacks. bindItem first sets the title, the pay badge and the click target from
 * isCharge and rightMode. It then fills the answer area from the item's own isAnswered, answerDate
 * and score fields, and scoreType chooses between a percentage and a mark. Last it calls
 * showRecord, which queries AnswerDao with the adapter's stage, section and record fields. The
 * result goes to a RecordObserver that holds the same view holder. Each bind reads the public
 * fields, so set them before the list is bound.
 */
package com.wh.listen.fullmarks.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import com.flyco.roundview.RoundTextView
import com.gardavio.eng100.base.ui.BaseRecyclerAdapter
import com.gardavio.eng100.base.ui.event.PositionListener
import com.gardavio.eng100.base.utils.DateTimeHelper
import com.gardavio.eng100.base.utils.NumberFormatUtils
import com.wh.listen.fullmarks.IndexCallback
import com.wh.listen.fullmarks.R
import com.wh.listen.fullmarks.data.AnswerDao
import com.wh.listen.fullmarks.data2.QuestionData
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.qv.util.toObserableWithEmitter
import com.wh.tlbfb.qv.common.singleClick

class ListenQuestionSectionAdapter(context: AppCompatActivity, dataList: MutableList<*>) :
    BaseRecyclerAdapter<Any?, BaseRecyclerAdapter.BaseViewHolder>(context, dataList as List<Any?>) {

    // 阶段Id
    var stageId: Int = 0

    // 文件id
    var sectionId: Int = 0

    // 分数显示类型: 1、2 显示正确率, 3、4 显示得分
    var scoreType: Int = 0

    /**
     * Gets the row position instead of onClickActionListener when a charged row is tapped while
     * rightMode is "0"; if it is null, such taps do nothing.
     */
    var onClickItemPayListener: IndexCallback? = null

    // 条目点击回调
    var onClickActionListener: PositionListener? = null

    var leftMode = "0"

    // 为 "0" 时收费条目显示付费标志并回调 onClickItemPayListener
    var rightMode = "0"

    // 答题标签
    var recordTag: String? = ""

    // 答题类型
    var recordType: String? = ""

    // 答题子类型
    var recordSubType: String? = ""

    /**
     * The base adapter is told to add a footer, and getFooterText gives it a single space, so the
     * footer carries no visible words.
     */
    override fun hasFooter(): Boolean {
        return true
    }

    override fun getFooterText(): String {
        return " "
    }

    /**
     * No setup is needed here, because SpecialViewHolder's init finds every view.
     */
    override fun initialize() {

    }

    /**
     * Every view type gets the same SpecialViewHolder, so the cast in onBindItemViewHolder holds
     * for every item row.
     */
    override fun onCreateItemViewHolder(viewGroup: ViewGroup, viewType: Int): BaseViewHolder {
        return createSpecialViewHolder(viewGroup, viewType)
    }

    /**
     * attachToRoot is false so the RecyclerView adds the row itself; the parent is still passed so
     * its layout params apply.
     */
    fun createSpecialViewHolder(viewGroup: ViewGroup?, viewType: Int): SpecialViewHolder {
        // 专项题型章节Item
        val root = LayoutInflater.from(viewGroup?.context).inflate(R.layout.item_listen_special_section, viewGroup, false)
        return SpecialViewHolder(root)
    }

    override fun onBindItemViewHolder(viewHolder: BaseViewHolder, position: Int) {
        bindItem(viewHolder as SpecialViewHolder, position)
    }

    fun bindItem(viewHolder: SpecialViewHolder, position: Int) {
        // Every entry in items must be a QuestionData; any other type makes this cast throw.
        val tempData = items[position]
        val item: QuestionData = tempData as QuestionData

        viewHolder.sampleTitleView?.text = item.titleText!!
        viewHolder.previewButton?.visibility = View.GONE
        // Only isCharge "1" together with rightMode "0" shows the pay badge and routes taps to the
        // pay callback. Any other case hides the badge and reports action 2 with the position. For
        // example, isCharge "1" with rightMode "1" acts like a free row.
        if (item.isCharge == "1") {
            // 收费条目
            if ("0" == rightMode) {
                viewHolder.statusImage?.visibility = View.VISIBLE
                viewHolder.containerLayout?.let {
                    it.singleClick {

                        if (onClickItemPayListener != null) {
                            onClickItemPayListener!!.onIndex(position)
                        }
                    }
                }
            } else {
                viewHolder.statusImage?.visibility = View.GONE
                viewHolder.containerLayout?.let {
                    it.singleClick {
                        onClickActionListener?.onPositionChanged(2, position)
                    }
                }
            }

        } else {
            // 非收费条目
            viewHolder.statusImage?.visibility = View.GONE
            viewHolder.containerLayout?.let {
                it.singleClick {
                    onClickActionListener?.onPositionChanged(2, position)
                }
            }
        }

        viewHolder.sampleTitleView?.text = item.titleText

        // isAnswered is read as text. Null, empty, or any string that toBoolean rejects (such as
        // "0") hides the date block and shows the prompt. Only "true", in any letter case, shows
        // the date and score.
        val answered = item.isAnswered
        if (answered.isNullOrEmpty()) {
            viewHolder.sampleDateLayout?.visibility = View.GONE
            viewHolder.samplePromptView?.visibility = View.VISIBLE
        } else if (answered.toBoolean()) {
            // RecordObserver may later overwrite this date and hide the score when the record
            // query answers.
            viewHolder.answeredDateView?.text =
                DateTimeHelper.formatDateIso(item.answerDate)
            // scoreType 1 or 2 shows rightRate with a percent sign, so a rate formatted as 85
            // reads "85%". scoreType 3 or 4 shows userMark followed by 分. Any other value leaves
            // scoreView as the recycled holder had it.
            when (scoreType) {
                1, 2 -> {
                    val rightRate = item.rightRate
                    if (!rightRate.isNullOrEmpty()) {
                        val score = NumberFormatUtils.formatNumericString(rightRate)
                        viewHolder.scoreView?.text = "$score%"
                        viewHolder.scoreView?.visibility = View.VISIBLE
                    } else {
                        viewHolder.scoreView?.visibility = View.GONE
                    }
                }
                3, 4 -> {
                    val userMark = item.userMark
                    if (!userMark.isNullOrEmpty()) {
                        val score = NumberFormatUtils.formatNumericString(userMark)
                        viewHolder.scoreView?.text = "${score}分"
                        viewHolder.scoreView?.visibility = View.VISIBLE
                    } else {
                        viewHolder.scoreView?.visibility = View.GONE
                    }
                }
            }

            viewHolder.sampleDateLayout?.visibility = View.VISIBLE
            viewHolder.samplePromptView?.visibility = View.GONE

            // An answerType other than "1" or "2" keeps whatever label the layout or an earlier
            // bind left.
            if (item.answerType == "1") {
                viewHolder.answeredDateTitleView?.text = "练习时间:"
            } else if (item.answerType == "2") {
                viewHolder.answeredDateTitleView?.text = "考试时间:"
            }
        } else {
            viewHolder.sampleDateLayout?.visibility = View.GONE
            viewHolder.samplePromptView?.visibility = View.VISIBLE
        }

        // 右边的操作按钮
        viewHolder.practiceButton?.visibility = View.GONE
        // All three action buttons are hidden on every bind, so recycled rows never show them.
        viewHolder.answerButton?.visibility = View.GONE
        viewHolder.previewButton?.visibility = View.GONE

        // 异步查询答题记录并填充
        showRecord(item, viewHolder)
    }

    /**
     * Looks up the record by recordType, recordSubType, qCode, sectionId, stageId, recordTag and
     * answerType, with empty strings for the two remaining keys. A null item passes a null qCode
     * and a null answerType. The activity is cast to LifecycleOwner and passed to toObserable with
     * a RecordObserver for this holder.
     */
    fun showRecord(item: QuestionData?, viewHolder: SpecialViewHolder) {
        toObserable({
            AnswerDao.find(
                recordType,
                recordSubType,
                item?.qCode,
                sectionId,
                "",
                stageId,
                recordTag,
                item?.answerType,
                ""
            )

        }, RecordObserver(viewHolder), activity as LifecycleOwner)
    }

    /**
     * Finds each child view once in init. The fields are nullable, so the binding code uses safe
     * calls throughout.
     */
    class SpecialViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var root: View = itemView

        // 答题记录区域
        var sampleDateLayout: LinearLayout? = null

        var sampleTitleView: TextView? = null

        var answeredDateTitleView: TextView? = null

        // 测试记录答题时间
        var answeredDateView: TextView? = null

        // 测试分数
        var scoreView: TextView? = null

        // 测试提示
        var samplePromptView: TextView? = null

        // 付费标志
        var statusImage: ImageView? = null

        // 整个Item
        var containerLayout: ConstraintLayout? = null

        // 练习按钮
        var practiceButton: RoundTextView? = null

        // 考试按钮
        var answerButton: RoundTextView? = null

        // 预览按钮
        var previewButton: RoundTextView? = null

        init {
            sampleDateLayout = root.findViewById(R.id.llSampleDate)
            sampleTitleView = root.findViewById(R.id.tvSampleTitle)
            answeredDateTitleView = root.findViewById(R.id.tvAnsweredDateTitle)
            answeredDateView = root.findViewById(R.id.tvAnsweredDate)
            scoreView = root.findViewById(R.id.tvScore)
            samplePromptView = root.findViewById(R.id.tvSamplePrompt)
            statusImage = root.findViewById(R.id.imageStatus)
            containerLayout = root.findViewById(R.id.consContainer)
            practiceButton = root.findViewById(R.id.tvPractice)
            answerButton = root.findViewById(R.id.tvAnswer)
            previewButton = root.findViewById(R.id.tvPreview)
        }
    }
}
