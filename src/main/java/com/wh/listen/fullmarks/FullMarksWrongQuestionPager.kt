/*
 * Adds an audio control strip (play icon, progress bar, elapsed and total time) to a question
 * pager and keeps it in step with playback that is driven from outside. The host pushes player
 * state in through setLoading, setDuration, setCurrentProgress, pauseAudio and resumeAudio. Taps
 * on the play icon and the finish hook report back through OnActionPlayListener. The views are
 * inflated in onViewCreated and must exist before onPrepareQuestions attaches them, and the paused
 * and loading flags decide which icon is shown.
 */
package com.wh.listen.fullmarks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.utils.DateTimeHelper
import com.wh.tlbfb.qv.common.lastClickTime
import com.wh.tlbfb.qv.ui.base.BaseQuestionPager

class FullMarksWrongQuestionPager : BaseQuestionPager() {
    private var audioControllerView: View? = null
    private var playIcon: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var currentProgressText: TextView? = null
    private var durationText: TextView? = null
    /**
     * When true the icon shows vector_play_start, and when false it shows vector_play_pause.
     */
    private var paused = false
    private var loading = false

    /**
     * Receives play toggles and topic ends, keyed by this pager's position or maxQuestionNo.
     */
    var onActionPlayListener: OnActionPlayListener? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Inflated without a parent, so its size comes from the layout params given when
        // onPrepareQuestions adds it.
        audioControllerView = LayoutInflater.from(context).inflate(R.layout.common_audio_controller, null)
        playIcon = audioControllerView?.findViewById(R.id.imageAudioPlay)
        progressBar = audioControllerView?.findViewById(R.id.audioProgressBar)
        currentProgressText = audioControllerView?.findViewById(R.id.tvCurrentProgress)
        durationText = audioControllerView?.findViewById(R.id.tvDuration)
    }

    override fun onPrepareQuestions(llController: LinearLayout) {
        super.onPrepareQuestions(llController)
        // The !! needs onViewCreated to have run first, and the index check keeps the strip from
        // being added to this layout twice when questions are prepared again.
        if (llController.indexOfChild(audioControllerView!!) == -1) {
            llController.addView(audioControllerView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                AndroidUtils.getDimensionPixelSize(R.dimen.x40)
            ))
        }
        currentProgressText?.text = "0"
        durationText?.text = "0s"
        // Each prepare installs a new listener in place of the old one, with a 300 ms throttle.
        playIcon?.let { it.setOnClickListener(ThrottledClickListener(it, 300, this)) }
    }

    // Ignores clicks repeated within throttleMillis, then toggles playback.
    class ThrottledClickListener(
        private val targetView: View,
        private val throttleMillis: Long,
        private val pager: FullMarksWrongQuestionPager
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val currentTimeMillis = System.currentTimeMillis()
            // A click within throttleMillis of the last recorded one is dropped, and a Checkable
            // target skips this check. For example, with the last click at 1000 ms, a click at
            // 1200 ms gives 200, which is not above 300, so it is ignored; a click at 1400 ms is
            // accepted.
            if (currentTimeMillis - targetView.lastClickTime > throttleMillis || targetView is Checkable) {
                targetView.lastClickTime = currentTimeMillis
                // The cast needs the target to be an ImageView, which holds for playIcon.
                val imageView = targetView as ImageView
                if (pager.paused) {
                    pager.paused = false
                    imageView.setImageResource(R.drawable.vector_play_pause)
                } else {
                    pager.paused = true
                    imageView.setImageResource(R.drawable.vector_play_start)
                }
                // Reports the new state only after the icon has been swapped.
                pager.onActionPlayListener?.onPlayStateChanged(pager.position, pager.paused)
            }
        }
    }

    private var loadingAnimation: RotateAnimation? = null

    /**
     * Spins the icon about its center once per 800 ms, forever and at a steady speed, building a
     * fresh animation on each call.
     */
    private fun startLoadingAnimation() {
        loadingAnimation = RotateAnimation(
            0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        loadingAnimation?.duration = 800
        loadingAnimation?.fillAfter = true
        loadingAnimation?.repeatMode = Animation.RESTART
        loadingAnimation?.interpolator = LinearInterpolator()
        loadingAnimation?.repeatCount = Animation.INFINITE
        playIcon?.animation = loadingAnimation
        loadingAnimation?.start()
    }

    fun setLoading(loading: Boolean) {
        // An unchanged value returns early, so repeated loading calls do not restart the spin.
        if (loading == this.loading) return
        this.loading = loading
        if (this.loading) {
            playIcon?.setImageResource(R.drawable.vector_audio_reload)
            startLoadingAnimation()
        } else {
            // After cancelling, the icon goes back to the one that matches paused.
            loadingAnimation?.cancel()
            if (paused) {
                playIcon?.setImageResource(R.drawable.vector_play_start)
            } else {
                playIcon?.setImageResource(R.drawable.vector_play_pause)
            }
        }
    }

    fun setCurrentProgress(progress: Int) {
        // Progress uses the same scale as the duration given to setDuration, which sets the bar's
        // max.
        progressBar?.progress = progress
        currentProgressText?.text = DateTimeHelper.formatSecondsFloat(progress.toLong()).toString()
    }

    fun setDuration(duration: Int) {
        progressBar?.max = duration
        // The total time gets an "s" suffix, while the current progress text does not.
        durationText?.text = DateTimeHelper.formatSecondsFloat(duration.toLong()) + "s"
    }

    fun pauseAudio() {
        // This guard keeps the listener from being told twice about the same pause.
        if (paused) return
        paused = true
        playIcon?.setImageResource(R.drawable.vector_play_start)
        onActionPlayListener?.onPlayStateChanged(position, paused)
    }

    fun resumeAudio() {
        if (paused) {
            paused = false
            playIcon?.setImageResource(R.drawable.vector_play_pause)
            onActionPlayListener?.onPlayStateChanged(position, paused)
        }

        // Loading is always cleared, even when playback was not paused.
        setLoading(false)
    }

    /**
     * These only change the icon and leave paused and the listener untouched.
     */
    fun showPlayIcon() {
        playIcon?.setImageResource(R.drawable.vector_play_start)
    }

    fun showPauseIcon() {
        playIcon?.setImageResource(R.drawable.vector_play_pause)
    }

    /**
     * Walks groups, then topics, then audios in order and returns the url of the first audio with
     * non-empty originalText. Null lists are skipped, and null is returned when nothing matches.
     */
    fun getFirstAudioUrl(): String? {
        slide?.groupList?.forEach {
            it.topicList?.forEach { topic ->
                topic.audios?.forEach { audio ->
                    if (!audio.originalText.isNullOrEmpty()) {
                        return audio.url
                    }
                }
            }
        }
        return null
    }


    interface OnActionPlayListener {
        // 播放状态改变
        fun onPlayStateChanged(questionNo: Int, paused: Boolean)

        fun onTopicEnded(questionNo: Int)
    }


    override fun onAfterQuestionAdded(llController: LinearLayout) {
        super.onAfterQuestionAdded(llController)
    }

    /**
     * Always false for this pager.
     */
    val isNeedReadVoice: Boolean
        get() = false

    fun onQuestionsReset() {
        resumeAudio()
        setCurrentProgress(0)
    }

    /**
     * Resets the strip the same way onQuestionsReset does, then reports maxQuestionNo as the ended
     * topic.
     */
    fun onQuestionsFinished() {
        resumeAudio()
        setCurrentProgress(0)
        onActionPlayListener?.onTopicEnded(maxQuestionNo)
    }
}
