/*
 * Shows a bottom-anchored dialog that lists one section's questions, with each row showing a
 * title, a lock or arrow icon and, for answered questions, a date and a percentage score. The
 * dialog's string and count fields and the question list are copied into SectionQuestionAdapter
 * inside initView, so they must be set before initView runs. A row tap reaches
 * OnSectionActionListener, and the dialog turns it into PositionListener.onPositionChanged with
 * code 0 (isPay true) or 1 (isPay false). Each row also starts an AnswerDao.find query through
 * toObserable, and ScoreObserver writes any returned record into that row's holder.
 */
package com.wh.listen.fullmarks

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.gardavio.eng100.base.db.model.AnswerRecord2
import com.gardavio.eng100.base.mvp.presenter.Presenter
import com.gardavio.eng100.base.mvp.presenter.impl.WeakViewPresenter
import com.gardavio.eng100.base.ui.BaseDialog
import com.gardavio.eng100.base.ui.LoadMoreAdapter
import com.gardavio.eng100.base.ui.event.PositionListener
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.utils.DateTimeHelper
import com.gardavio.eng100.base.utils.NumberFormatUtils
import com.wh.listen.fullmarks.data.AnswerDao
import com.wh.listen.fullmarks.data2.QuestionData
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.qv.util.toObserableWithEmitter
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import com.wh.tlbfb.qv.common.singleClick
import com.wh.tlbfb.qv.util.getDimensPx

class FullMarksQuestionDialog(context: Context) : BaseDialog<Presenter<*>>(context) {
    /**
     * Stays null until setQuestionList is called, and initView asserts it non-null with !!.
     */
    private var questionList: List<QuestionData>? = null
    /**
     * Gets onPositionChanged(0, position) for rows whose tap reports isPay true and
     * onPositionChanged(1, position) for all other taps.
     */
    private var clickActionListener: PositionListener? = null

    /**
     * These keys are forwarded to the adapter and then to AnswerDao.find; sectionType "0" is also
     * the value that makes charged rows show the lock icon.
     */
    var sectionTitle: String = ""
    var sectionType: String = "0"
    var paperName: String = "0"
    var sectionCode: String = "0"
    var bookId: String = "0"
    var unit: String = "0"
    var sectionName: String = ""
    var chapter: String = ""

    var sectionIndex: Int = 0
    var questionCount: Int = 0
    /**
     * Cast to AppCompatActivity both for the adapter and for each answer query, so a context of
     * any other type raises ClassCastException.
     */
    var hostContext: Context = context

    fun getQuestionList(): List<QuestionData>? {
        return questionList
    }

    fun setQuestionList(questionList: List<QuestionData>?) {
        this.questionList = questionList
    }


    fun getOnClickActionListener(): PositionListener? {
        return clickActionListener
    }

    fun setOnClickActionListener(onClickActionListener: PositionListener?) {
        clickActionListener = onClickActionListener
    }

    /**
     * Returns null, so this dialog works without a presenter.
     */
    override fun createPresenter(): WeakViewPresenter<*>? {
        return null
    }

    /**
     * Makes the window full width with a fixed height from a dimension resource, anchors it to the
     * bottom, and sets a default ColorDrawable, which is transparent. Outside touches and back
     * both dismiss it.
     */
    override fun initView() {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        val dialogWindow = window
        val lp = dialogWindow?.attributes
        lp?.width = RelativeLayout.LayoutParams.MATCH_PARENT
        lp?.height = AndroidUtils.getDimensionPixelSize(R.dimen.y280)
        dialogWindow?.setGravity(Gravity.BOTTOM)
        dialogWindow?.setBackgroundDrawable(ColorDrawable())
        dialogWindow?.setWindowAnimations(R.style.Dialog_Bottom_Animator)
        val tvSsectionTitle = findViewById<TextView>(R.id.tvSectionTitle)
        tvSsectionTitle?.text = sectionTitle
        val llActionClose = findViewById<LinearLayout>(R.id.llActionClose)
        if (llActionClose != null) {
            llActionClose.singleClick { dismiss() }
        }
        // Built from questionList!!, which throws if no list was set.
        val mAdapter = SectionQuestionAdapter(
            hostContext as AppCompatActivity,
            questionList!!
        )
        mAdapter.setOnFullMarksQuestionDialogListener(object : OnSectionActionListener {
            override fun onSectionAction(position: Int?, isPay: Boolean?) {
                // The adapter always passes non-null position and isPay values, so these !!
                // assertions hold for taps coming from it.
                if (isPay!!) {
                    clickActionListener?.onPositionChanged(0, position!!)
                } else {
                    clickActionListener?.onPositionChanged(1, position!!)
                }
            }
        })
        // The values are copied once, so any change to the dialog's fields after initView never
        // reaches the adapter.
        mAdapter.paperName = paperName
        mAdapter.sectionName = sectionName
        mAdapter.sectionCode = sectionCode
        mAdapter.hostContext = hostContext
        mAdapter.questionCount = questionCount
        mAdapter.sectionIndex = sectionIndex
        mAdapter.bookId = bookId
        mAdapter.unit = unit
        mAdapter.sectionType = sectionType
        mAdapter.chapter = chapter
        val lvQuestions = findViewById<ListView>(R.id.sectionQuestionListView)
        lvQuestions!!.adapter = mAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.adapter_full_marks_question
    }

    override fun initData() {
    }

    override fun onClick(v: View?) {
        super.onClick(v)
    }

    /**
     * 列表适配器
     */
    class SectionQuestionAdapter(context: AppCompatActivity, data: List<QuestionData>) :
        LoadMoreAdapter<QuestionData>(context, data) {
        private var listener: OnSectionActionListener? = null

        fun getOnFullMarksQuestionDialogListener(): OnSectionActionListener? {
            return listener
        }

        fun setOnFullMarksQuestionDialogListener(l: OnSectionActionListener?) {
            this.listener = l
        }

        var sectionIndex: Int = 0
        var questionCount: Int = 0
        var sectionType: String = ""
        var paperName: String = "0"
        var sectionCode: String = "0"
        var bookId: String = "0"
        var unit: String = "0"
        var sectionName: String = "0"
        var chapter: String = ""
        var hostContext: Context? = null

        override fun initPresenters() {
        }

        /**
         * Enables the base adapter's footer with blank text and the padding from getFooterPadding.
         */
        override fun hasFooter(): Boolean {
            return true
        }

        override fun getFooterText(): String {
            return " "
        }

        /**
         * Indexes the items list directly, so a null list throws and an out-of-range position
         * throws IndexOutOfBoundsException.
         */
        override fun getItemAt(position: Int): Any {
            return items!![position]
        }

        /**
         * Inflates a new row on every call instead of using the view argument, so obtainHolder
         * finds no tag and builds a fresh ViewHolder each time.
         */
        override fun getItemView(position: Int, view: View?, parent: ViewGroup?): View {
            val inflater = LayoutInflater.from(parent?.context)
            val convertView: View? =
                inflater.inflate(R.layout.item_full_marks_section_question, parent, false)
            if (convertView != null) {
                val viewHolder = obtainHolder(convertView)
                val item = items?.get(position)
                viewHolder.titleView?.text = item?.titleText

                // Example: isCharge "1" with sectionType "0" shows the lock icon and reports isPay
                // true. isCharge "1" with any other sectionType, or any isCharge other than "1",
                // shows the arrow and reports isPay false.
                if (item?.isCharge == "1") {
                    if ("0" == sectionType) {
                        viewHolder.statusIcon?.setImageResource(R.drawable.ic_lock_normal)
                        val container = viewHolder.container
                        if (container != null) {
                            container.singleClick { listener?.onSectionAction(position, true) }
                        }
                    } else {
                        viewHolder.statusIcon?.setImageResource(R.drawable.ic_right_arrow)
                        val container = viewHolder.container
                        if (container != null) {
                            container.singleClick { listener?.onSectionAction(position, false) }
                        }
                    }

                } else {
                    viewHolder.statusIcon?.setImageResource(R.drawable.ic_right_arrow)
                    val container = viewHolder.container
                    if (container != null) {
                        container.singleClick { listener?.onSectionAction(position, false) }
                    }
                }
                // isAnswered is a string; toBoolean is true only for "true" in any letter case, so
                // "1" or "yes" hides the date row.
                val answered = item?.isAnswered
                if (!answered.isNullOrEmpty() && answered.toBoolean()) {
                    viewHolder.dateView?.text = DateTimeHelper.formatDateIso(item?.answerDate)
                    // item is non-null here because a non-empty answered value could only come
                    // from a non-null item.
                    val rateStr = NumberFormatUtils.formatNumericString(item!!.rightRate)
                    viewHolder.scoreView?.text = "$rateStr%"
                    viewHolder.dateLayout?.visibility = View.VISIBLE
                } else {
                    viewHolder.dateLayout?.visibility = View.GONE
                }

                // Runs for every row whatever isAnswered says, so a stored record can still make
                // the date row visible later.
                bindAnswer(item, viewHolder)
            }

            return convertView!!
        }

        override fun getFooterPadding(): Int {
            // getDimensPx returns a nullable value, which is asserted non-null here.
            return getDimensPx(R.dimen.x40)!!
        }

        /**
         * Reuses the holder kept in the view's tag when present; otherwise it creates one and
         * stores it in the tag.
         */
        fun obtainHolder(convertView: View): ViewHolder {
            var viewHolder: ViewHolder? = convertView.tag as ViewHolder?
            if (viewHolder == null) {
                viewHolder = ViewHolder(convertView)
                convertView.tag = viewHolder
            }
            return viewHolder
        }

        /**
         * Looks each child view up once by id, and every field stays null if the row layout lacks
         * that id.
         */
        class ViewHolder(item: View) {
            var container: RelativeLayout? = null
            var titleView: TextView? = null
            var statusIcon: ImageView? = null
            var dateView: TextView? = null
            var dateLayout: LinearLayout? = null
            var scoreView: TextView? = null

            init {
                container = item.findViewById<View>(R.id.consContainer) as RelativeLayout?
                titleView = item.findViewById<View>(R.id.tvSampleTitle) as TextView?
                statusIcon = item.findViewById<View>(R.id.imageStatus) as ImageView?
                dateView = item.findViewById<View>(R.id.tvAnsweredDate) as TextView?
                scoreView = item.findViewById<View>(R.id.tvScore) as TextView?
                dateLayout = item.findViewById<View>(R.id.llSampleDate) as LinearLayout?
            }
        }

        /**
         * Tied to one row's holder, so a record that arrives later updates whichever views that
         * holder refers to.
         */
        private class ScoreObserver(private val holder: ViewHolder) :
            ObserverImpl<AnswerRecord2?>() {

            /**
             * Casts the emitted value to a non-null AnswerRecord2 before showing it.
             */
            override fun onNext(model: AnswerRecord2?) {
                showRecord(model as AnswerRecord2)
            }

            /**
             * Calls super.onNext first, then fills the same date, score and visibility fields as
             * the answered branch of getItemView.
             */
            fun showRecord(t: AnswerRecord2) {
                super.onNext(t)
                holder.dateView?.text = DateTimeHelper.formatDateIso(t.answerDate)
                val rateStr = NumberFormatUtils.formatNumericString(t.rightRate)
                holder.scoreView?.text = "$rateStr%"
                holder.dateLayout?.visibility = View.VISIBLE
            }
        }

        /**
         * Looks up a stored answer by the adapter's paper, section, book, unit and chapter keys
         * plus this question's qCode. toObserable runs the lookup with the host activity, and the
         * result goes to a ScoreObserver for this row.
         */
        fun bindAnswer(question: QuestionData?, viewHolder: ViewHolder) {
            toObserable({
                AnswerDao.find(paperName,
                    sectionCode,
                    question?.qCode,
                    sectionIndex,
                    bookId,
                    questionCount,
                    unit,
                    sectionName,
                    chapter)
            },
                ScoreObserver(viewHolder),
                hostContext as AppCompatActivity)
        }
    }

    /**
     * position and isPay are nullable in the signature, but the dialog's implementation asserts
     * both non-null.
     */
    interface OnSectionActionListener {
        fun onSectionAction(position: Int?, isPay: Boolean?)
    }
}
