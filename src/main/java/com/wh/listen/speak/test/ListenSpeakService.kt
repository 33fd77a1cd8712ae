/*
 * Runs as a foreground service that polls the local database every ten seconds for the latest
 * stored answer record of type "3". It loads the record only when it has no answer code, has
 * non-empty answer info and has seq 100, and then decodes that info from URL-encoded JSON into a
 * QuestionPagerModel. The loaded flag is shared between the poll thread and the ListenView
 * callbacks; it stops the poller from reloading while a record is held, and showContent,
 * hideContent, showTotal and showPageIndex clear it so the next tick searches again.
 * startEvaluation runs a speech-evaluation engine, and its result flows into saveAnswer, which
 * reserialises the model and stores it back into the record.
 */
package com.wh.listen.speak.test

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi
import com.lanvatia.aiengine.EvalResult
import com.gardavio.eng100.base.BaseService
import com.gardavio.eng100.base.app.App
import com.gardavio.eng100.base.db.DeleteDao
import com.gardavio.eng100.base.db.LocalDbDao
import com.gardavio.eng100.base.db.model.AnswerRecord2
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.LevelLogger
import com.gardavio.eng100.base.utils.NetworkUtils
import com.gardavio.eng100.base.utils.TextFormatUtils
import com.wh.chvoxlib.AIEngineCommon
import com.wh.chvoxlib.CoreType
import com.wh.chvoxlib.OnAIEngineListener
import com.wh.listen.speak.test.callback.ListenView
import com.wh.listen.speak.test.dao.RecordDao
import com.wh.listen.speak.test.presenter.SpeakTestPresenter
import com.wh.tlbfb.qv.data.Answer
import com.wh.tlbfb.qv.data.Group
import com.wh.tlbfb.qv.data.Question
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.ReferenceAnswer
import com.wh.tlbfb.qv.data.Section
import com.wh.tlbfb.qv.data.Slide
import com.wh.tlbfb.qv.data.TTypeEntry
import com.wh.tlbfb.qv.data.Topic
import com.wh.tlbfb.qv.util.appContext
import com.wh.tlbfb.qv.util.runOnUiThread
import org.json.JSONObject
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Acts both as the background service and as the ListenView the presenter reports to, so view
 * callbacks land here rather than on a screen.
 */
class ListenSpeakService : BaseService(), ListenView {

    /**
     * Channel and notification ids are fixed, so each start reuses one channel and replaces the
     * same foreground notification.
     */
    private val channelId = "1001"
    private val channelName = "com_gardavio_listening_speak"
    private val notificationId = 0x02

    /**
     * Fixed user id, used alike for the database query, the evaluation builder and the presenter
     * submission.
     */
    private var userId = "0"
    private var sessionId = ""
    private var notificationManager: NotificationManager? = null
    private var questionPagerModel: QuestionPagerModel? = null
    var aiEngine: AIEngineCommon? = null
    var executor: ScheduledThreadPoolExecutor? = null
    var pollFuture: ScheduledFuture<*>? = null
    /**
     * Written from the single poll thread and from callbacks that may run on other threads;
     * volatile makes each write visible to the poller's next check.
     */
    @Volatile var loaded = false
    var presenter: SpeakTestPresenter? = null
    var record:AnswerRecord2? = null
    var recordKey: String? = ""

    companion object {
        /**
         * Kept in the companion so it can be read without a service instance; set in initService
         * and cleared in onDestroy.
         */
        var isRunning = false
    }

    override fun initService() {
        // 创建前台通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createForegroundNotification()
        }
        // 服务启动
        isRunning = true
        // One worker thread means PollTask runs never overlap, so the check-then-set on loaded
        // inside it is not raced by another poll.
        executor = ScheduledThreadPoolExecutor(1)
        // First poll after 100 ms, then every 10 000 ms; at fixed rate a slow run delays the next
        // one instead of running beside it.
        pollFuture = executor?.scheduleAtFixedRate(PollTask(),100L,10*1000L,TimeUnit.MILLISECONDS)
    }

    override fun onHandleIntent(intent: Intent?) {
    }

    inner class PollTask : Runnable{
        override fun run() {
            if(!loaded){
                // Set before loading so a record in hand is not loaded twice; every failure path
                // below clears it again for a retry on the next tick.
                loaded = true
                if (NetworkUtils.isNetworkConnected()) {
                    try {
                        loadQuestionData()!!
                    } catch (e: Exception) {
                        // Any exception from the database read or JSON decoding lands here, so a
                        // bad record is retried ten seconds later rather than stopping the poll.
                        loaded = false
                    }
                } else {
                    // Without a network nothing is loaded and the flag is cleared, so the next
                    // tick tries again.
                    loaded = false
                }
            }
        }
    }

    override fun releaseResources() {

    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun createForegroundNotification() {
        // The cast expects the notification service to be present; a null from getSystemService
        // would throw here.
        notificationManager = applicationContext?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Locks on the companion's class object, a lock shared by every instance of the service.
        synchronized(ListenSpeakService.javaClass) {
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
            notificationManager?.createNotificationChannel(channel)
            val notification = Notification.Builder(this, channelId).setSmallIcon(R.mipmap.icon_app).build()
            notification.tickerText = "正在运行"
            notification.iconLevel = R.mipmap.icon_app
            // Promotes the service to the foreground with notification id 2 under the channel just
            // created.
            startForeground(notificationId, notification)
        }
    }

    fun loadQuestionData(){

        LevelLogger.info("ListenSpeakService","queryQuestionData")

        // Reads only the most recent record of type "3" for this user; older records are not
        // looked at until this one is gone.
        record = LocalDbDao(App.getInstance()).getLatestAnswerRecordByType(userId,"3")
        val answerInfo = record?.answerInfo
        val seq = record?.seq
        recordKey = record?.answerCode
        // Example: answerCode null, answerInfo non-empty and seq 100 gives a load; answerCode "A1"
        // or seq 99 skips it and clears loaded.
        if( recordKey.isNullOrEmpty() && !answerInfo.isNullOrEmpty() && seq == 100){
            // decodeUrl reverses the encodeUrl applied in saveAnswer, so a record written there
            // can be loaded again here.
            questionPagerModel = JsonHelper.fromJson(
                TextFormatUtils.decodeUrl(answerInfo),
                QuestionPagerModel::class.java)
            processQuestionData()
        }else{
            loaded = false
        }
    }

    fun processQuestionData():Boolean {
        // Marks the model as held, so the poller keeps skipping while the record is being worked
        // on.
        loaded = true
        questionPagerModel?.let {
            it.sections?.forEach { section: Section? ->
                section!!.slides?.forEach { slide: Slide? ->
                    slide!!.groupList?.forEach { group: Group? ->
                        group!!.topicList?.forEach { topic: Topic? ->
                            if(topic!!.type == TTypeEntry.readingaloud.name || topic!!.type == TTypeEntry.oralexpression.name){
                                val topicCode = topic!!.topicCode
                                //题目
                                topic!!.questionList?.forEach { question: Question? ->
                                    //问题
                                    val questionCode = question!!.questionCode
                                    val questionScore = question!!.score
                                    question.let {
                                        it.answers?.forEach { answer: Answer? ->
                                            val scoreDetails = answer!!.scoreDetail;
                                            val userContent = answer!!.userContent;
                                            val keyWord = answer?.keyWord
                                            answer?.let {
                                                it.referenceAnswer?.forEach { reference: ReferenceAnswer? ->
                                                    var text = reference?.originalText
                                                    var audioPath = reference?.url
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Refreshes recordKey from the current record, so it follows any change saveAnswer made to
        // the record.
        recordKey = record?.answerCode
        var bookCode = record?.bookCode
        var bookType = record?.bookType
        var bookCate = record?.bookCate
        var topicCode = record?.workId
        var category = record?.answerType
        var version = record?.version

        return true
    }

    /**
     * 保存收听跟读答案
     */
    fun saveAnswer(topicCode:String?, questionCode:String?, answerText:String?){
        questionPagerModel?.let {
            it.sections?.forEach { section: Section? ->
                section!!.slides?.forEach { slide: Slide? ->
                    slide!!.groupList?.forEach { group: Group? ->
                        group!!.topicList?.forEach { topic: Topic? ->
                            if(topic!!.type == TTypeEntry.readingaloud.name || topic!!.type == TTypeEntry.oralexpression.name){
                                if(topicCode == topic!!.topicCode){
                                    topic!!.questionList?.forEach { question: Question? ->
                                        if(questionCode == question!!.questionCode){
                                            question?.let {
                                                it.answers?.forEach { answer: Answer? ->

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The whole model is serialised again and written back to the loaded record's row (found by
        // its user, paper, answer type, work and version, as its answer code is empty), URL-encoded
        // to match the decode in loadQuestionData.
        var modelJson = JsonHelper.toJson(questionPagerModel)
        record?.answerInfo = TextFormatUtils.encodeUrl(modelJson)
        RecordDao.insertRecord(record)
        // Re-runs processing, which sets loaded to true again after the record has been stored.
        processQuestionData()
    }

    /**
     * 启动评测
     */
    fun startEvaluation(topicCode:String?, questionCode:String?, refText:String?, keyWord:String?, audioPath:String?, rank:String?){
        // rank must be a numeric string: null throws NullPointerException and text such as "a"
        // throws NumberFormatException before the engine starts.
        val builder = AIEngineCommon.Builder(this)
        builder
            .setAudioPath(audioPath).setCoreType(CoreType.en_pred_exam).setUserId(userId).setRank(rank!!.toInt())
            .setRefText(refText)
            .setKeyWord(keyWord)
            .setAttachAudioUrl(true)
            .setRecordEnable(false)
            .setExt_word_details(true)
            .setOnAIEngineListener(object : OnAIEngineListener {
                override fun onResult(evalResult: EvalResult?) {
                    val text = evalResult?.text()
                    // The engine text must be JSON with a "result" object holding an integer
                    // "overall"; otherwise a JSONException is thrown here and saveAnswer is not
                    // reached.
                    val jsonResult = JSONObject(text).getJSONObject("result")
                    val total = jsonResult.getInt("overall")
                    runOnUiThread{
                        LevelLogger.info("AIEngineCommon", text.toString() + "")
                    }
                    // The raw engine JSON text, not just the score, is passed on as the answer
                    // text.
                    saveAnswer(topicCode,questionCode,text)
                }

                override fun onError(errorCode: Int, error: String?) {
                    when (errorCode) {
                        // These two codes restart the engine only while a network is connected;
                        // without one nothing happens and the engine stays as it is.
                        60010, 60014 ->{
                            var isNetAvailable = NetworkUtils.isNetworkConnected()
                            if (isNetAvailable) {
                                aiEngine?.restart()
                            }
                        }
                        // This code and every code not listed destroy the engine.
                        900011 -> aiEngine?.destroy()
                        else ->
                            aiEngine?.destroy()
                    }
                }
            })
        // The shared engine instance is kept in aiEngine so that onError and onDestroy can act on
        // it; the builder must be set before start.
        aiEngine = AIEngineCommon.getInstance()
        aiEngine?.setBuilder(builder)
        aiEngine?.start()
    }

    /**
     * This drops the stored answer rows of the loaded record and clears loaded, so the next
     * poll can pick up another record.
     */
    override fun showContent() {
        loaded = false
        var deleteDao = DeleteDao(App.getInstance())
        // Deletes by the record's user code, paper code, answer type, version and work id; a null
        // record passes nulls through.
        deleteDao.deleteAnswersByKey(record?.uCode, record?.qCode, record?.answerType, record?.version, record?.workId)
    }

    /**
     * The score is ignored; this only frees the poller to look for another record.
     */
    override fun showTotal(total: Int) {
        loaded = false
    }

    override fun onAnswerDataSaved(data: String) {
        // Submits only if a presenter has been set; sessionId stays as initialised, since nothing
        // shown assigns it.
        presenter?.submitSpeakAnswer(userId, record?.answerType, sessionId, data)
    }

    /**
     * Same effect as showContent: it clears the flag and deletes the same stored answer rows.
     */
    override fun hideContent() {
        loaded = false
        var deleteDao = DeleteDao(App.getInstance())
        deleteDao.deleteAnswersByKey(record?.uCode, record?.qCode, record?.answerType, record?.version, record?.workId)
    }

    /**
     * The page index is ignored and the flag is cleared.
     */
    override fun showPageIndex(pageIndex: Int) {
        loaded = false
    }

    override fun onDestroy() {
        isRunning = false
        loaded = false
        // shutdownNow cancels the periodic poll and interrupts a run in progress; the engine is
        // destroyed before the base class tears down.
        executor?.shutdownNow()
        aiEngine?.destroy()
        super.onDestroy()
    }
}
