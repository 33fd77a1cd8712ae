/*
 * Shows a group of true/false questions, one inflated item per question, and reports each choice
 * to the listener the base class provides. initialize inflates the outer layout and keeps its
 * title and question container, and refresh fills one item per question entry before attaching
 * that layout to this view. onShowAnswersChanged, onViewEnableChanged and the background delegate
 * later walk the built items by child position. Because of that walk, the item order, each item's
 * child order and questionViewEntry.questionEntries must stay in step.
 * answerEntries[0].userContent is shared state: the check listener writes it, and answer display
 * reads it back.
 */
package com.wh.tlbfb.qv.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatRadioButton
import com.wh.app.config.R
import com.wh.tlbfb.qv.data.AnswerEntry
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.OptionEntry
import com.wh.tlbfb.qv.data.QuestionEntry
import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.ui.base.BaseQuestionView
import com.wh.tlbfb.qv.ui.base.listener.IndexListener
import com.wh.tlbfb.qv.ui.weiget.AnswerResultLayout
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import com.wh.tlbfb.qv.util.getDimens

class TrueFalseLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseQuestionView(context, attrs, defStyleAttr) {

    /** 主视图 */
    private var contentView: View? = null
    /**
     * Topic heading; refresh hides it when topicTitle is null or empty.
     */
    private var titleView: TextView? = null
    /**
     * Parent of the per-question items. Its child i is matched to questionEntries[i] by position
     * alone.
     */
    private var questionContainer: LinearLayout? = null

    /**
     * Button drawables used only when actionType is 0 and answers are shown: one marks the correct
     * option, one marks the user's wrong pick, and optionDefault restores the other options.
     */
    @DrawableRes var optionCorrectBackground: Int = R.drawable.compat_vector_small_correct
    @DrawableRes var optionErrorBackground: Int = R.drawable.compat_vector_small_wrong
    @DrawableRes var optionDefault: Int = R.drawable.selector_options_drawable

    var commonActionUnAnswerBackgroundColor: Int = R.color.common_no_answer_background_color
    var commonActionAnswerBackgroundColor: Int = R.color.common_answer_background_color


    /**
     * Locks every option button and, for actionType 0, marks the options against the stored
     * answer. It assumes each item's child 0 is a LinearLayout holding the RadioGroup, and child 1
     * is the AnswerResultLayout.
     */
    override fun onShowAnswersChanged(showAnswers: Boolean) {
        val questionEntries: List<QuestionEntry>? = questionViewEntry.questionEntries
        // Throws before touching any view when there are no question entries.
        if(questionEntries.isNullOrEmpty()) throw NullPointerException("判断题组件试题数据有误！")

        questionContainer?.let { containerView ->
            val childCount = containerView.childCount
            for(i in 0 until childCount) {
                val questionItemView = containerView.getChildAt(i)
                // Items are indexed against the entry list, so the container must not hold more
                // items than there are entries.
                val questionEntry = questionEntries[i]
                val answerEntries: List<AnswerEntry>? = questionEntry.answerEntries
                val optionEntries: List<OptionEntry>? = questionEntry.optionEntries

                val commonEntry = questionEntry.commonEntry

                // Only the first answer entry is read; a question without one aborts the whole
                // pass.
                if(answerEntries.isNullOrEmpty()) throw NullPointerException("试题答案数据有误!")
                val answerEntry: AnswerEntry = answerEntries[0]
                // Both sides are trimmed, so flags that differ only by surrounding spaces still
                // compare equal.
                val correctContent = answerEntry.content?.trim()
                val userContent = answerEntry.userContent?.trim()


                val questionItemChildCount = (questionItemView as LinearLayout).childCount
                for(j in 0 until questionItemChildCount) {
                    val questionItemChildView = questionItemView.getChildAt(j)

                    if(j == 0) {
                        val optionContainer = questionItemChildView as LinearLayout
                        val optionContainerChildCount: Int = optionContainer.childCount
                        for(k in 0 until optionContainerChildCount) {
                            val optionContainerChildView = optionContainer.getChildAt(k)
                            if(optionContainerChildView is RadioGroup) {
                                val radioGroup: ViewGroup = optionContainerChildView
                                val radioGroupChildCount = radioGroup.childCount
                                for(r in 0 until radioGroupChildCount) {
                                    val radioGroupChild: AppCompatRadioButton = radioGroup.getChildAt(r) as AppCompatRadioButton
                                    // Buttons stay disabled after answers are shown, whatever
                                    // actionType is.
                                    radioGroupChild.isEnabled = false

                                    if(actionType == 0) {
                                        // Radio button r is paired with option r, the same order
                                        // refresh used to label them.
                                        val optionFlag = optionEntries?.get(r)?.flag?.trim()

                                        // Example with flags T/F, correct T and user F. Button 0
                                        // (T) is not the user's pick but equals the answer, so it
                                        // gets the correct drawable. Button 1 (F) is the user's
                                        // pick but not the answer, so it gets the error drawable.
                                        if(optionFlag == userContent) {
                                            if(userContent == correctContent) {
                                                radioGroupChild.setButtonDrawable(optionCorrectBackground)
                                            } else  radioGroupChild.setButtonDrawable(optionErrorBackground)
                                        } else {
                                            if(optionFlag == correctContent) {
                                                radioGroupChild.setButtonDrawable(optionCorrectBackground)
                                            } else {
                                                // 还原默认
                                                radioGroupChild.setChecked(false)
                                                radioGroupChild.setButtonDrawable(optionDefault)
                                            }
                                        }
                                    } else if(actionType == 1) {
                                        // actionType 1 only clears the selection and changes no
                                        // drawables.
                                        radioGroupChild.setChecked(false)
                                    }

                                }
                            }
                        }
                    } else if(j == 1) {
                        val answerContainer =  questionItemChildView as AnswerResultLayout
                        if(showAnswers) {
                            answerContainer.visibility = View.VISIBLE
                            answerContainer.answerType = answerType
                            answerContainer.actionType = actionType
                            // Answer types other than TEST and PRACTICE leave showCommonQuestion
                            // at its previous value.
                            if(answerType == AnswerTypeEntry.TEST.type) {
                                answerContainer.showCommonQuestion = true
                            } else  if(answerType == AnswerTypeEntry.PRACTICE.type) {
                                answerContainer.showCommonQuestion = false
                            }

                            answerContainer.questionEntry = questionEntry
                            // The index from the result view is ignored; the click is always
                            // forwarded as item 0 with this question's common entry.
                            answerContainer.listener = object : IndexListener {
                                override fun onSelected(index: Int) {
                                    listener?.onItemClicked(0, commonEntry)
                                }
                            }
                        } else {
                            answerContainer.visibility = View.GONE
                        }

                    }
                }
            }
        }
    }

    /**
     * Pushes the view's own enabled state down to each ViewGroup in an item's option row and to
     * the radio buttons directly inside it. Nested or other widgets are left alone.
     */
    override fun onViewEnableChanged(isViewEnable: Boolean) {
        questionContainer?.let { containerView ->
            val childCount = containerView.childCount
            for(i in 0 until childCount) {
                val questionItemView = containerView.getChildAt(i)
                val questionItemChildCount = (questionItemView as LinearLayout).childCount
                for(j in 0 until questionItemChildCount) {
                    val questionItemChildView = questionItemView.getChildAt(j)

                    if(j == 0) {
                        val optionContainer = questionItemChildView as LinearLayout
                        val optionContainerChildCount: Int = optionContainer.childCount
                        for(k in 0 until optionContainerChildCount) {
                            val optionContainerChildView = optionContainer.getChildAt(k)
                            if(optionContainerChildView is ViewGroup) {
                                // the current enabled state of the view is applied, not the passed value
                                (optionContainerChildView as LinearLayout).isEnabled = this.isViewEnable

                                val optionContainerChildChildCount = optionContainerChildView.childCount
                                for(m in 0 until optionContainerChildChildCount) {
                                    val optionContainerChildChildView = optionContainerChildView.getChildAt(m)
                                    if(optionContainerChildChildView is AppCompatRadioButton) {
                                        optionContainerChildChildView.isEnabled = this.isViewEnable
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /** 绘制前数据初始化 */
    override fun initialize(context: Context) {
        // Inflated without attaching, so the content tree joins this view only at the end of
        // refresh. The two lookups cache the title and the question container that the other
        // methods rely on.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_truefalse, this, false).apply {
            this@TrueFalseLayout.titleView = findViewById(R.id.tvTopicTitle)
            this@TrueFalseLayout.questionContainer = findViewById(R.id.llTopicQuestionContainer)
        }
    }

    /** 设置属性 */
    override fun applyAttributes(attrs: AttributeSet) {

    }

    /** 绘制 */
    override fun refresh() {
        // Builds one item per question entry and appends it to the container; existing items are
        // not removed first.
        val topicTitle = questionViewEntry.topicTitle
        if(topicTitle.isNullOrEmpty()) {
            titleView?.visibility = View.GONE
        } else {
            titleView?.visibility = View.VISIBLE
            titleView?.text = topicTitle
        }

        val questionEntries = questionViewEntry.questionEntries
        questionEntries?.forEachIndexed { index, questionEntry ->
            val questionItemView = LayoutInflater.from(context).inflate(R.layout.item_truefalse, this, false)
            val qContainer: LinearLayout = questionItemView.findViewById(R.id.llQuestionContainer)
            val qTitleView: TextView = questionItemView.findViewById(R.id.tvQuestionTitle)
            val radioGroup: RadioGroup = questionItemView.findViewById(R.id.rgOption)
            val rbOptionT: AppCompatRadioButton = questionItemView.findViewById(R.id.rbOptionT)
            val rbOptionF: AppCompatRadioButton = questionItemView.findViewById(R.id.rbOptionF)
            val answerContainer: AnswerResultLayout = questionItemView.findViewById(R.id.answerResultContainer)

             // The tag holds the entry index, which is also the position later passes use.
             questionItemView.tag = index
            qContainer.setBackgroundResource(questionViewBackgroundDrawableRes)
            // 试题标题
            val questionText = questionEntry.questionText?.trim()
            if(questionText.isNullOrEmpty()) {
                qTitleView.visibility = View.GONE
            } else {
                qTitleView.visibility = View.VISIBLE
                // The title is shown as the sort number, then the 、 separator, then the trimmed
                // question text.
                qTitleView.text = "${questionEntry.sortNum.toString()}、" + "${questionText}"
            }

            // 当前答案
            val answerEntry: AnswerEntry = questionEntry.answerEntries!![0]
            val commonEntry = questionEntry.commonEntry
            // 用户答案
            val userAnswer = answerEntry.userContent
            // 选项数据
            val optionEntries = questionEntry.optionEntries
            // 选项选择数据
            val optionATitle = optionEntries?.get(0)?.flag
            rbOptionT.text = optionATitle
            rbOptionT.isEnabled = true
            rbOptionT.isChecked = false

            val optionBTitle = optionEntries?.get(1)?.flag
            rbOptionF.text = optionBTitle
            rbOptionF.isEnabled = true
            rbOptionF.isChecked = false

            // Restores a saved choice. This happens before the check listener is attached, so
            // restoring fires no onAnswerChanged.
            if(optionATitle == userAnswer) {
                rbOptionT.isChecked = true
            } else  if(optionBTitle == userAnswer) {
                rbOptionF.isChecked = true
            }

            // Records the pick in the shared answer entry, grades it against the raw content, and
            // reports it with the question's index.
            radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    val rightAnswer = answerEntry.content
                    // Defaults to wrong, so a checkedId matching neither button reports wrong and
                    // leaves userContent unchanged.
                    var resultType = ResultType.wrong.type
                    if(checkedId == R.id.rbOptionT) {
                        val optionFlag = optionEntries?.get(0)?.flag
                        answerEntry.userContent = optionFlag

                        if(optionFlag == rightAnswer) {
                            resultType = ResultType.correct.type
                        }
                    } else  if(checkedId == R.id.rbOptionF) {
                        val optionFlag = optionEntries?.get(1)?.flag
                        answerEntry.userContent = optionFlag

                        if(optionFlag == rightAnswer) {
                            resultType = ResultType.correct.type
                        }
                    }

                    listener?.onAnswerChanged(questionViewEntry.type, resultType, index, answerEntry.userContent)
                }
            })

            // actionType 1 shows the item locked and unselected, whatever answer was saved.
            if(actionType == 1) {
                rbOptionF.isEnabled = false
                rbOptionT.isEnabled = false
                rbOptionF.isChecked = false
                rbOptionT.isChecked = false
            }

            // 正确答案
            if(isShowAnswers) {
                answerContainer.visibility = View.VISIBLE
                answerContainer.actionType = actionType
                if(answerType == AnswerTypeEntry.TEST.type) {
                    answerContainer.showCommonQuestion = true
                } else  if(answerType == AnswerTypeEntry.PRACTICE.type) {
                    answerContainer.showCommonQuestion = false
                }

                answerContainer.questionEntry = questionEntry
                answerContainer.listener = object : IndexListener {
                    override fun onSelected(index: Int) {
                        listener?.onItemClicked(0, commonEntry)
                    }
                }
            } else {
                answerContainer.visibility = View.GONE
            }

            // Bottom padding comes from the x10 dimension, and a null result throws.
            questionItemView.setPadding(0, 0, 0, getDimens(R.dimen.x10)!!.toInt())
            questionContainer?.addView(questionItemView)
        }

        // Attaches the inflated tree; the items above were added to its container before this
        // point.
        addView(contentView)
    }

    /**
     * Created lazily on first lookup and keyed by view id.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Returns the cached view for an id, searching this view's tree on a miss. A null result is
     * stored but looks like a miss, so lookups for absent ids search again every time.
     */
    fun findViewCached(id: Int): View? {
        if(viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }

        var view = viewCache?.get(id)

        if (view == null) {
            view = findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }

    /**
     * Cached references outlive view changes, so this must be called after items are rebuilt or
     * removed.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Setting this repaints the option row (child 0) of every item already in the container. Items
     * added later by refresh take the value there.
     */
    var questionViewBackgroundDrawableRes: Int by QuestionDrawableObservable(R.drawable.drawable_white_shadow, R.drawable.drawable_white_shadow, this)
    var questionViewBackgroundColor: Int by QuestionColorObservable(R.color.white, R.color.white)
    var analysisViewBackgroundDrawableRes: Int by AnalysisDrawableObservable(R.color.windowBackground, R.color.windowBackground)
    var analysisViewBackgroundColor: Int by AnalysisColorObservable(R.color.windowBackground, R.color.windowBackground)

    /**
     * Holds the item background and, on each assignment, applies the new drawable to child 0 of
     * every item currently in owner's container. The first constructor value is not read;
     * initialValue seeds the property.
     */
    class QuestionDrawableObservable(@DrawableRes newValue: Int, @DrawableRes initialValue: Int, val owner: TrueFalseLayout): ObservableProperty<Int>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, @DrawableRes newValue: Int) {
            // If the container has not been inflated yet, nothing is repainted, and only the
            // stored value changes.
            owner.questionContainer?.let { containerView ->
                val childCount = containerView.childCount
                for(i in 0 until childCount) {
                    val questionItemView = containerView.getChildAt(i)
                    val questionItemChildCount = (questionItemView as LinearLayout).childCount
                    for(j in 0 until questionItemChildCount) {
                        val questionItemChildView = questionItemView.getChildAt(j)

                        if(j == 0) {
                            questionItemChildView.setBackgroundResource(newValue)
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the value with no reaction to changes.
     */
    class QuestionColorObservable(newValue: Int, initialValue: Int): ObservableProperty<Int>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) { }
    }

    /**
     * Stores the value with no reaction; nothing here applies it to the answer views.
     */
    class AnalysisDrawableObservable(newValue: Int, initialValue: Int): ObservableProperty<Int>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {

        }
    }

    /**
     * Stores the value with no reaction to changes.
     */
    class AnalysisColorObservable(newValue: Int, initialValue: Int): ObservableProperty<Int>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {

        }
    }
}
