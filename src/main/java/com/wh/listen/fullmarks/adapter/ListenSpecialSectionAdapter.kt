/*
 * Turns a list of SpecialData rows into list cards, each showing a title, a lock icon, and either
 * a prompt or the row's answer date and score. bindItem first picks the lock visibility and click
 * target, then fills the date and score from the row's own fields, then calls showRecord to look
 * up a local answer record. If a record comes back while the holder still shows the same row, it
 * overwrites the date and score. The public fields are read at bind time, so changes to them only
 * show on rows bound afterwards.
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
import com.gardavio.eng100.base.db.model.AnswerRecord2
import com.gardavio.eng100.base.ui.BaseRecyclerAdapter
import com.gardavio.eng100.base.ui.BaseRecyclerAdapter.BaseViewHolder
import com.gardavio.eng100.base.utils.DateTimeHelper
import com.gardavio.eng100.base.utils.NumberFormatUtils
import com.wh.listen.fullmarks.IndexCallback
import com.wh.listen.fullmarks.R
import com.wh.listen.fullmarks.data.AnswerDao
import com.wh.listen.fullmarks.data2.SpecialData
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.qv.util.toObserableWithEmitter
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import com.wh.tlbfb.qv.common.singleClick

class ListenSpecialSectionAdapter(context: AppCompatActivity, dataList: MutableList<SpecialData>) :
    BaseRecyclerAdapter<SpecialData, BaseRecyclerAdapter.BaseViewHolder>(context, dataList) {

    /**
     * Gets the position of a charged row when its lock is shown; all other clicks go to the
     * inherited itemClickListener.
     */
    var onClickItemPayListener: IndexCallback? = null
    //付费模式："0"时收费项显示锁并回调付费
    var chargeMode = "0"
    //是否启用锁，默认有锁
    var lockEnabled = true
    //分数显示模式:1、2为正确率,3、4为分数
    var scoreType = 1

    /**
     * These fields, together with testType and sectionId, are only used as lookup keys for
     * AnswerDao.find in showRecord.
     */
    var pageTag: String? = "" //页面类型
    var testType: Int = 0 //试题类型
    var sectionId: Int = 0
    var bookName: String? = ""
    var unitName: String? = "" //教材单元名称
    var levelName: String? = "" //级别名称

    override fun initialize() {

    }

    /**
     * Adds a footer row whose text comes from getFooterText, which is a single space.
     */
    override fun hasFooter(): Boolean = true

    override fun getFooterText(): String {
        return " "
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): SpecialViewHolder {
        return SpecialViewHolder(
            LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_listen_special_section, parent, false)
        )
    }

    override fun onBindItemViewHolder(holder: BaseViewHolder, position: Int) {
        // The cast assumes every item holder passed here was made by onCreateItemViewHolder.
        bindItem(holder as SpecialViewHolder, position)
    }

    fun bindItem(holder: SpecialViewHolder, position: Int) {
        val data = items[position]

        // 处理点击事件
        if (lockEnabled) {
            // Only lockEnabled true, isCharge "1" and chargeMode "0" together show the lock and
            // send clicks to the pay listener. For example, isCharge "1" with chargeMode "1" hides
            // the lock and uses the normal item click.
            if (data?.isCharge == "1") {
                if ("0" == chargeMode) {
                    holder.statusImage?.visibility = View.VISIBLE
                    holder.container?.singleClick {
                        onClickItemPayListener?.onIndex(position)
                    }
                } else {
                    holder.statusImage?.visibility = View.GONE
                    holder.container?.singleClick {
                        itemClickListener?.onItemClick(holder.itemView, position)
                    }
                }
            } else {
                holder.statusImage?.visibility = View.GONE
                holder.container?.singleClick {
                    itemClickListener?.onItemClick(holder.itemView, position)
                }
            }
        } else {
            holder.statusImage?.visibility = View.GONE
            holder.container?.singleClick {
                itemClickListener?.onItemClick(holder.itemView, position)
            }
        }

        //隐藏练习、答题按钮
        holder.practiceButton?.visibility = View.GONE
        holder.answerButton?.visibility = View.GONE

        holder.sampleTitle?.text = data.specialTitle
        val isAnswered = data.isAnswered

        // isAnswered is a string. toBoolean is true only for "true" in any letter case, so a value
        // such as "1" shows the prompt, just as null or empty does.
        if (!isAnswered.isNullOrEmpty()) {
            if (isAnswered.toBoolean()) {
                // A non-empty qTitle shows the round label in place
                // of the date title.
                if (!data.qTitle.isNullOrEmpty()) {
                    holder.answeredDateTitle?.visibility = View.GONE
                    holder.answerRound?.visibility = View.VISIBLE
                    holder.answerRound?.text = data.qTitle
                } else {
                    holder.answeredDateTitle?.visibility = View.VISIBLE
                    holder.answerRound?.visibility = View.GONE
                }
                // The date text is set in both branches, even when the round label replaces the
                // date title.
                holder.answeredDate?.text = DateTimeHelper.formatDateIso(data.answerDate)
                //显示成绩展示模式
                if (1 == scoreType || 2 == scoreType) {
                    //正确率
                    val scoreFormat = NumberFormatUtils.formatNumericString(data.rightRate)
                    holder.score?.text = scoreFormat + "%"
                } else if (3 == scoreType || 4 == scoreType) {
                    //分数
                    val scoreFormat = NumberFormatUtils.formatNumericString(data.userMark)
                    holder.score?.text = scoreFormat + "分"
                }
                holder.sampleDateLayout?.visibility = View.VISIBLE
                holder.samplePrompt?.visibility = View.GONE
            } else {
                holder.sampleDateLayout?.visibility = View.GONE
                holder.samplePrompt?.visibility = View.VISIBLE
            }
        } else {
            //显示答题提示
            holder.sampleDateLayout?.visibility = View.GONE
            holder.samplePrompt?.visibility = View.VISIBLE
        }
        holder.answerButton?.visibility = View.GONE
        holder.previewButton?.visibility = View.GONE
        // Runs for every row, so a local record can switch a row that shows the prompt over to the
        // date-and-score layout.
        showRecord(data, holder)
    }

    fun showRecord(data: SpecialData?, holder: SpecialViewHolder) {
        // Set before the lookup so onNext can tell whether the holder has since been bound to
        // another row.
        holder.boundData = data
        //查询本地数据
        toObserable({
            // The code of the first question is used as a key. It stays empty when questionList is
            // null or empty, and the !! throws if that first question's qCode is null.
            var qCode: String = ""
            if (data?.questionList != null && data.questionList!!.size > 0) {
                qCode = data.questionList!![0].qCode!!
            }
            // A null result from find throws inside this block, so it never reaches onNext.
            AnswerDao.find(
                unitName,
                levelName,
                qCode,
                sectionId,
                data?.specialID,
                testType,
                bookName,
                pageTag,
                ""
            )!!
        }, object : ObserverImpl<AnswerRecord2>() {
            override fun onNext(t: AnswerRecord2) {
                super.onNext(t)
                // This is a reference check, not an equality check. If the holder was rebound from
                // row A to row B before A's record arrives, the record is dropped and B's views
                // are left alone.
                if (holder.boundData !== data) return
                holder.answeredDate?.text = DateTimeHelper.formatDateIso(t.answerDate)
                //显示成绩展示模式
                if (1 == scoreType || 2 == scoreType) {
                    //正确率
                    val scoreFormat = NumberFormatUtils.formatNumericString(t.rightRate)
                    holder.score?.text = scoreFormat + "%"
                } else if (3 == scoreType || 4 == scoreType) {
                    //分数
                    val scoreFormat = NumberFormatUtils.formatNumericString(t.mark)
                    holder.score?.text = scoreFormat + "分"
                }
                holder.sampleDateLayout?.visibility = View.VISIBLE
                holder.samplePrompt?.visibility = View.GONE
            }
        }, activity as LifecycleOwner)
    }

    /**
     * Each view is looked up once when the holder is created. The fields are nullable, so an id
     * missing from the layout leaves the field null and the safe calls in bindItem skip it.
     */
    class SpecialViewHolder(item: View) : BaseViewHolder(item) {
        var rootView: View = item
        var sampleDateLayout: LinearLayout? = rootView.findViewById(R.id.llSampleDate)
        var sampleTitle: TextView? = rootView.findViewById(R.id.tvSampleTitle)
        var answeredDateTitle: TextView? = rootView.findViewById(R.id.tvAnsweredDateTitle)
        var answeredDate: TextView? = rootView.findViewById(R.id.tvAnsweredDate)
        var answerRound: TextView? = rootView.findViewById(R.id.tvAnswerRound)

        var score: TextView? = rootView.findViewById(R.id.tvScore)
        var samplePrompt: TextView? = rootView.findViewById(R.id.tvSamplePrompt)
        var statusImage: ImageView? = rootView.findViewById(R.id.imageStatus)
        var container: ConstraintLayout? = rootView.findViewById(R.id.consContainer)
        var practiceButton: RoundTextView? = rootView.findViewById(R.id.tvPractice)
        var answerButton: RoundTextView? = rootView.findViewById(R.id.tvAnswer)
        var previewButton: RoundTextView? = rootView.findViewById(R.id.tvPreview)
        /**
         * Holds the row this holder was last bound to, for the stale-result check in showRecord.
         */
        var boundData: SpecialData? = null
    }

}
