/*
 * Steps through a list of playback orders one at a time, where each order either plays a local
 * audio file with a PLMediaPlayer or runs a countdown in one-second steps. The progress bar,
 * countdown text, wave view and prompt text follow whichever order is current. setCurrentExecute
 * loads the list, and playNextOrder chooses what runs next. Audio completion and countdown end
 * both call playNextOrder again, so the sequence moves forward through callbacks until the list is
 * used up. quitExecute blocks that advance while paused, and a ticker reposted on the app handler
 * samples the player position for display.
 */
package com.wh.tlbfb.qv.ui

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.Checkable
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import com.pili.pldroid.player.PLMediaPlayer
import com.pili.pldroid.player.PLOnCompletionListener
import com.pili.pldroid.player.PLOnPreparedListener
import com.gardavio.eng100.base.common.PhoneReceiver
import com.gardavio.eng100.base.utils.ActivityUtils
import com.gardavio.eng100.base.utils.AudioFocusUtils
import com.gardavio.eng100.base.utils.DateTimeHelper
import com.gardavio.eng100.base.utils.LevelLogger
import com.gardavio.eng100.base.view.VoicePlayingView
import com.wh.app.config.R
import com.wh.tlbfb.qv.data.QuestionExecuteOrder
import com.wh.tlbfb.qv.common.lastClickTime
import com.wh.tlbfb.qv.ui.base.BaseComponentLayout
import com.wh.tlbfb.qv.ui.base.listener.CancellableRunnable
import com.wh.tlbfb.qv.ui.base.listener.QuestionLifecycleListener
import java.io.File
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import com.wh.tlbfb.qv.util.getAppHandler
import com.wh.tlbfb.qv.util.runOnUiThread
import com.wh.tlbfb.qv.common.singleClick

class AudioPlayerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseComponentLayout(context, attrs, defStyleAttr), QuestionLifecycleListener {

    /**
     * True from onStart until onPause or onFinish. onStart calls player.start() only while this is
     * false, and the ticker updates the display only while it is true.
     */
    private var playing = false
    /**
     * Each audio order gets its own player: onPrepare releases any earlier one and creates a new
     * one, and onFinish releases it and sets this to null. The play button uses null here to
     * choose between resuming and preparing again.
     */
    private var player: PLMediaPlayer? = null

    /**
     * While true, every call to playNextOrder returns at once, so the sequence stays on its
     * current order.
     */
    var quitExecute = false

    /**
     * Interval in milliseconds between ProgressTicker runs; 10 gives about 100 position samples
     * per second.
     */
    var delayMillis = 10L
    private var progressBar: ProgressBar? = null  // 进度条
    private var playButton: ImageButton? = null  // 播放按钮
    private var progressTicker: ProgressTicker? = null
    var eventListener: PlayerEventListener? = null
    var onQuestionExecuteListener: QuestionExecuteListener? = null
    private var phoneReceiver: PhoneReceiver? = null

    /**
     * Assigning true starts onPrepare at once if audioUrl is non-empty. Assigning false, or
     * assigning true with no URL, has no effect.
     */
    var isDirectly by DirectlyObservable(false)

    /**
     * Index of the next order to take from the list, not of the current one. playNextOrder
     * increments it after starting the order it has just fetched.
     */
    var currentExecuteIndex = 0
    /**
     * Null before the first order. While it is null, progress shows the raw player position and
     * pause or resume act on the player directly.
     */
    private var currentExecute: QuestionExecuteOrder? = null
    private val currentExecuteList: MutableList<QuestionExecuteOrder> = mutableListOf()

    /**
     * Read as a local file path by onPrepare. onFinish resets it to "" after a successful release,
     * and onPrepare replaces it with eventListener.getSourcePath() when the file is missing.
     */
    var audioUrl: String? = ""
    var actionEnable = true
    var tvPromptContent: TextView? = null  ///提示语

    var tvCountdown: TextView? = null

    var voicePlayView: VoicePlayingView? = null

    var audioDirPath: String? = null



    /**
     * Copies the given orders instead of keeping the caller's list, resets the index and current
     * order, and starts the first order straight away. An empty list goes directly to the ended
     * state in playNextOrder. Nothing starts while quitExecute is true.
     */
    fun setCurrentExecute(currentExecuteList: List<QuestionExecuteOrder>) {
        this.currentExecuteList.clear()
        this.currentExecuteList.addAll(currentExecuteList)
        currentExecuteIndex = 0
        currentExecute = null
        playNextOrder()
    }
    /**
     * afterChange runs on every assignment, even one that repeats the current value. Setting true
     * twice therefore prepares twice, and each onPrepare releases the previous player.
     */
    private inner class DirectlyObservable(initialValue: Boolean) :
        ObservableProperty<Boolean>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            if (newValue) {
                if (!audioUrl.isNullOrEmpty()) {
                    onPrepare()
                }
            }
        }
    }

    //音频进度条
    inner class ProgressTicker : CancellableRunnable {
        /**
         * Starts the loop by posting the first run; startProgressTicker calls this once on each
         * fresh ticker.
         */
        override fun onDone() {
            getAppHandler().post(this)
        }

        /**
         * run reposts itself before doing anything else, so removing the pending post here is the
         * only way the loop stops.
         */
        override fun onCancel() {
            getAppHandler().removeCallbacks(this)
        }

        /**
         * Reposting comes first so the loop keeps going while paused or with no player, and only
         * the display update is skipped. The position is read on the handler's thread, and the
         * views are set inside runOnUiThread.
         */
        override fun run() {
            getAppHandler().postDelayed(this, delayMillis)
            if (player != null && playing) {
                val position = player!!.currentPosition
                runOnUiThread {
                    if (currentExecute != null) {
                        // If the current order's isShowProgress is null, let skips the block and
                        // nothing is updated. If it is false, the bar stays at 0 and the text
                        // stays at "00:00".
                        currentExecute?.isShowProgress?.let { showProgress ->
                            if (showProgress) {
                                progressBar?.progress = position.toInt()
                                tvCountdown?.text =
                                    DateTimeHelper.formatHourMinuteSecond(position)

                            } else {
                                progressBar?.progress = 0
                                tvCountdown?.text = "00:00"

                            }
                        }
                    } else {
                        progressBar?.progress = position.toInt()

                    }
                    // A negative position leads to onResume, which stops and releases the player
                    // and reports onStop to eventListener.
                    if (position < 0) {
                        onResume()
                    }
                }
            }
        }
    }

    /**
     * Counts down in 1000 ms steps on the app handler. It shows the remaining time and uses the
     * bar as a draining gauge whose max is the full duration. Example: starting at 3000, three
     * runs show 3000, 2000 and 1000, and the fourth run finds 0 and calls finish.
     */
    inner class CountdownTimer(millisInFuture: Long) : Runnable {
        var remainingTime: Long = millisInFuture

        /**
         * Constructing the timer already shows the countdown and the bar and fills the bar.
         * Counting does not begin until start is called.
         */
        init {
            tvCountdown?.visibility = View.VISIBLE
            progressBar?.visibility = View.VISIBLE
            progressBar?.max = millisInFuture.toInt()
            progressBar?.progress = remainingTime.toInt()
        }

        fun start() {
            getAppHandler().post(this)
        }

        /**
         * Used to resume after a pause. At zero it clears timerTask and advances at once.
         * Otherwise it posts run without delay, so the display continues from the value after the
         * last one shown.
         */
        fun tick() {
            if (remainingTime == 0L) {
                timerTask = null
                playNextOrder()
            } else {
                getAppHandler().post(this)

            }
        }

        /**
         * Removes only the pending run; remainingTime keeps the value that counting resumes from.
         */
        fun pause() {
            if (remainingTime > 0) {
                getAppHandler().removeCallbacks(this)
            }

        }

        /**
         * Acts only at zero: it clears the display, drops timerTask, removes any run still pending
         * and advances the sequence.
         */
        fun finish() {
            if (remainingTime == 0L) {
                progressBar?.progress = 0
                tvCountdown?.text = "00:00"
                timerTask = null
                getAppHandler().removeCallbacks(this)
                playNextOrder()
            }

        }
        /**
         * The display update happens on the UI thread, and the next run is posted from there 1000
         * ms after that update.
         */
        override fun run() {
            runOnUiThread {
                if (remainingTime != 0L) {
                    // 更新剩余时间的显示
                    val minutesText = DateTimeHelper.formatHourMinuteSecond(remainingTime)
                    tvCountdown?.text = minutesText
                    progressBar?.progress = remainingTime.toInt()
                    remainingTime -= 1000 // 减去1秒
                    // 继续执行定时任务
                    getAppHandler().postDelayed(this, 1000)
                } else {
                    finish()
                }

            }
        }

    }

    /**
     * The countdown of the current type 1 order. It is set in playCurrentOrder and cleared when it
     * reaches zero or the view detaches, so pausePlayback and resumePlayback can find it.
     */
    var timerTask: CountdownTimer? = null


    /**
     * Cancels any existing ticker first, so at most one ticker loop from this layout is ever
     * posted.
     */
    fun startProgressTicker() {
        stopProgressTicker()
        progressTicker = ProgressTicker()
        progressTicker?.onDone()
    }

    fun stopProgressTicker() {
        progressTicker?.onCancel()
        progressTicker = null // 终止进度计时器
    }

    /**
     * The one place the sequence advances. Example with [audio with repeatNum 2, countdown]: the
     * first call plays the audio (repeatNum becomes 1, index 1). Its completion replays it
     * (repeatNum 0). The next completion starts the countdown (index 2), and the countdown's end
     * calls onAllExecuted.
     */
    fun playNextOrder() {
        if (!quitExecute) {
            if (currentExecuteList.size > 0) {
                playButton?.visibility = View.GONE
                // An audio order with repeats left plays again first. Otherwise, once the index
                // reaches the list size, no further order is played and the listener is told the
                // sequence is done.
                if (currentExecute?.type == 0 && currentExecute?.repeatNum!! > 0) {
                    playCurrentOrder()
                } else if (currentExecuteList.size <= currentExecuteIndex) {
                    // The index and currentExecute are left unchanged here, so any later call
                    // reports onAllExecuted again.
                    onQuestionExecuteListener?.onAllExecuted()
                } else {
                    currentExecute = currentExecuteList[currentExecuteIndex]
                    playCurrentOrder()
                    currentExecuteIndex++
                }
            } else {
                //没有音频播放指令，表示音频结束，视为执行结束
                voicePlayView?.visibility = View.VISIBLE
                voicePlayView?.stopWave()
                tvCountdown?.visibility = View.GONE
                tvPromptContent?.visibility = View.VISIBLE
                tvPromptContent?.text = "已结束"
                playButton?.visibility = View.GONE

            }
        }
    }

    /**
     * Type 0 plays audio and type 1 runs a countdown; any other type starts nothing.
     */
    fun playCurrentOrder() {
        when (currentExecute?.type) {
            //音频
            0 -> {
                val repeatNum = currentExecute?.repeatNum
                val currentProgressBar = currentExecute?.isShowProgress

                audioUrl = currentExecute?.audioUrl
                voicePlayView?.visibility = View.VISIBLE
                voicePlayView?.startWave()
                tvPromptContent?.visibility = View.VISIBLE
                tvPromptContent?.text = currentExecute?.playText
                if (currentProgressBar!!) {
                    tvCountdown?.visibility = View.VISIBLE

                } else {
                    tvCountdown?.visibility = View.GONE
                }
                if (currentExecute != null) {
                    // repeatNum is decremented before playback, so it counts the plays still left
                    // after this one. playNextOrder reads it when this play completes.
                    currentExecute!!.repeatNum = repeatNum!!.minus(1)
                }
                // onPrepare uses the audioUrl that was just set from this order.
                onPrepare()
            }

            //倒计时
            1 -> {
                val time = currentExecute?.time
                tvPromptContent?.visibility = View.VISIBLE
                tvPromptContent?.text = currentExecute?.text
                voicePlayView?.visibility = View.VISIBLE
                tvCountdown?.visibility = View.VISIBLE
                voicePlayView?.stopWave()
                var startTime: Long? = null
                if (time != null) {
                    // time is taken as seconds; for example, 5 becomes 5000 ms and is shown in
                    // five steps before the timer finishes.
                    startTime = (time * 1000).toLong()
                }
                timerTask = CountdownTimer(startTime!!)
                timerTask?.start()

            }

        }
    }


    /**
     * Clears quitExecute only when there is a current order. For audio it calls onStart, which
     * still requests focus and starts the ticker even if the player has already been released. For
     * a countdown, tick resumes the counting. With no current order, onStart resumes the player
     * directly.
     */
    fun resumePlayback() {
        if (currentExecute != null) {
            quitExecute = false
            when (currentExecute!!.type) {
                0 -> {
                    onStart()
                }
                1 -> {
                    if (timerTask != null) {
                        timerTask?.tick()
                    }
                }
            }
        } else {
            onStart()
        }
    }

    /**
     * quitExecute is set after pausing, so nothing advances the sequence until resumePlayback
     * runs. When there is no current order, quitExecute is left unchanged.
     */
    fun pausePlayback() {
        if (currentExecute != null) {
            when (currentExecute!!.type) {
                0 -> {
                    onPause()
                }
                1 -> {
                    if (timerTask != null) {
                        timerTask?.pause()
                    }
                }
            }
            quitExecute = true
        } else {
            onPause()
        }
    }

    /**
     * Builds a fresh player on each call. If the audioUrl file is missing, it asks eventListener
     * for a path. An empty answer returns early, leaving an unprepared player with playing false.
     * A path whose file also does not exist ends in onFinish, which releases that player.
     */
    override fun onPrepare() {
        player?.release()
        playing = false
        player = PLMediaPlayer(context)
        var file = File(audioUrl)
        if (!file.exists()) {
            audioUrl = eventListener?.getSourcePath()
            if (audioUrl.isNullOrEmpty()) {
                return
            }
            file = File(audioUrl)
            if (!file.exists()) {
                onFinish()
                return
            }
        }
        player?.setDataSource(file.path)
        player?.prepareAsync()
        // Playback starts from this callback through onStart, not from onPrepare itself.
        player?.setOnPreparedListener(object : PLOnPreparedListener {
            override fun onPrepared(preparedTime: Int) {
                onStart()
            }
        })
        player?.setOnCompletionListener(object : PLOnCompletionListener {
            // The player is stopped and released before the next order plays, so each order gets
            // its own player. onCompletion is reported last.
            override fun onCompletion() {
                // onResume runs first, so eventListener receives onStop before onCompletion.
                onResume()
                if (currentExecute != null) {
                    playNextOrder()
                }
                eventListener?.onCompletion()
            }
        })
    }

    /**
     * Requests focus with a new listener on every call. Any loss of focus pauses through
     * pausePlayback, and regaining focus resumes through resumePlayback. The bar's max is set to
     * the duration, so ticker positions map directly onto the bar.
     */
    override fun onStart() {
        AudioFocusUtils.requestAudioFocus(context, object : AudioManager.OnAudioFocusChangeListener {
            override fun onAudioFocusChange(focusChange: Int) {
                LevelLogger.info("AudioManager$focusChange")
                when (focusChange) {
                    // 长期失去焦点，表示播放器停止播放
                    AudioManager.AUDIOFOCUS_LOSS -> {
                        pausePlayback()
                    }
                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                        pausePlayback()
                    }
                    // 获得焦点失去暂停，表示重新播放
                    AudioManager.AUDIOFOCUS_GAIN -> {
                        resumePlayback()
                    }
                }
            }
        })
        player?.let {
            if (!playing) {
                it.start()
            }
            playing = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                progressBar?.progress = it.currentPosition.toInt()
            }

            progressBar?.max = it.duration.toInt()
            playButton?.setImageResource(R.drawable.ic_play_state)
        }
        startProgressTicker()
    }

    /**
     * Keeps the player and its position. With playing false, the next play-button click calls
     * onStart on this same player.
     */
    override fun onPause() {
        playButton?.setImageResource(R.drawable.ic_stop_state)
        player?.let {
            it.pause()
            playing = false
        }
        AudioFocusUtils.abandonAudioFocus()
        stopProgressTicker()
    }

    /**
     * Ends playback completely: it stops the player, stops the ticker, releases the player through
     * onFinish and then reports onStop.
     */
    override fun onResume() {
        LevelLogger.info("停止")
        playButton?.setImageResource(R.drawable.ic_stop_state)

        player?.stop()
        stopProgressTicker()
        onFinish()
        eventListener?.onStop()

    }

    /**
     * Clears the bar and, if a player exists, releases it. audioUrl is reset only when release
     * does not throw, but player and playing are reset in both cases.
     */
    override fun onFinish() {
        LevelLogger.info("销毁")

        progressBar?.max = 0
        progressBar?.progress = 0
        playButton?.setImageResource(R.drawable.ic_stop_state)

        player?.let {
            try {
                it.release()
                audioUrl = ""
            } catch (e: Exception) {
                e.printStackTrace()
            }
            AudioFocusUtils.abandonAudioFocus()
            player = null
            playing = false
        }
    }

    /**
     * Registers only once. Call start and end pause or resume playback only while
     * ActivityUtils.isBackground reports the app is not in the background. The receiver is
     * unregistered in onDetachedFromWindow.
     */
    private fun registerPhoneReceiver() {
        if (phoneReceiver == null) {
            var filter: IntentFilter = IntentFilter()//来电过滤器
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED)//电话状态
            filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL)//新的播出呼叫
            phoneReceiver = PhoneReceiver(object : PhoneReceiver.CallCallback {
                override fun onCallStart() {
                    if (!ActivityUtils.isBackground(context)) {
                        pausePlayback()
                    }
                }

                override fun onCallEnd() {
                    if (!ActivityUtils.isBackground(context)) {
                        resumePlayback()
                    }

                }
            })
            context.registerReceiver(phoneReceiver, filter)
        }
    }

    override fun applyAttributes(attrs: AttributeSet) {

    }

    /**
     * The layout is inflated without being attached and then added with addView. The wave, prompt
     * and countdown stay hidden until an order shows them.
     */
    override fun initialize(context: Context) {
        registerPhoneReceiver()
        val view = LayoutInflater.from(context).inflate(R.layout.audio_control_view, this, false)
        progressBar = view.findViewById(R.id.audioProgressBar)
        playButton = view.findViewById(R.id.imageButton)
        voicePlayView = view.findViewById(R.id.voicePlayView)
        tvPromptContent = view.findViewById(R.id.tvPromptContent)
        tvCountdown = view.findViewById(R.id.tvCountdown)

        voicePlayView?.visibility = View.GONE
        tvPromptContent?.visibility = View.GONE
        tvCountdown?.visibility = View.GONE


        // This hidden button seeks to 3000 ms before the end of the duration.
        view.findViewById<Button>(R.id.tvActionClick)?.singleClick {
            player?.let {
                val duration = it.duration
                it.seekTo(duration - 3000)
            }
        }
        view.findViewById<Button>(R.id.tvActionClick)?.visibility = View.GONE
        playButton?.setImageResource(R.drawable.ic_stop_state)
        playButton?.let {
            // Play-button clicks go through the throttle with a 300 ms window.
            it.setOnClickListener(ThrottledClickListener(it, 300, this))
        }
        addView(view)
    }

    override fun refresh() {

    }


    override fun onViewEnableChanged(enabled: Boolean) {
        playButton?.isEnabled = false

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

    }

    /**
     * Removes the ticker and countdown posts so the handler stops calling into this layout. It
     * then releases the player and unregisters the phone receiver.
     */
    override fun onDetachedFromWindow() {
        stopProgressTicker()
        timerTask?.let { getAppHandler().removeCallbacks(it) }
        timerTask = null
        onFinish()

        phoneReceiver?.let {
            context.unregisterReceiver(it)
            phoneReceiver = null
        }
        super.onDetachedFromWindow()
    }

    /**
     * 用于解决快速双击手动播放行为
     */
    class ThrottledClickListener(
        private val target: View,
        private val delay: Long,
        private val layout: AudioPlayerLayout
    ) : View.OnClickListener {

        /**
         * Ignores a click that comes within delay ms of the last accepted one, unless target is
         * Checkable. With delay 300, clicks at 1000, 1200 and 1400 ms: 1200 is ignored and 1400 is
         * accepted. lastClickTime is updated even when actionEnable is false and the click then
         * does nothing.
         */
        override fun onClick(v: View?) {
            val now = System.currentTimeMillis()
            // Checkable 型控件不做防抖
            if (now - target.lastClickTime > delay || target is Checkable) {
                target.lastClickTime = now
                (target as ImageButton).apply {
                    if (layout.actionEnable) {
                        if (layout.playing) {
                            layout.onPause()
                        } else {
                            if (layout.player != null) {
                                layout.quitExecute = false
                                layout.onStart()
                            } else {
                                layout.onPrepare()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * onStop follows each teardown in onResume. getSourcePath is the fallback path used when the
     * audioUrl file is missing. onCompletion follows each finished audio play.
     */
    interface PlayerEventListener {
        fun onStop()
        fun getSourcePath(): String
        fun onCompletion()



    }

    /**
     * Called from playNextOrder once the index passes the end of a non-empty list.
     */
    interface QuestionExecuteListener {
        /**
         * 全部指令执行完毕
         */
        fun onAllExecuted()
    }
}
