/*
 * Loads a question paper as JSON from a local text file, the local question store or one of two
 * network requests, parses it with QuestionPagerJsonParser into a QuestionPagerModel, and passes
 * it to the view. It then flattens a model's sections, slides, groups and topics into one ordered
 * list of QuestionExecuteOrder steps (play a file, wait, or count down) for the view to run. Each
 * step runs through toObserable or toObserableWithEmitter with an ObserverImpl. Results reach the
 * view through showResult or showExecuteOrders, and failures through showToast. Network results
 * are saved with StudyRecordDao before they are parsed, and the stored copy is the fallback when a
 * request fails.
 */
package com.wh.quiz.question.presenter

import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.gardavio.eng100.base.bean.BaseInfo
import com.gardavio.eng100.base.db.LocalDbDao
import com.gardavio.eng100.base.db.StudyRecordDao
import com.gardavio.eng100.base.ui.ActivityPresenter
import com.gardavio.eng100.base.utils.AppUtils
import com.gardavio.eng100.base.utils.FileHelper
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.LevelLogger
import com.gardavio.eng100.base.utils.NetworkUtils
import com.gardavio.eng100.base.utils.TextFileHelper
import com.gardavio.eng100.base.utils.TextFormatUtils
import com.gardavio.eng100.listentest.bean.QuestionInfo
import com.wh.tlbfb.qv.data.Audio
import com.wh.tlbfb.qv.data.BookTypeEntry
import com.wh.tlbfb.qv.data.QuestionExecuteOrder
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.TTypeEntry
import com.wh.tlbfb.qv.data.defaultQuestionPagerModel
import com.wh.tlbfb.qv.question.view.ExecuteOrderView
import com.wh.tlbfb.qv.question.request.QuestionPaperApi
import com.wh.tlbfb.qv.view.QuestionPagerJsonParser
import com.wh.tlbfb.question.util.RequestErrorException
import io.reactivex.ObservableEmitter
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import com.wh.tlbfb.qv.util.appContext
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.qv.util.toObserableWithEmitter

/**
 * The view is reached only through view?, so while no view is attached every result and toast is
 * dropped without error.
 */
open class QuestionPaperPresenter(context: AppCompatActivity?) : ActivityPresenter<ExecuteOrderView<QuestionPagerModel>>(context) {
    /**
     * Nullable and mutable; when it is null, the network calls in fetchQuestionData are skipped
     * through ?. and no callback ever runs.
     */
    var model:QuestionPaperApi? = QuestionPaperApi()
    /**解析json试题json*/
    fun parseQuestionJson(json:String) {
        // The parser fills the new default model in place and the lambda returns that same object;
        // any exception thrown by convert reaches onError instead of onNext.
        toObserable({
            val model = defaultQuestionPagerModel()
            val parser = QuestionPagerJsonParser()
            parser.convert(json,model)
            model
        }, object : ObserverImpl<QuestionPagerModel>() {
            override fun onNext(model: QuestionPagerModel) {
                super.onNext(model)
                view?.showResult(model)
            }
            override fun onError(e:Throwable) {
                super.onError(e)
                view?.showToast("解析数据错误！")
            }
        })
    }

    /**加载本地缓存或者网络数据，解析后显示*/
    fun readQuestion(userCode:String?,qCode:String?,bookCode:String?,typeCode:String?,unitCode:String?,sectionCode:String?,isNetRead:Boolean = true) {
        // When the device is online and isNetRead is true, the lambda returns the untouched
        // default model on purpose, so onNext finds no qPCode and starts the network fetch. In
        // every other case it reads the stored copy for userCode and qCode.
        toObserable({
            //加载本地缓存的数据
            var model = defaultQuestionPagerModel()
            if (NetworkUtils.isNetworkConnected() && isNetRead){
                //有网络时返回默认数据，随后从网络获取
            }else{
                model = loadQuestionPager(userCode,qCode)
            }
            model
        }, object : ObserverImpl<QuestionPagerModel>() {
            override fun onNext(model: QuestionPagerModel) {
                super.onNext(model)
                //显示本地缓存的数据
                if (!model.qPCode.isNullOrEmpty()){
                    view?.showResult(model)
                }else{
                    if(!NetworkUtils.isNetworkConnected()){
                        //没有网络
                        view?.showToast("请检查网络！")
                    }else{
                        fetchQuestionData(userCode,qCode,bookCode,typeCode,unitCode,sectionCode)
                    }
                }
            }
            override fun onError(e:Throwable) {
                super.onError(e)
                //显示本地缓存的数据
                try {
                    // On a failure the stored copy is read again and shown even if it parses to an
                    // empty default model; the failure toast below appears in either case.
                    var lodcaModel = loadQuestionPager(userCode,qCode)
                    view?.showResult(lodcaModel)
                } catch (ex: Exception) {
                    LevelLogger.error(ex.toString())
                }
                view?.showToast("解析试题数据失败！")
            }
        })
    }

    /**
     * Runs synchronously on the calling thread and returns a default model when nothing is stored
     * for userCode and qCode. Parser exceptions are not caught here, so they pass to the caller.
     */
    fun loadQuestionPager(userCode:String?,qCode:String?):QuestionPagerModel{
        var model = defaultQuestionPagerModel()
        val helper = LocalDbDao(appContext())
        val questionjson = helper.getQuestionData(userCode,qCode)
        if(!questionjson.isNullOrEmpty()){
            // The stored text is URL-decoded before parsing, the same decoding the network path
            // applies to questionData before parseQuestionJson.
            val json = TextFormatUtils.decodeUrl(questionjson)
            AppUtils.toWriteLogLocal("试题日志.txt",json)
            val parser = QuestionPagerJsonParser()
            parser.convert(json,model)
        }
        return model
    }

    /**解析试题数据*/
    fun parseTestJson(json:String) {
        // Same steps as parseQuestionJson; only the failure toast text differs.
        toObserable({
            val model = defaultQuestionPagerModel()
            val parser = QuestionPagerJsonParser()
            parser.convert(json,model)
            model
        }, object : ObserverImpl<QuestionPagerModel>() {
            override fun onNext(model: QuestionPagerModel) {
                super.onNext(model)
                view?.showResult(model)
            }
            override fun onError(e:Throwable) {
                super.onError(e)
                view?.showToast("解析试题数据失败！")
            }
        })
    }

    /**读取试题json*/
    fun fetchQuestionJson(url:String){
        // Reads the file at url as text. Parsing happens in a second stage in onNext, so a read
        // failure and a parse failure show different toasts.
        toObserable({
            TextFileHelper.readTextFileDefault(url)
        }, object : ObserverImpl<String>() {
            override fun onNext(data: String) {
                super.onNext(data)
                parseQuestionJson(data)
            }
            override fun onError(e:Throwable) {
                super.onError(e)
                view?.showToast("试题数据读取失败！")
            }
        })
    }

    /**读取试题json*/
    fun fetchQuestionData(userCode:String?,qCode:String?,bookCode:String?,typeCode:String?,unitCode:String?,sectionCode:String?){
        // Checked again here because the method can also be called directly, not only from
        // readQuestion.
        if (!NetworkUtils.isNetworkConnected()){
            view?.showToast("请检查网络！")
        }else{
            // typeCode is matched against the string form of each BookTypeEntry type number. Any
            // typeCode other than the three checked here sends no request and tells the view
            // nothing.
            if(typeCode == BookTypeEntry.model_test.type.toString() || typeCode == BookTypeEntry.exam_test.type.toString()){ //模考测试
                model?.getQuestionData(userCode,qCode,sectionCode,object:StringCallback(){
                    override fun onSuccess(response: Response<String>?){
                        // The response body is required; a null response or body throws here,
                        // before the observable is created.
                        val result = response?.body()!!
                        toObserableWithEmitter({ emitter: ObservableEmitter<QuestionInfo> ->
                            val baseInfo = JsonHelper.fromJson(result, BaseInfo::class.java)
                            if (QuestionInfo::class.java == BaseInfo::class.java) {
                                emitter.onNext(baseInfo as QuestionInfo)
                            } else {
                                // The reply is an envelope whose data field holds the QuestionInfo
                                // JSON. The code "0000" means success; any other code becomes a
                                // RequestErrorException carrying msg when msg is present.
                                val json = baseInfo.data
                                val code = baseInfo.code
                                val msg = baseInfo.msg
                                if (code == "0000") {
                                    val info = JsonHelper.fromJson(json, QuestionInfo::class.java)
                                    emitter.onNext(info)
                                } else if (!TextUtils.isEmpty(msg)) {
                                    emitter.onError(RequestErrorException(msg))
                                } else {
                                    emitter.onError(RequestErrorException(""))
                                }
                            }
                            // After an onError above, the emitter ignores this call, as RxJava
                            // emitters do once a terminal event has been sent.
                            emitter.onComplete()
                        }, object : ObserverImpl<QuestionInfo>() {
                            override fun onNext(info: QuestionInfo) {
                                // The raw body is written to a log file, then questionData and
                                // audioData are saved under qCode, userCode, typeCode, bookCode
                                // and unitCode. The save happens before parsing, so a parse
                                // failure still leaves the record stored.
                                super.onNext(info)
                                val baseInfo = info
                                //获取下载的文件路径
                                val audioBaseUrl = info.downLoadFileUrl
                                val audioData = info.getAudioData()
                                val questionData = baseInfo.getQuestionData()
                                AppUtils.toWriteLogLocal("realQuestion.txt",response?.body())
                                //记录当前的musicinfo
                                val db = StudyRecordDao(appContext())
                                db.saveSampleAudio(qCode, userCode, typeCode,bookCode, unitCode, questionData, audioData)

                                //解析并显示试题信息
                                val decodeJson = TextFormatUtils.decodeUrl(questionData)
                                // questionData is URL-decoded first; parseQuestionJson then shows
                                // the model or the parse-failure toast.
                                parseQuestionJson(decodeJson)
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                // RequestErrorException shows the server message, any other
                                // failure a general one.
                                if (e is RequestErrorException){
                                    // A RequestErrorException with a null message shows no toast
                                    // at all.
                                    val msg = e.message
                                    if (msg != null){
                                        view?.showToast(msg)
                                    }
                                }else{
                                    view?.showToast("试题数据读取失败！")
                                }
                            }

                            override fun onComplete() {
                                super.onComplete()
                            }
                        })
                    }
                    // A failed request falls back to the stored copy and shows it even when
                    // nothing was stored, in which case the view receives a default model.
                    override fun onError(response: Response<String>?){
                        super.onError(response)
                        //显示本地缓存的数据
                        var lodcaModel = loadQuestionPager(userCode,qCode)
                        view?.showResult(lodcaModel)
                    }
                })
            }else if(typeCode == BookTypeEntry.listen_speak_test.type.toString()){
                //研具口语测试
                model?.getOralQuestionData(title,qCode,userCode,sectionCode,object:StringCallback(){
                    // Same envelope handling as the exam branch above. The one difference is that
                    // the decoded JSON is logged, not the raw body.
                    override fun onSuccess(response:Response<String>?){
                        val result = response?.body()!!
                        toObserableWithEmitter({ emitter: ObservableEmitter<QuestionInfo> ->
                            val baseInfo = JsonHelper.fromJson(result, BaseInfo::class.java)
                            if (QuestionInfo::class.java == BaseInfo::class.java) {
                                emitter.onNext(baseInfo as QuestionInfo)
                            } else {
                                val json = baseInfo.data
                                val code = baseInfo.code
                                val msg = baseInfo.msg
                                if (code == "0000") {
                                    val info = JsonHelper.fromJson(json, QuestionInfo::class.java)
                                    emitter.onNext(info)
                                } else if (!TextUtils.isEmpty(msg)) {
                                    emitter.onError(RequestErrorException(msg))
                                } else {
                                    emitter.onError(RequestErrorException(""))
                                }
                            }
                            emitter.onComplete()
                        }, object : ObserverImpl<QuestionInfo>() {
                            override fun onNext(info: QuestionInfo) {
                                super.onNext(info)
                                val baseInfo = info
                                //获取下载的文件路径
                                val audioBaseUrl = info.downLoadFileUrl
                                val audioData = info.getAudioData()
                                val questionData = baseInfo.getQuestionData()
                                //记录当前的musicinfo
                                val db = StudyRecordDao(appContext())
                                // Saved with the same key fields as the exam branch, so both
                                // request types share one record shape.
                                db.saveSampleAudio(qCode, userCode,typeCode,bookCode, unitCode, questionData, audioData)

                                //解析并显示试题信息
                                val decodeJson = TextFormatUtils.decodeUrl(questionData)
                                AppUtils.toWriteLogLocal("试题日志.txt",decodeJson)
                                parseQuestionJson(decodeJson)
                            }
                            // Same error mapping as the exam branch: the server message when there
                            // is one, otherwise the general read-failure toast.
                            override fun onError(e: Throwable) {
                                super.onError(e)
                                if (e is RequestErrorException){
                                    val msg = e.message
                                    if (msg != null){
                                        view?.showToast(msg)
                                    }
                                }else{
                                    view?.showToast("试题数据读取失败！")
                                }
                            }
                            override fun onComplete() {
                                super.onComplete()
                            }
                        })
                    }
                    // Same cached fallback as the exam branch.
                    override fun onError(response: Response<String>?){
                        super.onError(response)
                        //显示本地缓存的数据
                        var lodcaModel = loadQuestionPager(userCode,qCode)
                        view?.showResult(lodcaModel)
                    }
                })
            }
        }
    }

    /**
     * 构建控制顺序
     * @param bookPath 音频文件之前的固定路径
     */
    fun buildExecuteOrders(bookPath:String?,model: QuestionPagerModel?) {
        // Builds the whole list inside the observable lambda and emits it once. A null model or
        // null sections gives an empty list. A null bookPath fails at the first bookPath!! and
        // ends in onError.
        toObserable({
            // Despite its name, this counts slides across the whole paper: every slide after the
            // very first adds one. Example: section A with two slides and section B with one slide
            // gives slide indices 0, 1 and 2.
            var sectionIndex = 0
            var firstSlide = true

            val orders = ArrayList<QuestionExecuteOrder>()
            val sections = model?.sections
            var sectionCount = 0
            //循环section(大题)
            sections?.forEach {
                // Reset for each section so that the opening audio is added only ahead of that
                // section's first slide.
                var isFirstItem = true      //是否为section的第一个slide
                val beginAudio = it.beginAudio   //获取大题开头读的音频
                val beginText = it.beginText //获取大题开头读的文字
                val slides = it.slides
                if(slides != null){
                    //循环slide(小题)
                    slides.forEachIndexed { subIndex, sub ->
                        if (!firstSlide){
                            //如果不是第几个section的第一个slide则sectionindex+1
                            ++sectionIndex
                        }
                        firstSlide = false

                        if (isFirstItem){
                            //每个section增加sectionaudio
                            if (beginAudio != null){
                                //根据book目录获取大题开头的音频
                                val sectionAudioPath = bookPath + beginAudio
                                // A missing opening audio file is skipped with no order added.
                                if (FileHelper.fileExists(sectionAudioPath)){
                                    orders.add(
                                        QuestionExecuteOrder(
                                            bookPath,      //播放音频之前的固定目录
                                            sectionAudioPath,//播放音频文件路径
                                            0,             //播放音频
                                            sectionIndex,  //大题顺序
                                            "",
                                            "",
                                            null,
                                            0,
                                            1,
                                            false,
                                            false,
                                            "",
                                            "",
                                            ""
                                        )
                                    )
                                }
                            }
                            // Cleared after the first slide even when there was no opening audio,
                            // so it is never tried again within the section.
                            isFirstItem = false
                        }

                        //增加slideaudios
                        val slideAudios = sub.audios
                        // Slide audios are passed with isTopic false, so they never get a dingdong
                        // before them.
                        slideAudios?.forEach {
                            addAudioOrders(sectionIndex,0,it,false,false,orders,"","",bookPath!!,"")
                        }

                        //循环group（section下面的大题）
                        val group = sub.groupList
                        group?.forEach {
                            //增加group的titleinfo
                            val titleInfo = it.titleInfo
                            // Only entries with a non-null url are passed on; titles are treated
                            // as topics and may get a dingdong.
                            titleInfo?.audios?.forEach {
                                if (it != null && it.url != null){
                                    addAudioOrders(sectionIndex,0,it,true,true,orders,"","",bookPath!!,"")
                                }
                            }

                            //增加叮咚声和group的topicaudios
                            val allTopicAudios = it.topicList
                            allTopicAudios?.forEach {
                                val topicAudios = it.audios
                                val questions = it.questionList
                                //增加叮咚声
                                //快速朗读、口语表达，在显示文字的时候提前
                                if(it.type == TTypeEntry.readingaloud.name || it.type == TTypeEntry.oralexpression.name){
                                    topicAudios?.forEach { topicAudio ->
                                        val fcode = topicAudio?.fCode
                                        var keyText:String? = null
                                        var afterText:String? = null
                                        // Searches every answer of every question for the audio's
                                        // fCode. When several answers match, the last one wins. A
                                        // matching answer's referenceAnswer, when present, must
                                        // hold at least one entry, or get(0) throws.
                                        questions?.forEach {
                                            val answers = it?.answers
                                            answers?.forEach{
                                                val answerfCode = it?.fCode
                                                if (fcode != null && fcode == answerfCode){
                                                    keyText = it?.keyWord
                                                    val referenceAnswer = it?.referenceAnswer
                                                    afterText = referenceAnswer?.get(0)?.originalText
                                                }
                                            }

                                        }
                                        // isTopic is false here, so the -1 branch adds no
                                        // dingdong; the dingdong is only possible for other topic
                                        // types.
                                        addAudioOrders(sectionIndex,-1,topicAudio,false,true,orders,afterText,keyText,bookPath!!,fcode)
                                    }
                                }else{
                                    topicAudios?.forEach {
                                        // Ordinary topic audios use status 0 and may get a
                                        // dingdong before them when their slide index is above
                                        // zero.
                                        addAudioOrders(sectionIndex,0,it,true,true,orders,"","",bookPath!!,"")
                                    }
                                }
                            }

                        }
                    }
                }
                //增加最后的叮咚声
                if (orders.isNotEmpty()) orders[orders.size-1].isEndSkip = false
                // The section ends with a dingdong, then its endAudio. The line above clears
                // endSkip on the last order, if there is one.
                addDingdongOrder(sectionIndex,false,orders,bookPath!!)

                val endAudio = it.endAudio
                // The closing audio is added only when the joined path names an existing file. Its
                // order passes true in the same argument slot that addDingdongOrder fills from
                // isTopic.
                val sectionAudioPath = bookPath + endAudio
                if (FileHelper.fileExists(sectionAudioPath)){
                    orders.add(
                        QuestionExecuteOrder(
                            bookPath,                //播放音频之前的固定目录
                            sectionAudioPath,        //播放音频文件路径
                            0,                       //播放音频
                            sectionIndex,            //大题顺序
                            "",
                            "",
                            null,
                            0,
                            1,
                            false,
                            true,
                            "",
                            "",
                            ""
                        )
                    )
                }
                sectionCount++
            }
            orders
        },object: ObserverImpl<List<QuestionExecuteOrder>>() {
            // The view receives the whole list at once; nothing is sent while it is being built.
            override fun onNext(orders: List<QuestionExecuteOrder>) {
                super.onNext(orders)
                //显示数据
                view?.showExecuteOrders(orders)
            }
            // Any exception from the build, such as a null bookPath or a non-numeric recordTime,
            // is logged and reported with the read-failure toast.
            override fun onError(e:Throwable) {
                super.onError(e)
                LevelLogger.error(e.toString())
                view?.showToast("试题数据读取失败！")
            }
        })
    }

    /**
     * Appends the orders for one audio, in this order: an optional wait before, an optional
     * dingdong, an optional recording countdown (status -1 only), the plays, and an optional wait
     * after. Example with status 0, beforeTime 3, afterTime 5, repeatNum 2, intervalTime 0, slide
     * index 1, isTopic true and the dingdong file present: wait 3, dingdong, play, play, wait 5.
     */
    private fun addAudioOrders(sectionIndex:Int,
                               status:Int,
                               audio: Audio?,
                               isTopic:Boolean,
                               isHasDingDong:Boolean,
                               orders:MutableList<QuestionExecuteOrder>,
                               text:String?,
                               keyText:String?,
                               bookPath:String,
                               querstionCode:String?){
        val afterText = audio?.afterText
        val beforeText = audio?.beforeText
        val playText = audio?.playText
        val pauseText = audio?.pauseText
        val beforeTime = audio?.beforeTime
        val afterTime = audio?.afterTime
        val url = audio?.url
        // A missing repeatNum means one play; zero is also raised to one. A negative value makes
        // the repeat loops empty, so the file is still played once.
        var repeatNum = audio?.repeatNum ?: 1
        if (repeatNum == 0) repeatNum = 1
        val audioType = audio?.type
        // With the default of 0, repeats follow each other with no wait order between them.
        val intervalTime = audio?.intervalTime?:0
        val recordTime = audio?.recordTime
        val showProgress = audio?.showProgress?:true//显示进度
        var stopTime = 0
        // When recordTime is non-empty it must be a whole number; otherwise toInt throws outside
        // any try block and the whole build ends in onError.
        if (!TextUtils.isEmpty(recordTime)){
            stopTime = recordTime!!.toInt()
        }

        //如果有前等待时长
        if(beforeTime != null){
            //增加前等待时间的orderentry
            var beforeTimeInt = 0
            // A beforeTime that cannot be converted is treated as 0, which adds no wait order.
            try{
                beforeTimeInt = beforeTime.toInt()
            }catch(e:Exception){
                e.toString()
            }
            // Zero and negative waits are dropped, so only a positive beforeTime produces this
            // order.
            if (beforeTimeInt > 0) orders.add(
                QuestionExecuteOrder(
                    bookPath,      //播放音频之前的固定目录
                    null,          //播放音频文件路径
                    1,             //等待
                    sectionIndex,  //大题顺序
                    beforeText,    //显示文字
                    null,
                    null,
                    beforeTimeInt, //等待的时间
                    1,
                    true,
                    false,
                    "",
                    "",
                    querstionCode)
            )
        }

        //增加音频的orderentry
        //如果是朗读或口语表达题
        if (status == -1){
            //叮咚
            if (sectionIndex > 0 && isTopic){
                // isHasDingDong is passed on as the dingdong's isTopic flag. A slide index of 0
                // never gets a dingdong here.
                addDingdongOrder(sectionIndex,isHasDingDong,orders,bookPath)
            }

            // In the status -1 branch a null beforeTime skips both the countdown and the plays,
            // leaving only the after-wait.
            if(beforeTime != null){
                var beforeTimeInt = 0
                try{
                    beforeTimeInt = beforeTime.toInt()
                }catch(e:Exception){
                    e.toString()
                }
                //开始计时
                if (audioType == "record"){//record
                    // Status 2 is a countdown that lasts stopTime, taken from recordTime. It
                    // carries the reference answer text, keyword and question code, and is placed
                    // before the plays.
                    orders.add(QuestionExecuteOrder(
                        bookPath,                                   //播放音频之前的固定目录
                        null,                                  //播放音频文件路径
                        2,                                          //倒计时
                        sectionIndex,                               //大题顺序
                        playText,                                   //显示文字
                        playText,
                        pauseText,
                        stopTime,
                        1,
                        false,
                        true,
                        text,                                       //参考答案
                        keyText,                                    //关键词
                        querstionCode                               //题目编码
                    ))
                }

                //播放文件
                if (!TextUtils.isEmpty(url) && url != null){
                    //音频路径
                    val path = bookPath + url
                    // A missing file drops every play order for this audio, while the countdown
                    // added above stays.
                    if (FileHelper.fileExists(path)) {
                        // Each play beyond the first adds one extra play plus an optional
                        // interval. For example, repeatNum 3 with intervalTime 2 gives play, wait
                        // 2, play, wait 2, play.
                        for (i in 1 until repeatNum){
                            //重复播放
                            orders.add(
                                QuestionExecuteOrder(
                                    bookPath,                                   //播放音频之前的固定目录
                                    path,                                   //播放音频文件路径
                                    0,                                          //播放音频
                                    sectionIndex,                               //大题顺序
                                    playText,                                   //显示文字
                                    playText,
                                    pauseText,
                                    beforeTimeInt,
                                    1,
                                    showProgress,
                                    false,
                                    text,                                       //参考答案
                                    keyText,                                    //关键词
                                    querstionCode                               //题目编码
                                )
                            )
                            //增加播放的间隔时间
                            if (intervalTime > 0){
                                orders.add(
                                    QuestionExecuteOrder(
                                        bookPath,
                                        null,          //播放音频文件路径
                                        1,             //等待
                                        sectionIndex,  //大题顺序
                                        beforeText,    //显示文字
                                        null,
                                        null,
                                        intervalTime,  //等待的时间
                                        1,
                                        true,
                                        false,
                                        "",
                                        "",
                                        querstionCode)
                                )
                            }
                        }
                        // The last play is added after the loop, so an audio is played repeatNum
                        // times with at most repeatNum minus one interval waits, and no wait
                        // follows the final play.
                        orders.add(
                            QuestionExecuteOrder(
                                bookPath,                                   //播放音频之前的固定目录
                                path,                                   //播放音频文件路径
                                0,                                          //播放音频
                                sectionIndex,                               //大题顺序
                                playText,                                   //显示文字
                                playText,
                                pauseText,
                                beforeTimeInt,
                                1,
                                showProgress,
                                false,
                                text,                                       //参考答案
                                keyText,                                    //关键词
                                querstionCode                               //题目编码
                            )
                        )

                    }
                }
            }
        }else if(!TextUtils.isEmpty(url) && url != null){

            //叮咚
            if (sectionIndex > 0 && isTopic){
                addDingdongOrder(sectionIndex,isHasDingDong,orders,bookPath)
            }
            //播放文件
            val path = bookPath + url
            // Plays in this branch show no text and have a time of 0. The flag after showProgress
            // is true only for slide index 0.
            if (FileHelper.fileExists(path)){
                // Same repeat pattern as the status -1 branch: a play for each repetition after
                // the first, each followed by a wait when intervalTime is positive.
                for (i in 1 until repeatNum){
                    //重复播放
                    orders.add(
                        QuestionExecuteOrder(
                            bookPath,                                   //播放音频之前的固定目录
                            path,                                   //播放音频文件路径
                            0,                                          //播放音频
                            sectionIndex,                               //大题顺序
                            null,                           //显示文字
                            playText,
                            pauseText,
                            0,
                            1,
                            showProgress,
                            sectionIndex == 0,
                            "",
                            "",
                            querstionCode                               //题目编码
                        )
                    )
                    //增加播放的间隔时间
                    if (intervalTime > 0){
                        orders.add(
                            QuestionExecuteOrder(
                                bookPath,
                                null,          //播放音频文件路径
                                1,             //等待
                                sectionIndex,  //大题顺序
                                beforeText,    //显示文字
                                null,
                                null,
                                intervalTime,  //等待的时间
                                1,
                                true,
                                false,
                                "",
                                "",
                                querstionCode)
                        )
                    }
                }
                // The closing play of the repeat pattern; as in the loop, a missing file means no
                // play orders at all for this audio.
                orders.add(
                    QuestionExecuteOrder(
                        bookPath,                                   //播放音频之前的固定目录
                        path,                                   //播放音频文件路径
                        0,                                          //播放音频
                        sectionIndex,                               //大题顺序
                        null,                           //显示文字
                        playText,
                        pauseText,
                        0,
                        1,
                        showProgress,
                        sectionIndex == 0,
                        "",
                        "",
                        querstionCode                               //题目编码
                    )
                )
            }
        }

        //如果有后等待时长
        if(afterTime != null){
            //增加后等待时间的orderentry
            var afterTimeInt = 0
            // Converted the same way as beforeTime: a failed conversion becomes 0 and adds no
            // order.
            try{
                afterTimeInt = afterTime.toInt()
            }catch(e:Exception){
                e.toString()
            }
            // The after-wait shows afterText and passes true in the flag slot that the plays leave
            // false.
            if (afterTimeInt > 0) orders.add(
                QuestionExecuteOrder(
                    bookPath,      //播放音频之前的固定目录
                    null,          //播放音频文件路径
                    1,             //等待
                    sectionIndex,  //大题顺序
                    afterText,    //显示文字
                    null,
                    null,
                    afterTimeInt,  //等待的时间
                    1,
                    true,
                    true,
                    "",
                    "",
                    querstionCode
                )
            )
        }
    }

    //增加叮咚声
    private fun addDingdongOrder(sectionIndex:Int,isTopic:Boolean,orders:MutableList<QuestionExecuteOrder>,bookPath:String){
        // The dingdong file sits at a fixed path below bookPath. When it is absent, no order is
        // added and callers carry on without one.
        val dingdongPath = bookPath + "/common/dingdong.mp3"
        if (FileHelper.fileExists(dingdongPath)){
            orders.add(
                QuestionExecuteOrder(
                    bookPath,      //播放音频之前的固定目录
                    dingdongPath,  //播放音频文件路径
                    0,             //播放音频
                    sectionIndex,  //大题顺序
                    null,
                    null,
                    null,
                    0,
                    1,
                    false,
                    isTopic,
                    "",
                    "",
                    ""
                )
            )
        }
    }
}
