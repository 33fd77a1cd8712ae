/*
 * Shows one single-choice question with its topic title, question title and one inflated option
 * row per option, and reports the picked option as correct or wrong to the listener. `initialize`
 * inflates the layout and keeps references to its parts. `refresh` later fills those parts and
 * attaches the inflated tree, so it must run after `initialize`. `onShowAnswersChanged` and
 * `onViewEnableChanged` then restyle the existing rows in place. The option rows, the
 * `isRestoringChoice` flag and the answer result panel are shared by these steps, and the row
 * order must match the option order.
 */
package com.wh.tlbfb.qv.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes

import com.gardavio.eng100.base.utils.AndroidUtils
import com.wh.app.config.R
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.ui.base.BaseQuestionView
import com.wh.tlbfb.qv.ui.base.listener.IndexListener
import com.wh.tlbfb.qv.ui.weiget.AnswerResultLayout
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import com.wh.tlbfb.qv.util.getColor
import com.wh.tlbfb.qv.util.getDimensPx
import com.wh.tlbfb.qv.util.getDrawable
import com.wh.tlbfb.qv.common.onCheckedChange
import com.wh.tlbfb.qv.common.singleClick
import com.wh.tlbfb.qv.util.findFirstCheckBox
import com.wh.tlbfb.qv.util.findFirstTextView

class ShortTopicSingleLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : BaseQuestionView(context, attrs, defStyleAttr) {

    /**
     * Root of the inflated layout. `initialize` assigns it, but it only joins this view when
     * `refresh` calls `addView`.
     */
    var viewContainer: LinearLayout? = null

    /**
     * Holds one option row per option, in option order; the rows' tags and the child walks rely on
     * that order.
     */
    var llQuestionContainer: LinearLayout? = null

    /**
     * Answer and analysis panel, visible only while answers are shown.
     */
    var answerResultContainer: AnswerResultLayout? = null

    var tvTopicTitle: TextView? = null
    var tvQuestionTitle: TextView? = null

    /**
     * Applied to the option a row marks as correct while answers are shown with `actionType` 0;
     * its flag text is cleared.
     */
    @DrawableRes
    var optionCorrectBackground: Int = R.drawable.ic_correct

    @DrawableRes
    var optionErrorBackground: Int = R.drawable.ic_wrong

    /**
     * Restores a row's look whenever answers are hidden again.
     */
    @DrawableRes
    var optionDefault: Int = R.drawable.selector_options_drawable

    var commonActionUnAnswerBackgroundColor: Int = R.color.common_no_answer_background_color

    var commonActionAnswerBackgroundColor: Int = R.color.common_answer_background_color

    /**
     * `ObservableProperty` only calls `afterChange` on assignment, so the starting values of these
     * four properties are never applied by the delegates; `initialize` sets the same starting
     * backgrounds directly.
     */
    var questionViewBackgroundDrawableRes: Int by QuestionContainerDrawableDelegate(R.drawable.drawable_white_shadow, this)

    var questionViewBackgroundColor: Int by QuestionContainerColorDelegate(R.color.white, this)

    var analysisViewBackgroundDrawableRes: Int by AnswerResultDrawableDelegate(R.color.windowBackground, this)

    var analysisViewBackgroundColor: Int by AnswerResultColorDelegate(R.color.windowBackground, this)

    /**
     * Inflated with `attachToRoot` false, so nothing appears until `refresh` adds `viewContainer`.
     */
    override fun initialize(context: Context) {
        viewContainer = LayoutInflater.from(context).inflate(R.layout.layout_short_topic_single, this, false) as LinearLayout
        llQuestionContainer = viewContainer?.findViewById(R.id.llQuestionContainer)
        answerResultContainer = viewContainer?.findViewById(R.id.answerResultContainer)
        tvTopicTitle = viewContainer?.findViewById(R.id.tvTopicTitle)
        tvQuestionTitle = viewContainer?.findViewById(R.id.tvQuestionTitle)
        // Sets the panel's starting visibility from the current `isShowAnswers`, before any data
        // is bound.
        if (isShowAnswers) {
            answerResultContainer?.visibility = LinearLayout.VISIBLE
        } else {
            answerResultContainer?.visibility = LinearLayout.GONE
        }
        llQuestionContainer?.setBackgroundDrawable(getDrawable(R.drawable.drawable_white_shadow))
        answerResultContainer?.setBackgroundColor(getColor(R.color.windowBackground)!!)
    }

    override fun applyAttributes(attrs: AttributeSet) {
    }

    /**
     * True only while a stored choice is being re-checked, so the checked-change listener skips
     * `onAnswerChanged` for that change.
     */
    private var isRestoringChoice = false

    override fun onShowAnswersChanged(value: Boolean) {
        // Uses only the first question. `answerEntry` may be null here, in which case no option
        // matches it and nothing is marked or re-checked.
        val question = questionViewEntry.questionEntries!![0]
        val answerEntry = if (question.answerEntries != null) question.answerEntries!![0] else null
        val commonEntry = question.commonEntry
        val options = question.optionEntries!!
        // Counts only `LinearLayout` children, so `options[index]` assumes the container holds
        // exactly one such row per option, in option order.
        var index = 0
        llQuestionContainer?.let { container ->
            for (i in 0 until container.childCount) {
                val optionLayout = container.getChildAt(i)
                when(optionLayout) {
                    is LinearLayout -> {
                        val option = options[index]
                        optionLayout.isEnabled = isViewEnable
                        val checkBox = optionLayout.findFirstCheckBox()
                        checkBox?.isEnabled = isViewEnable
                        if (value) {
                            checkBox?.isChecked = false
                            checkBox?.isEnabled = false
                            // With `actionType` 0, marks the right and the chosen options. For
                            // example, with answer "B" and user choice "C", B gets the correct
                            // drawable, C gets the error drawable, and both lose their flag text,
                            // while A and D keep theirs. With `actionType` 1, the boxes are only
                            // disabled.
                            if (actionType == 0) {
                                if (option.flag == answerEntry?.content) {
                                    checkBox?.setBackgroundResource(optionCorrectBackground)
                                    checkBox?.text = ""
                                } else if (answerEntry?.userContent == option.flag) {
                                    checkBox?.setBackgroundResource(optionErrorBackground)
                                    checkBox?.text = ""
                                }
                            } else if (actionType == 1) {
                                checkBox?.isEnabled = false
                            }
                        } else {
                            // Hiding answers restores every option's default background, flag
                            // and content text, then re-checks the user's earlier choice without
                            // reporting it again.
                            checkBox?.text = option.flag
                            optionLayout.findFirstTextView()?.text = option.content
                            checkBox?.setBackgroundResource(optionDefault)
                            if (option.flag == answerEntry?.userContent) {
                                // Checking the box runs the listener set up in `refresh`. That
                                // listener disables this row and unchecks the others, but the flag
                                // keeps it from reporting the answer a second time.
                                isRestoringChoice = true
                                checkBox?.isChecked = true
                                isRestoringChoice = false
                            }
                        }
                        ++index
                    }
                    else -> {

                    }
                }
            }
        }
        // `showCommonQuestion` is true for a test with `actionType` 0 and false for practice or
        // `actionType` 1. Any other combination keeps its previous value.
        if (value) {
            answerResultContainer?.visibility = LinearLayout.VISIBLE
            answerResultContainer?.answerType = answerType
            answerResultContainer?.actionType = actionType
            if (answerType == AnswerTypeEntry.TEST.type && actionType == 0) {
                answerResultContainer?.showCommonQuestion = true
            } else if (answerType == AnswerTypeEntry.PRACTICE.type || actionType == 1) {
                answerResultContainer?.showCommonQuestion = false
            }
            answerResultContainer?.questionEntry = question
            // Any index picked in the result panel is reported as item 0 together with the
            // question's `commonEntry`.
            answerResultContainer?.listener = object : IndexListener {
                override fun onSelected(index: Int) {
                    listener?.onItemClicked(0, commonEntry)
                }
            }
        } else {
            answerResultContainer?.visibility = LinearLayout.GONE
        }
    }

    /**
     * Needs at least one question and one answer entry and throws `NullPointerException`
     * otherwise. Each call inflates a new set of option rows and adds `viewContainer` again, so
     * the method is meant to run once per view.
     */
    override fun refresh() {
        val questions = questionViewEntry.questionEntries
        val topicTitle = questionViewEntry.topicTitle

        if (questions.isNullOrEmpty()) {
            throw NullPointerException("听力短对话组件试题数据错误！")
        }
        val question = questions[0]
        val questionTitle = "${question.sortNum}、${question.questionText?.trim().orEmpty()}"
        val questionPoint = question.point
        val options = question.optionEntries
        val commonEntry = question.commonEntry
        val answerEntries = question.answerEntries
        if (answerEntries.isNullOrEmpty()) {
            throw  NullPointerException("听力短对话组件答案数据有误！")
        }
        val answerEntry = answerEntries[0]
        val analysis = question.analysis
        // 试题主题
        if (!(topicTitle.isNullOrEmpty() || answerType == AnswerTypeEntry.PRACTICE.type)) {
            // The title is shown only when it is non-empty; both branches apply the same rule.
            if (!topicTitle.isNullOrEmpty()) {
                tvTopicTitle?.visibility = LinearLayout.VISIBLE
                tvTopicTitle?.text = topicTitle
            } else {
                tvTopicTitle?.visibility = LinearLayout.GONE
            }
        } else {
            if (!topicTitle.isNullOrEmpty()) {
                tvTopicTitle?.visibility = LinearLayout.VISIBLE
                tvTopicTitle?.text = topicTitle
            } else {
                tvTopicTitle?.visibility = LinearLayout.GONE
            }
        }
        // Turns the two characters backslash and `n` in the question text into a real line break,
        // so "5、Hi\nthere" with a literal backslash-n shows on two lines.
        val formattedString = questionTitle.replace("\\n", "\n")
        tvQuestionTitle?.text = formattedString
        if (isShowAnswers) {
            answerResultContainer?.visibility = LinearLayout.VISIBLE
            if (answerType == AnswerTypeEntry.TEST.type) {
                answerResultContainer?.showCommonQuestion = true
            } else if (answerType == AnswerTypeEntry.PRACTICE.type) {
                answerResultContainer?.showCommonQuestion = false
            }
            answerResultContainer?.questionEntry = question
            answerResultContainer?.listener = object : IndexListener {
                override fun onSelected(index: Int) {
                    listener?.onItemClicked(0, commonEntry)
                }
            }
        } else {
            answerResultContainer?.visibility = LinearLayout.GONE
        }
        // 试题选项
        options?.forEachIndexed { index, option ->
            val view = LayoutInflater.from(context).inflate(R.layout.item_option, llQuestionContainer, false)
            val checkBoxTagOption = view.findViewById<CheckBox>(R.id.checkboxTagOption)
            val tvOption = view.findViewById<TextView>(R.id.tvOption)
            // The tag holds the option's index, which the checked-change listener parses to find
            // the option in `options`.
            view.tag = index
            checkBoxTagOption.text = option.flag
            tvOption.text = option.content
            checkBoxTagOption.isChecked = false

            checkBoxTagOption.isEnabled = isViewEnable
            view.isEnabled = isViewEnable

            // 展示答案数据，点击不生效
            if (isShowAnswers) {
                checkBoxTagOption.isChecked = false
                checkBoxTagOption.isEnabled = false
                // Without `actionType` 0, rows in answer mode are only unchecked and disabled, not
                // marked.
                if (actionType == 0) {
                    if (option.flag == answerEntry.content) {
                        checkBoxTagOption.setBackgroundResource(optionCorrectBackground)
                        checkBoxTagOption.text = ""
                    } else if (answerEntry.userContent == option.flag) {
                        checkBoxTagOption.setBackgroundResource(optionErrorBackground)
                        checkBoxTagOption.text = ""
                    }
                }
            } else {
                // The stored choice is checked before the listener below is attached, so it is not
                // reported again. The row is then locked.
                if (option.flag == answerEntry.userContent) {
                    checkBoxTagOption.setBackgroundResource(optionDefault)
                    checkBoxTagOption.isChecked = true
                    checkBoxTagOption.isEnabled = false
                    view.isEnabled = false
                }
            }
            // 监听
            view.singleClick {
                checkBoxTagOption.isChecked = !checkBoxTagOption.isChecked
            }
            // Only a change to checked does anything. It disables the checked box and its row and
            // reports the answer, then unchecks and re-enables every other row. This keeps at most
            // one option checked, and the unchecks do nothing because they pass `isChecked` false.
            checkBoxTagOption.onCheckedChange { buttonView, isChecked ->
                if (isChecked) {
                    buttonView.isEnabled = false
                    val checkedLayout = buttonView.parent as LinearLayout
                    llQuestionContainer?.let { container ->
                        for (i in 0 until container.childCount) {
                            val optionLayout = container.getChildAt(i)
                            when(optionLayout) {
                                is LinearLayout -> {
                                    if (checkedLayout == optionLayout) {
                                        optionLayout.isEnabled = false
                                        // The parent is found by identity and the index comes from
                                        // its tag, so a row must be a direct child of
                                        // `llQuestionContainer` with the box as its direct child.
                                        val indexTag: Int = Integer.parseInt(optionLayout.tag.toString())
                                        val selectedOption = options[indexTag]
                                        val resultType = if (selectedOption.flag == answerEntry.content) ResultType.correct.type else ResultType.wrong.type
                                        // The result is correct when the option's flag equals the
                                        // answer's `content` and wrong otherwise. The flag is
                                        // passed as the user's answer, with question index 0.
                                        if (!isRestoringChoice) listener?.onAnswerChanged(questionViewEntry.type, resultType, 0,selectedOption.flag)
                                    } else {
                                        val checkBox = optionLayout.findFirstCheckBox()
                                        optionLayout.isEnabled = true
                                        checkBox?.isEnabled = true
                                        checkBox?.isChecked = false
                                    }
                                }
                                else -> {}
                            }
                        }
                    }
                }
            }
            llQuestionContainer?.addView(view)
            // This padding runs once per option with the same values, so its result does not
            // depend on the option count.
            llQuestionContainer?.setPadding(getDimensPx(R.dimen.x10)!!, getDimensPx(R.dimen.x7)!!, getDimensPx(R.dimen.x10)!!, getDimensPx(R.dimen.x20)!!)
        }

        setBottomPadding(AndroidUtils.getDimensionPixelSize(R.dimen.x10))

        // Attaches the filled tree only after all rows exist.
        addView(viewContainer)
    }

    /**
     * Enables or disables every row and any `CheckBox` that is a direct child of a row. Deeper
     * views are left as they are.
     */
    override fun onViewEnableChanged(value: Boolean) {
        llQuestionContainer?.let { container ->
            for (i in 0 until container.childCount) {
                val optionLayout = container.getChildAt(i)
                optionLayout.isEnabled = value
                when(optionLayout) {
                    is ViewGroup -> {
                        for (i in 0 until optionLayout.childCount) {
                            val v = optionLayout.getChildAt(i)
                            when(v) {
                                is CheckBox -> {
                                    v.isEnabled = value
                                }
                                else -> {}
                            }
                        }
                    }
                    else -> {}
                }
            }
        }
    }
    /**
     * Each delegate restyles its container when the property is reassigned. A container that is
     * still null is skipped silently.
     */
    private class QuestionContainerDrawableDelegate(initialValue: Int, private val layout: ShortTopicSingleLayout) : ObservableProperty<Int>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            layout.llQuestionContainer?.setBackgroundResource(newValue)
        }
    }
    /**
     * The colour delegates apply a colour only when `getColor` resolves the resource to a non-null
     * value.
     */
    private class QuestionContainerColorDelegate(initialValue: Int, private val layout: ShortTopicSingleLayout) : ObservableProperty<Int>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            getColor(newValue)?.let { color ->
                layout.llQuestionContainer?.setBackgroundColor(color)
            }
        }
    }
    private class AnswerResultDrawableDelegate(initialValue: Int, private val layout: ShortTopicSingleLayout) : ObservableProperty<Int>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            layout.answerResultContainer?.setBackgroundResource(newValue)
        }
    }
    private class AnswerResultColorDelegate(initialValue: Int, private val layout: ShortTopicSingleLayout) : ObservableProperty<Int>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            getColor(newValue)?.let { color ->
                layout.answerResultContainer?.setBackgroundColor(color)
            }
        }
    }

}
