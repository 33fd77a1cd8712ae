/*
 * Displays one question as a FrameLayout whose subclass supplies its content through the
 * QuestionViewHost hooks. Construction calls initialize, then applyAttributes when attributes are
 * given, then refresh if the entry state is NONULL. After that, assigning questionViewEntry always
 * calls refresh. isShowAnswers and isViewEnable call onShowAnswersChanged or onViewEnableChanged
 * only when the value actually changes and the current entry is NONULL. The padding setters each
 * change one side of the first child's padding.
 */
package com.wh.tlbfb.qv.ui.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.gardavio.eng100.base.utils.LevelLogger
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.QuestionViewEntry
import com.wh.tlbfb.qv.data.ValueState
import com.wh.tlbfb.qv.data.defaultQuestionViewEntry
import com.wh.tlbfb.qv.ui.base.listener.AnswerListener
import com.wh.tlbfb.qv.ui.base.listener.QuestionViewHost
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * 用于试题展示的基类View
 *
 */
abstract class BaseQuestionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), QuestionViewHost{

    /**
     * This must be declared before the init block, because property initializers run in order and
     * init reads questionViewEntry through this delegate. The initial default value does not
     * trigger refresh.
     */
    private val entryDelegate= QuestionViewEntryDelegate(defaultQuestionViewEntry(),this)// 试题参数
    var questionViewEntry:QuestionViewEntry by entryDelegate

    private val showAnswersDelegate= ShowAnswersDelegate(false,this) // 显示答案
    var isShowAnswers:Boolean by showAnswersDelegate

    private val viewEnableDelegate= ViewEnableDelegate(true,this) // 设置View是否能触摸点击
    var isViewEnable:Boolean by viewEnableDelegate

    /**
     * Defaults to the value of the PRACTICE answer type.
     */
    var answerType=AnswerTypeEntry.PRACTICE.type // 答案方式

    var actionType=0 // 操作类型

    var listener: AnswerListener? = null

    /**
     * Nullable and starts at 0; in this class it is set only by setQuestionChildInterval.
     */
    var paddingInterval:Int?=0

    init {
        initialize(context)
        attrs?.let { applyAttributes(it) }

        // If the default entry is not NONULL, nothing is refreshed until questionViewEntry is
        // assigned.
        if (questionViewEntry.state==ValueState.NONULL
        ){
            refresh()
        }
    }

    abstract fun onShowAnswersChanged(show:Boolean)

    /**
     * Keeps the first child's other three paddings and does nothing when there are no children.
     * For example, a child padded (8,8,8,8) becomes (8,8,8,20) with padding 20.
     */
    open fun setBottomPadding(padding: Int) {
        if (childCount > 0) {
            val child = getChildAt(0)
            LevelLogger.info(child.toString())
            child?.setPadding(
                child?.paddingLeft ?: 0,
                child?.paddingTop ?: 0,
                child?.paddingRight ?: 0,
                padding
            )
        }
    }

    open fun setTopPadding(padding: Int) {
        if (childCount > 0) {
            val child = getChildAt(0)
            child?.setPadding(
                child?.paddingLeft ?: 0,
                padding,
                child?.paddingRight ?: 0,
                child?.paddingBottom ?: 0
            )
        }
    }

    open fun setLeftPadding(padding: Int) {
        if (childCount > 0) {
            val child = getChildAt(0)
            child?.setPadding(
                padding,
                child?.paddingTop ?: 0,
                child?.paddingRight ?: 0,
                child?.paddingBottom ?: 0
            )
        }
    }

    open fun setRightPadding(padding: Int) {
        if (childCount > 0) {
            val child = getChildAt(0)
            child?.setPadding(
                child?.paddingLeft ?: 0,
                child?.paddingTop ?: 0,
                padding,
                child?.paddingBottom ?: 0
            )
        }
    }

    open fun setQuestionChildInterval(interval:Int) {
        paddingInterval = interval
    }

    private class QuestionViewEntryDelegate(initialValue:QuestionViewEntry,private val view: BaseQuestionView): ObservableProperty<QuestionViewEntry>(initialValue){

        override fun afterChange(
            property: KProperty<*>,
            oldValue: QuestionViewEntry,
            newValue: QuestionViewEntry
        ) {
            // Runs on every assignment, even when the new entry equals the old one.
            view.refresh()
        }

    }

    private class ShowAnswersDelegate(initialValue:Boolean,private val view: BaseQuestionView): ObservableProperty<Boolean>(initialValue){

        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            // A change made before a NONULL entry exists is still stored, but no callback is made
            // for it.
            if (oldValue!=newValue&&view.questionViewEntry.state==ValueState.NONULL){
                view.onShowAnswersChanged(newValue)
            }
        }
    }

    private class ViewEnableDelegate(initialValue:Boolean,private val view:BaseQuestionView): ObservableProperty<Boolean>(initialValue){

        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            // A change made while the entry is not NONULL is kept silently, the same as for the
            // show-answers flag.
            if (oldValue!=newValue&&view.questionViewEntry.state==ValueState.NONULL){
                view.onViewEnableChanged(newValue)
            }
        }
    }
}
