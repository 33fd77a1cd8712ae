/*
 * Renders a table-image question whose blanks appear as labelled rows, and lets the user fill one
 * row at a time through an in-view keyboard panel. refresh builds everything from the first
 * question entry: it loads the image, inflates one row per sign entry tagged with its index, and
 * attaches the inflated content. Tapping a row makes that index current, and the submit button
 * writes the typed text into the matching AnswerEntry, judges it with AnswerChecker, reports it to
 * the listener and mirrors it into the row. answerIndex is the shared state that links the row
 * taps, getAnswerEntry, the submit handler and getInputView. The keyboard panel opens and closes
 * through animateHeight, which moves between two heights captured after layout and then scrolls
 * the current row into view; when answers are shown, rows are coloured by result and
 * AnswerResultLayout takes the panel's place.
 */
package com.wh.tlbfb.qv.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.inputmethodservice.KeyboardView
import android.net.Uri
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.flyco.roundview.RoundTextView
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.utils.AppUtils
import com.gardavio.eng100.base.utils.ScreenUtils
import com.gardavio.eng100.base.utils.glide.GlideApp
import com.gardavio.eng100.base.view.VirtualKeyboardController
import com.wh.app.config.R
import com.wh.tlbfb.qv.util.AnswerChecker
import com.wh.tlbfb.qv.data.AnswerEntry
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.data.event.EventBusFlag
import com.wh.tlbfb.qv.ui.base.BaseQuestionView
import com.wh.tlbfb.qv.ui.base.listener.IndexListener
import com.wh.tlbfb.qv.ui.weiget.AnswerResultLayout
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.wh.tlbfb.qv.util.appContext
import com.wh.tlbfb.qv.util.getColor
import com.wh.tlbfb.qv.util.getDimens
import com.wh.tlbfb.qv.util.getDrawable
import com.wh.tlbfb.question.util.hideKeyboard
import com.wh.tlbfb.qv.common.onTouch
import com.wh.tlbfb.qv.common.singleClick

class TableLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseQuestionView(context, attrs, defStyleAttr) {


    /**
     * Inflated in initialize without being attached; it becomes a child of this view only when
     * refresh calls addView.
     */
    private var contentView: View? = null
    private var questionScrollView: ScrollView? = null

    // 题目布局
    private var questionContainer: LinearLayout? = null

    // 签名列表布局
    private var answerContainer: LinearLayout? = null

    // 题目title
    private var titleView: TextView? = null

    /**
     * Shows the question's table bitmap. refresh resizes its layout params to fit the screen
     * width, and a tap on it closes an open keyboard panel.
     */
    private var tableImageView: ImageView? = null

    //显示键盘的布局
    private var keyInputContainer: LinearLayout? = null

    //键盘部分显示输入的布局
    private var inputContainer: LinearLayout? = null

    //提交按钮
    private var resultButton: Button? = null

    //键盘部分显示输入的答案
    private var answerInput: EditText? = null

    //当前正在编辑的签名
    private var orderTextView: RoundTextView? = null

    //键盘
    private var keyboardView: KeyboardView? = null

    //键盘处理类
    private var keyboardHelper: VirtualKeyboardController? = null

    /**
     * Summary panel shown in place of the keyboard panel while answers are shown;
     * refreshAnswerState fills it.
     */
    private var answerResultLayout: AnswerResultLayout? = null

    /**
     * Index of the answer row being edited, matching the Int tag each row gets in refresh. It
     * starts at 0, which matches refresh labelling the input with the first sign's flag, so a
     * submit before any row tap writes to answer entry 0.
     */
    private var answerIndex: Int? = 0

    /**
     * Collapsed and expanded heights for animateHeight. They are read from layout params inside a
     * post in refreshAnswerState and are 0 until then.
     */
    private var inputContainerHeight: Int = 0
    private var keyboardHeight: Int = 0

    /**
     * These hold colour resource ids, not colour values; they are resolved through
     * getColor() wherever they are used.
     */
    var commonActionUnAnswerBackgroundColor: Int = R.color.common_no_answer_background_color

    var commonActionAnswerBackgroundColor: Int = R.color.common_answer_background_color

    /**
     * correctUIBackgroundColor colours correct results, and wrongUIBackgroundColor is used for
     * both wrong and blank results.
     */
    var correctUIBackgroundColor: Int = R.color.answer_question_correct_background_color

    var wrongUIBackgroundColor: Int = R.color.answer_question_error_background_color


    /**
     * Recolours the rows that already exist for the new mode instead of rebuilding them, then lets
     * refreshAnswerState swap the keyboard panel for the result panel.
     */
    override fun onShowAnswersChanged(showAnswers: Boolean) {
        if (showAnswers) {
            keyInputContainer?.visibility = View.GONE

            //每道题有几个答案
            val entry = questionViewEntry.questionEntries?.get(0)
            // Only the first question entry is read, and its answer entries are indexed by the row
            // tag, so row i is judged against answer entry i.
            val answerEntries = entry?.answerEntries
            answerContainer?.let { layout ->
                for (index in 0 until layout.childCount) {
                    val child = layout.getChildAt(index)
                    if (child is LinearLayout) {
                        val itemLayout = child
                        // The tag is the Int index set in refresh; a child LinearLayout without
                        // one would make this cast fail.
                        val childIndex = child.tag as Int
                        val answerEntry = answerEntries?.get(childIndex)
                        val userAnswer = answerEntry?.userContent
                        val answer = answerEntry?.content

                        // Each row is judged on its own. The result drives both the underline
                        // drawable of the EditText and the fill and stroke of the round label in
                        // the same row.
                        val resultType = AnswerChecker.judgeAnswer(answer, userAnswer)

                        val count = itemLayout.childCount
                        for (i in 0 until count) {
                            val view = itemLayout.getChildAt(i)
                            if (view is EditText) {
                                val answerText = view
                                // Clearing the hint stops an unanswered row from showing
                                // placeholder text in review.
                                answerText.hint = ""
                                // actionType 0 colours results, and actionType 1 only locks the
                                // fields and leaves their colours alone; any other value changes
                                // nothing but the hint.
                                if (actionType == 0) {
                                    when (resultType) {
                                        ResultType.correct -> {
                                            answerText.setTextColor(
                                                getColor(correctUIBackgroundColor)!!
                                            )
                                            answerText.background =
                                                getDrawable(R.drawable.shape_edit_underline_selected)
                                        }
                                        ResultType.wrong -> {
                                            answerText.setTextColor(
                                                getColor(wrongUIBackgroundColor)!!
                                            )
                                            answerText.background =
                                                getDrawable(R.drawable.shape_edit_underline_wrong_selected)
                                        }
                                        // A blank answer is styled the same way as a wrong one.
                                        ResultType.blank -> {
                                            answerText.setTextColor(
                                                getColor(wrongUIBackgroundColor)!!
                                            )
                                            answerText.background =
                                                getDrawable(R.drawable.shape_edit_underline_wrong_selected)
                                        }
                                        else -> {
                                        }
                                    }
                                } else if (actionType == 1) {
                                    answerText.isEnabled = false
                                }
                            } else if (view is RoundTextView) {
                                val signText = view
                                if (actionType == 0) {
                                    when (resultType) {
                                        ResultType.correct -> {
                                            signText.delegate
                                                .setBackgroundColor(
                                                    getColor(correctUIBackgroundColor)!!
                                                )
                                            signText.delegate
                                                .setStrokeColor(
                                                    getColor(correctUIBackgroundColor)!!
                                                )
                                        }
                                        ResultType.wrong -> {
                                            signText.delegate.setBackgroundColor(
                                                getColor(
                                                    wrongUIBackgroundColor
                                                )!!
                                            )
                                            signText.delegate
                                                .setStrokeColor(
                                                    getColor(
                                                        wrongUIBackgroundColor
                                                    )!!
                                                )
                                        }
                                        ResultType.blank -> {
                                            signText.delegate.setBackgroundColor(
                                                getColor(
                                                    wrongUIBackgroundColor
                                                )!!
                                            )
                                            signText.delegate.setStrokeColor(getColor(wrongUIBackgroundColor)!!)
                                        }
                                        else -> {
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }

            // Runs after the rows are recoloured so that the result panel replaces the keyboard
            // panel in the same pass.
            refreshAnswerState()
        } else {
            // Switching answers off again hides the result and gives the keyboard area back.
            keyInputContainer?.visibility = View.VISIBLE
            answerResultLayout?.visibility = View.GONE
        }
    }

    /**
     * Toggles interactivity without touching colours. The image's tap, the keyboard panel's
     * visibility and each row's EditText follow the flag, while the round labels are left as they
     * are.
     */
    override fun onViewEnableChanged(enabled: Boolean) {
        if (enabled) {
            tableImageView?.isEnabled = true
            keyInputContainer?.visibility = View.VISIBLE
            answerContainer?.let { layout ->
                for (index in 0 until layout.childCount) {
                    val child = layout.getChildAt(index)
                    if (child is LinearLayout) {
                        val itemLayout = child
                        val count = itemLayout.childCount
                        for (i in 0 until count) {
                            val view = itemLayout.getChildAt(i)
                            if (view is EditText) {
                                val answerText = view
                                answerText.isEnabled = true
                            }
                        }
                    }
                }
            }
        } else {
            tableImageView?.isEnabled = false
            keyInputContainer?.visibility = View.GONE
            answerContainer?.let { layout ->
                for (index in 0 until layout.childCount) {
                    val child = layout.getChildAt(index)
                    if (child is LinearLayout) {
                        val itemLayout = child
                        val count = itemLayout.childCount
                        for (i in 0 until count) {
                            val view = itemLayout.getChildAt(i)
                            if (view is EditText) {
                                val answerText = view
                                answerText.isEnabled = false
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up every view once and wires the three tap paths that open or close the keyboard
     * panel; nothing is added to this view here.
     */
    override fun initialize(context: Context) {
        // attachToRoot is false, so the content is added later by refresh.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_table, this, false)
        questionScrollView = contentView?.findViewById(R.id.questionScrollview)
        questionContainer = contentView?.findViewById(R.id.llQuestionContainer)
        answerContainer = contentView?.findViewById(R.id.llQuestionAnswerContainer)
        titleView = contentView?.findViewById(R.id.tvTopicTitle)
        tableImageView = contentView?.findViewById(R.id.imageTableContainer)
        keyInputContainer = contentView?.findViewById(R.id.llKeyInputContainer)
        inputContainer = contentView?.findViewById(R.id.llInputContainer)
        resultButton = contentView?.findViewById(R.id.btnResult)
        answerInput = contentView?.findViewById(R.id.editInputAnswer)
        orderTextView = contentView?.findViewById(R.id.tvOptionOrder)
        keyboardView = contentView?.findViewById(R.id.keyboardView)
        answerResultLayout = contentView?.findViewById(R.id.answerResultContainer)

        // The controller binds the keyboard view to answerInput. Its visible state, queried later
        // through isKeyboardVisible, decides which way every animateHeight call goes.
        keyboardHelper = VirtualKeyboardController(keyboardView, context, answerInput)
        keyboardHelper?.hideOnDone = true
        //显示键盘
        keyboardHelper?.showKeyboard()
        // This is the imported util function taking the context and the EditText, which is
        // separate from keyboardHelper's own hideKeyboard.
        hideKeyboard(context, answerInput)

        //点击更改签名内容
        resultButton?.let { button ->
            button.singleClick {
                //展示答案没有点击事件
                if (!isShowAnswers) {
                    // Submissions are ignored while answers are shown. An empty input changes
                    // nothing but still reaches the panel-closing check below.
                    val answer = answerInput?.text.toString()
                    if (answer.isNotEmpty()) {
                        // The entry is chosen by answerIndex, so the user's text is stored in the
                        // model before it is judged and reported.
                        val answerEntry = getAnswerEntry()
                        answerEntry?.let {
                            it.userContent = answer
                        }
                        // The input is cleared after it is read; the next row tap reloads that
                        // row's own stored text.
                        answerInput?.setText("")
                        val correctAnswer = answerEntry?.content

                        //根据答案类型判断用户输入内容正确或错误
                        val resultType = AnswerChecker.judgeAnswer(correctAnswer, answer)
                        // The listener receives the question type, the judged result's type code,
                        // the row index and the raw text.
                        listener?.onAnswerChanged(
                            questionViewEntry.type,
                            resultType.type,
                            answerIndex,
                            answer
                        )

                        // Mirrors the text into the row whose tag equals answerIndex. The labelled
                        // break leaves both loops at the first EditText found.
                        answerContainer?.let { layout ->
                            outer@ for (index in 0 until layout.childCount) {
                                val child = layout.getChildAt(index)
                                if (child is LinearLayout) {
                                    val answerIndexTag = child.tag.toString().toInt()
                                    if (answerIndex != null && answerIndexTag == answerIndex) {
                                        for (item in 0 until child.childCount) {
                                            val childView = child.getChildAt(item)
                                            if (childView is EditText) {
                                                childView.setText(answer)
                                                break@outer
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Closes the panel after each submit, whether or not any text was entered.
                    if (keyboardHelper?.isKeyboardVisible()!!)
                        animateHeight(keyInputContainer!!)
                }
            }
        }

        // Tapping the input line only opens the panel and never closes it.
        answerInput?.let { answerText ->
            answerText.onTouch {
                if (!keyboardHelper?.isKeyboardVisible()!!) {
                    //显示键盘
                    animateHeight(keyInputContainer!!)
                }
            }
        }

        // A tap on the table image only closes an open panel.
        tableImageView?.let { imageView ->
            imageView.singleClick {
                if (keyboardHelper?.isKeyboardVisible()!!) {
                    animateHeight(keyInputContainer!!)
                }
            }
        }
    }

    override fun applyAttributes(attrs: AttributeSet) {

    }

    /**
     * Builds the question from the first question entry and attaches the content. Each call
     * appends new rows and adds contentView, so it expects a single run after initialize.
     */
    override fun refresh() {
        //每道题有几个答案
        val entry = questionViewEntry.questionEntries?.get(0)
        val questionTitle = entry?.questionText
        val questionImage = entry?.questionImage
        // The directory and image name are joined by plain string concatenation, with no separator
        // inserted.
        val imagePath = AppUtils.getUserDir(questionViewEntry.bookCode) + questionImage
        titleView?.visibility = View.GONE

        //输入答案方式
        setInputStyle(1)
        // The input label starts at the first sign's flag to match answerIndex 0, so signEntries
        // must be non-null and non-empty here.
        orderTextView?.let { orderText ->
            val signEntries = entry?.signEntries
            orderText.text = signEntries!![0].flag
        }

        // The bitmap is loaded without animation or transformation and handed to a SimpleTarget,
        // so the view can be resized before the image is set.
        GlideApp.with(appContext()!!).asBitmap().dontAnimate().dontTransform().centerCrop()
            .load(Uri.fromFile(File(imagePath)))
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // The target width is the screen width minus the x26 margin, and both sides
                    // are scaled by the same factor and floored. For example, if maxWidth came to
                    // 1000 and the bitmap were 500×300, scale is 2 and the view becomes 1000×600.
                    val maxWidth = ScreenUtils.getScreenWidth(context) - getDimens(R.dimen.x26)!!
                    val scale = maxWidth / resource.width

                    val w = Math.floor((resource.width * scale).toDouble()).toInt()
                    val h = Math.floor((resource.height * scale).toDouble()).toInt()
                    val params = tableImageView?.layoutParams
                    params!!.width = w
                    params.height = h
                    tableImageView?.layoutParams = params
                    tableImageView?.setImageBitmap(resource)
                }
            })

        val signEntries = entry?.signEntries
        val answerEntries = entry?.answerEntries

        // One row is created per sign entry. answerEntries.get(index) needs at least as many
        // answers as there are signs.
        signEntries?.forEachIndexed { index, signEntry ->
            val itemView =
                LayoutInflater.from(context).inflate(R.layout.item_answer_question_ui, answerContainer, false)
            // Both the row and its EditText carry the index. onShowAnswersChanged, the submit
            // handler and getInputView find rows by the row tag, while the touch handler reads the
            // EditText tag.
            itemView.tag = index
            //读取布局，赋值等等操作
            val signText =
                itemView.findViewById<RoundTextView>(R.id.tvSortNum)
            val answerText =
                itemView.findViewById<EditText>(R.id.editAnswer)
            answerText.tag = index

            //签名编号
            val flag = signEntry.flag
            signText.text = flag

            val data = answerEntries?.get(index)
            //正确答案
            val answer = data?.content
            //当前用户输入答案
            val userAnswer = data?.userContent

            // Restores text saved from an earlier answer; null or empty leaves the hint showing.
            if (!userAnswer.isNullOrEmpty()) {
                answerText.setText(userAnswer)
            }

            // Only the label is coloured in this pass, whereas onShowAnswersChanged also restyles
            // the EditText.
            if (isShowAnswers) {
                keyInputContainer?.visibility = View.GONE
                //根据答案类型判断用户输入内容正确或错误
                val resultType = AnswerChecker.judgeAnswer(answer, userAnswer)
                when (resultType) {
                    ResultType.blank -> {
                        signText.delegate
                            .setBackgroundColor(getColor(wrongUIBackgroundColor)!!)
                        signText.delegate
                            .setStrokeColor(getColor(wrongUIBackgroundColor)!!)
                    }
                    ResultType.correct -> {
                        signText.delegate
                            .setBackgroundColor(getColor(correctUIBackgroundColor)!!)
                        signText.delegate
                            .setStrokeColor(getColor(correctUIBackgroundColor)!!)
                    }
                    else -> {
                        signText.delegate
                            .setBackgroundColor(getColor(wrongUIBackgroundColor)!!)
                        signText.delegate
                            .setStrokeColor(getColor(wrongUIBackgroundColor)!!)
                    }
                }

            } else {
                keyInputContainer?.visibility = View.VISIBLE
            }

            // Rows never take focus, so text reaches them only when a submit mirrors answerInput
            // into them.
            answerText.isFocusable = false
            answerText.isFocusableInTouchMode = false

            // 点击签名输入框，切换为当前编辑的签名
            answerText.onTouch {
                if (!isShowAnswers) {
                    // Makes this row current. The label shows its flag, and the input is preloaded
                    // with the stored answer, read afresh from the entry so that earlier submits
                    // are reflected.
                    answerIndex = answerText.tag as Int
                    orderTextView?.text = flag
                    answerInput?.setText(answerEntries?.get(index)?.userContent)
                    if (!keyboardHelper?.isKeyboardVisible()!!) {
                        animateHeight(keyInputContainer!!)
                    }
                }
            }

            answerContainer?.addView(itemView)
        }

        // contentView is attached only after all rows exist; refreshAnswerState then sets up the
        // bottom area for the current mode.
        addView(contentView)
        refreshAnswerState()
    }

    /**
     * Switches the bottom area between the keyboard panel and the result panel according to
     * isShowAnswers.
     */
    private fun refreshAnswerState() {
        if (!isShowAnswers) {
            keyInputContainer?.visibility = View.VISIBLE
            answerResultLayout?.visibility = View.GONE

            // Runs after layout so that the keyboard view and the input container have layout
            // params. Both heights are captured there, with a non-null assertion on each, and the
            // panel is then toggled using them.
            post {
                keyboardHeight = keyboardView?.layoutParams?.height!!
                inputContainerHeight = inputContainer?.layoutParams?.height!!

                animateHeight(keyInputContainer!!)
            }

        } else {
            keyInputContainer?.visibility = View.GONE
            answerResultLayout?.visibility = View.VISIBLE

            answerResultLayout?.actionType = actionType
            val data = questionViewEntry.questionEntries
            val questionEntry = data?.get(0)
            answerResultLayout?.answerType = answerType
            // Test mode with actionType 0 shows the common-question part, and practice mode or
            // actionType 1 hides it. Any other combination leaves the flag as it was.
            when {
                answerType == AnswerTypeEntry.TEST.type && actionType == 0 ->
                    answerResultLayout?.showCommonQuestion = true
                answerType == AnswerTypeEntry.PRACTICE.type || actionType == 1 ->
                    answerResultLayout?.showCommonQuestion = false
            }

            // The result panel needs the first question entry, so a null entry list fails here.
            answerResultLayout?.questionEntry = questionEntry!!
            // Selections in the result panel are forwarded, together with the entry's commonEntry,
            // to the view listener's onItemClicked.
            answerResultLayout?.listener = object : IndexListener {
                override fun onSelected(position: Int) {
                    val commonEntry = questionEntry?.commonEntry
                    listener?.onItemClicked(position, commonEntry)
                }
            }
        }

    }

    /**
     * Returns the answer entry for the current row. It throws if the question list or answerIndex
     * is null or the index is out of range, and returns null only when the entry has no answer
     * list.
     */
    private fun getAnswerEntry(): AnswerEntry? {
        val entry = questionViewEntry.questionEntries
        val answerEntries = entry!![0].answerEntries
        return answerEntries?.get(answerIndex!!)

    }

    /**
     * inputType 0 locks the input: no focus, a null input type, keyboard input off and a disabled
     * grey button. Any other value unlocks all of these and uses a green button. Either way the
     * field ends up empty, and refresh calls it with 1.
     */
    private fun setInputStyle(inputType: Int) {
        if (inputType == 0) {
            answerInput?.isFocusable = false
            answerInput?.inputType = InputType.TYPE_NULL
            keyboardHelper?.setInputEnabled(false)
            resultButton?.isEnabled = false
            resultButton?.background =
                    AndroidUtils.getDrawable(R.drawable.shape_corner_grey_button)
        } else {

            answerInput?.let { editText ->
                editText.isFocusable = true
                editText.inputType = InputType.TYPE_CLASS_TEXT
            }
            resultButton?.isEnabled = true

            //输入键盘启用
            keyboardHelper?.setInputEnabled(true)
            answerInput?.setText("")
            resultButton?.background =
                    AndroidUtils.getDrawable(R.drawable.shape_corner_green_button)
        }
        answerInput?.setText("")
    }

    /**
     * 动画展开关闭键盘
     */
    private fun animateHeight(group: ViewGroup) {
        // The direction is chosen from the helper's state at call time: a hidden panel grows from
        // the input-row height to the keyboard height, and a visible one shrinks back. For
        // example, with inputContainerHeight 120 and keyboardHeight 600, opening animates from 120
        // to 600 linearly over 300 ms, so the panel is 360 tall at 150 ms.
        val start: Int
        val end: Int
        if (!keyboardHelper?.isKeyboardVisible()!!) {
            start = inputContainerHeight
            end = keyboardHeight
            keyboardHelper?.showKeyboard()
        } else {
            start = keyboardHeight
            end = inputContainerHeight
            keyboardHelper?.hideKeyboard()
        }
        // 使用ObjectAnimator的ofInt方法来实现动画效果
        val valueAnimator = ObjectAnimator.ofInt(start, end)
        valueAnimator.duration = 300
        valueAnimator.interpolator = LinearInterpolator()
        // 监听变化重新赋值view高度
        valueAnimator.addUpdateListener(heightUpdateListener(group))
        // The end listener scrolls the current row into view once the panel has reached its final
        // height.
        valueAnimator.addListener(heightAnimatorListener(this))
        valueAnimator.start()
    }

    // 按动画当前值重设容器高度
    private fun heightUpdateListener(group: ViewGroup) =
        ValueAnimator.AnimatorUpdateListener { animation ->
            val params = group.layoutParams
            // The animated value is the Int produced by ofInt and is applied as the container's
            // height on every frame. Reassigning layoutParams requests a new layout.
            params.height = animation.animatedValue as Int
            group.layoutParams = params
        }

    // 动画结束后将当前编辑的签名滚动到可见位置
    private fun heightAnimatorListener(layout: TableLayout) =
        object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // If there is no current row, no scroll happens.
                val inputView = layout.getInputView() ?: return
                layout.questionScrollView?.smoothScrollTo(0, inputView.top)
            }
        }

    /**
     * Finds the row LinearLayout whose tag equals answerIndex and skips untagged children. It
     * returns null if no row matches or the container is missing.
     */
    fun getInputView(): View? {
        var selectQuestionView: View? = null
        answerContainer?.let { layout ->
            for (index in 0 until layout.childCount) {
                val child = layout.getChildAt(index)
                if (child is LinearLayout && child.tag != null) {
                    val selectIndex = answerIndex
                    val answerIndexTag = child.tag.toString().toInt()
                    if (selectIndex != null && selectIndex == answerIndexTag) {
                        selectQuestionView = child
                        break
                    }
                }
            }
        }
        return selectQuestionView
    }

    /**
     * Registration is guarded because EventBus rejects registering the same subscriber twice. It
     * pairs with the unregister in onDetachedFromWindow, so a detached view receives no events.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Delivered on the main thread because it animates views. It is non-sticky, so an event posted
     * before attachment is not replayed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    fun hideSoftKeyBoard(flag: EventBusFlag) {
        when (flag) {
            EventBusFlag.Notification_hide_keyboard -> {
                // Only closes an open panel and never opens one.
                if (keyboardHelper?.isKeyboardVisible()!!)
                    animateHeight(keyInputContainer!!)
            }
            else -> {
            }
        }
    }
}
