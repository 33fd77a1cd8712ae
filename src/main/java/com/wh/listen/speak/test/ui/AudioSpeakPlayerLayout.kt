/*
 * Drives a spoken-test widget that steps through a list of QuestionExecuteOrder entries: type 0
 * plays an audio file, type 1 runs a countdown, and type 2 records an mp3 answer under a
 * countdown. setCurrentExecute loads the list and calls playNextExecute, and each finished step
 * (media completion, a countdown reaching zero, or the recorder's end callback) calls it again
 * until onAllExecuted fires. stopExecute and resume pause and continue the current step, driven by
 * audio-focus changes, phone calls and callers. While paused, quitExecute and resumePauseExecute
 * hold back any advance. initialize must run first: it inflates the child views and registers the
 * phone receiver.
 */
package com.wh.listen.speak.test.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.Checkable
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.pili.pldroid.player.PLMediaPlayer
import com.gardavio.eng100.base.common.PhoneReceiver
import com.gardavio.eng100.base.utils.ActivityUtils
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.utils.AudioFocusUtils
import com.gardavio.eng100.base.utils.DateTimeHelper
import com.gardavio.eng100.base.utils.FileHelper
import com.gardavio.eng100.base.utils.LevelLogger
import com.gardavio.eng100.base.utils.ToastUtils
import com.gardavio.eng100.base.view.VoicePlayingView
import com.gardavio.eng100.base.view.VoiceSpeakView
import com.wh.chvoxlib.AIRecord
import com.wh.eng100.media.RecordListener
import com.wh.listen.speak.test.R
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.QuestionExecuteOrder
import com.wh.tlbfb.qv.common.singleClick
import com.wh.tlbfb.qv.common.lastClickTime
import com.wh.tlbfb.qv.ui.base.BaseComponentLayout
import com.wh.tlbfb.qv.ui.base.listener.CancellableRunnable
import com.wh.tlbfb.qv.ui.base.listener.QuestionLifecycleListener
import com.wh.tlbfb.qv.util.getAppHandler
import com.wh.tlbfb.qv.util.runOnUiThread
import java.io.File
import kotlin.properties.Delegates

/**
 * A new PLMediaPlayer is created for each playback and released when it stops or completes, so
 * mediaPlayer being null means nothing is loaded. The recorder, the countdown and the progress
 * ticker post to the app handler and must be cancelled when the view detaches.
 */
class AudioSpeakPlayerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseComponentLayout(context, attrs, defStyleAttr), QuestionLifecycleListener {

    private var mediaPlayer: PLMediaPlayer? = null
    private var progressBar: ProgressBar? = null
    private var controlButton: ImageButton? = null
    var eventListener: PlayerEventListener? = null
    var onQuestionExecuteListener: OnQuestionExecuteListener? = null
    /**
     * Holds a private copy of the orders, so later changes to the caller's list do not affect the
     * running sequence.
     */
    private var currentExecuteList: MutableList<QuestionExecuteOrder> = mutableListOf()
    var onRecordEventListener: RecordEventListener? = null
    /**
     * True only between a successful start and a pause or release. The progress ticker reads this
     * flag, and the control button uses it to choose between pausing and starting.
     */
    private var playing: Boolean = false
    var voicePlayView: VoicePlayingView? = null
    var tvPromptContent: TextView? = null
    var tvCountdown: TextView? = null
    var voiceSpeakView: VoiceSpeakView? = null
    var voiceSpeakLayout: VoiceSpeakView? = null
    var rlAudioPlayer: RelativeLayout? = null
    var rlPracticeRecord: RelativeLayout? = null
    var tvPromptRecord: TextView? = null
    /**
     * The order now running, or null when the view is used as a plain player. Many branches check
     * it to choose between order-driven behaviour and simple play or pause.
     */
    private var currentOrder: QuestionExecuteOrder? = null
    var timerTask: CountdownTimer? = null
    /**
     * Set by playNextExecute when it is called while quitExecute is true. resume then performs
     * that deferred advance instead of resuming the step.
     */
    var resumePauseExecute = false
    /**
     * Set by stopExecute and cleared by resume. While it is true, playNextExecute records a
     * pending advance instead of moving on.
     */
    var quitExecute = false
    var audioUrl: String? = ""
    var ucode: String? = ""
    var record: AIRecord? = null
    private var recordTime = 0
    var currentExecuteIndex = 0

    /**
     * Setting this to true starts playback at once through onPrepare, but only if an audio path is
     * already set. Setting it to false does nothing.
     */
    var isDirectly: Boolean by Delegates.observable(false) { _, _, newValue ->
        if (newValue && !audioUrl.isNullOrEmpty()) {
            onPrepare()
        }
    }
    private var playTicker: ProgressTicker? = null
    private var phoneReceiver: PhoneReceiver? = null
    var actionEnable = true

    /**
     * Period, in milliseconds, at which ProgressTicker re-posts itself while it runs.
     */
    var delayMillis = 10L

    /**
     * Replaces the order list, resets the index and the current order, and starts the first order
     * right away.
     */
    fun setCurrentExecute(currentExecuteList: List<QuestionExecuteOrder>) {
        this.currentExecuteList.clear()
        this.currentExecuteList.addAll(currentExecuteList)
        currentExecuteIndex = 0
        currentOrder = null
        playNextExecute()
    }

    /**
     * Lazily builds the player. If the stored path is not an existing file, it asks eventListener
     * for one. An empty answer quietly drops the new player, and a path that still does not exist
     * shows a toast and runs onFinish. On completion, onResume releases the player and clears
     * audioUrl before playNextExecute runs, so the next order's playCurrent sets a fresh path and
     * builds a new player.
     */
    override fun onPrepare() {
        if (mediaPlayer == null) {
            mediaPlayer = PLMediaPlayer(context)
            var file = File(audioUrl)
            // 检查文件是否存在
            if (!file.exists()) {
                audioUrl = eventListener?.provideAudioUrl()
                if (audioUrl.isNullOrEmpty()) {
                    mediaPlayer?.release()
                    mediaPlayer = null
                    return
                }
                // 检查文件是否存在
                file = File(audioUrl)
                if (!file.exists()) {
                    ToastUtils.showShortToast("音频文件不存在！")
                    onFinish()
                    return
                }
            }
            mediaPlayer?.setDataSource(file.path)
            mediaPlayer?.prepareAsync()
            mediaPlayer?.setOnPreparedListener { onStart() }
            mediaPlayer?.setOnCompletionListener {
                onResume()
                if (currentOrder != null) playNextExecute()
                eventListener?.onCompleted()
            }
        } else {
            // A player already exists here, so only playback is started.
            onStart()
        }
    }

    /**
     * Reverses stopExecute. If an advance was deferred during the pause, it runs now. Otherwise
     * type 0 continues playback, type 1 reposts its countdown from the remaining time, and type 2
     * starts a new recording, whose setup deletes the old file. With no current order, it simply
     * restarts playback.
     */
    fun resume() {
        if (currentOrder != null) {
            quitExecute = false
            if (resumePauseExecute) {
                resumePauseExecute = false
                playNextExecute()
            } else if (currentOrder != null) {
                when (currentOrder?.type) {
                    0 -> onStart() //自己控制播放
                    1 -> timerTask?.advance()
                    2 -> startRecording()
                    else -> {}
                }
            }
        } else {
            onStart()
        }
    }

    /**
     * Pauses the current step without losing it. A recording (type 2) cannot pause, so it is
     * stopped and its countdown callbacks are removed. Its end callback then sees quitExecute and
     * defers the advance to resume.
     */
    fun stopExecute() {
        if (currentOrder != null) {
            if (currentOrder != null) {
                when (currentOrder?.type) {
                    0 -> onPause() //自己控制播放
                    1 -> timerTask?.pauseCountdown()
                    2 -> {
                        quitExecute = true
                        cancelTimerTask()
                        record?.stopRecord()
                    }

                    else -> {}
                }
            }
            quitExecute = true
        } else {
            onPause()
        }
    }

    /**
     * Each start requests audio focus. Losing focus, permanently or briefly, pauses the sequence,
     * and regaining it resumes it. When no player exists but an order is active, playCurrent
     * replays that order, which for type 0 uses up another repeat.
     */
    override fun onStart() {
        AudioFocusUtils.requestAudioFocus(context) {
            LevelLogger.info("AudioManager" + it)
            when (it) {
                android.media.AudioManager.AUDIOFOCUS_LOSS -> {
                    stopExecute()
                }

                android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    stopExecute()
                }

                android.media.AudioManager.AUDIOFOCUS_GAIN -> {
                    resume()
                }
            }
        }
        if (mediaPlayer != null) {
            mediaPlayer?.let {
                it.start()
                playing = true
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    progressBar?.min = 0
                }
                // The progress bar works in player milliseconds, so the ticker can write
                // currentPosition into it directly.
                progressBar?.max = it.duration.toInt()
                controlButton?.setImageResource(R.drawable.ic_play_state)
                startTimer()
            }
        } else {
            if (currentOrder != null) {
                playCurrent()
            }
        }
    }

    /**
     * Unlike onResume, this keeps the player and its position so that onStart can continue. It
     * also releases audio focus and stops the progress ticker.
     */
    override fun onPause() {
        controlButton?.setImageResource(R.drawable.ic_stop_state)
        mediaPlayer?.let {
            it.pause()
            playing = false
        }
        AudioFocusUtils.abandonAudioFocus()
        stopTimer()
    }

    /**
     * Stops playback, fully releases the player through onFinish, then tells eventListener that
     * playback stopped. The completion listener also calls this before it advances the order list.
     */
    override fun onResume() {
        LevelLogger.info("停止")
        controlButton?.setImageResource(R.drawable.ic_stop_state)
        mediaPlayer?.stop()
        stopTimer()
        onFinish()
        eventListener?.onStopped()
    }

    /**
     * Resets the progress display and clears audioUrl. It stops and releases the player; errors
     * from a player in an invalid state are only printed. It also stops and drops any active
     * recorder. Afterwards the next onPrepare builds everything from scratch.
     */
    override fun onFinish() {
        LevelLogger.info("销毁")
        audioUrl = ""
        progressBar?.max = 0
        progressBar?.progress = 0
        controlButton?.setImageResource(R.drawable.ic_stop_state)
        mediaPlayer?.let {
            // 停止播放
            try {
                it.stop()
                // 释放资源
                it.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            AudioFocusUtils.abandonAudioFocus()
            mediaPlayer = null
            playing = false
        }

        record?.let {
            it.stopRecord()
            record = null
        }

    }

    // 来电时暂停，通话结束后继续
    private fun registerPhoneReceiver() {
        // Registers at most once. The receiver is unregistered and cleared in
        // onDetachedFromWindow. Call events are ignored while the app is in the background.
        if (phoneReceiver == null) {
            val filter = IntentFilter()
            filter.addAction("android.intent.action.PHONE_STATE")
            filter.addAction("android.intent.action.NEW_OUTGOING_CALL")
            phoneReceiver = PhoneReceiver(object : PhoneReceiver.CallCallback {
                override fun onCallStart() {
                    if (!ActivityUtils.isBackground(context)) {
                        stopExecute()
                    }
                }

                override fun onCallEnd() {
                    if (!ActivityUtils.isBackground(context)) {
                        resume()
                    }
                }
            })
            context.registerReceiver(phoneReceiver, filter)
        }
    }

    override fun onViewEnableChanged(enable: Boolean) {
        controlButton?.isEnabled = enable
    }

    @SuppressLint("SetTextI18n")
    override fun applyAttributes(attrs: AttributeSet) {
    }

    /**
     * Registers the phone receiver, inflates the layout without attaching it, then adds it with
     * addView. All child views start hidden except the progress bar and control button.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun initialize(context: Context) {
        registerPhoneReceiver()
        val view =
            LayoutInflater.from(context).inflate(R.layout.audio_speak_control_view, this, false)
        progressBar = view.findViewById(R.id.audioProgressBar)
        controlButton = view.findViewById(R.id.imageButton)
        voicePlayView = view.findViewById(R.id.voicePlayView)
        tvPromptContent = view.findViewById(R.id.tvPromptContent)
        tvCountdown = view.findViewById(R.id.tvCountdown)
        voiceSpeakView = view.findViewById(R.id.voiceSpeakView)
        voiceSpeakLayout = view.findViewById(R.id.voiceSpeakLayout)
        rlAudioPlayer = view.findViewById(R.id.rlAudioPlayer)
        rlPracticeRecord = view.findViewById(R.id.rlPracticeRecord)
        tvPromptRecord = view.findViewById(R.id.tvPromptRecord)
        voicePlayView?.visibility = GONE
        tvPromptContent?.visibility = GONE
        tvCountdown?.visibility = GONE
        voiceSpeakView?.visibility = GONE
        voiceSpeakView?.stopSpread()
        rlPracticeRecord?.visibility = GONE
        // 初始化其他UI元素和控件逻辑
        val buttonClick: Button? = view.findViewById(R.id.tvActionClick)
        // Seeks to 3 seconds before the end, for example to 57000 ms for a 60000 ms track. The
        // button is hidden right after this setup.
        buttonClick?.let {
            it.singleClick {
                mediaPlayer?.let {
                    mediaPlayer?.seekTo(it.duration - 3000)
                }
            }
        }
        buttonClick?.visibility = GONE
        controlButton?.setImageResource(R.drawable.ic_stop_state)
        // Clicks closer than 300 ms to the previous one are dropped, unless the button is
        // Checkable. When actionEnable is false, clicks do nothing.
        controlButton?.let { button ->
            button.setOnClickListener {
                // 获取当前时间
                val currentTime = System.currentTimeMillis()

                // 检查点击间隔
                if (currentTime - button.lastClickTime > 300 || button is Checkable) {
                    button.lastClickTime = currentTime

                    // 正常处理点击事件
                    if (actionEnable) {
                        if (playing) {
                            onPause()
                        } else {
                            if (mediaPlayer != null) {
                                onStart()
                            } else {
                                //第一次点播放
                                onPrepare()
                            }
                        }
                    }
                }
            }
        }
        addView(view)
    }

    override fun refresh() {
    }


    // 隐藏播放控件
    fun hideControlForType(type: Int) {
        // Every listed type hides the button, and only TEST also disables it. Types not listed
        // leave it unchanged.
        if (type == AnswerTypeEntry.PRACTICE.type) {
            controlButton?.isEnabled = true
            controlButton?.visibility = View.INVISIBLE
        } else if (type == AnswerTypeEntry.TEST.type) {
            controlButton?.isEnabled = false
            controlButton?.visibility = View.INVISIBLE
        } else if (type == AnswerTypeEntry.REVIEW.type) {
            controlButton?.isEnabled = true
            controlButton?.visibility = View.INVISIBLE
        }
    }

    // 显示播放控件
    fun showControlForType(type: Int) {
        // PRACTICE and REVIEW show and enable the button, while TEST keeps it hidden and disabled.
        // Other types leave it unchanged.
        if (type == AnswerTypeEntry.PRACTICE.type) {
            controlButton?.isEnabled = true
            controlButton?.visibility = View.VISIBLE
        } else if (type == AnswerTypeEntry.TEST.type) {
            controlButton?.isEnabled = false
            controlButton?.visibility = View.INVISIBLE
        } else if (type == AnswerTypeEntry.REVIEW.type) {
            controlButton?.isEnabled = true
            controlButton?.visibility = View.VISIBLE
        }
    }

    interface PlayerEventListener {
        //提供外部音频
        fun provideAudioUrl(): String

        //自动播放结束
        fun onCompleted()

        fun onStopped()
    }

    interface OnQuestionExecuteListener {
        fun onAllExecuted()
    }

    interface RecordEventListener {
        fun onRecordStart()
        fun resolveRecordPath(rootPath: String?, code: String?): String
        fun onRecordEnd(recordFile: String)
    }

    /**
     * Polls the player position. onDone schedules the first run and onCancel removes pending runs.
     * Each run schedules the next one before it does any work, so polling continues until
     * stopTimer cancels it.
     */
    inner class ProgressTicker : CancellableRunnable {
        override fun onDone() {
            getAppHandler().post(this)
        }

        override fun onCancel() {
            getAppHandler().removeCallbacks(this)
        }

        override fun run() {
            getAppHandler().postDelayed(this, delayMillis)
            // The position is read only while playing is true. The UI update follows
            // isShowProgress when an order is active: true shows the live position, false pins the
            // display at zero, and null leaves the display as it is.
            if (mediaPlayer != null && playing) {
                val playingPos = mediaPlayer!!.currentPosition
                runOnUiThread {
                    if (currentOrder != null) {
                        currentOrder?.isShowProgress?.let {
                            if (it) {
                                progressBar?.progress = playingPos.toInt()
                                tvCountdown?.text = DateTimeHelper.formatHourMinuteSecond(playingPos)
                            } else {
                                progressBar?.progress = 0
                                tvCountdown?.text = "00:00"
                            }
                        }
                    } else {
                        progressBar?.progress = playingPos.toInt()
                    }
                }
            }
        }
    }

    /**
     * Cancels any held ticker before creating a new one, so this view never keeps two tickers
     * running.
     */
    fun startTimer() {
        stopTimer()
        playTicker = ProgressTicker()
        playTicker?.onDone()
    }

    fun stopTimer() {
        playTicker?.onCancel()
        playTicker = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    /**
     * Stops the ticker and the countdown, releases the player and recorder, then unregisters the
     * phone receiver. All of this happens before the superclass detach.
     */
    override fun onDetachedFromWindow() {
        stopTimer()
        cancelTimerTask()
        onFinish()
        stopRecordOnly()
        if (phoneReceiver != null) {
            context.unregisterReceiver(phoneReceiver)
            phoneReceiver = null
        }
        super.onDetachedFromWindow()
    }

    /**
     * A repeating audio order is replayed before the index moves. playCurrent lowers repeatNum
     * before each play, so repeatNum 2 plays twice: 2 becomes 1 on the first play, 1 becomes 0 on
     * the replay, and on the next completion 0 makes the index advance. The control button stays
     * hidden while orders are running.
     */
    fun playNextExecute() {
        if (quitExecute) {
            resumePauseExecute = true
        } else {
            // An empty list shows the finished state. An index past the end, once the current
            // audio order has no repeats left, reports that every order has run.
            if (currentExecuteList.size > 0) {
                controlButton?.visibility = View.GONE
                //重复播放
                if (currentOrder != null && currentOrder?.type == 0) {
                    if (currentOrder?.repeatNum!! > 0) {
                        playCurrent()
                        return
                    }
                }
                if (currentExecuteList.size <= currentExecuteIndex) {
                    onQuestionExecuteListener?.onAllExecuted()
                } else {
                    currentOrder = currentExecuteList[currentExecuteIndex]
                    playCurrent()
                    // The index is increased after playCurrent. A type 1 or type 2 step therefore
                    // returns here at once, and its finish callback later calls playNextExecute
                    // with the index already pointing past it.
                    currentExecuteIndex++
                }
            } else {
                showFinished()
            }
        }
    }

    /**
     * Used when the order list is empty. It shows a still wave and the finished prompt, and hides
     * the countdown, speaking animation and control button.
     */
    fun showFinished() {
        voicePlayView?.visibility = VISIBLE
        voicePlayView?.stopWave()
        voiceSpeakView?.visibility = GONE
        voiceSpeakView?.stopSpread()
        tvCountdown?.visibility = GONE
        tvPromptContent?.visibility = VISIBLE
        tvPromptContent?.text = "已结束"
        controlButton?.visibility = View.GONE
    }

    /**
     * Order types not shown here do nothing and never advance the sequence.
     */
    fun playCurrent() {
        when (currentOrder?.type) {
            0 -> {
                val showProgress = currentOrder?.isShowProgress
                this.audioUrl = currentOrder?.audioUrl
                voicePlayView?.visibility = VISIBLE
                voicePlayView?.startWave()
                tvPromptContent?.visibility = VISIBLE
                tvPromptContent?.text = currentOrder?.playText
                // isShowProgress must be non-null for audio orders, or this throws.
                if (showProgress!!) {
                    tvCountdown?.visibility = VISIBLE
                } else {
                    tvCountdown?.visibility = GONE
                }
                currentOrder?.let {
                    // Uses up one repeat before playing, so playNextExecute only replays while
                    // repeats remain.
                    it.repeatNum = it.repeatNum!! - 1
                }
                onPrepare()
            }

            // Starts a countdown of time seconds, for example time 15 gives 15000 ms. When it
            // reaches zero, finishCountdown advances the sequence. When time is exactly 2, the
            // prompt text is replaced by a fixed label.
            1 -> {
                val time = currentOrder?.time
                tvPromptContent?.visibility = VISIBLE
                tvPromptContent?.text = currentOrder?.text
                voiceSpeakView?.visibility = GONE
                voiceSpeakView?.stopSpread()
                voicePlayView?.visibility = VISIBLE
                voicePlayView?.stopWave()
                tvCountdown?.visibility = VISIBLE
                if (time == 2) {
                    tvPromptContent?.text = "第二遍"
                }
                val longValue = time?.times(1000)?.toLong()!!
                timerTask = CountdownTimer(longValue)
                timerTask?.start()
            }

            2 -> {
                startRecording()
            }

            else -> {}
        }
    }

    /**
     * Deletes any file at the resolved path, then records mp3 into it through the shared AIRecord
     * instance. The countdown begins only when the recorder reports that it started. When the
     * countdown hits zero, finishCountdown stops the recorder but does not advance a type 2 order.
     * The end callback advances the order once the file exists.
     */
    fun startRecording() {
        val code = currentOrder?.code
        val rootPath = currentOrder?.rootPath
        val time = currentOrder?.time
        tvPromptContent?.visibility = VISIBLE
        tvPromptContent?.text = currentOrder?.text
        voicePlayView?.visibility = GONE
        voiceSpeakView?.clickEnable = false
        voicePlayView?.stopWave()
        val path = onRecordEventListener?.resolveRecordPath(rootPath, code)
        val file = File(path)
        FileHelper.deleteFile(file.path)

        val builder = AIRecord.Builder(context)
        builder.setAudioPath(file.path)
        builder.setAudioType("mp3")
        builder.setOnAIRecordListener(object : RecordListener {
            override fun onStartRecord() {
                runOnUiThread {
                    onRecordEventListener?.onRecordStart()
                    voiceSpeakView?.visibility = VISIBLE
                    voiceSpeakView?.startSpread()
                    val longValue = time?.times(1000)?.toLong()!!
                    timerTask = CountdownTimer(longValue)
                    timerTask?.start()
                }
            }

            override fun onRecording(buffer: ByteArray?, volume: Double) {
                LevelLogger.debug("录音：$volume")
            }

            override fun onEndRecord(recordFile: String) {
                runOnUiThread {
                    voiceSpeakView?.visibility = GONE
                    voiceSpeakView?.stopSpread()
                    // If the countdown already ran out, finishCountdown has cleared timerTask and
                    // this does nothing. If the recording ended early, the remaining time is above
                    // zero and finishCountdown does nothing either.
                    timerTask?.finishCountdown()
                    record = null
                    onRecordEventListener?.onRecordEnd(recordFile)
                    playNextExecute()
                }
            }
        })
        record = AIRecord.getInstance()
        record?.setBuilder(builder)
        record?.startRecord()
    }

    /**
     * 停止记录
     */
    fun stopRecordOnly() {
        record?.stopRecord()
    }

    /**
     * ViewGroup 被移除时移除定时任务和打断流程
     */
    fun cancelTimerTask() {
        // Only removes pending posts. The timer object is kept, so advance can later repost it
        // from its remaining time.
        if (null != timerTask) {
            getAppHandler().removeCallbacks(timerTask!!)
        }
    }

    /**
     * 重置页面
     */
    fun resetRecordView() {
        rlPracticeRecord?.visibility = GONE
        tvCountdown?.text = ""
        record?.stopRecord()
    }

    /**
     * 停止录音
     */
    fun stopRecord() {
        record?.stopRecord()
    }

    /**
     * Sets up a tap-to-record practice panel. Recording starts only when the user taps the speak
     * view. A tap that starts recording first deletes the old file, and a tap that stops it ends
     * the recording. The countdown is recordSeconds long. An end before zero pauses it, while
     * reaching zero stops the recorder and advances the order list unless the current order is
     * type 2.
     */
    fun initRecordView(isRetry: Boolean, recordPath: String?, recordSeconds: Int) {
        recordTime = recordSeconds
        rlPracticeRecord?.visibility = VISIBLE
        tvPromptRecord?.text = "点击开始录音"
        if (isRetry) {
            tvPromptRecord?.text = "点击重新录音"
        }
        val file = File(recordPath)
        voiceSpeakLayout?.clickEnable = true
        voiceSpeakLayout?.setOnVoiceSpeakViewClickListener(object :
            VoiceSpeakView.VoiceSpeakViewClickListener {
            override fun onSpeakStateChanged(isStop: Boolean) {
                if (isStop) {
                    record?.stopRecord()
                } else {
                    if (file.exists()) {
                        FileHelper.deleteFile(recordPath)
                    }
                    AudioFocusUtils.requestAudioFocus(context) {}
                    record?.startRecord()
                }
            }
        })
        val builder = AIRecord.Builder(context)
        builder.setAudioPath(recordPath)
        builder.setAudioType("mp3")
        builder.setOnAIRecordListener(object : RecordListener {
            override fun onStartRecord() {
                runOnUiThread {
                    // recordSeconds 30 gives 30000 ms. This also replaces any countdown held in
                    // timerTask.
                    timerTask = CountdownTimer((recordTime * 1000).toLong())
                    timerTask?.start()
                    voiceSpeakLayout?.startSpread()
                    onRecordEventListener?.onRecordStart()
                }
            }

            override fun onRecording(buffer: ByteArray?, volume: Double) {}

            // recordFile must be non-null here, or the non-null assertion throws.
            override fun onEndRecord(recordFile: String?) {
                runOnUiThread {
                    voiceSpeakLayout?.stopSpread()
                    timerTask?.pauseCountdown()
                    onRecordEventListener?.onRecordEnd(recordFile!!)
                }
            }
        })
        record = AIRecord.getInstance()
        record?.setBuilder(builder)
    }

    /**
     * Counts down in steps of one second on the app handler. Every caller here passes whole
     * seconds times 1000, so the count lands exactly on 0. For example, 3000 shows 3000, 2000 and
     * 1000, and then finishes on the fourth run. The constructor sets the progress bar to full
     * with max equal to the total time.
     */
    inner class CountdownTimer(millisInFuture: Long) : Runnable {
        var remainingMillis = millisInFuture

        init {
            tvCountdown?.visibility = View.VISIBLE
            progressBar?.visibility = View.VISIBLE
            progressBar?.max = millisInFuture.toInt()
            progressBar?.progress = remainingMillis.toInt()
        }

        fun start() {
            getAppHandler().post(this)
        }

        /**
         * Resumes from the remaining time. If the count is already zero, the timer is dropped and
         * the sequence advances directly. The callback is removed before it is reposted, so two
         * copies can never run at once.
         */
        fun advance() {
            if (remainingMillis == 0L) {
                timerTask = null
                playNextExecute()
            } else {
                getAppHandler().removeCallbacks(this)
                getAppHandler().post(this)
            }
        }

        /**
         * Does nothing once the count is at zero. Otherwise it removes the next tick, and the
         * remaining time is kept for advance.
         */
        fun pauseCountdown() {
            if (remainingMillis > 0) {
                getAppHandler().removeCallbacks(this)
                this@AudioSpeakPlayerLayout.tvPromptRecord?.text = "点击重新录音"
            }
        }

        /**
         * This acts only at exactly 0. It stops any recording, resets the display and advances the
         * order list; a recording order is advanced by its end-of-record callback instead, once its
         * file is written.
         */
        fun finishCountdown() {
            if (remainingMillis == 0L) {
                if (record != null) {
                    record?.stopRecord()
                }
                tvPromptRecord?.text = "点击重新录音"
                progressBar?.progress = 0
                tvCountdown?.text = "00:00"
                timerTask = null
                getAppHandler().removeCallbacks(this)
                if (currentOrder?.type != 2) playNextExecute()
            }
        }

        /**
         * Each tick shows the time, then subtracts 1000 and schedules the next tick. The value
         * shown is therefore the time left before this second elapses.
         */
        override fun run() {
            runOnUiThread {
                if (remainingMillis == 0L) {
                    finishCountdown()
                } else {
                    val formatHourMinuteSecond = DateTimeHelper.formatHourMinuteSecond(remainingMillis)
                    tvCountdown?.text = formatHourMinuteSecond
                    if (rlPracticeRecord?.visibility == View.VISIBLE) {
                        // Colours only the seconds in the practice prompt. For 15000 ms, the
                        // number "15" follows the four-character prefix, so the span covers
                        // indices 4 to 6.
                        val time = (remainingMillis / 1000).toString()
                        val builder = SpannableString("录音剩余" + time + "秒,点击结束")
                        val what = ForegroundColorSpan(
                            AndroidUtils.getColor(R.color.app_main_20cb89)
                        )
                        builder.setSpan(what, 4, 4 + time.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        tvPromptRecord?.text = builder
                    }
                    progressBar?.progress = remainingMillis.toInt()
                    // 减去相应的秒数
                    remainingMillis -= 1000
                    // 递归调用自身，实现循环
                    getAppHandler().postDelayed(this, 1000)
                }
            }
        }
    }
}
