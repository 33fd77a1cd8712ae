/*
 * Shows a book header row followed by one row per SampleData in a RecyclerView. The header count
 * is 1, so adapter position 0 is the header and position p maps to items[p - 1]. Binding a sample
 * row fills in its answer status, date and score, and colours its action buttons from freeFlag,
 * examFlag, practiceFlag and the sample's isCharge. It then queries RecordDao asynchronously, and
 * RecordStatusBinder overwrites the status with the record's data if the holder still shows the
 * same sample. The flags and bookData are read on every bind, so set them before items are bound
 * or call a notify method after changing them.
 */
package com.wh.listen.speak.test.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.flyco.roundview.RoundTextView
import com.lzy.okserver.OkDownload
import com.gardavio.eng100.base.constant.ApiUrls
import com.gardavio.eng100.base.db.model.AnswerRecord2
import com.gardavio.eng100.base.ui.BaseRecyclerAdapter
import com.gardavio.eng100.base.ui.BaseRecyclerAdapter.BaseViewHolder
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.utils.DateTimeHelper
import com.gardavio.eng100.base.utils.NumberFormatUtils
import com.gardavio.eng100.base.utils.glide.GlideApp
import com.gardavio.eng100.base.view.RoundedImageView
import com.wh.listen.speak.test.R
import com.wh.listen.speak.test.dao.RecordDao
import com.wh.listen.speak.test.bean.BookData
import com.wh.listen.speak.test.bean.SampleData
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.qv.util.toObserableWithEmitter
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl

/**
 * 听说样例适配器
 */
class ListenSpeakSampleAdapter(context: AppCompatActivity, sampleList: MutableList<SampleData>) :
        BaseRecyclerAdapter<SampleData, ListenSpeakSampleAdapter.ViewHolder>(context, sampleList) {
    /**
     * Receives every user action as onItemChanged(code, index): 0 listen, 1 practice, 2 answer, 3
     * preview, -2 long press on a row whose download task has progress status 7, and -1 for a
     * purchase request. The index is the position in items, except for -1, which always passes 0.
     * A null listener silently drops every action.
     */
    var onRecyclerItemClickListener: ItemActionListener? = null
    /**
     * Read only when the header row binds; if it is null, the title and price are left empty and
     * the cover URL is built from a null path.
     */
    var bookData: BookData? = null

    /**
     * Compared as a string; only the exact value "0" makes shouldRequestPurchase block the
     * practice, answer and preview actions on charged samples.
     */
    var practiceFlag: String? = null

    /**
     * When this is "1", the header always shows the price, every row button gets the active
     * colours and no purchase request is ever raised.
     */
    var examFlag: String? = null

    /**
     * "0" greys out all row buttons and shows the header price. The value is also passed to
     * RecordDao.findRecord and forms the prefix of the key used to look up a download task.
     */
    var freeFlag: String? = null

    /**
     * The single header row is why every sample row subtracts 1 from its adapter position.
     */
    override fun getHeaderCount(): Int {
        return 1
    }

    /**
     * The view type -1 marks the header. onCreateItemViewHolder and onBindItemViewHolder both test
     * for -1, so they must change together.
     */
    override fun getItemTypeForPosition(position: Int): Int {
        return if (position == 0) {
            -1
        } else {
            0
        }
    }

    override fun hasFooter(): Boolean {
        return false
    }

    override fun initialize() {

    }

    /**
     * Both layouts share one ViewHolder, and findViewById leaves a field null when its layout
     * lacks the view. The header layout must contain bookImage, bookPrice, sampleUnits and
     * bookPriceHint, and the sample layout must contain previewButton, because those are
     * dereferenced with !!.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup?, typeForPosition: Int): ViewHolder {
        val view = if (typeForPosition == -1) {
            LayoutInflater.from(parent?.context).inflate(R.layout.item_listen_speak_sample_top, parent, false)
        } else {
            LayoutInflater.from(parent?.context).inflate(R.layout.item_listen_speak_sample, parent, false)
        }
        return ViewHolder(view)
    }

    override fun getFooterText(): String {
        return "没有更多"
    }


    /**
     * The two branches bind completely different sets of views, so each branch only touches the
     * fields that exist in its own layout.
     */
    override fun onBindItemViewHolder(holder: ViewHolder, position: Int) {
        if (getItemViewType(position) == -1) {
            val coverImage = bookData?.coverImage
            holder.bookTitle?.text = bookData?.bookName
            holder.bookPrice?.text = bookData?.price
            // Loads the cover, cropped to the x75 by x98 dimensions with a 300 ms crossfade and
            // cached on disk. The stored path is turned into a full URL by prepending the API base
            // URL.
            val rg = GlideApp.with(activity as FragmentActivity).asDrawable().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .override(AndroidUtils.getDimensionPixelSize(R.dimen.x75), AndroidUtils.getDimensionPixelSize(R.dimen.x98))
                    .load(ApiUrls.prependBaseUrl(coverImage))
            rg.into(holder.bookImage!!)
            // Header price rules. Example: freeFlag "1", examFlag "0", isCharge "1", practiceFlag
            // "1" and isPay "1" shows the purchased label and hides the price and units. With
            // isPay other than "1" in that case, this branch changes nothing.
            if ("0" != freeFlag) {
                if ("1" == examFlag) {
                    holder.bookPrice!!.visibility = View.VISIBLE
                    holder.sampleUnits!!.visibility = View.VISIBLE
                    holder.bookPriceHint!!.visibility = View.GONE
                    holder.bookPrice?.text = bookData?.price
                } else {
                    if ("1" == bookData?.isCharge) {
                        if ("0" == practiceFlag) {
                            holder.bookPrice!!.visibility = View.VISIBLE
                            holder.sampleUnits!!.visibility = View.VISIBLE
                            holder.bookPrice?.text = bookData?.price
                            holder.bookPriceHint!!.visibility = View.GONE
                        } else {
                            if ("1" == bookData?.isPay) {
                                holder.bookPriceHint!!.visibility = View.VISIBLE
                                holder.bookPriceHint!!.text = "已购买"
                                holder.bookPriceHint!!.setTextColor(AndroidUtils.getColor(R.color.app_main_color))
                                holder.bookPrice!!.visibility = View.GONE
                                holder.sampleUnits!!.visibility = View.GONE
                            }
                        }
                    } else {
                        // A book whose isCharge is not "1" shows the free label instead of a
                        // price.
                        holder.bookPriceHint!!.visibility = View.VISIBLE
                        holder.bookPrice!!.visibility = View.GONE
                        holder.bookPriceHint!!.text = "免费"
                        holder.sampleUnits!!.visibility = View.GONE
                    }
                }
            } else {
                // With freeFlag "0", the price is always shown, whatever examFlag or the charge
                // state says.
                holder.bookPrice?.visibility = View.VISIBLE
                holder.sampleUnits?.visibility = View.VISIBLE
                holder.bookPrice?.text = bookData?.price
                holder.bookPriceHint?.visibility = View.GONE
            }
        } else {
            // Converts the adapter position to an index into items; the same index is passed to
            // the listener.
            val realPosition = position - 1
            val data = items[realPosition] as SampleData?
            val isAnswered = data?.isAnswered
            val dataStatus = data?.dataStatus
            val title = data?.titleText
            holder.titleText?.text = title

            // toBoolean is true only for "true", ignoring case, so null, empty or any other string
            // takes the unanswered branch. In the answered branch, dataStatus "0" shows the
            // pending-score prompt and "1" shows the score; any other value changes no status
            // view.
            if (!isAnswered.isNullOrEmpty() && isAnswered.toBoolean()) {
                if ("0" == dataStatus) {
                    holder.samplePrompt?.visibility = View.VISIBLE
                    holder.samplePrompt?.text = "待评分"
                    holder.scoreView?.visibility = View.GONE
                    holder.scoreTitle?.visibility = View.GONE
                    holder.answeredDateTitle?.visibility = View.VISIBLE

                    holder.answeredDate?.visibility = View.VISIBLE
                    holder.dateLayout?.visibility = View.VISIBLE
                    // An answerType of "1" or "0" labels the date as practice time. Every other
                    // value, including null or empty, labels it as exam time.
                    if (!TextUtils.isEmpty(data?.answerType) && ("1" == data?.answerType
                                    || "0" == data?.answerType)) {
                        holder.answeredDateTitle?.text = "练习时间:"
                    } else {
                        holder.answeredDateTitle?.text = "考试时间:"
                    }
                    holder.answeredDate?.text = DateTimeHelper.formatDateIso(data?.answerDate)
                }
                if ("1" == dataStatus) {
                    holder.samplePrompt?.visibility = View.GONE
                    holder.scoreView?.visibility = View.VISIBLE
                    holder.scoreTitle?.visibility = View.VISIBLE
                    holder.answeredDateTitle?.visibility = View.VISIBLE
                    holder.answeredDate?.visibility = View.VISIBLE
                    holder.dateLayout?.visibility = View.VISIBLE
                    if (!TextUtils.isEmpty(data?.answerType) && ("1" == data?.answerType
                                    || "0" == data?.answerType)) {
                        holder.answeredDateTitle?.text = "练习时间:"
                    } else {
                        holder.answeredDateTitle?.text = "考试时间:"
                    }
                    holder.answeredDate?.text = DateTimeHelper.formatDateIso(data?.answerDate)
                    // The formatted userMark is shown only for scored rows; in every other state
                    // scoreView is hidden.
                    val result = NumberFormatUtils.formatNumericString(data?.userMark)
                    holder.scoreView?.text = result.toString()
                }
            } else {
                holder.answeredDateTitle?.visibility = View.GONE
                holder.answeredDate?.visibility = View.GONE
                holder.samplePrompt?.visibility = View.VISIBLE
                holder.dateLayout?.visibility = View.GONE
                holder.scoreView?.visibility = View.GONE
                holder.scoreTitle?.visibility = View.GONE
                holder.samplePrompt?.text = "未答题"
            }
            // 设置第一条的间隔
            if (position == 1) {
                // The first sample row (position 1) gets an x8 top margin and all later rows get
                // x1. Both branches set the margin because holders are recycled between positions.
                // The cast throws if container is null.
                val params = holder.container?.layoutParams as RecyclerView.LayoutParams
                params.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x8)
                holder.container?.requestLayout()
            } else {
                val params = holder.container?.layoutParams as RecyclerView.LayoutParams
                params.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.x1)
                holder.container?.requestLayout()
            }
            holder.container?.requestLayout()

            // 隐藏试听操作
            holder.listeningButton?.visibility = View.GONE

            // The handler stays attached even though the button was just hidden.
            holder.listeningButton?.setOnClickListener {
                onRecyclerItemClickListener?.onItemChanged(0, realPosition)
            }

            // Each of the three action buttons asks shouldRequestPurchase first. When it returns
            // true, the -1 purchase event has already been sent and the button's own code is not
            // reported.
            holder.practiceButton?.setOnClickListener {
                if (!shouldRequestPurchase(data)) {
                    onRecyclerItemClickListener?.onItemChanged(1, realPosition)
                }
            }
            holder.answerButton?.setOnClickListener {
                if (!shouldRequestPurchase(data)) {
                    onRecyclerItemClickListener?.onItemChanged(2, realPosition)
                }
            }
            holder.previewButton?.setOnClickListener {
                if (!shouldRequestPurchase(data)) {
                    onRecyclerItemClickListener?.onItemChanged(3, realPosition)
                }
            }

            holder.container?.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    // The task key is freeFlag concatenated with qCode. The row reports -2 only
                    // for an existing task whose progress status is 7. Returning false leaves the
                    // long press unconsumed.
                    val url = freeFlag + data?.qCode
                    val task = OkDownload.getInstance().getTask(url)
                    if (task != null && task.progress != null) {
                        if (task.progress.status == 7) {
                            onRecyclerItemClickListener?.onItemChanged(-2, realPosition)
                        }
                    }
                    return false
                }
            })
            // Throws if the sample or its isCharge is null, so every SampleData must carry
            // isCharge.
            val isAvailable = data?.isCharge!!
            holder.previewButton!!.visibility = View.GONE
            // Button colour rules. Example: freeFlag "1", examFlag "0", isCharge "1" and
            // practiceFlag "0" greys practice and answer with text_color_ddd while listen and
            // preview keep the main colours. With a charged sample and any other non-empty
            // practiceFlag, no colours are set here.
            if ("0" != freeFlag) {
                if ("1" != examFlag) {
                    holder.previewButton!!.visibility = View.GONE
                    if ("1" == isAvailable) {
                        if (TextUtils.isEmpty(practiceFlag) || "0" == practiceFlag) {
                            holder.listeningButton?.delegate?.setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two))
                            holder.listeningButton?.setTextColor(AndroidUtils.getColor(R.color.app_main_light_color_one))
                            holder.practiceButton?.delegate?.setStrokeColor(AndroidUtils.getColor(R.color.text_color_ddd))
                            holder.practiceButton?.setTextColor(AndroidUtils.getColor(R.color.text_color_ddd))
                            holder.answerButton?.delegate?.setStrokeColor(AndroidUtils.getColor(R.color.text_color_ddd))
                            holder.answerButton?.setTextColor(AndroidUtils.getColor(R.color.text_color_ddd))

                            holder.previewButton?.delegate?.setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two))
                            holder.previewButton?.delegate?.setBackgroundColor(AndroidUtils.getColor(R.color.app_main_light_color_two))
                            holder.previewButton?.setTextColor(AndroidUtils.getColor(R.color.white))
                        }
                    } else {
                        holder.listeningButton?.delegate?.setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two))
                        holder.listeningButton?.setTextColor(AndroidUtils.getColor(R.color.app_main_light_color_one))
                        holder.practiceButton?.delegate?.setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two))
                        holder.practiceButton?.setTextColor(AndroidUtils.getColor(R.color.app_main_light_color_one))
                        holder.answerButton?.delegate?.setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two))
                        holder.answerButton?.setTextColor(AndroidUtils.getColor(R.color.app_main_light_color_one))

                        holder.previewButton?.delegate?.setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two))
                        holder.previewButton?.delegate?.setBackgroundColor(AndroidUtils.getColor(R.color.app_main_light_color_two))
                        holder.previewButton?.setTextColor(AndroidUtils.getColor(R.color.white))
                    }

                } else {
                    holder.listeningButton?.delegate?.setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two))
                    holder.listeningButton!!.setTextColor(AndroidUtils.getColor(R.color.app_main_light_color_one))
                    holder.practiceButton?.delegate?.setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two))
                    holder.practiceButton?.setTextColor(AndroidUtils.getColor(R.color.app_main_light_color_one))
                    holder.answerButton?.delegate?.setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two))
                    holder.answerButton!!.setTextColor(AndroidUtils.getColor(R.color.app_main_light_color_one))

                    holder.previewButton?.delegate?.setStrokeColor(AndroidUtils.getColor(R.color.app_main_light_color_two))
                    holder.previewButton?.delegate?.setBackgroundColor(AndroidUtils.getColor(R.color.app_main_light_color_two))
                    holder.previewButton!!.setTextColor(AndroidUtils.getColor(R.color.white))
                }
            } else {
                holder.listeningButton?.delegate?.setStrokeColor(AndroidUtils.getColor(R.color.text_color_ddd))
                holder.listeningButton?.setTextColor(AndroidUtils.getColor(R.color.text_color_ddd))
                holder.practiceButton?.delegate?.setStrokeColor(AndroidUtils.getColor(R.color.text_color_ddd))
                holder.practiceButton?.setTextColor(AndroidUtils.getColor(R.color.text_color_ddd))
                holder.answerButton?.delegate?.setStrokeColor(AndroidUtils.getColor(R.color.text_color_ddd))
                holder.answerButton?.setTextColor(AndroidUtils.getColor(R.color.text_color_ddd))

                holder.previewButton?.delegate?.setStrokeColor(AndroidUtils.getColor(R.color.text_color_ddd))
                holder.previewButton?.delegate?.setBackgroundColor(AndroidUtils.getColor(R.color.text_color_ddd))
                holder.previewButton!!.setTextColor(AndroidUtils.getColor(R.color.white))
            }


            // Runs last so that the asynchronous record lookup can override the status text set
            // above.
            bindRecordStatus(data, holder)
        }
    }

    /**
     * Returns true, after sending the -1 event, only when examFlag is not "1", isCharge is "1" and
     * practiceFlag is exactly "0". Example: examFlag null, isCharge "1", practiceFlag "0" yields
     * true. Like the bind, it throws if data or isCharge is null.
     */
    fun shouldRequestPurchase(data: SampleData?): Boolean {
        val isAvailable = data?.isCharge!!
        if ("1" != this.examFlag && "1" == isAvailable && "0" == practiceFlag) {
            notifyPurchaseRequested()
            return true
        }
        return false
    }

    /**
     * Reuses the item action channel with code -1 and a fixed index of 0, because a purchase is
     * not tied to one row.
     */
    fun notifyPurchaseRequested() {
        onRecyclerItemClickListener?.onItemChanged(-1, 0)
    }

    /**
     * boundData is set before the query starts, so the binder can tell whether the holder was
     * rebound meanwhile. The query receives empty strings for its two middle arguments, and its
     * subscription is tied to the activity as LifecycleOwner.
     */
    fun bindRecordStatus(data: SampleData?, holder: ViewHolder) {
        holder.boundData = data
        toObserable({
            RecordDao.findRecord(freeFlag, data?.bookCode, data?.qCode, "", "", data?.version)
        }, RecordStatusBinder(holder, data), activity as LifecycleOwner)
    }

    /**
     * Observer for one record lookup; it holds the holder and the sample it was started for.
     */
    class RecordStatusBinder(private val holder: ViewHolder,
                             private val data: SampleData?) : ObserverImpl<AnswerRecord2>() {

        override fun onNext(t: AnswerRecord2) {
            // Compares by reference: if a scroll rebound this holder to another sample before the
            // lookup finished, the stale record is ignored.
            if (holder.boundData !== data) return
            showRecordStatus(t)
        }

        /**
         * Shows the not-submitted prompt and hides the score for any record found. The date label
         * follows the record's answerType against the TEST and PRACTICE type codes and is left as
         * it was when neither matches. The date shown comes from the sample, not from the record.
         */
        fun showRecordStatus(t: AnswerRecord2) {
            super.onNext(t)
            val answerType = t.answerType
            holder.samplePrompt?.visibility = View.VISIBLE
            holder.samplePrompt?.text = "未提交"
            holder.scoreView?.visibility = View.GONE

            holder.scoreTitle?.visibility = View.GONE
            holder.answeredDateTitle?.visibility = View.VISIBLE

            holder.answeredDate?.visibility = View.VISIBLE
            if (AnswerTypeEntry.TEST.type.toString().equals(answerType)) {
                holder.answeredDateTitle?.text = "考试时间:"
            } else if (AnswerTypeEntry.PRACTICE.type.toString().equals(answerType)) {
                holder.answeredDateTitle?.text = "练习时间:"
            }
            holder.answeredDate?.text = DateTimeHelper.formatDateIso(data?.answerDate)
        }
    }


    /**
     * Inner class, so each holder keeps a reference to the adapter. All views are looked up once
     * when the holder is created.
     */
    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var titleText: TextView? = itemView.findViewById(R.id.tvSampleTitle)
        var dateLayout: LinearLayout? = itemView.findViewById(R.id.llSampleDate)
        var answeredDateTitle: TextView? = itemView.findViewById(R.id.tvAnsweredDateTitle)
        var answeredDate: TextView? = itemView.findViewById(R.id.tvAnsweredDate)
        var scoreView: TextView? = itemView.findViewById(R.id.tvScore)
        var scoreTitle: TextView? = itemView.findViewById(R.id.tvScoreTitle)
        var samplePrompt: TextView? = itemView.findViewById(R.id.tvSamplePrompt)
        /*试听*/
        var listeningButton: RoundTextView? = itemView.findViewById(R.id.tvListening)

        /*练习*/
        var practiceButton: RoundTextView? = itemView.findViewById(R.id.tvPractice)
        /*作答*/
        var answerButton: RoundTextView? = itemView.findViewById(R.id.tvAnswer)
        /*预览*/
        var previewButton: RoundTextView? = itemView.findViewById(R.id.tvPreview)


        /*收费标识  免费  已购买*/
        var bookPriceHint: TextView? = itemView.findViewById(R.id.itemBookPriceHint)
        /*单元*/
        var sampleUnits: TextView? = itemView.findViewById(R.id.tv_sample_units)
        /*书籍封面*/
        var bookImage: RoundedImageView? = itemView.findViewById(R.id.itemImgBook)

        var bookTitle: TextView? = itemView.findViewById(R.id.item_book_title)
        var bookPrice: TextView? = itemView.findViewById(R.id.tv_book_price)
        var container: ConstraintLayout? = itemView.findViewById(R.id.consContainer)
        /**
         * The sample this holder was last bound to, checked by RecordStatusBinder. It stays null
         * for the header row.
         */
        var boundData: SampleData? = null


    }
}
