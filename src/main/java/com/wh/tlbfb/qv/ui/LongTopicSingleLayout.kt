/*
 * Shows a listening passage with several single-choice sub-questions, building one row per
 * question from questionViewEntry. initialize inflates the outer layout, and refresh fills it: it
 * adds rows in the same order as questionEntries and then attaches the outer layout to this view.
 * onShowAnswersChanged and onViewEnableChanged walk the built rows by child position, where child
 * 0 is the question with its option rows and child 1 is the result area. Both therefore rely on
 * refresh having run first. Within a question, checking one option locks it, clears the others and
 * reports the result through listener.onAnswerChanged.
 */
package com.wh.tlbfb.qv.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.wh.app.config.R
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.QuestionEntry
import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.ui.base.BaseQuestionView
import com.wh.tlbfb.qv.ui.base.listener.IndexListener
import com.wh.tlbfb.qv.ui.weiget.AnswerResultLayout
import kotlin.properties.Delegates
import com.wh.tlbfb.qv.util.getDimensPx
import com.wh.tlbfb.qv.common.onCheckedChange
import com.wh.tlbfb.qv.common.singleClick
import com.wh.tlbfb.qv.util.findFirstCheckBox

/**
 * 听力长对话试卷组件
 */
class LongTopicSingleLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseQuestionView(context, attrs, defStyleAttr) {


    /**
     * Inflated in initialize without a parent; it is only added to this view at the end of
     * refresh.
     */
    var viewContainer: View? = null
    var tvTopicTitle: TextView? = null
    /**
     * Holds one row per question entry, in the same order as questionEntries, so child i is
     * matched with questionEntries[i].
     */
    var llTopicQuestionContainer: LinearLayout? = null


    /**
     * Set on an option's checkbox, with its letter cleared, when that option is the correct answer
     * and answers are shown.
     */
    @DrawableRes
    var optionCorrectBackground = R.drawable.ic_correct


    /**
     * Set on the checkbox of the option the user picked when that option is not the correct
     * answer.
     */
    @DrawableRes
    var optionErrorBackground = R.drawable.ic_wrong


    /**
     * Restored on every checkbox when answers are hidden again in onShowAnswersChanged.
     */
    @DrawableRes
    var optionDefault = R.drawable.selector_options_drawable


    var commonActionUnAnswerBackgroundColor = R.color.common_no_answer_background_color
    var commonActionAnswerBackgroundColor = R.color.common_answer_background_color

    /**
     * Assigning a new value repaints child 0 (the question layout) of every row already built, and
     * refresh reads the current value for rows it builds later. For example, setting it after
     * refresh changes existing rows at once without rebuilding them.
     */
    var questionViewBackgroundDrawableRes: Int by Delegates.observable(R.drawable.drawable_white_shadow) { _, _, newValue: Int ->
        llTopicQuestionContainer?.let {
            for (i in 0 until it.childCount) {
                val singleLongTopicItemRootView = it.getChildAt(i) as LinearLayout
                for (j in 0 until singleLongTopicItemRootView.childCount) {
                    when (j) {
                        0//题目布局
                        -> singleLongTopicItemRootView.getChildAt(j)
                            .setBackgroundResource(newValue)
                    }
                }
            }
        }
    }
    var questionViewBackgroundColor: Int by Delegates.observable(R.color.white) { property,
                                                                                  oldValue,
                                                                                  newValue: Int ->
    }


    var analysisViewBackgroundDrawableRes: Int by Delegates.observable(R.color.windowBackground) { property,
                                                                                                  oldValue,
                                                                                                  newValue: Int ->

    }
    var analysisViewBackgroundColor: Int by Delegates.observable(R.color.windowBackground) { property,
                                                                                             oldValue,
                                                                                             newValue: Int ->
    }

    /**
     * True only while onShowAnswersChanged re-checks a saved choice. The checked-change handler
     * still locks the box and clears the other options, but it skips onAnswerChanged.
     */
    private var isRestoringChoice = false

    /**
     * Pairs row i with questionEntries[i], so there must be at least as many entries as rows. Only
     * the first answer entry of each question is used: content is the correct flag and userContent
     * is the user's flag.
     */
    override fun onShowAnswersChanged(isShow: Boolean) {
        val entry = questionViewEntry
        val questionEntries = entry.questionEntries
        // A null or empty list throws before any row is touched, even when no rows exist.
        if (questionEntries.isNullOrEmpty())
            throw java.lang.NullPointerException("听力长对话组件试题数据有误！")
        llTopicQuestionContainer?.let {
            for (i in 0 until it.childCount) {
                val singleLongTopicItemRootView = it.getChildAt(i)
                val questionEntry = questionEntries[i]
                val answerEntries = questionEntry.answerEntries
                val optionEntries = questionEntry.optionEntries
                val commonEntry = questionEntry.commonEntry
                if (answerEntries.isNullOrEmpty())
                    throw java.lang.NullPointerException("试题答案数据有误!")
                val answerEntry = answerEntries[0]
                for (j in 0 until (singleLongTopicItemRootView as LinearLayout).childCount) {
                    val item = singleLongTopicItemRootView.getChildAt(j)
                    when (j) {
                        // Child 0 of a row is the question layout. Its children that are not
                        // ViewGroups are skipped, and each ViewGroup child is one option row.
                        0//题目布局
                        -> {
                            val llQuestionContainer = item as LinearLayout
                            //选项布局
                            for (k in 0 until llQuestionContainer.childCount) {
                                val optionLayout = llQuestionContainer.getChildAt(k)
                                if (optionLayout !is ViewGroup) continue
                                //选项容器布局
                                optionLayout as LinearLayout
                                // refresh set this tag to the option's index, so it maps the row
                                // back to optionEntries.
                                val position = optionLayout.tag as Int
                                //选项数据（对应容器标识）
                                val optionEntry = optionEntries?.get(position)
                                //设置选项容器可用状态
                                optionLayout.isEnabled = isViewEnable
                                //适用于选择题容器（LinearLayout）或其他ViewGroup
                                for (l in 0 until optionLayout.childCount) {
                                    val view = optionLayout.getChildAt(l)
                                    if (view !is CheckBox) continue
                                    view.isEnabled = isViewEnable
                                    //是否显示答案
                                    if (!isShow) {
                                        view.setBackgroundResource(optionDefault)
                                        view.text = optionEntry?.flag
                                        //当前是否已选中
                                        if (optionEntry?.flag == answerEntry.userContent) {
                                            // Hiding answers restores every option's default
                                            // background and letter, then re-checks the user's
                                            // saved choice without reporting it again.
                                            isRestoringChoice = true
                                            view.isChecked = true
                                            isRestoringChoice = false
                                        }
                                    } else {
                                        // Showing answers clears every check first. The handler
                                        // ignores unchecked events, so clearing reports nothing.
                                        view.isChecked = false
                                        view.isEnabled = false
                                        view.isEnabled = false
                                        //设置标识背景资源
                                        if (actionType == 0) {
                                            if (optionEntry?.flag == answerEntry.content) {
                                                view.setBackgroundResource(optionCorrectBackground)
                                                view.text = ""
                                            } else if (answerEntry.userContent == optionEntry?.flag) {
                                                view.setBackgroundResource(optionErrorBackground)
                                                view.text = ""
                                            }
                                        } else if (actionType == 1) {
                                            view.isEnabled = false
                                        }
                                    }


                                }
                            }
                        }
                        // Child 1 is the result area; it is shown only in answer mode. TEST shows
                        // the common question and PRACTICE hides it; any other answerType leaves
                        // showCommonQuestion as it was.
                        1-> {//通用区域
                            val llCommonContainer = item as AnswerResultLayout
                            if (isShow) {
                                llCommonContainer.visibility = View.VISIBLE
                                llCommonContainer.answerType = answerType
                                llCommonContainer.actionType = actionType
                                when (answerType) {
                                    AnswerTypeEntry.TEST.type -> llCommonContainer.showCommonQuestion =true
                                    AnswerTypeEntry.PRACTICE.type -> llCommonContainer.showCommonQuestion = false
                                }
                                llCommonContainer.questionEntry = questionEntry
                                // The selected index is ignored: every selection forwards this
                                // question's commonEntry with position 0.
                                llCommonContainer.listener = object : IndexListener {
                                    override fun onSelected(index: Int) {
                                            listener?.onItemClicked(0, commonEntry)
                                    }
                                }
                            } else {
                                llCommonContainer.visibility = View.GONE
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks the same row structure as onShowAnswersChanged but only changes the enabled state of
     * option rows and their checkboxes. The result area and the checked state are left untouched.
     */
    override fun onViewEnableChanged(isEnable: Boolean) {
        //批量设置子级布局可用状态
        llTopicQuestionContainer?.let {
            for (i in 0 until it.childCount) {
                val singleLongTopicItemRootView = it.getChildAt(i) as LinearLayout
                for (j in 0 until singleLongTopicItemRootView.childCount) {
                    val item = singleLongTopicItemRootView.getChildAt(j)
                    when (j) {
                        0//题目布局
                        -> {
                            val llQuestionContainer = item as LinearLayout
                            //选项布局
                            for (k in 0 until llQuestionContainer.childCount) {
                                val optionLayout = llQuestionContainer.getChildAt(k)
                                if (optionLayout !is ViewGroup) continue
                                //选项容器布局
                                optionLayout as LinearLayout
                                //设置选项容器可用状态
                                optionLayout.isEnabled = isEnable
                                //适用于选择题容器（LinearLayout）或其他ViewGroup
                                for (l in 0 until optionLayout.childCount) {
                                    val view = optionLayout.getChildAt(l)
                                    if (view !is CheckBox) continue
                                    //设置标识可用状态
                                    view.isEnabled = isEnable
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Inflates with attachToRoot false, so nothing is shown until refresh adds viewContainer.
     */
    override fun initialize(context: Context) {
        viewContainer =
            LayoutInflater.from(context).inflate(R.layout.layout_long_topic_single, this, false)
        tvTopicTitle = viewContainer?.findViewById(R.id.tvTopicTitle)
        llTopicQuestionContainer = viewContainer?.findViewById(R.id.llTopicQuestionContainer)
    }

    override fun applyAttributes(attrs: AttributeSet) {

    }

    /**
     * Each call inflates a fresh row for every question and appends it to
     * llTopicQuestionContainer, then adds viewContainer to this view.
     */
    override fun refresh() {
        val entry = questionViewEntry
        val source = entry.topicTitle
        val questionEntries = entry.questionEntries
        when (answerType) {
            AnswerTypeEntry.PRACTICE.type -> {
                tvTopicTitle?.visibility = View.VISIBLE
            }
            else -> {
                tvTopicTitle?.visibility = View.VISIBLE
                tvTopicTitle?.text = source
            }
        }
        // This check decides the title's final state whatever answerType is: a null or empty
        // topicTitle hides it, otherwise it is shown with that text.
        if (source.isNullOrEmpty()) {
            tvTopicTitle?.visibility = View.GONE
        } else {
            tvTopicTitle?.visibility = View.VISIBLE
            tvTopicTitle?.text = source
        }
        questionEntries?.forEachIndexed { index: Int, questionEntry: QuestionEntry ->
            val analysis = questionEntry.analysis
            val questionPoint = questionEntry.point
            val source = questionEntry.questionText
            // For example, sortNum 3 and questionText " What did he say? " give "3、What did he
            // say?".
            val questionText = "${questionEntry.sortNum}、${source?.trim().orEmpty()}"
            val optionEntries = questionEntry.optionEntries
            val answerEntries = questionEntry.answerEntries
            val commonEntry = questionEntry.commonEntry
            // Each question needs at least one option and one answer, or building stops with an
            // exception.
            if (optionEntries.isNullOrEmpty())
                throw NullPointerException("试题数据选项有误！")
            if (answerEntries.isNullOrEmpty())
                throw NullPointerException("试题数据答案有误！")
            val answerEntry = answerEntries[0]
            val view =
                LayoutInflater.from(context)
                    .inflate(
                        R.layout.layout_child_long_topic_single,
                        this,
                        false
                    )
            val llQuestionContainer =
                view.findViewById<LinearLayout>(R.id.llQuestionContainer)
            val tvQuestionTitle = view.findViewById<TextView>(R.id.tvQuestionTitle)
            view.tag = index
            // Turns literal backslash-n sequences in the data into real line breaks.
            tvQuestionTitle.text =
                questionText.replace("\\n", "\n")
            // Uses the current value; later assignments repaint through the observer above.
            llQuestionContainer.setBackgroundResource(questionViewBackgroundDrawableRes)
            optionEntries.forEachIndexed { i, optionEntry ->
                val layout = LayoutInflater.from(context)
                    .inflate(
                        R.layout.item_option,
                        llTopicQuestionContainer,
                        false
                    )
                // Inflated with llTopicQuestionContainer as parent only for layout params; it is
                // added to llQuestionContainer below.
                val checkBox = layout.findViewById<CheckBox>(R.id.checkboxTagOption)
                val tvOption = layout.findViewById<TextView>(R.id.tvOption)
                // Read back as the option's index by onShowAnswersChanged and by the
                // checked-change handler.
                layout.tag = i
                checkBox.text = optionEntry.flag
                tvOption.text = optionEntry.content

                val answerEntry = answerEntries[0]
                answerEntry.content
                val correctFlag = answerEntry.content
                val userSelectedFlag = answerEntry.userContent


                //设置选项初值

                //用户之前作答选项标识
                if (!isShowAnswers) {
                    if (optionEntry.flag == userSelectedFlag) {
                        checkBox.isChecked = true
                        checkBox.isEnabled = false
                        layout.isEnabled = false
                    }
                } else {
                    checkBox.isChecked = false
                    checkBox.isEnabled = false
                    layout.isEnabled = false
                    //设置标识背景资源
                    if (optionEntry.flag == correctFlag) {
                        checkBox.setBackgroundResource(optionCorrectBackground)
                        checkBox.text = ""
                    } else if (answerEntry.userContent == optionEntry.flag) {
                        checkBox.setBackgroundResource(optionErrorBackground)
                        checkBox.text = ""
                    }
                }
                // Tapping anywhere on the row toggles the checkbox, which runs the handler below.
                layout.singleClick {
                    checkBox.isChecked = checkBox.isChecked.not()
                }
                //设置选项标识区域监听
                checkBox.onCheckedChange { it, isChecked ->
                    if (isChecked) {
                        it.isEnabled = false
                        // Assumes the checkbox sits directly in the option row, and the option row
                        // directly in llQuestionContainer.
                        val optionContainer = it.parent as LinearLayout
                        val optionLayout = optionContainer.parent as LinearLayout
                        optionContainer.isEnabled = false
                        //获取容器内项
                        for (i in 0 until optionLayout.childCount) {
                            val layout = optionLayout.getChildAt(i)
                            if (layout !is ViewGroup) continue//跳过不包含子项的布局（非选项区域布局）
                            layout as LinearLayout
                            if (optionContainer != layout) {
                                val otherCheckBox =
                                    layout.findFirstCheckBox()
                                // Unchecking fires this handler with false, which does nothing, so
                                // there is no loop.
                                otherCheckBox?.isChecked = false
                                otherCheckBox?.isEnabled = true
                                layout.isEnabled = true
                            } else {
                                //获取位置并再次获取selectOptionEntry
                                val position =
                                    layout.tag.toString().toInt()
                                val selectOptionEntry = optionEntries[position]
                                val correctFlag = selectOptionEntry.flag == answerEntry.content
                                val resultType =
                                    if (correctFlag) ResultType.correct.type else ResultType.wrong.type
                                // Reports the question's position within this topic and the chosen
                                // flag.
                                if (!isRestoringChoice) listener?.onAnswerChanged(
                                    questionViewEntry.type,
                                    resultType,
                                    index,
                                    selectOptionEntry.flag
                                )
                            }
                        }
                    }
                }
                llQuestionContainer.addView(layout)
                // Runs once per option with the same values, so the final padding is the same as
                // setting it once.
                llQuestionContainer.setPadding(
                    getDimensPx(R.dimen.x10)!!,
                    getDimensPx(R.dimen.x7)!!,
                    getDimensPx(R.dimen.x10)!!,
                    getDimensPx(R.dimen.x20)!!
                )
            }
            //添加通用解析控制板块
            val llCommonContainer =
                view.findViewById<AnswerResultLayout>(R.id.answerResultContainer)
            // Decided only by isShowAnswers at build time; onShowAnswersChanged toggles it
            // afterwards.
            if (isShowAnswers) {
                llCommonContainer.visibility = View.VISIBLE
                when (answerType) {
                    AnswerTypeEntry.TEST.type -> llCommonContainer.showCommonQuestion = true
                    AnswerTypeEntry.PRACTICE.type -> llCommonContainer.showCommonQuestion = false
                }
                llCommonContainer.questionEntry = questionEntry
                llCommonContainer.listener = object : IndexListener {
                    override fun onSelected(index: Int) {
                        listener?.onItemClicked(0, commonEntry)
                    }
                }
            } else {
                llCommonContainer.visibility = View.GONE
            }
            // Keeps the row's own padding and sets paddingInterval as the bottom gap between
            // questions; a null paddingInterval throws here.
            view.setPadding(
                view.paddingLeft,
                view.paddingTop,
                view.paddingRight,
                paddingInterval!!
            )
            llTopicQuestionContainer?.addView(view)
        }

        // Added only after every question row is built.
        addView(viewContainer)
    }

    /**
     * Maps view ids to found views; created on first lookup.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * The first lookup of an id searches with findViewById and stores the result, and later
     * lookups return the stored view. A null result is stored too, so the next call for that id
     * searches again.
     */
    fun findViewCached(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View>().also {
            viewCache = it
        }
        var view = cache[id]
        if (view == null) {
            view = findViewById(id)
            cache[id] = view
        }
        return view
    }

    /**
     * Empties the map so later lookups search the current view tree instead of returning views
     * found earlier.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }
}
