/*
 * Shows the review of one spoken-answer question: the heading, prompt and options, the student's
 * total and per-dimension scores with a star bar, each reference answer with an optional audio
 * clip, and the student's own recording. initialize inflates the layout and caches its child
 * views, and refresh reads questionViewEntry, fills those views, appends option and reference rows
 * and then attaches the inflated tree, so its views stay null until initialize has run. All audio
 * goes through playAudio, which keeps one MediaPlayer in player and tracks playing state in
 * isPlay. releasePlayer frees that player, and onDetachedFromWindow ends playback when the view
 * leaves the window.
 */
package com.wh.tlbfb.qv.ui

import android.content.Context
import android.media.MediaPlayer
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.flyco.roundview.RoundFrameLayout
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import com.gardavio.eng100.base.constant.ApiUrls
import com.gardavio.eng100.base.utils.AudioUtils
import com.gardavio.eng100.base.utils.NumberFormatUtils
import com.gardavio.eng100.base.view.VoiceLayoutView
import com.wh.app.config.R
import com.wh.tlbfb.qv.ui.base.BaseQuestionView
import com.wh.tlbfb.question.util.getStarLevel
import com.wh.tlbfb.qv.common.singleClick
/**
 * Overrides the BaseQuestionView hooks, but only initialize and refresh do any work.
 */
open class OralExpressionReviewLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseQuestionView(context, attrs, defStyleAttr) {

    /**
     * Root of the inflated review layout; it is inflated unattached and only added to this view at
     * the end of refresh.
     */
    private var inflatedView: View? = null
    private var topicTitleView: TextView? = null
    private var questionTitleView: TextView? = null
    private var allScoreView: TextView? = null
    private var scoreView: TextView? = null
    private var overallView: TextView? = null
    private var countView: TextView? = null
    private var fluencyView: TextView? = null
    private var pronView: TextView? = null
    private var originalView: TextView? = null
    private var ratingBar: SimpleRatingBar? = null
    private var selfRecordView: VoiceLayoutView? = null
    private var referenceContainer: LinearLayout? = null
    private var optionsContainer: LinearLayout? = null
    /**
     * Status icon of the reference clip that last started playing; it is set only in the prepared
     * listener of playAudio, becomes null when the student's recording starts, and stop paths
     * reset it to the stop image.
     */
    private var playImageView: ImageView? = null
    /**
     * True only from the moment a prepared clip starts until it is stopped, completes or the
     * player is released; a player that is still preparing leaves it false.
     */
    var isPlay = false
    /**
     * One player shared by all clips; each new start releases the previous instance and creates a
     * fresh one.
     */
    var player: MediaPlayer? = null

    /**
     * Left empty, so enable changes do not alter this layout.
     */
    override fun onViewEnableChanged(enabled: Boolean) {
    }

    override fun onShowAnswersChanged(enabled: Boolean) {

    }

    /**
     * Inflates with attachToRoot false and looks up every view that refresh writes to; a missing
     * id leaves its field null, and refresh's safe calls then skip that view.
     */
    override fun initialize(context: Context) {
        inflatedView = LayoutInflater.from(context)
            .inflate(R.layout.layout_oralexpression_review, this, false)
        topicTitleView =
            inflatedView?.findViewById(R.id.tvTopicTitle)
        questionTitleView =
            inflatedView?.findViewById(R.id.tvQuestionTitle)
        allScoreView = inflatedView?.findViewById(R.id.tvAllScore)
        scoreView = inflatedView?.findViewById(R.id.tvScore)
        overallView = inflatedView?.findViewById(R.id.tvOverall)
        countView = inflatedView?.findViewById(R.id.tvCnt)
        fluencyView = inflatedView?.findViewById(R.id.tvFluency)
        pronView = inflatedView?.findViewById(R.id.tvPron)
        ratingBar = inflatedView?.findViewById(R.id.rattingView)
        originalView = inflatedView?.findViewById(R.id.tvOriginal)
        selfRecordView =
            inflatedView?.findViewById(R.id.playSelfRecord)
        referenceContainer =
            inflatedView?.findViewById(R.id.llRefereceContainer)
        optionsContainer =
            inflatedView?.findViewById(R.id.llOptions)
    }

    override fun applyAttributes(attrs: AttributeSet) {

    }

    override fun refresh() {
        val viewEntry = questionViewEntry
        val questionType = viewEntry?.type

        topicTitleView?.text = "口头表达"
        // Only the first question entry and its first answer entry are displayed; the answer
        // supplies the recording path and the speech score detail.
        val qe = questionViewEntry?.questionEntries
        val questionEntry = qe?.get(0)
        val answerEntry = questionEntry?.answerEntries?.get(0)
        val options = questionEntry?.optionEntries
        val studentRecord = answerEntry?.userContent
        val voiceDetail = answerEntry?.scoreDetail
        // Full URL of the student's recording, used both for the duration lookup and for playback.
        val audioURL = ApiUrls.prependBaseUrl(studentRecord)

        // A null or empty value shows as 0, otherwise the formatted string; the mark fields below
        // follow the same pattern.
        val totalScore = if (questionEntry?.score.isNullOrEmpty()) {
            "0"
        } else {
            NumberFormatUtils.formatNumericString(questionEntry?.score)
        }
        allScoreView?.text = totalScore

        val score = if (questionEntry?.userMark.isNullOrEmpty()) {
            "0"
        } else {
            NumberFormatUtils.formatNumericString(questionEntry?.userMark)
        }
        scoreView?.text = score

        // The overall field shows the same userMark value as the score field.
        val overall = if (questionEntry?.userMark.isNullOrEmpty()) {
            "0"
        } else {
            NumberFormatUtils.formatNumericString(questionEntry?.userMark)
        }
        overallView?.text = overall

        // Each dimension is gated on its own top-level field in scoreDetail, but the number shown
        // comes from details.multiDim; with fluency set the fluency field shows multiDim.flu, and
        // with fluency null it shows 0 whatever multiDim holds.
        val cnt = if (voiceDetail?.integrity == null) {
            "0"
        } else {
            NumberFormatUtils.formatNumericString(
                voiceDetail.details?.multiDim?.cnt?.toString()
            )
        }
        countView?.text = cnt

        val flu = if (voiceDetail?.fluency == null) {
            "0"
        } else {
            NumberFormatUtils.formatNumericString(
                voiceDetail.details?.multiDim?.flu?.toString()
            )
        }
        fluencyView?.text = flu

        val pron = if (voiceDetail?.pron == null) {
            "0"
        } else {
            NumberFormatUtils.formatNumericString(
                voiceDetail.details?.multiDim?.pron?.toString()
            )
        }
        pronView?.text = pron
        // The bar is reconfigured on every refresh as five stars with clicks disabled.
        ratingBar?.setNumberOfStars(5)
        ratingBar?.setIndicator(false)
        ratingBar?.setClickable(false)
        var starLevel: Int
        // Stars are set only when both score and userMark are non-empty; otherwise the bar shows
        // zero.
        if (!TextUtils.isEmpty(questionEntry?.score) && !TextUtils.isEmpty(
                questionEntry?.userMark
            )
        ) {
            // The mark is truncated to a whole number before dividing, giving a percentage of the
            // full score: mark 7.5 and score 10 give 7 / 10 * 100 = 70, which getStarLevel turns
            // into the star count.
            val ps = (questionEntry?.userMark?.toFloat()?.toInt()?.toFloat()
                ?: 0f) / (questionEntry?.score?.toFloat() ?: 0f) * 100f
            starLevel = getStarLevel(ps)
            ratingBar?.setRating(starLevel.toFloat())
        } else {
            ratingBar?.setRating(0f)
        }

        questionTitleView?.text = questionEntry?.questionText
        // One row is appended per option; each row is tagged with its flag, and flag A is shown as
        // "A." before the option text.
        options?.forEach { option ->
            val inflate: View = LayoutInflater.from(context)
                .inflate(R.layout.item_text_option, optionsContainer, false)
            val flagView = inflate.findViewById<TextView>(R.id.tvOptionFlag)
            val optionView = inflate.findViewById<TextView>(R.id.tvOption)
            inflate.tag = option.flag
            flagView.text = option.flag.plus(".")
            optionView.text = option.content

            optionsContainer?.addView(inflate)

        }

        val referenceAnswers = answerEntry?.referenceAnswers
        // Counter for numbering reference titles; it advances only when there is more than one
        // reference answer.
        var index = 0
        referenceAnswers?.forEach { answer ->
            val inflate = LayoutInflater.from(context)
                .inflate(R.layout.item_review_referece, referenceContainer, false)
            val referece = answer?.originalText
            val audioUrl = answer?.url
            val fullAudioUrl: String = ApiUrls.prependBaseUrl(audioUrl)
            val refereceView = inflate?.findViewById<TextView>(R.id.tvReferece)
            val refereceTitleView = inflate?.findViewById<TextView>(R.id.tvRefereceTitle)
            val partTitleView: TextView? = inflate?.findViewById(R.id.tvReferecePartTitle)
            val playRefereceLayout =
                inflate?.findViewById<RoundFrameLayout>(R.id.playRefereceLayout)
            val playStatus = inflate?.findViewById<ImageView>(R.id.imagePlaystatus)


            // A single reference answer gets the plain title, while several answers each get the
            // running index through NumberFormatUtils.toChineseNumerals, so three answers are
            // numbered 1, 2 and 3 in list order.
            if (referenceAnswers.size == 1) {
                partTitleView?.text = "参考答案"
            } else if (referenceAnswers.size > 1 && partTitleView != null) {
                index++
                partTitleView.text = ("参考答案" + NumberFormatUtils.toChineseNumerals(index))
            }

            refereceView?.text = referece

            // The raw url is tested, not fullAudioUrl, because the prefixed URL is never empty even
            // when there is no clip.
            if (!audioUrl.isNullOrEmpty()) {
                playRefereceLayout?.visibility = VISIBLE
                // The full URL is stored on the layout, and the click listener reads it back from
                // the clicked view.
                playRefereceLayout?.tag = fullAudioUrl
                playRefereceLayout?.setOnClickListener { v ->
                    val layout = v as RoundFrameLayout
                    val audioPath = layout.tag.toString()
                    // play through the status icon inside the clicked layout
                    // The clicked layout's ImageView child is passed in as the status icon that
                    // playAudio switches between the play and stop images.
                    for (j in 0 until layout.childCount) {
                        val childAt = layout.getChildAt(j)
                        if (childAt is ImageView) {
                            playAudio(audioPath, false, childAt)
                        }
                    }
                }
            } else {
                playRefereceLayout?.visibility = GONE
            }

            // Each reference row is added at full width and at its own content height.
            referenceContainer?.addView(
                inflate,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }


        // 时长
        val dur = AudioUtils.getAudioDuration(audioURL)
        // A negative duration hides the recording control; otherwise the control is shown with
        // that duration.
        if (dur >= 0) {
            selfRecordView?.visibility = VISIBLE
            selfRecordView?.setVoiceTime(dur)
        } else {
            selfRecordView?.visibility = GONE
        }

        // Plays the student's recording in voice-view mode with no icon, so the view's animation
        // indicates playback.
        selfRecordView?.singleClick { playAudio(audioURL, true, null) }

        // Added last, so the tree is filled before it is attached to this view.
        inflatedView.let {
            addView(
                it,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }
    }

    /**
     * Toggles playback. While any clip plays, every call stops it, so if clip A is playing,
     * tapping clip B only stops A and a second tap starts B. Otherwise it resets the indicators,
     * releases the old player and prepares audioPath asynchronously, and playback starts in the
     * prepared listener. isVoiceView picks the voice view's animation as the indicator; otherwise
     * imageView shows the play-state image while playing and the stop-state image at other times.
     */
    fun playAudio(audioPath: String, isVoiceView: Boolean, imageView: ImageView?) {
        try {
            // The stopped player is kept rather than released; the next start frees it through
            // releasePlayer.
            if (isPlay) {
                isPlay = false
                player?.stop()
                if (isVoiceView) {
                    selfRecordView?.stopAnimation()
                } else {
                    imageView?.setImageResource(R.drawable.ic_resource_green_stop_state)
                }
                // Also resets the icon of the clip that last started, which may differ from
                // imageView.
                playImageView?.setImageResource(R.drawable.ic_resource_green_stop_state)
            } else {
                if (isVoiceView) {
                    selfRecordView?.stopAnimation()
                } else {
                    imageView?.setImageResource(R.drawable.ic_resource_green_stop_state)
                }
                playImageView?.setImageResource(R.drawable.ic_resource_green_stop_state)
                // A call made while a clip is still preparing lands here, because isPlay is still
                // false, so the preparing player is released and replaced.
                releasePlayer()
                player = MediaPlayer()
                player?.setOnPreparedListener { mp: MediaPlayer? ->
                    isPlay = true
                    if (isVoiceView) {
                        playImageView?.setImageResource(R.drawable.ic_resource_green_stop_state)
                        selfRecordView?.startAnimation()
                    } else {
                        playImageView?.setImageResource(R.drawable.ic_resource_green_stop_state)
                        imageView?.setImageResource(R.drawable.ic_resource_green_play_state)
                    }
                    // Remembers this clip's icon so a later start or stop can reset it; for the
                    // voice view it becomes null.
                    playImageView = imageView
                    mp?.start()
                }
                // On completion only this clip's indicator is reset; the player stays allocated
                // until the next start or release.
                player?.setOnCompletionListener { mp: MediaPlayer? ->
                    isPlay = false
                    mp?.stop()
                    if (isVoiceView) {
                        selfRecordView?.stopAnimation()
                    } else {
                        imageView?.setImageResource(R.drawable.ic_resource_green_stop_state)
                    }
                }
                // Exceptions thrown by setDataSource or prepareAsync are caught below and only
                // printed, and isPlay stays false.
                player?.setDataSource(audioPath)
                player?.prepareAsync()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Ends any sound and resets both indicators before freeing the player; onDetachedFromWindow
     * calls it, and other code can call it too.
     */
    fun stopPlayback() {
        selfRecordView?.stopAnimation()
        playImageView?.setImageResource(R.drawable.ic_resource_green_stop_state)
        releasePlayer()
    }

    /**
     * Stops, resets and releases the player if there is one. A player that cannot be stopped in
     * its current state is still reset and released.
     */
    private fun releasePlayer() {
        if (player != null) {
            // Cleared first, so the state reads idle even if stop throws.
            isPlay = false
            try { player?.stop() } catch (e: IllegalStateException) { e.printStackTrace() }
            player?.reset()
            player?.release()
            player = null
        }
    }

    override fun onDetachedFromWindow() {
        // Playback is ended before the base detach runs, so no clip keeps playing after the view
        // leaves the window.
        stopPlayback()
        super.onDetachedFromWindow()
    }

}
