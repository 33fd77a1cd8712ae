/*
 * Shows one pager page of questions built from a slide, and keeps the user's answers written back
 * into that slide. onActivityCreated takes the QuestionDataViewModel shared through the host
 * controller and asks the presenter for the slide at position. The presenter then calls back
 * showSlide, which asks for the question entries, and showEntries, which builds one question view
 * per entry into llQuestionContainer with subclass hooks around each view. Answer listeners,
 * setUserAnswer and resetRecording all write into the same stored slide, and currentView ends up
 * holding only the last view built. initPresenter must run before onActivityCreated, or presenter
 * is null and nothing loads.
 */
package com.wh.tlbfb.qv.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.lifecycle.ViewModelProviders
import com.gardavio.eng100.base.app.App
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.utils.ToastUtils
import com.wh.listen.speak.test.ui.OralExpressionLayout
import com.wh.listen.speak.test.ui.ReadingaLoudLayout
import com.wh.app.config.R
import com.wh.tlbfb.qv.callback.OnQuestionCallbackListener
import com.wh.tlbfb.qv.data.Answer
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.CommonEntry
import com.wh.tlbfb.qv.data.QuestionViewEntry
import com.wh.tlbfb.qv.data.Slide
import com.wh.tlbfb.qv.data.TTypeEntry
import com.wh.tlbfb.qv.data.event.EventBusFlag
import com.wh.tlbfb.qv.data.event.EventBusModel
import com.wh.quiz.question.presenter.SlidePresenter
import com.wh.tlbfb.qv.question.view.SlideView
import com.wh.tlbfb.qv.question.viewmodel.QuestionDataViewModel
import com.wh.tlbfb.qv.ui.AskAnswerQuestionLayout
import com.wh.tlbfb.qv.ui.CenterTextLayout
import com.wh.tlbfb.qv.ui.LongTopicSingleLayout
import com.wh.tlbfb.qv.ui.OralExpressionReviewLayout
import com.wh.tlbfb.qv.ui.ReadingaLoudReviewLayout
import com.wh.tlbfb.qv.ui.ShortTopicSingleLayout
import com.wh.tlbfb.qv.ui.TableLayout
import com.wh.tlbfb.qv.ui.TopicBlankLayout
import com.wh.tlbfb.qv.ui.TrueFalseLayout
import com.wh.tlbfb.qv.ui.base.listener.AnswerListener
import kotlinx.android.synthetic.main.pager_question.*
import org.greenrobot.eventbus.EventBus
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import com.wh.tlbfb.qv.util.getDimens

abstract class BaseQuestionPager : BasePager(), SlideView {

    var rootView: View? = null

    var presenter: SlidePresenter? = null
    /**
     * Index of this page's slide in the pager model. It is passed to loadSlideAt and notifyIndex,
     * and in TEST mode it is compared with maxQuestionNo to decide whether the views accept input.
     */
    var position: Int = 0
    var slide: Slide? = null
    /**
     * When true, reading-aloud and oral-expression entries get their review layouts, every built
     * view shows answers, and no view is enabled for input.
     */
    var review: Boolean = false
    /**
     * Overwritten from viewModel.getCurrentIndex() for each entry built. For example, with a
     * current index of 3, page position 3 is editable in TEST mode while position 5 is not.
     */
    var maxQuestionNo: Int = 0
    var locked: Boolean = false

    var onQuestionCallbackListener: OnQuestionCallbackListener? = null

    /**
     * Reassigned for every entry in loadQuestionViews, so afterwards it refers only to the last
     * view built; playAudio, setUserAnswer and resetRecording act on that view alone.
     */
    var currentView: BaseQuestionView? = null
    var questionViewEntries = mutableListOf<QuestionViewEntry>()

    protected var viewModel: QuestionDataViewModel? = null
    var answerType = AnswerTypeEntry.PRACTICE.type

    // 是否显示答案
    var isShowAnswers: Boolean by ShowAnswersObserver(false)

    /**
     * Set true at the end of showEntries and false in onDestroyView. This keeps onFragmentVisible
     * from reporting the index before the question views exist.
     */
    var questionsLoaded = false 

    override fun getLayoutId(): Int {
        return R.layout.pager_question
    }

    /**
     * Inflates with the controller as context and attachToRoot false, since the fragment attaches
     * the returned view itself. The view is kept so refreshAnswerVisibility can walk it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = LayoutInflater.from(getController()!!).inflate(getLayoutId(), container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        
        // Scoped to the host controller, so every page of the pager gets the same instance;
        // getController()!! throws if the controller is null.
        viewModel = ViewModelProviders.of(getController()!!).get(QuestionDataViewModel::class.java)
        val model = viewModel?.getPagerModel()
        
        // model!! throws only when a presenter exists and getPagerModel returned null; with no
        // presenter, the call is skipped and no slide is loaded.
        presenter?.loadSlideAt(model!!, position)
    }

    override fun initPresenter() {
        // bindPresenter ties this page to the presenter as its SlideView, which is how showSlide
        // and showEntries get called.
        presenter = SlidePresenter(getController())
        bindPresenter(presenter, this)
    }

    override fun showSlide(slide: Slide) {
        // Stored before requesting entries, because every later answer write navigates this slide.
        this.slide = slide
        presenter?.loadQuestionEntries(slide)
    }

    override fun showEntries(questionViewEntries: List<QuestionViewEntry>) {
        // Copied into a mutable list owned by this page, so later changes to the caller's list do
        // not affect it.
        this.questionViewEntries = questionViewEntries.toMutableList()

        onPrepareQuestions(llQuestionContainer)

        loadQuestionViews()

        onQuestionsAdded(llQuestionContainer)
         
        this.questionsLoaded = true

        // The index is reported from whichever path comes second: here if the page is already
        // visible, otherwise from onFragmentVisible once questionsLoaded is true.
        if (isFragmentVisible()) {
            onQuestionCallbackListener?.notifyIndex(position)
        }
    }

    override fun onFragmentVisible() {
        if (questionsLoaded) {
            onQuestionCallbackListener?.notifyIndex(position)
        }
    }

    override fun onFragmentInvisible() {
         // Stops or releases the player of the current view when the page leaves the screen.
         playAudio()
    }

    /**
     * Called once before any question view is built, with llQuestionContainer.
     */
    open fun onPrepareQuestions(llController: LinearLayout) {

    }

    /**
     * Called once after every question view has been added.
     */
    open fun onQuestionsAdded(llController: LinearLayout) {

    }
    
    /**
     * Called per question with the container that view goes into: llQuestionContainer for table,
     * blank and ask-answer layouts, the inner LinearLayout for all others.
     */
    open fun onBeforeQuestionAdded(llController: LinearLayout) {
    
    }

    open fun onAfterQuestionAdded(llController: LinearLayout) {
    
    }

    /**
     * Stops playback instead of starting it: record layouts release their player and review
     * layouts stop playback. The PRACTICE and TEST branches are identical, and any other answer
     * type does nothing.
     */
    fun playAudio() {
        if (answerType == AnswerTypeEntry.PRACTICE.type) {
            if (currentView != null) {
                when (currentView) {
                    is ReadingaLoudLayout -> (currentView as ReadingaLoudLayout).releasePlayer()
                    is OralExpressionLayout -> (currentView as OralExpressionLayout).releasePlayer()
                    is ReadingaLoudReviewLayout -> (currentView as ReadingaLoudReviewLayout).stopPlayback()
                    is OralExpressionReviewLayout -> (currentView as OralExpressionReviewLayout).stopPlayback()
                }
            }
        } 
        else if (answerType == AnswerTypeEntry.TEST.type) {
            if (currentView != null) {
                when (currentView) {
                    is ReadingaLoudLayout -> (currentView as ReadingaLoudLayout).releasePlayer()
                    is OralExpressionLayout -> (currentView as OralExpressionLayout).releasePlayer()
                    is ReadingaLoudReviewLayout -> (currentView as ReadingaLoudReviewLayout).stopPlayback()
                    is OralExpressionReviewLayout -> (currentView as OralExpressionReviewLayout).stopPlayback()
                }
            }
        }
    }

    override fun onDestroyView() {
        // Cleared so that a recreated view does not report its index until entries have been shown
        // again.
        this.questionsLoaded = false;
        super.onDestroyView()
    }

    /**
     * Stores a recording result in the first answer of the first question of the first topic of
     * the first group. A non-empty groupList is required, and a null topic, question or answers
     * list throws at answers!!.
     */
    fun setUserAnswer(userContent: String) {
        val groupList = slide?.groupList
        if (groupList != null && groupList.size > 0) {
            val answers = slide?.groupList?.get(0)?.topicList?.get(0)?.questionList?.get(0)?.answers
            answers!![0].userContent = userContent
            if (currentView != null) {
                when (currentView) {
                    is ReadingaLoudLayout -> {
                        (currentView as ReadingaLoudLayout).isShowRecord = true
                        (currentView as ReadingaLoudLayout).setRecord(userContent)
                    }
                    is OralExpressionLayout -> {
                        (currentView as OralExpressionLayout).isShowAnswers = true
                        (currentView as OralExpressionLayout).setRecord(userContent)
                    }
                }

                // 滚动到底部
                val firstChild: View? = llQuestionContainer?.getChildAt(0)
                // Only the first child is checked; for reading-aloud and oral-expression entries
                // that is the ScrollView wrapper built in loadQuestionViews.
                if (firstChild is ScrollView) {
                    // Posting defers the scroll to a later main-thread message rather than
                    // scrolling during this call.
                    App.mainHandler.post(ScrollToBottomTask(firstChild))
                }
            }
        }
    }

    /**
     * Clearing the view and scrolling happen only in PRACTICE mode, but the stored answer below is
     * emptied for every answer type.
     */
    fun resetRecording() {
        if (answerType == AnswerTypeEntry.PRACTICE.type) {
            if (currentView != null) {
                when (currentView) {
                    is ReadingaLoudLayout -> (currentView as ReadingaLoudLayout).clearRecord()
                    is OralExpressionLayout -> (currentView as OralExpressionLayout).clearRecord()
                }

                // 滚动到自身View顶部
                val firstChild: View? = llQuestionContainer?.getChildAt(0)
                if (firstChild is ScrollView) {
                    App.mainHandler.post(ScrollToTopTask(firstChild))
                }
            }
        }

        // getOrNull tolerates an empty groupList, but an empty topicList or questionList still
        // throws.
        val answers: List<Answer>? = slide?.groupList?.getOrNull(0)?.topicList?.get(0)?.questionList?.get(0)?.answers
        if (answers != null && answers.size > 0) {
            answers[0].userContent = ""
        }
    }

    /**
     * Posted to the main handler by resetRecording.
     */
    private inner class ScrollToTopTask(private val view: ScrollView) : Runnable {
        override fun run() {
            view.fullScroll(View.FOCUS_UP)
        }
    }

    /**
     * Posted to the main handler by setUserAnswer.
     */
    private inner class ScrollToBottomTask(private val view: ScrollView) : Runnable {
        override fun run() {
            view.fullScroll(View.FOCUS_DOWN)
        }
    }

    /**
     * 是否显示答案变化监听（使用委托属性）
     */
    private inner class ShowAnswersObserver(initialValue: Boolean) : ObservableProperty<Boolean>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            // Assigning the value it already holds triggers no refresh.
            if (oldValue != newValue) {
                refreshAnswerVisibility()
            }
        }
    }

    /**
     * Builds, configures and attaches one view per entry in list order.
     */
    private fun loadQuestionViews() {
        // Fetched again with the same owner, so this is the instance already stored in
        // onActivityCreated.
        viewModel = ViewModelProviders.of(getController()!!).get(QuestionDataViewModel::class.java)

        for (entry in questionViewEntries) {
            when (entry.type) {
                TTypeEntry.title -> {
                    currentView = CenterTextLayout(requireContext())
                }
                TTypeEntry.shorttopic_single -> {
                    currentView = ShortTopicSingleLayout(requireContext())
                }
                TTypeEntry.longtopic_single, TTypeEntry.monologue_single -> {
                    currentView = LongTopicSingleLayout(requireContext())
                }
                TTypeEntry.shorttopic_truefalse, TTypeEntry.longtopic_truefalse, TTypeEntry.monologue_truefalse -> {
                    currentView = TrueFalseLayout(requireContext())
                }
                TTypeEntry.longtopic_askanswer_blank -> {
                    currentView = AskAnswerQuestionLayout(requireContext())
                }
                TTypeEntry.longtopic_blank, TTypeEntry.monologue_blank -> {
                    currentView = TopicBlankLayout(requireContext())
                }
                TTypeEntry.longtopic_table_blank, TTypeEntry.monologue_table_blank -> {
                    currentView = TableLayout(requireContext())
                }
                TTypeEntry.readingaloud -> {
                    if (review) {
                        currentView = ReadingaLoudReviewLayout(requireContext())
                    }
                    else {
                        currentView = ReadingaLoudLayout(requireContext())
                    }
                }
                TTypeEntry.oralexpression -> {
                    if (review) {
                        currentView = OralExpressionReviewLayout(requireContext())
                    }
                    else {
                        currentView = OralExpressionLayout(requireContext())
                    }
                }
                // A none or unmatched type throws and stops the loop; views already added for
                // earlier entries remain in the container.
                TTypeEntry.none-> throw NullPointerException("题目空类型")
                else -> throw NullPointerException("缺少题目类型！")
            }

            currentView?.setQuestionChildInterval(AndroidUtils.getDimensionPixelSize(R.dimen.x10))
            
            // viewModel!! throws if the view model is null.
            currentView?.actionType = viewModel!!.getPageIndex()
            currentView?.answerType = answerType
            // Writes the topic title into the entry itself, not only into the view.
            entry.bookCode = viewModel?.getTopicTitle()

            val currentIndex = viewModel?.getCurrentIndex()
            // Throws if getCurrentIndex returns null.
            maxQuestionNo = currentIndex!!

            currentView?.questionViewEntry = entry
            currentView?.isShowAnswers = review
            // && binds tighter than ||, so review always disables input. Outside review, PRACTICE
            // and REVIEW answer types always enable it, and TEST enables it only when
            // maxQuestionNo >= position; for example, a maximum of 4 with position 2 enables it.
            if (!review && answerType == AnswerTypeEntry.TEST.type && maxQuestionNo >= position
                || !review && answerType == AnswerTypeEntry.PRACTICE.type
                || !review && answerType == AnswerTypeEntry.REVIEW.type) {
                currentView?.isViewEnable = true
                if (currentView is ReadingaLoudLayout) {
                    (currentView as ReadingaLoudLayout).isShowRecord = true
                }
                else if (currentView is OralExpressionLayout) {
                    (currentView as OralExpressionLayout).isShowRecord = true
                }
            }
            else {
                currentView?.isViewEnable = false
            }

            // Routes every edit into the slide's answer tree, then notifies subscribers.
            currentView?.listener = object : AnswerListener {
                override fun onAnswerChanged(entry: TTypeEntry?, order: Int?, index: Int?, content: String?) {
                    // For table types, index selects an answer within the first question. For
                    // other types, ask-answer and blank rows included, it selects a question and
                    // its first answer is used. For example, index 2 writes answers[2] for a table
                    // type, but questionList[2].answers[0] for a single-choice type.
                    if (entry == TTypeEntry.monologue_table_blank ||
                        entry == TTypeEntry.longtopic_table_blank) {
                        val answers = slide?.groupList?.get(0)?.topicList?.get(0)?.questionList?.get(0)?.answers
                        // index!! must be non-null, and it must be a valid position in the answers
                        // list.
                        answers!![index!!].userContent = content
                    }
                    else {
                        val answers = slide?.groupList?.get(0)?.topicList?.get(0)?.questionList?.get(index!!)?.answers
                        answers!![0].userContent = content
                    }

                    // Posted after the write, so subscribers that read the slide see the new
                    // content.
                    EventBus.getDefault().post(EventBusFlag.Answer_data_changed)
                }

                override fun onItemClicked(order: Int?, commonEntry: CommonEntry?) {
                    // Forwards the clicked entry on the event bus under the jump flag.
                    val model: EventBusModel = EventBusModel(EventBusFlag.Notification_jump_common_question, data = commonEntry)
                    EventBus.getDefault().post(model)
                }
            }

            // Table, blank and ask-answer layouts go directly into the container. Every other type
            // is wrapped as ScrollView > LinearLayout > view, the two levels setViewsEnabled
            // relies on.
            if (currentView is TableLayout || currentView is TopicBlankLayout || currentView is AskAnswerQuestionLayout) {
                onBeforeQuestionAdded(llQuestionContainer)
                llQuestionContainer?.addView(currentView as View, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                onAfterQuestionAdded(llQuestionContainer)
            }
            else {
                val scrollView = ScrollView(getController())
                val scrollParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                val controller = LinearLayout(getController())
                controller.orientation = LinearLayout.VERTICAL
                val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                onBeforeQuestionAdded(controller)
                controller.addView(currentView as View, lp)
                onAfterQuestionAdded(controller)

                // The same FrameLayout params object is reused for the inner LinearLayout inside
                // the ScrollView.
                scrollView.addView(controller, lp)

                llQuestionContainer.addView(scrollView, scrollParams)
            }
        }

        // Only TEST pages outside review get this top padding.
        if (!review && answerType == AnswerTypeEntry.TEST.type) {
            val topPadding = getDimens(R.dimen.x10)
            llQuestionContainer?.setPadding(0, topPadding!!.toInt(), 0, 0)
        }
    }

    /**
     * Searches only the two layouts loadQuestionViews builds: question views directly in the
     * container, or in a LinearLayout directly under a ScrollView. Any view nested deeper is not
     * reached, unlike in refreshAnswerVisibilityIn.
     */
    fun setViewsEnabled(enabled: Boolean) {
        val questionContainer = llQuestionContainer

        if (questionContainer != null) {
            for (i in 0 until questionContainer.childCount) {
                val child = questionContainer.getChildAt(i)

                if (child is ScrollView) {
                    for (j in 0 until child.childCount) {
                        val layout = child.getChildAt(j)

                        if (layout is LinearLayout) {
                            for (k in 0 until layout.childCount) {
                                val view = layout.getChildAt(k)

                                if (view is BaseQuestionView) {
                                    view.isViewEnable = enabled
                                }
                            }
                        }
                    }
                }
                else if (child is BaseQuestionView) {
                    child.isViewEnable = enabled
                }
            }
        }
    }

    override fun showToast(error: String?) {
        // Shows the presenter's error text as a short toast.
        ToastUtils.showShortToast(error)
    }

    /**
     * Left empty, so loading state from the presenter has no visible effect on this page.
     */
    override fun hideLoading() {
    }

    /**
     * Left empty as well, matching hideLoading.
     */
    override fun showLoading() {
    }

    /**
     * 刷新答案显示状态
     */
    fun refreshAnswerVisibility() {
        // 遍历所有子View，更新显示状态
        rootView?.let { rootView ->
            val group = rootView as ViewGroup
            // Question views are checked at any depth below rootView. Showing answers also makes
            // the inputs read-only.
            refreshAnswerVisibilityIn(group)
        }
    }

    /**
     * Depth-first walk. It stops at each BaseQuestionView and does not descend into that view's
     * own children.
     */
    private fun refreshAnswerVisibilityIn(group: ViewGroup) {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is BaseQuestionView) {
                // 设置答案显示状态
                child.isShowAnswers = isShowAnswers
                // 设置输入框是否可编辑
                child.isViewEnable = !isShowAnswers
            }
            else if (child is ViewGroup) {
                // Recurses into wrappers such as the ScrollView and LinearLayout built in
                // loadQuestionViews.
                refreshAnswerVisibilityIn(child)
            }
        }
    }

}
