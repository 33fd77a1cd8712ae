/*
 * Plays the audio groups of one question set. Presenters load an audio record and its groups into
 * a shared QuestionDataViewModel, and each group is turned into a local file path and played
 * through an ExoMedia AudioPlayer. groupIndex selects the group. The play, previous and next
 * buttons and the drawer's title list all change it or reload it through showAudioGroups, which
 * rebuilds the player. The paused and interrupted flags are shared by the buttons, the audio-focus
 * listener and the phone-call receiver, so that only playback stopped by an interruption resumes
 * on its own. While playing, a ProgressTicker polls the position every 200 ms, and a rotation
 * spins the centre image when the list is hidden.
 */
package com.wh.tlbfb.qv.question

import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.net.Uri
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.devbrackets.android.exomedia.AudioPlayer
import com.flyco.roundview.RoundTextView
import com.gyf.immersionbar.ImmersionBar
import com.gardavio.eng100.base.common.PhoneReceiver
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.utils.AppUtils
import com.gardavio.eng100.base.utils.AudioFocusUtils
import com.gardavio.eng100.base.utils.LevelLogger
import com.gardavio.eng100.base.utils.TextFormatUtils
import com.gardavio.eng100.base.utils.ToastUtils
import com.gardavio.eng100.base.view.TouchListView
import com.wh.app.config.R
import com.wh.tlbfb.qv.data.AudioData
import com.wh.tlbfb.qv.data.AudioGroup
import com.wh.tlbfb.qv.question.adapter.AudioTextAdapter
import com.wh.tlbfb.qv.question.adapter.AudioTitleAdapter
import com.wh.quiz.question.presenter.AudioGroupPresenter
import com.wh.quiz.question.presenter.AudioPresenter
import com.wh.quiz.question.presenter.AudioMergePresenter
import com.wh.tlbfb.qv.question.view.AudioGroupView
import com.wh.tlbfb.qv.question.view.AudioView
import com.wh.tlbfb.qv.question.view.ProgressView
import com.wh.tlbfb.qv.question.viewmodel.QuestionDataViewModel
import com.wh.tlbfb.qv.ui.base.BaseController
import com.wh.tlbfb.qv.ui.base.listener.CancellableRunnable
import java.io.File
import kotlin.jvm.JvmField
import com.wh.tlbfb.qv.util.getAppHandler
import com.wh.tlbfb.qv.common.onItemClick
import com.wh.tlbfb.qv.common.onSeekBarStopTrackingTouch
import com.wh.tlbfb.qv.common.singleClick

@Route(path = "/question/audioplayer")
class QuestionAudioPlayerController : BaseController(), AudioView, AudioGroupView ,ProgressView{


    /**
     * Directory key passed to AppUtils.getUserDir and AppUtils.getQPath when audio file paths are
     * built.
     */
    @JvmField @Autowired(name = "bookCode") var audioDir: String? = null
    /**
     * Passed to the database load, to getQPath and to mergeAudioFiles together with audioDir.
     */
    @JvmField @Autowired(name = "qPCode") var audioFileName: String? = null
    @JvmField @Autowired(name = "qPTitle") var title: String? = null

    private var baseDir:String? = null
    /**
     * Index into the audio group list. Group 0 is played from showText plus ".mp3" under getQPath,
     * and every other group from its first audio url under getUserDir. It changes only through
     * previous/next after a bounds check, or through a tap on the drawer list.
     */
    private var groupIndex: Int = 0
    private var audioPath: String? =  null

    private var audioManager: AudioManager? = null
    private var dataViewModel:QuestionDataViewModel? = null
    /**
     * Null whenever nothing is loaded. The play button takes null to mean the current group must
     * be loaded again through showAudioGroups.
     */
    var audioPlayer: AudioPlayer? =null
    private var autoHideDelay = 5000

    /**
     * At most one ticker exists at a time, because startProgressTicker cancels the old one first.
     */
    var progressTicker:ProgressTicker? = null

    private var audioPresenter: AudioPresenter? =null
    private var dataPresenter:AudioMergePresenter? =null
    private var drawerPresenter:AudioGroupPresenter? = null

    var toolbarBack:ConstraintLayout? = null

    var middleLayout: LinearLayout? = null
    var audioTextList:TouchListView? = null
    var audioContainer: LinearLayout? = null
    var seekBar: AppCompatSeekBar? = null
    var startTimeView: TextView? = null
    var endTimeView: TextView? = null
    var singleCycleButton: RoundTextView? = null
    var beforeButton:ImageButton? =null
    var playButton: ImageButton? = null
    var nextButton:ImageButton? = null
    var speedButton: RoundTextView? =null
    var clickTextView:TextView? = null
    var centerImage: ImageView? = null

    /**
     * True while the text list replaces the centre image; the rotation is only started while it is
     * false.
     */
    private var listVisible = false
    var rotateAnimation: RotateAnimation? = null
    /**
     * Set to true by pause, stop and release. ProgressTicker stops itself when it sees true, and
     * the play button resumes instead of pausing.
     */
    private var paused = false
    /**
     * Set only when a call or focus loss pauses a player that was playing, and cleared by
     * restartPlayback. Example: if the user had already paused, onCallStart leaves it false, so
     * onCallEnd does not restart.
     */
    private var interrupted = false

    var topicTitleAdapter: AudioTitleAdapter? = null
    private var drawerListener:DrawerListener? =null

    override fun getLayoutId(): Int {
        return R.layout.controller_question_audio_player
    }

    /**
     * The presenters are bound to this controller, which implements AudioView, AudioGroupView and
     * ProgressView to receive their callbacks.
     */
    override fun initPresenter() {
        audioPresenter =AudioPresenter(activity)
        dataPresenter = AudioMergePresenter(activity)
        drawerPresenter = AudioGroupPresenter(activity)

        audioPresenter?.let { bindPresenter(it, this) }
        dataPresenter?.let { bindPresenter(it, this) }
        drawerPresenter?.let { bindPresenter(it, this) }
    }

    override fun loadData() {
        baseDir = AppUtils.getUserDir(audioDir)
        //load audio data
        audioPresenter?.loadAudioFromDb(userId,audioFileName)
    }
    override fun initView(){

        middleLayout = findViewById(R.id.llAudioMiddle)
        audioTextList = findViewById(R.id.audioTextList)
        audioContainer = findViewById(R.id.llAudioContainer)
        seekBar = findViewById(R.id.playerSeekbar)
        startTimeView = findViewById(R.id.tvStartTime)
        endTimeView = findViewById(R.id.tvEndTime)
        singleCycleButton = findViewById(R.id.btn_audio_single_cycle)
        beforeButton = findViewById(R.id.btn_audio_before)
        playButton = findViewById(R.id.btn_audio_play)
        nextButton = findViewById(R.id.btn_audio_next)
        speedButton = findViewById(R.id.tvActionSpeed)
        clickTextView = findViewById(R.id.tvClickText)
        centerImage = findViewById(R.id.imageCenter)

        val toolbar = findViewById<ConstraintLayout>(R.id.toolbar)
        val toolbarTitle = findViewById<TextView>(R.id.toolbarTitle)
        toolbarBack = findViewById(R.id.cons_toolbar_Back)
        val toolbarImageBack = findViewById<AppCompatImageView>(R.id.toolbarImageBack)
        val view_toolbar_line = findViewById<View>(R.id.view_toolbar_line)


        toolbarTitle?.apply {
            this.text = title
        }
        toolbarTitle?.setTextColor(AndroidUtils.getColor(R.color.white))


        //这个属于Activity的配置
        immersionBar?.titleBar(R.id.toolbar)?.transparentBar()?.statusBarDarkFont(false)?.init()
        toolbarImageBack.setImageResource(R.drawable.vector_drawable_white_back)
        view_toolbar_line.setBackgroundColor(AndroidUtils.getColor(R.color.translate))
        toolbar.setBackgroundColor(AndroidUtils.getColor(R.color.translate))

        // The cast requires llAudioContainer's layout params to be RelativeLayout.LayoutParams.
        // The margin is changed in place and takes effect with requestLayout below.
        var params: RelativeLayout.LayoutParams = audioContainer?.getLayoutParams() as RelativeLayout.LayoutParams
        params.bottomMargin=ImmersionBar.getActionBarHeight(activity)
        //Actionbar的高度

        val has = ImmersionBar.hasNavigationBar(activity)//判断是否显示虚拟按键
        // Extra bottom padding of x20 is added only when a navigation bar is shown; otherwise the
        // padding is reset to zero.
        if (has){
            audioContainer?.setPadding(0,0,0,AndroidUtils.getDimensionPixelSize(R.dimen.x20))
        }else{
            audioContainer?.setPadding(0,0,0,0)

        }
        audioContainer?.requestLayout()





        // The stop icon marks the idle and paused state; restartPlayback swaps in the start icon
        // while playing.
        playButton?.setImageResource(R.drawable.vector_audio_stop)
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawlayout)
        //去掉背景色
        drawerLayout.setScrimColor(Color.TRANSPARENT)
        drawerPresenter?.showBlurredBackground()

        // The !! asserts require all six views to exist in the layout. They share one click
        // listener that dispatches on view id.
        val exceptIds = arrayOf<View>(beforeButton!!, nextButton!!, playButton!!,singleCycleButton!!, clickTextView!!,middleLayout!!)

        val clickListener = View.OnClickListener { view: View ->
            val audioGroups = dataViewModel?.getAudioGroups()
            when (view.id) {
                R.id.btn_audio_play -> {
                    // With no player (never loaded, finished, or released after a missing file), a
                    // tap reloads the current group instead of resuming.
                    if (audioPlayer == null) {
                        audioGroups?.let { showAudioGroups(it) }
                    } else if (paused) {
                        restartPlayback()
                    } else {
                        pausePlayback()
                    }
                }
                R.id.btn_audio_before, R.id.btn_audio_next -> {
                    // The target is applied only if it is a valid index. Example: with three
                    // groups and groupIndex 2, next gives 3, which is outside 0..2, so nothing
                    // happens.
                    val target = if (view.id == R.id.btn_audio_before) groupIndex - 1 else groupIndex + 1
                    if (audioGroups != null && target in audioGroups.indices) {
                        groupIndex = target
                        showAudioGroups(audioGroups)
                    }
                }
                R.id.tvClickText, R.id.llAudioMiddle -> {
                    if (listVisible) showPlayerView() else showList()
                }
            }
        }
        exceptIds.forEach { it.singleClick(clickListener) }


        toolbarBack?.let {
            it.singleClick {
                onBackPressed()
            }
        }

        speedButton?.let {
            it.singleClick {
                // Toggles between 1.0 and 1.2. The new speed reaches the player only on the
                // ticker's next run: within 200 ms while playing, or at the next restart while
                // paused.
                if (fastSpeed==true){
                    fastSpeed =false
                    speed = 1.0f
                    speedButton!!.setText("标速")
                }
                else {
                    fastSpeed = true
                    speed = 1.2f
                    speedButton!!.setText("快速")
                }
            }
        }


        // A touch on the text list toggles the view the same way the click text and the middle
        // layout do.
        audioTextList!!.setOnTouchVisibleListener(TouchListView.TouchListener {
            if (listVisible) {
                showPlayerView()
            } else {
                showList()
            }
            true
        })

        // Kept in a field so onDestroy can remove the same instance.
        drawerListener =DrawerListener()
        (findViewById<View>(R.id.drawlayout) as DrawerLayout).addDrawerListener(drawerListener!!)


        registerPhoneReceiver()

        /*onAudioFocusChange~
         	* 对焦情况
         	* -2 ：暂时丢失AUDIOFOCUS_LOSS_TRANSIENT。这里可能会是闹钟铃声或其他
         	* -1 ：丢失AUDIOFOCUS_LOSS焦点，失去的时间可能长于5s如电话或其他播放器占用
         	* 1  : 获得AUDIOFOCUS_GAIN焦点
         */focusListener = object :AudioManager.OnAudioFocusChangeListener{
             // Gain resumes only playback that an earlier loss interrupted. Both kinds of loss
             // mark an interruption only if a player was playing, then pause, which also stops the
             // ticker and rotation. Other values, such as a ducking loss, are ignored.
             override fun onAudioFocusChange(focusChange: Int) {
                 LevelLogger.info("OnAudioFocusChangeListener:"+focusChange)
                 when(focusChange){
                     AudioManager.AUDIOFOCUS_GAIN->
                     {
                         if (interrupted) restartPlayback()
                     }
                     AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT->
                     {
                            if (audioPlayer != null && !paused) interrupted = true
                            pausePlayback()
                     }
                 }
             }

         }
        // Requests focus with the listener just assigned. loadAudio and restartPlayback request it
        // again, and releasePlayer abandons it.
        registerFocusListener()

    }
    private fun loadAudio(url: String) {
        // Any previous player is released first, which also sets paused to true and abandons
        // focus.
        if (audioPlayer != null) {
            releasePlayer()
        }
        audioPlayer = AudioPlayer(activity)

        // Example: for url "a.mp3", group 0 plays the getQPath(audioDir, audioFileName) result
        // plus "a.mp3", while group 2 plays the getUserDir(audioDir) result plus "a.mp3". The url
        // is appended with no separator added.
        val audioLocalPath = AppUtils.getQPath(audioDir,audioFileName)+url

        var audioPath = audioLocalPath
        if (groupIndex !=0){
            audioPath = AppUtils.getUserDir(audioDir)+url
        }
        val audioFile = File(audioPath)
        // A missing file shows the message and releases the player, before any data source is set.
        if (!audioFile.exists()) {
            releasePlayer()
            showToast("音频不存在！")
            return
        }
        // From here the view switches back to the player and playback begins asynchronously: the
        // prepared listener fills the time labels and calls restartPlayback.
        showPlayerView()
        registerFocusListener()
        audioPlayer?.setDataSource(Uri.fromFile(audioFile))
        audioPlayer?.prepareAsync()
        audioPlayer?.setOnPreparedListener {
            updateTimeLabels()
            restartPlayback()
        }
        // The seek listener is set again for each loaded file, and it acts only if a player exists
        // when the drag ends.
        seekBar?.let {
            it.onSeekBarStopTrackingTouch {
                if (audioPlayer != null) {
                    // Progress is in the same units as getDuration() and getCurrentPosition(),
                    // since the ticker writes getCurrentPosition() into it.
                    audioPlayer!!.seekTo(seekBar!!.progress.toLong())
                }
            }
        }
        // At the end of a track the player is stopped and released and the title list stops
        // animating, so the next play tap reloads the group.
        audioPlayer?.setOnCompletionListener {
            resetPlayback()
        }
    }

    private fun restartPlayback() {
        // Every step is skipped when no player exists, so restarts from the focus or call
        // callbacks after a release do nothing.
        audioPlayer?.apply {
            registerFocusListener()
            start()
            paused = false
            interrupted = false
            // The seek bar max comes from getDuration(), the same value updateTimeLabels shows as the end
            // time. Progress resets to 0 on every restart, including after a call ends or focus
            // returns, and the ticker rewrites it within 200 ms.
            seekBar?.setMax(getDuration().toInt())
            seekBar?.setProgress(0)
            playButton?.setImageResource(R.drawable.vector_audio_start)
            startProgressTicker()
            if (!listVisible) startRotation()
        }
    }
    private fun pausePlayback() {
        // Pausing keeps the player and its position; only the flag, icon, ticker and rotation
        // change, so restartPlayback continues from here.
        audioPlayer?.pause()
        paused = true
        playButton?.setImageResource(R.drawable.vector_audio_stop)
        stopProgressTicker()
        stopRotation()
    }
    private fun resetPlayback() {
        // releasePlayer at the end sets audioPlayer to null and paused to true, so the title
        // adapter's animate is always set to false here.
        audioPlayer?.stopPlayback()
        paused = true
        seekBar?.setMax(0)
        seekBar?.setProgress(0)
        playButton?.setImageResource(R.drawable.vector_audio_stop)
        startTimeView?.text = "0:00"
        releasePlayer()
        topicTitleAdapter?.animate = !paused
        topicTitleAdapter?.notifyDataSetChanged()
    }

    fun releasePlayer() {
        // The ticker and rotation are stopped and focus is abandoned before reset and release.
        // paused is set so that the play button and the focus and call callbacks see a stopped
        // state.
        stopProgressTicker()
        stopRotation()
        abandonFocus()
        paused = true
        audioPlayer?.reset()
        audioPlayer?.release()
        audioPlayer = null
    }

    private fun initAudioList() {
        // ViewModelProviders returns the same QuestionDataViewModel for this owner, so this reads
        // the data that showAudio stored. A new AudioTextAdapter, marked with the current
        // groupIndex, is built on each call.
        dataViewModel = ViewModelProviders.of(this).get(QuestionDataViewModel::class.java)
        var audioGroups: List<AudioGroup>? = dataViewModel?.getAudioData()?.audioGroupList
       audioGroups?.let {
           val adapter = AudioTextAdapter(audioGroups,groupIndex)
           audioTextList?.setAdapter(adapter)
       }
    }
    private fun showPlayerView() {

        // INVISIBLE keeps the list's space in the layout, while showList hides the click text with
        // GONE.
        listVisible = false
        clickTextView?.setVisibility(View.VISIBLE)
        audioTextList?.visibility = View.INVISIBLE
        // Rotation resumes only when a player exists, isPlaying() returns true, and playback is not
        // paused.
        if (audioPlayer!=null&&audioPlayer!!.isPlaying() && !paused) startRotation()
        centerImage?.visibility = View.VISIBLE
    }

    private fun showList() {
        listVisible = true
        clickTextView?.setVisibility(View.GONE)
        audioTextList?.visibility = View.VISIBLE
        initAudioList()
        stopRotation()
        centerImage?.visibility = View.INVISIBLE

    }
    private fun startRotation() {
        // Each call builds a new animation that replaces any animation the image had: one turn
        // every 5000 ms about the image centre, linear, repeating without end.
        rotateAnimation = RotateAnimation(0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation?.setDuration(5000)
        rotateAnimation?.setFillAfter(true)
        rotateAnimation?.setRepeatMode(Animation.RESTART)
        rotateAnimation?.setInterpolator(LinearInterpolator())
        rotateAnimation?.setRepeatCount(Animation.INFINITE)
        centerImage?.setAnimation(rotateAnimation)
        rotateAnimation?.start()
    }

    private fun stopRotation() {
        // Acts only once an animation has been built. cancel and clearAnimation together stop the
        // animation and detach it from the image.
        if (rotateAnimation != null) {
            rotateAnimation?.cancel()
            centerImage?.clearAnimation()
        }
    }
    ///AudioPresenter callback实现
    override fun showAudio(audioData: AudioData) {
        // The loaded AudioData is stored in the shared view model before the merge, so later
        // getAudioData calls in setLoading and initAudioList find it.
        dataViewModel = ViewModelProviders.of(this).get(QuestionDataViewModel::class.java)
        dataViewModel?.setAudioData(audioData)
        dataPresenter?.mergeAudioFiles(audioData,audioDir,audioFileName)
    }

    override fun clearAudio() {

    }

    override fun setLoading(pullToRefresh: Boolean) {
         //load audioGroups
        dataViewModel = ViewModelProviders.of(this).get(QuestionDataViewModel::class.java)
        // Passes the view model's current audio data, as showAudio stored it, to the group
        // presenter.
        var data =  dataViewModel?.getAudioData()
        drawerPresenter?.loadAudioGroups(data)
    }

    ///AudioGroupPresenter的实现
    override fun showAudioGroups(topicAudioList: List<AudioGroup>) {
        // The groups are stored first, so the play, previous and next handlers can read them back.
        // groupIndex must already be in range. Groups other than 0 need a non-null, non-empty
        // audioList with a non-null first url, or the !! and index access throw.
        dataViewModel = ViewModelProviders.of(this).get(QuestionDataViewModel::class.java)
        dataViewModel?.setAudioGroups(topicAudioList)
        val group: AudioGroup = topicAudioList.get(groupIndex)
        if (groupIndex ==0){
            loadAudio(group.showText+".mp3")
        }else{
            val audioList = group.audioList
            val url = audioList!![0].url
            loadAudio(url!!)
        }
        // The title list is refreshed right after loadAudio, so animate reflects paused as
        // loadAudio left it, before the asynchronous prepare resumes playback.
        refreshTopicList()
    }

    fun refreshTopicList(){
        dataViewModel = ViewModelProviders.of(this).get(QuestionDataViewModel::class.java)
        val audioGroups = dataViewModel?.getAudioGroups()
        audioGroups?.let {
            // The adapter and item click are wired only on the first call; later calls only update
            // the selection and the animate flag. The click handler keeps the group list from that
            // first call.
            if (topicTitleAdapter==null){
                topicTitleAdapter = AudioTitleAdapter(audioGroups)
                topicTitleAdapter?.selectedPosition = groupIndex
                topicTitleAdapter?.animate = !paused
                (findViewById<View>(R.id.topicTitleListView) as ListView).adapter = topicTitleAdapter
                (findViewById<View>(R.id.topicTitleListView) as ListView).onItemClick { _, position ->
                    groupIndex = position
                    // A tap selects that group and reloads it, which rebuilds the player.
                    showAudioGroups(audioGroups)
                }
            }else{
                topicTitleAdapter?.selectedPosition = groupIndex
                topicTitleAdapter?.animate = !paused
                topicTitleAdapter?.notifyDataSetChanged()
            }
        }
    }
    override fun showBackground(drawable: Drawable) {
        val contentView = findViewById<View>(R.id.rlAudioContainer)
        contentView?.setBackgroundDrawable(drawable)
    }

    override fun showToast(message: String?) {
        ToastUtils.showShortToast(message)
    }
    private var focusListener: AudioManager.OnAudioFocusChangeListener? = null
    /**
     * Passes focusListener as it stands; until initView assigns it, the field is null.
     */
    private fun registerFocusListener() {
        AudioFocusUtils.requestAudioFocus(activity,focusListener)
    }
    private fun abandonFocus() {
        AudioFocusUtils.abandonAudioFocus()
    }

    private var phoneReceiver: PhoneReceiver? = null

    /**
     * 接听电话时音频暂停的处理
     */
    private fun registerPhoneReceiver() {
        // The null check keeps the receiver from being registered twice. Calls follow the same
        // rule as audio focus: a call start marks an interruption only if audio was playing, and a
        // call end resumes only that playback.
        if (phoneReceiver == null) {
            val filter = IntentFilter()
            filter.addAction("android.intent.action.PHONE_STATE")
            filter.addAction("android.intent.action.NEW_OUTGOING_CALL")
            phoneReceiver = PhoneReceiver(object : PhoneReceiver.CallCallback {
                override fun onCallStart() {
                    if (audioPlayer != null && !paused) interrupted = true
                    pausePlayback()
                }

                override fun onCallEnd() {
                    if (interrupted) restartPlayback()
                }
            })
            registerReceiver(phoneReceiver, filter)
        }
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onPause() {
        super.onPause()
    }
    override fun onDestroy() {
        // Releases the player and abandons focus before unregistering the receiver and the drawer
        // listener. The !! on drawerListener needs initView to have run.
        releasePlayer()
        if (phoneReceiver != null) {
            unregisterReceiver(phoneReceiver)
            phoneReceiver = null
        }
        abandonFocus()
        var drawerLayout = findViewById<DrawerLayout>(R.id.drawlayout)
        if (drawerLayout!=null){
           drawerLayout.removeDrawerListener(drawerListener!!)
        }

        super.onDestroy()
    }

    private var fastSpeed= false
    private var speed=1.0f
    /**
     * Polling loop on the app handler: onDone posts the first run, each run re-posts itself 200 ms
     * later before doing its work, and onCancel removes pending posts.
     */
    inner class ProgressTicker : CancellableRunnable{
        override fun onDone() {
            getAppHandler().post(this)
        }

        override fun onCancel() {
            getAppHandler().removeCallbacks(this)
        }

        override fun run() {
            getAppHandler().postDelayed(this, 200L)
            audioPlayer?.apply {
                // When paused, the run removes its own just-posted callback, which ends the loop
                // until startProgressTicker makes a new ticker. Otherwise each tick applies the
                // current speed and writes the position to the seek bar and start label on the UI
                // thread.
                if (!paused) {
                    val position = getCurrentPosition()
                    audioPlayer?.setPlaybackSpeed(speed)
                    this@QuestionAudioPlayerController.runOnUiThread {
                        seekBar?.progress = position.toInt()
                        startTimeView?.text = TextFormatUtils.formatShortDuration(position)
                    }
                } else {
                    getAppHandler().removeCallbacks(this@ProgressTicker)
                }
            }

        }

    }

    fun startProgressTicker() {
        // Cancelling first leaves only one ticker posting.
        stopProgressTicker()
        progressTicker = ProgressTicker()
        progressTicker?.onDone()
    }

    fun stopProgressTicker() {
        progressTicker?.onCancel()
        progressTicker = null
    }

    inner class DrawerListener :DrawerLayout.DrawerListener{
        override fun onDrawerStateChanged(newState: Int) {

        }

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

        }

        override fun onDrawerClosed(drawerView: View) {

        }

        override fun onDrawerOpened(drawerView: View) {
            // Opening the drawer brings the title list's selection and animation back in line with
            // groupIndex and paused.
            refreshTopicList()
        }


    }
    private fun updateTimeLabels() {
        // Called once per file from the prepared listener. After that, the ticker keeps the start
        // label current and the end label is left as set here.
        audioPlayer?.apply {
            var duration = getDuration()
            var currentPosition = getCurrentPosition()
            var durationString = TextFormatUtils.formatShortDuration(duration)
            var currentDurationString = TextFormatUtils.formatShortDuration(currentPosition)
            endTimeView?.text = durationString
            startTimeView?.text = currentDurationString
        }
    }
}
