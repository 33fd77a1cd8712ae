/*
 * Shows an oral expression question with a topic title, a question text, lettered options and,
 * when a recorded answer file exists, a playback row for that recording. initialize inflates the
 * layout and routes throttled clicks on the voice view to togglePlayback. refresh fills the texts
 * and options from questionViewEntry, passes each answer's userContent to setRecord, and then
 * attaches the inflated container. One MediaPlayer field is shared by togglePlayback, clearRecord,
 * releasePlayer and detach, and isPlay tracks whether it is playing. Assigning true to
 * isShowRecord re-runs setRecord for every answer.
 */
package com.wh.listen.speak.test.ui

import android.content.Context
import android.media.MediaPlayer
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.gardavio.eng100.base.ui.ViewClicks
import com.gardavio.eng100.base.utils.AudioUtils
import com.gardavio.eng100.base.utils.LevelLogger
import com.gardavio.eng100.base.view.VoiceLayoutView
import com.wh.app.config.R
import com.wh.tlbfb.qv.ui.base.BaseQuestionView
import java.io.File
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/*** 口语表达 */
open class OralExpressionLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseQuestionView(context, attrs, defStyleAttr) {

    var viewContainer: LinearLayout? = null
    var tvTopicTitle: TextView? = null
    var tvQuestionTitle: TextView? = null
    var llTopicQuestionContainer: RelativeLayout? = null
    var llOption: LinearLayout? = null
    var voiceSelfView: VoiceLayoutView? = null
    var rlRecord: RelativeLayout? = null
    var player: MediaPlayer? = null
    var isPlay = false
    var userContent: String = ""

    override fun initialize(context: Context) {
        // The layout is inflated without attaching it to this view; refresh adds it later.
        viewContainer =
            LayoutInflater.from(context).inflate(R.layout.layout_oral_expression, this, false) as LinearLayout
        tvTopicTitle = viewContainer?.findViewById(R.id.tvTopicTitle)
        tvQuestionTitle = viewContainer?.findViewById(R.id.tvQuestionTitle)
        llTopicQuestionContainer = viewContainer?.findViewById(R.id.llTopicQuestionContainer)
        llOption = viewContainer?.findViewById(R.id.llOption)
        rlRecord = viewContainer?.findViewById(R.id.rlRecord)
        voiceSelfView = viewContainer?.findViewById(R.id.voiceSelfView)
        ViewClicks.throttleClicks(object : ViewClicks.ClickCallback<View> {
            override fun accept(t: View?) {
                togglePlayback()
            }
        }, voiceSelfView)
        // The record row starts hidden, and only setRecord makes it visible.
        rlRecord?.visibility = GONE
    }

    override fun applyAttributes(attrs: AttributeSet) {
    }

    override fun refresh() {
        val topicTitle = questionViewEntry?.topicTitle
        if (TextUtils.isEmpty(topicTitle)) {
            tvTopicTitle?.visibility = GONE
        } else {
            tvTopicTitle?.visibility = VISIBLE
            tvTopicTitle?.text = topicTitle
        }
        // Each question entry overwrites tvQuestionTitle, so the last entry's text is shown.
        // Options from every entry are appended to llOption.
        questionViewEntry?.questionEntries?.forEach { entry ->
            val questionText = entry.questionText
            tvQuestionTitle?.text = questionText
            entry.optionEntries?.forEach { optionEntry ->
                val view = LayoutInflater.from(context).inflate(R.layout.item_text_option, llOption, false)
                val tvOptionFlag = view.findViewById<TextView>(R.id.tvOptionFlag)
                val tvOption = view.findViewById<TextView>(R.id.tvOption)
                // The tag keeps the bare flag, while the label shows it followed by a period, so a
                // flag F appears as "F.".
                view.tag = optionEntry?.flag
                tvOptionFlag.text = optionEntry.flag + "."
                tvOption.text = optionEntry.content
                llOption?.addView(view)
            }
            entry.answerEntries?.forEach { answerEntry ->
                val userContent = answerEntry?.userContent
                // userContent is asserted non-null here, so a null value throws
                // NullPointerException.
                setRecord(userContent!!)
            }
        }
        addView(viewContainer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun setRecord(userContent: String) {
        // When the recording is hidden, the path is not stored and the row is left as it is. A
        // later assignment of true to isShowRecord calls this method again.
        if (!isShowRecord) return
        LevelLogger.info("音频2：", userContent)
        if (!TextUtils.isEmpty(userContent)) {
            // 播放录音按钮
            voiceSelfView?.setVoice("")
            // The path is stored before the file check, so togglePlayback reads this value even
            // when the row ends up hidden.
            this.userContent = userContent
            rlRecord?.visibility = VISIBLE
            val file = File(userContent)
            if (file.isFile && file.exists()) {
                rlRecord?.visibility = VISIBLE
                // The duration is read from the file and shown on the voice view.
                val duration = AudioUtils.getAudioDuration(userContent)
                voiceSelfView?.setVoiceTime(duration)
            } else {
                rlRecord?.visibility = View.GONE
            }
        } else {
            rlRecord?.visibility = View.GONE
        }
    }

    fun togglePlayback() {
        try {
            // The stop branch keeps the stopped player. The next tap goes through the else branch,
            // which releases it and builds a new one.
            if (isPlay) {
                isPlay = false
                player?.stop()
                voiceSelfView?.stopAnimation()
            } else {
                // A stopped MediaPlayer must be prepared again before it can play, so this branch
                // discards any old instance and starts from a fresh idle player.
                if (player != null) {
                    isPlay = false
                    try { player?.stop() } catch (e: IllegalStateException) { e.printStackTrace() }
                    player?.reset()
                    player?.release()
                    player = null
                }
                player = MediaPlayer()
                // 当播放器准备好时触发的监听器
                player?.setOnPreparedListener {
                    isPlay = true
                    voiceSelfView?.startAnimation()
                    it?.start()
                }
                // 设置播放完成时的监听器
                player?.setOnCompletionListener {
                    isPlay = false
                    it?.stop()
                    voiceSelfView?.stopAnimation()
                }
                player?.setDataSource(userContent)
                // prepareAsync returns immediately, and playback begins in the prepared listener
                // above.
                player?.prepareAsync()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clearing empties the stored path and hides the row before the player is released.
     */
    fun clearRecord() {
        userContent = ""
        rlRecord?.visibility = View.GONE
        releasePlayer()
    }

    fun releasePlayer() {
        // The animation is stopped even when no player exists.
        voiceSelfView?.stopAnimation()
        if (player != null) {
            isPlay = false
            try { player?.stop() } catch (e: IllegalStateException) { e.printStackTrace() }
            player?.reset()
            player?.release()
            player = null
        }
    }

    override fun onViewEnableChanged(enable: Boolean) {

    }

    override fun onShowAnswersChanged(showAnswers: Boolean) {

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Releasing here stops playback and frees the player when the view leaves the window.
        releasePlayer()
    }

    /**
     * The delegate starts at true, so recordings are shown unless a caller sets this to false.
     */
    var isShowRecord: Boolean by ShowRecordObserver(this)

    class ShowRecordObserver(private val layout: OralExpressionLayout) : ObservableProperty<Boolean>(true) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            // ObservableProperty calls afterChange on every assignment, so any assignment of true
            // reapplies every answer's recording, even when the value was already true. Assigning
            // false changes nothing visible.
            if (newValue) {
                layout.questionViewEntry?.questionEntries?.forEach { entry ->
                    entry.answerEntries?.forEach { answerEntry ->
                        val userContent = answerEntry?.userContent
                        layout.setRecord(userContent!!)
                    }
                }
            }
        }
    }
}
