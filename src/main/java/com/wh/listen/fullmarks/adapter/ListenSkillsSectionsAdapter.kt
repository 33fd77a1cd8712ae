/*
 * Binds each SpecialData item to a row with three tappable areas, a title, and an answer date and
 * right-rate line. Each tap goes either to a pay callback or to an action listener with an area
 * index, depending on the item's charge flag and the adapter's viewMode. After binding from the
 * item's own fields, showRecord queries AnswerDao in the background, using the adapter's key
 * fields. When a result arrives, RecordCallback overwrites the date and rate, but only if the
 * holder's bindToken shows it has not been rebound since.
 */
package com.wh.listen.fullmarks.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner

import com.flyco.roundview.RoundLinearLayout
import com.gardavio.eng100.base.db.model.AnswerRecord2 as AnswerRecord
import com.gardavio.eng100.base.ui.BaseRecyclerAdapter
import com.gardavio.eng100.base.ui.event.PositionListener
import com.gardavio.eng100.base.utils.DateTimeHelper
import com.gardavio.eng100.base.utils.NumberFormatUtils
import com.wh.listen.fullmarks.IndexCallback
import com.wh.listen.fullmarks.R
import com.wh.listen.fullmarks.data.AnswerDao
import com.wh.listen.fullmarks.data2.QuestionBean
import com.wh.listen.fullmarks.data2.SpecialData
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.qv.util.toObserableWithEmitter
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl

/**
 * The list is cast unchecked, and onBindItemViewHolder casts every element to SpecialData, so
 * binding a row whose element is of any other type throws ClassCastException.
 */
class ListenSkillsSectionsAdapter(context: AppCompatActivity, data: MutableList<*>) :
    BaseRecyclerAdapter<Any?, ListenSkillsSectionsAdapter.SkillsViewHolder>(context, data as List<Any?>) {
    var onClickActionListener: PositionListener? = null
    /**
     * sectionKey, recordKey, practiceType, attemptCount, sourceFlag and pageNumber are passed
     * unchanged to AnswerDao.find. They are read when the background block runs, not when
     * showRecord is called.
     */
    var sectionKey: String? = ""
    var recordKey: String? = ""
    var practiceType: String? = ""
    var attemptCount: Int? = 0
    var sourceFlag: String? = "1"
    var pageNumber: Int? = 0
    /**
     * Receives only the row position, and is used only for charged items while viewMode is "0".
     */
    var onClickItemPayListener: IndexCallback? = null
    var viewMode: String? = ""

    override fun initialize() {}
    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): SkillsViewHolder {
        val v =
            LayoutInflater.from(parent?.context!!)
                .inflate(R.layout.item_listen_skills_section, parent, false)
        return SkillsViewHolder(v)
    }

    override fun onBindItemViewHolder(holder: SkillsViewHolder, position: Int) {
        val item = getItems()[position] as SpecialData
        val isCharge = item.isCharge
        // Only isCharge "1" with viewMode "0" shows statusImage and sends all three taps to the
        // pay listener. Every other case, including a null isCharge, sends onPositionChanged with
        // 0 for the tip area, 1 for skills and 2 for the question test. For example, isCharge "1"
        // with viewMode "1", tapping the question test area, calls onPositionChanged(2, position).
        if (isCharge == "1") {
            if ("0" == viewMode) {
                holder.statusImage?.visibility = View.VISIBLE
                // Listeners are reassigned on every bind, so a recycled holder never keeps the
                // previous item's routing. Each lambda captures the position at bind time.
                holder.pointTipLayout?.setOnClickListener {
                    onClickItemPayListener?.onIndex(
                        position
                    )
                }
                holder.skillsAscensionLayout?.setOnClickListener {
                    onClickItemPayListener?.onIndex(
                        position
                    )
                }
                holder.questionTestLayout?.setOnClickListener {
                    onClickItemPayListener?.onIndex(
                        position
                    )
                }
            } else {
                holder.statusImage?.visibility = View.GONE
                holder.pointTipLayout?.setOnClickListener {
                    onClickActionListener?.onPositionChanged(
                        0,
                        position
                    )
                }
                holder.skillsAscensionLayout?.setOnClickListener {
                    onClickActionListener?.onPositionChanged(
                        1,
                        position
                    )
                }
                holder.questionTestLayout?.setOnClickListener {
                    onClickActionListener?.onPositionChanged(
                        2,
                        position
                    )
                }
            }
        } else {
            // Uncharged items always hide statusImage, so a recycled row cannot keep the lock
            // image.
            holder.statusImage?.visibility = View.GONE
            holder.pointTipLayout?.setOnClickListener {
                onClickActionListener?.onPositionChanged(
                    0,
                    position
                )
            }
            holder.skillsAscensionLayout?.setOnClickListener {
                onClickActionListener?.onPositionChanged(
                    1,
                    position
                )
            }
            holder.questionTestLayout?.setOnClickListener {
                onClickActionListener?.onPositionChanged(
                    2,
                    position
                )
            }
        }
        holder.titleView?.text = item.specialTitle
        val isAnswered = item.isAnswered
        // String.toBoolean is true only for "true", ignoring case. Values such as "1" or "yes"
        // hide both layouts, as do null and "".
        if (!isAnswered.isNullOrEmpty()) {
            if (item.isAnswered!!.toBoolean()) {
                holder.dateView?.text = DateTimeHelper.formatDateIso(item.answerDate)
                val rate = NumberFormatUtils.formatNumericString(item.rightRate)
                // The "%" is appended to whatever formatNumericString returns.
                val rightRateStr = "$rate%"
                holder.rightRateView?.text = rightRateStr
                holder.rightRateLayout?.visibility = View.VISIBLE
                holder.dateLayout?.visibility = View.VISIBLE
            } else {
                holder.rightRateLayout?.visibility = View.GONE
                holder.dateLayout?.visibility = View.GONE
            }
        } else {
            holder.rightRateLayout?.visibility = View.GONE
            holder.dateLayout?.visibility = View.GONE
        }
        // Runs after the item-based views are set, so a record found later replaces this date and
        // rate. It also shows both layouts, even for items marked unanswered.
        showRecord(item, holder)
    }

    /**
     * Enables a footer row whose text is a single space.
     */
    override fun hasFooter(): Boolean {
        return true
    }

    override fun getFooterText(): String {
        return " "
    }

    private class RecordCallback(private val holder: SkillsViewHolder) : ObserverImpl<AnswerRecord>() {
        /**
         * The token is captured at construction. showRecord increments bindToken just before
         * constructing this callback, so the snapshot identifies that exact bind.
         */
        private val token = holder.bindToken

        /**
         * The result is written into the holder captured at bind time, if it has not been rebound since.
         */
        override fun onNext(result: AnswerRecord) {
            super.onNext(result)
            // For example, binding position 3 sets the token to 5, and the holder is then rebound
            // for position 7, setting it to 6. The late result for position 3 sees 6 != 5 and is
            // dropped.
            if (holder.bindToken != token) return
            val rate = NumberFormatUtils.formatNumericString(result.rightRate)
            val rightRateStr = "$rate%"
            holder.dateView?.text = DateTimeHelper.formatDateIso(result.answerDate)
            holder.rightRateView?.text = rightRateStr
            holder.rightRateLayout?.visibility = View.VISIBLE
            holder.dateLayout?.visibility = View.VISIBLE
        }
    }

    // Loads the stored answer record for the item's first question in the background and shows it.
    fun showRecord(item: SpecialData?, holder: SkillsViewHolder) {
        // Incrementing first makes every callback created by earlier binds of this holder stale.
        holder.bindToken++
        toObserable({
            // qCode stays "" when the item is null or has no questions, and the query then runs
            // with an empty code. A first question whose qCode is null throws at the !!.
            var qCode: String = ""
            val questions: List<QuestionBean?>? = item?.questionList
            if (!questions.isNullOrEmpty()) {
                qCode = questions[0]?.qCode!!
            }
            // Besides qCode, the two "" arguments are fixed. The !! throws inside the background
            // block when find returns null.
            AnswerDao.find(
                sectionKey, recordKey, qCode,
                attemptCount, "", pageNumber, practiceType, sourceFlag, ""
            )!!
        }, RecordCallback(holder), activity as LifecycleOwner)
    }

    /**
     * Views are looked up once per holder. A missing id leaves its field null, and every ?. use
     * then skips that view.
     */
    class SkillsViewHolder(itemView: View) : BaseRecyclerAdapter.BaseViewHolder(itemView) {
        var titleView: TextView? = null
        var rightRateLayout: LinearLayout? = null
        var dateLayout : LinearLayout? = null
        var pointTipLayout: RoundLinearLayout? = null
        var skillsAscensionLayout : RoundLinearLayout? = null
        var questionTestLayout : RoundLinearLayout? = null
        var rightRateView: TextView? = null
        var dateView: TextView? = null
        var statusImage : ImageView? = null
        /**
         * Counts binds of this holder through showRecord. RecordCallback compares it against its
         * snapshot to detect reuse.
         */
        var bindToken: Int = 0

        init {
            this.titleView = itemView.findViewById(R.id.tvSampleTitle)
            this.rightRateLayout = itemView.findViewById(R.id.llAnswerRightRate)
            this.dateLayout = itemView.findViewById(R.id.llAnswerDate)
            this.pointTipLayout = itemView.findViewById(R.id.llPointTipAnalysis)
            this.skillsAscensionLayout = itemView.findViewById(R.id.llSkillsAscension)
            this.questionTestLayout = itemView.findViewById(R.id.llQuestionTest)
            this.rightRateView = itemView.findViewById(R.id.tvAnswerRightRate)
            this.dateView = itemView.findViewById(R.id.tvAnswerDate)
            this.statusImage = itemView.findViewById(R.id.imageStatus)
        }
    }
}
