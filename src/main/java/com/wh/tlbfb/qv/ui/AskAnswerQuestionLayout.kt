/*
 * A question view for typed short answers. It builds one layout with a topic title, a list of
 * question rows, one shared answer field, a submit button and a virtual keyboard area, and refresh
 * adds one row per question entry. In answer mode (actionType 0) touching a row makes it current.
 * The typed text is then checked on submit, stored on that entry's first answer, reported to the
 * listener and copied into the row. The keyboard area's height is animated between the input
 * height and the keyboard height, and both heights are captured in a post at the end of refresh.
 * onShowAnswersChanged swaps the keyboard area for per-row result layouts, and EventBus
 * registration follows window attachment so a hide-keyboard event can collapse the keyboard.
 */
package com.wh.tlbfb.qv.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.inputmethodservice.KeyboardView
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.flyco.roundview.RoundTextView
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.view.VirtualKeyboardController
import com.wh.app.config.R
import com.wh.tlbfb.qv.util.AnswerChecker
import com.wh.tlbfb.qv.data.AnswerEntry
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.event.EventBusFlag
import com.wh.tlbfb.qv.ui.base.BaseQuestionView
import com.wh.tlbfb.qv.ui.base.listener.IndexListener
import com.wh.tlbfb.qv.ui.weiget.AnswerResultLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.Locale
import com.wh.tlbfb.question.util.hideKeyboard
import com.wh.tlbfb.qv.common.onTouch
import com.wh.tlbfb.qv.common.singleClick

/**
 * actionType, answerType, isShowAnswers, questionViewEntry and listener come from
 * BaseQuestionView; refresh uses the views that initialize looks up.
 */
open class AskAnswerQuestionLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseQuestionView(context, attrs, defStyleAttr) {

    /**
     * The inflated root is created with attachToRoot false and is added to this view only at the
     * end of refresh, after the rows are in place.
     */
    var viewContainer: View? = null

    var tvTopicTitle: TextView? = null

    /**
     * Holds one row per question entry, added in entry order and tagged with the entry index;
     * getInputView and onShowAnswersChanged walk these children by position.
     */
    private var topicQuestionContainer: LinearLayout? = null

    private var questionScrollView: ScrollView? = null

    /** 统一用这一个输入 view */
    private var inputAnswer: EditText? = null

    /** 键盘区域的容器 */
    private var keyInputContainer: LinearLayout? = null

    /** 普通输入时的输入框容器（非键盘） */
    private var inputContainer: LinearLayout? = null

    /** “提交答案”按钮 */
    private var resultButton: Button? = null

    /** 虚拟键盘 */
    private var keyboardView: KeyboardView? = null

    /** ★ 当前输入对应的序号 */
    private var sortNum: String = "0"

    /** 当前输入对应的题目下标 */
    private var currentIndex = 0

    /** 虚拟键盘控制器（输入作答用） */
    private var keyboardHelper: VirtualKeyboardController? = null
    /**
     * Shows sortNum for the current row; it is hidden while the keyboard area expands and shown
     * again when the expansion ends.
     */
    private var optionOrder: RoundTextView? = null

    /**
     * Both heights stay 0 until the post in refresh runs, so a toggle before that animates between
     * 0 and 0.
     */
    private var inputContainerHeight = 0
    private var keyboardHeight = 0
    /**
     * These hold color resource ids, not resolved color values.
     */
    var answerCorrectColor = R.color.answer_question_correct_background_color
    var answerWrongColor = R.color.answer_question_error_background_color

    /**
     * Looks up every child view first; the keyboard controller and the touch and click handlers
     * are set up only in answer mode.
     */
    override fun initialize(context: Context) {
        // 加载布局
        viewContainer = LayoutInflater.from(context)
            .inflate(R.layout.layout_ask_answer_question, this, false)

        viewContainer?.findViewById<RelativeLayout>(R.id.rlContainer)
        tvTopicTitle = viewContainer?.findViewById<TextView>(R.id.tvTopicTitle)
        topicQuestionContainer =
            viewContainer?.findViewById<LinearLayout>(R.id.llTopicQuestionContainer)

        questionScrollView =
            viewContainer?.findViewById<ScrollView>(R.id.questionScrollview)
        inputAnswer = viewContainer?.findViewById<EditText>(R.id.editInputAnswer)
        keyInputContainer = viewContainer?.findViewById<LinearLayout>(R.id.llKeyInputContainer)
        inputContainer = viewContainer?.findViewById<LinearLayout>(R.id.llInputContainer)

        keyboardView = viewContainer?.findViewById<KeyboardView>(R.id.keyboardView)
        resultButton = viewContainer?.findViewById<Button>(R.id.btnResult)
        optionOrder = viewContainer?.findViewById<RoundTextView>(R.id.tvOptionOrder)

        // actionType 为 0 时才需要初始化键盘与监听
        if (actionType == 0) {
            // The controller ties keyboardView to the shared field. Showing it here leaves the
            // keyboard visible, and the post in refresh relies on that state to collapse it on the
            // first toggle.
            keyboardHelper = VirtualKeyboardController(keyboardView, context, inputAnswer)
            keyboardHelper?.hideOnDone = true
            keyboardHelper?.showKeyboard()
            // 禁用系统键盘
            hideKeyboard(context, inputAnswer)

            resultButton?.let {
                it.singleClick {
                    // Once answers are shown, submit does nothing, so stored answers cannot
                    // change.
                    if (isShowAnswers) return@singleClick
                    // The entry is read through currentIndex, so the answer goes to the row
                    // touched last, or to row 0 if no row was touched.
                    val answerEntry: AnswerEntry? = getAnswerEntry()
                    val userInput = inputAnswer?.text.toString()
                    val standardAnswer = answerEntry?.content
                    // 执行判题逻辑
                    val result = AnswerChecker.judgeAnswer(standardAnswer, userInput)

                    // The answer is checked even when the input is empty, but it is stored and
                    // reported only when non-empty. The listener gets currentIndex.
                    if (userInput.isNotEmpty()) {
                        // Storing userContent lets refresh and onShowAnswersChanged fill the rows
                        // back in later.
                        answerEntry?.userContent = userInput
                        listener?.onAnswerChanged(
                            questionViewEntry.type, result.type, currentIndex, userInput
                        )

                        // The typed answer is copied into the current row's editAnswer.
                        val rowEdit = getInputView()?.findViewById<EditText>(R.id.editAnswer)
                        // The row is found by matching its tag to currentIndex; if no row matches,
                        // nothing is copied.
                        rowEdit?.setText(userInput)
                        rowEdit?.setSelection(userInput.length)
                    }
                    // Submitting collapses an open keyboard, and the shared field is then cleared
                    // for the next answer.
                    if (keyboardHelper?.isKeyboardVisible()!!) {
                        animateKeyboardHeight(keyInputContainer!!)
                    }
                    inputAnswer?.setText("")

                }
            }

            inputAnswer?.let {
                // Touching the shared field only opens the keyboard; a keyboard that is already
                // open stays open.
                it.onTouch {
                    if (isShowAnswers) return@onTouch
                    if (!keyboardHelper?.isKeyboardVisible()!!) {
                        animateKeyboardHeight(keyInputContainer!!)
                    }
                }
            }
        }
    }

    /** 取出当前题的答案条目 */
    private fun getAnswerEntry(): AnswerEntry? {
        // The first answer of the question entry at currentIndex. There must be at least one
        // question entry.
        return questionViewEntry?.questionEntries!![currentIndex].answerEntries?.get(0)
    }

    /**
     * No custom attributes are read.
     */
    override fun applyAttributes(attrs: AttributeSet) {
    }

    /**
     * Fills the title and builds the rows, then adds the root view; in answer mode it also queues
     * the first keyboard toggle.
     */
    override fun refresh() {
        val topicTitle = questionViewEntry.topicTitle?.trim()
        val questionEntries = questionViewEntry.questionEntries
        // The title is trimmed first, so a title made only of spaces also hides the view.
        if (topicTitle.isNullOrEmpty()) {
            tvTopicTitle?.visibility = GONE
        } else {
            tvTopicTitle?.text = topicTitle
        }
        // Needs at least one entry whose first sortNum is not null; that value becomes the label
        // before any row is touched.
        sortNum = questionEntries!![0].sortNum!!; // ★ 初始化当前序号
        optionOrder?.text = sortNum; // ★ 初始化当前序号
        // Style 1 enables the shared field, keyboard input and green submit button, and clears any
        // text.
        setInputStyle(1)

        // 每个题目条目生成一行
        questionEntries.forEachIndexed { i, ent ->
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_ask_answer_question, this, false).apply { tag = i }
            val llQuestionContainer = itemView.findViewById<LinearLayout>(R.id.llQuestionContainer);
            val tvTitle: TextView? = itemView.findViewById(R.id.tvQuestionTitle)
            val editText: EditText? = itemView.findViewById(R.id.editAnswer)
            val resultLayout: AnswerResultLayout? = itemView.findViewById(R.id.answerResultContainer)

            // For example, sortNum "3" and questionText "Name it" give the title "3、Name it".
            val questionText = "${ent.sortNum}、${ent.questionText}"
            tvTitle?.text = questionText

            val answerEntries = ent?.answerEntries
            // Only the first answer entry of each question is read or written by this view.
            val answerEntry = answerEntries?.get(0)

            // In answer mode each row shows any saved answer, and its system keyboard is
            // suppressed so only the virtual keyboard is used.
            if (actionType == 0) {
                val userContent = answerEntry?.userContent
                if (!userContent.isNullOrEmpty()) {
                    editText?.setText(userContent)
                    editText?.setSelection(userContent.length)
                }

                hideKeyboard(context, editText)
                editText?.let {
                    it.onTouch {
                        if (isShowAnswers) return@onTouch
                        // Touching row i makes it current, e.g. the third row sets currentIndex 2
                        // and shows its sortNum; a null sortNum keeps the previous label.
                        currentIndex = i
                        ent.sortNum?.let { sortNum = it }
                        optionOrder?.text = sortNum
                        if (!keyboardHelper?.isKeyboardVisible()!!) {
                            animateKeyboardHeight(keyInputContainer!!)
                        }
                    }
                }
                // These are set on every pass, but the values are the same for each row.
                keyInputContainer?.visibility = VISIBLE
                resultLayout?.visibility = GONE
            } else {
                // Outside answer mode rows are read-only, and no touch handler or prefill is set.
                editText?.isEnabled = false
            }
            topicQuestionContainer?.addView(itemView)
        }
        // The toggle is posted once per refresh. The keyboard was shown in initialize, so this
        // toggle collapses it to the input height.
        if (actionType == 0) post {
            // The heights come from the layout params as set in the layout, not from measured
            // sizes, and must not be null.
            val keyboardHeight: Int? = keyboardView?.layoutParams?.height
            val inputHeight: Int? = inputContainer?.layoutParams?.height
            this.inputContainerHeight = inputHeight!!
            this.keyboardHeight = keyboardHeight!!
            animateKeyboardHeight(keyInputContainer!!)
        }

        // The root is added once the rows are in place, so the whole tree appears in one step.
        addView(viewContainer)
    }


    override fun onShowAnswersChanged(showAnswers: Boolean) {

        if (showAnswers) {
            keyInputContainer?.visibility = GONE
            // findViewById returns the first match under this view, i.e. the first row's result
            // layout, which is paired with the first question entry below.
            val resultLayout: AnswerResultLayout? = findViewById(R.id.answerResultContainer)
            resultLayout?.visibility = VISIBLE
            val questionEntries = questionViewEntry.questionEntries
            val questionEntry = questionEntries?.get(0)
            val answerEntries = questionEntry?.answerEntries

            val answerEntry = answerEntries?.get(0)
            // For example, a stored " Apple " becomes "apple" before it is written into the first
            // matching editAnswer.
            val userContent = answerEntry?.userContent?.trim()?.lowercase(Locale.getDefault())
            if (actionType == 0) {
                userContent?.let {
                    findViewById<EditText>(R.id.editAnswer)?.setText(it)
                    findViewById<EditText>(R.id.editAnswer)?.hint = ""
                }
            } else if (actionType == 1) {
                findViewById<EditText>(R.id.editAnswer)?.isEnabled = false
                findViewById<EditText>(R.id.editAnswer)?.hint = ""
            }

            resultLayout?.actionType = actionType
            // The first question entry must exist here, or this throws.
            resultLayout?.questionEntry = questionEntry!!
            resultLayout?.listener = object : IndexListener {
                override fun onSelected(index: Int) {
                    listener?.onItemClicked(index, questionEntry?.commonEntry)
                }
            }
        }
        // This loop runs for either value of showAnswers. When showAnswers is true, any
        // AnswerResultLayout directly under a row is made visible and the keyboard area is hidden;
        // otherwise the result layouts are hidden again.
        topicQuestionContainer?.takeIf { it.childCount > 0 }?.let { container ->
            for (i in 0..<container.childCount) {
                // Child i is paired with question entry i, which holds because refresh adds rows
                // in entry order; each entry needs at least one answer.
                val itemView = container.getChildAt(i);
                val questionEntries = questionViewEntry.questionEntries
                val questionEntry = questionEntries?.get(i)
                val answerEntries = questionEntry?.answerEntries
                val answerEntry = answerEntries!![0]
                // Only LinearLayout rows are searched. Their LinearLayout children are searched
                // one level deeper for EditText views, and their AnswerResultLayout children are
                // set up directly.
                itemView.takeIf { it is LinearLayout }?.let {
                    val linearLayout = itemView as LinearLayout
                    for (j in 0..<linearLayout.childCount) {
                        val viewLayout = linearLayout.getChildAt(j)
                        if (viewLayout is LinearLayout) {
                            val toolLayout = viewLayout
                            for (k in 0..<toolLayout.childCount) {
                                val view = toolLayout.getChildAt(k)
                                if (view is EditText) {
                                    // In answer mode the row field stays enabled and gets the
                                    // stored raw answer back; in review mode it is disabled.
                                    if (actionType == 0) {
                                        view.isEnabled = true
                                        val userContent = answerEntry.userContent
                                        val standardAnswer = answerEntry.content
                                        view.hint = ""
                                        if (!userContent.isNullOrEmpty()) {
                                            view.setText(userContent);
                                            view.setSelection(userContent.length)
                                        }
                                    } else if (actionType == 1) {
                                        view.isEnabled = false
                                    }
                                }
                            }
                        } else if (viewLayout is AnswerResultLayout) {
                            val resultLayout = viewLayout;
                            // When answers are hidden again, the result layout goes away and the
                            // keyboard area comes back only in answer mode.
                            if (!showAnswers) {
                                resultLayout.visibility = GONE
                                if (actionType == 0) keyInputContainer?.visibility = VISIBLE
                                continue
                            }
                            keyInputContainer?.visibility = GONE
                            resultLayout.visibility = VISIBLE
                            resultLayout.answerType = answerType
                            // TEST shows the common question and PRACTICE hides it; any other
                            // answer type leaves the flag as it was.
                            if (answerType == AnswerTypeEntry.TEST.type) {
                                resultLayout.showCommonQuestion = true
                            } else if (answerType == AnswerTypeEntry.PRACTICE.type) {
                                resultLayout.showCommonQuestion = false
                            }
                            resultLayout.questionEntry = questionEntry!!
                            // A tap in the result passes the chosen index along with this row's
                            // commonEntry.
                            resultLayout.listener = object : IndexListener {
                                override fun onSelected(index: Int) {
                                    listener?.onItemClicked(index, questionEntry.commonEntry)
                                }
                            }

                        }
                    }
                }

            }
        }
    }

    override fun onViewEnableChanged(enabled: Boolean) {
    }

    /**
     * Style 0 disables the shared field, keyboard input and submit button and greys the button;
     * any other value enables them and turns it green. Both paths end by showing sortNum and
     * clearing the field.
     */
    private fun setInputStyle(style: Int) {
        if (style == 0) {
            inputAnswer?.isFocusable = false
            inputAnswer?.inputType = InputType.TYPE_NULL
            keyboardHelper?.setInputEnabled(false)
            resultButton?.isEnabled = false;
            resultButton?.background =
                AndroidUtils.getDrawable(R.drawable.shape_corner_grey_button)
        } else {
            inputAnswer?.isFocusable = true
            inputAnswer?.inputType = InputType.TYPE_CLASS_TEXT
            resultButton?.isEnabled = true;
            keyboardHelper?.setInputEnabled(true)
            inputAnswer?.setText("")
            resultButton?.background =
                AndroidUtils.getDrawable(R.drawable.shape_corner_green_button)
        }

        optionOrder?.setText(sortNum)
        inputAnswer?.setText("")
    }

    /**
     * Toggles the keyboard: the current visibility, read before toggling, picks the direction. For
     * example, with inputContainerHeight 120 and keyboardHeight 600, a closed keyboard is shown
     * and the height animates from 120 to 600 over 300 ms.
     */
    private fun animateKeyboardHeight(inputContainer: ViewGroup) {
        // 目标高度：展开=键盘高度，收起=输入框高度
        val isUp = keyboardHelper?.isKeyboardVisible()!!
        val fromInput: Int
        val toInput: Int
        if (!isUp) {
            fromInput = inputContainerHeight;// 起始为输入框的高
            toInput = keyboardHeight// 展开后为键盘的高
            keyboardHelper?.showKeyboard() // 展示键盘
        } else {
            fromInput = keyboardHeight;// 起始为键盘的高
            toInput = inputContainerHeight// 收起后为输入框的高
            keyboardHelper?.hideKeyboard() // 收起键盘

        }

        // Each frame writes the animated height into the layout params and assigns them back, so
        // the container is laid out again at that height.
        ObjectAnimator.ofInt(fromInput, toInput).apply {
            duration = 300
            interpolator = LinearInterpolator()

            addUpdateListener { animator ->
                val height = animator.animatedValue as Int
                val params = inputContainer.layoutParams
                params.height = height
                inputContainer.layoutParams = params
            }

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // These checks run after the toggle above, so they are true only when
                    // expanding; collapsing leaves the label and input box as they are.
                    if (keyboardHelper?.isKeyboardVisible() == true) {
                        // 展开时，先隐藏序号和输入框
                        optionOrder?.visibility = GONE
                        // The parameter named inputContainer hides the field, so the qualified
                        // this is needed to reach the field's container.
                        this@AskAnswerQuestionLayout.inputContainer?.visibility = GONE
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (keyboardHelper?.isKeyboardVisible() == true) {
                        // 展开完成后重新显示序号和输入框
                        optionOrder?.visibility = VISIBLE
                        this@AskAnswerQuestionLayout.inputContainer?.visibility = VISIBLE
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }
    }

    /** 取当前下标对应的题目行 View */
    fun getInputView(): View? {
        // Rows are tagged with their index in refresh, and the tag text is parsed back to an int
        // and compared with currentIndex. Returns null when the container is missing or no row
        // matches.
        val container = topicQuestionContainer ?: return null
        for (i in 0 until container.childCount) {
            val item = container.getChildAt(i)
            if (item is LinearLayout && item.getTag() != null) {
                val text = item.getTag().toString();
                if (currentIndex == text.toInt()) return item
            }

        }
        return null
    }

    /** 附加到窗口时注册到 EventBus */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // EventBus throws when the same subscriber is registered twice, so the check keeps
        // repeated attaches safe.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /** 从窗口分离时从 EventBus 注销 */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregistering on detach stops events from reaching a view that is off screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /** 收到隐藏键盘事件时收起虚拟键盘 */
    @Subscribe(
        sticky = false, threadMode = ThreadMode.MAIN
    )
    /**
     * Runs on the main thread. The keyboard collapses only for the hide-keyboard flag, only while
     * answers are not shown, and only if it is open.
     */
    fun hideSoftKeyBoard(flag: EventBusFlag) {
        if (flag == EventBusFlag.Notification_hide_keyboard && !isShowAnswers) {
            if (keyboardHelper?.isKeyboardVisible() == true) {
                animateKeyboardHeight(keyInputContainer!!)
            }
        }
    }
}
