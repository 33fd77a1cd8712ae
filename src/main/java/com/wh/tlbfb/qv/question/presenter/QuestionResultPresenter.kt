/*
 * Turns answer-sheet data into what the result screen shows. It counts correct, wrong and blank
 * answers for a pie chart, builds per-section score lists from the question pager model and the
 * decoded answer JSON, and maps an answer position to a page index. It also fetches or resets
 * homework results over the network. Network methods first check connectivity, then call
 * QuestionResultModel with the presenter's tag and a StringCallback; reply bodies are parsed as
 * BaseInfo and acted on only when the code equals SUCCESS. Work runs inside toObserable or
 * toObserableWithEmitter, and ObserverImpl subscribers pass results to view callbacks or show a
 * toast; each view call is null-safe.
 */
package com.wh.tlbfb.qv.question.presenter

import androidx.appcompat.app.AppCompatActivity
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.gardavio.eng100.base.bean.BaseInfo
import com.gardavio.eng100.base.ui.BasePresenter
import com.gardavio.eng100.base.utils.NetworkUtils
import com.wh.tlbfb.qv.common.QuestionExt
import com.wh.tlbfb.qv.data.AnswerInfo
import com.wh.tlbfb.qv.data.ChartPieData
import com.wh.tlbfb.qv.data.QuestionBlank
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.ResultData
import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.data.SheetSection
import com.wh.tlbfb.qv.data.ValueState
import com.wh.tlbfb.qv.question.model.QuestionResultModel
import com.wh.tlbfb.qv.question.view.QuestionResultView
import com.wh.tlbfb.qv.util.MathUtil
import com.wh.tlbfb.qv.util.RequestErrorException
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.qv.util.toObserableWithEmitter
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import com.gardavio.eng100.base.utils.TextFormatUtils

class QuestionResultPresenter(context: AppCompatActivity) :BasePresenter<QuestionResultView>(context){

    /**
     * Created once in init; the network methods reach it through a safe call, so if it is null
     * they send no request and give no feedback.
     */
    var model: QuestionResultModel? = null

    init {
        model = QuestionResultModel()
    }

    /**
     * 处理统计的数据
     */
    fun getChartPieData(sheetSectionList: List<SheetSection>){
        // Walks every question blank of every section and tallies it by resultType; a null
        // questionList is skipped. For example, types [correct, wrong, correct, blank] give 2, 1,
        // 1.
        toObserable({
            var correctedNumer:Int = 0  // 正确题目数量
            var wrongNumber:Int = 0     // 错误题目数量
            var blankNumber:Int = 0     // 留空题目数量
            // 统计个数
            sheetSectionList.forEach { sheetSection ->
                var questionBlank: List<QuestionBlank>? = sheetSection.questionList
                questionBlank?.forEach { blank ->
                    var resultType = blank.resultType
                    // A resultType that matches none of the three types is not counted at all, so
                    // the three totals can add up to less than the number of blanks.
                    when(resultType){
                        ResultType.correct.type ->{
                            correctedNumer++
                        }
                        ResultType.wrong.type->{
                            wrongNumber++
                        }
                        ResultType.blank.type -> {
                            blankNumber ++
                        }
                    }
                }
            }

            return@toObserable ChartPieData(ValueState.NONULL,correctedNumer,wrongNumber,blankNumber)
        }, object : ObserverImpl<ChartPieData>(){
            // Any exception thrown while counting reaches the view only as this fixed toast.
            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("图表数据处理错误！")
            }

            override fun onNext(t: ChartPieData) {
                super.onNext(t)
                view?.getChartPieData(t)
            }
        })
    }

    // RequestErrorException messages reach the view as they are. Other errors show a general
    // message.
    private fun showRequestError(e: Throwable) {
        // A RequestErrorException with a null message shows no toast at all.
        if (e is RequestErrorException){
            val errorMessage = e.message
            if (errorMessage != null){
                view?.showToast(errorMessage)
            }
        } else {
            view?.showToast("数据处理错误！")
        }
    }

    /**
     * Parses a result reply of getHomeworkAnswerInfo or getNetResultData and hands the result to
     * the view.
     */
    private fun dealResultInfo(baseInfo: String) {
        // The JSON is parsed inside the Rx chain, so a parse failure reaches onError and is
        // reported through showRequestError.
        toObserableWithEmitter({ e ->
            var bseInfo: BaseInfo? = JsonHelper.fromJson(baseInfo, BaseInfo::class.java)
            e.onNext(bseInfo as BaseInfo)
            e.onComplete()
        }, object : ObserverImpl<BaseInfo>(){
            override fun onComplete() {
                super.onComplete()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                showRequestError(e)
            }

            override fun onNext(t: BaseInfo) {
                super.onNext(t)
                // Replies with any other code end here without a view call or a toast.
                if (SUCCESS == t.code){
                    // data 节点数据处理
                    val map = JsonHelper.jsonToMap(t.data)
                    // The data node is a JSON map whose "AnswerInfo" entry is a URL-encoded JSON
                    // string. It is decoded once, parsed into ResultData, and the decoded text is
                    // passed to the view together with the parsed object.
                    val resultJson = TextFormatUtils.decodeUrl(map["AnswerInfo"] as String)
                    val resultData = JsonHelper.fromJson(resultJson,ResultData::class.java)
                    view?.getResultData(resultData,resultJson)


                }
            }
        })
    }

    /**
     * 批改作业，
     * @param ucode   学生编号
     * @param answerCode 答案编号
     * @param deviceToken Android设备唯一码
     *
     */
    fun getHomeworkAnswerInfo(ucode:String? ,answerCode:String? ,deviceToken:String?){
        // When offline, the method shows a toast and returns before any request is built.
        if (!NetworkUtils.isNetworkConnected()){
            view?.showToast("请检查网络！")
            return
        }

        // After the tag, the arguments go in the order answerCode, ucode, deviceToken. Only
        // onSuccess is overridden here, so request failures get no toast from this method, unlike
        // getNetResultData.
        model?.requestHomeworkResult(tag, answerCode, ucode, deviceToken, object : StringCallback(){
            override fun onSuccess(response: Response<String>?) {
                // 回调数据处理
                dealResultInfo(response?.body()!!)
            }
        })
    }

    //处理缓存中获取的数据
    fun getLocalResultData(resultData:String?){
        // Parses a stored ResultData string and rounds rightRate and userMark through
        // MathUtil.toFewDecimal with the pattern "#.##" before the values reach the view.
        toObserable({
            var resultDataLocal = JsonHelper.fromJson(resultData, ResultData::class.java)
            var rightRate = resultDataLocal.rightRate
            var userMark = resultDataLocal.userMark
            var rightRateFloat =MathUtil.toFewDecimal(rightRate.toDouble(),"#.##").toFloat()
            var userMarkfloat = MathUtil.toFewDecimal(userMark.toDouble(),"#.##").toFloat()
            resultDataLocal.rightRate = rightRateFloat
            resultDataLocal.userMark = userMarkfloat
            return@toObserable resultDataLocal
        }, object : ObserverImpl<ResultData>(){
            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("解析数据失败！")
            }

            override fun onNext(t: ResultData) {
                super.onNext(t)
                // The view receives the rounded object but the original string unchanged, so the
                // string still holds the unrounded values. This is reached only after a successful
                // parse, so resultData is non-null here.
                view?.getResultData(t,resultData!!)
            }
        })
    }


    /**
     * 网络状态下获取结果
     */
    fun getNetResultData(answerCode:String?,userCode:String?,deviceToken:String?){
        if (!NetworkUtils.isNetworkConnected()){
            view?.showToast("请检查网络！")
            return
        }

        // Shares dealResultInfo with getHomeworkAnswerInfo, so both requests are read the same way
        // on success; only this one shows a toast when the request fails.
        model?.requestQuestionResult(tag, answerCode, userCode, deviceToken, object : StringCallback(){
            override fun onSuccess(response: Response<String>?) {
                // 回调数据处理
                dealResultInfo(response?.body()!!)
            }

            override fun onError(response: Response<String>?) {
                super.onError(response)
                view?.showToast("网络不在状态！")
            }

        })
    }


    // 获取当前的页面
    fun getSheetPager(questionPagerModel: QuestionPagerModel?,sectionIndex: Int,questionIndex: Int) {
        // Counts pages up to the answer at position questionIndex in section sectionIndex; the
        // position counts answers, not questions, across all slides of that section. Example:
        // section 0 has 3 slides, and target section 1 has slides with 2 and 3 answers. With
        // questionIndex 3, pageIndex is 2 after section 0 and 3 after the first target slide, and
        // the second answer of the next slide matches, giving 3 - 1 = 2.
        toObserable({
            //计算页码
            var pageIndex = 0
            var questionIndexInner = 0
            // forEachIndexed is inline, so the return@toObserable inside the nested loops ends the
            // whole computation at the first match.
            questionPagerModel?.sections?.forEachIndexed { i, section ->
                var slides = section.slides
                when (i) {
                    sectionIndex -> {
                        if (slides != null) {
                            for (slide in slides) {
                                var groupList = slide.groupList
                                if (groupList != null) {
                                    for (group in groupList) {
                                        var topicList = group.topicList
                                        if (topicList != null) {
                                            for (topic in topicList) {
                                                var questionList = topic.questionList
                                                if (questionList != null) {
                                                    for (question in questionList) {
                                                        var answers = question.answers
                                                        if (answers != null) {
                                                            for (answer in answers) {
                                                                // This match is checked before the counter is
                                                                // incremented, so questionIndex is zero-based.
                                                                if (questionIndex == questionIndexInner) {
                                                                    return@toObserable pageIndex - 1
                                                                }
                                                                questionIndexInner += 1
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // One page is added for each target slide that is passed without a
                                // match.
                                pageIndex += 1
                            }
                        }
                    }
                    else -> {
                        if (slides != null) {
                            // A section other than the target adds slides.size - 1. When no answer
                            // matches, later sections add to the total as well, and the final
                            // pageIndex - 1 is returned.
                            pageIndex += slides.size - 1
                        }
                    }
                }
            }
            return@toObserable pageIndex - 1
        }, object : ObserverImpl<Int>(){
            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("数据错误！")
            }

            override fun onNext(t: Int) {
                super.onNext(t)
                view?.getSheetPager(t)
            }
        })
    }


    /**
     * 结果数据组织
     */
    fun organizationSheetData(questionPagerModel: QuestionPagerModel?,answerInfo:String?){
        // Pairs each pager topic with the answer topic at the same position by a running
        // topicIndex that spans all sections. Within a topic, each question is paired with the
        // answer question at the same index. If the answer lists are shorter, get throws and the
        // view shows the error toast.
        toObserable({
            var answerInfoJson = TextFormatUtils.decodeUrl(answerInfo)
            var answerResultData = JsonHelper.fromJson(answerInfoJson, AnswerInfo::class.java)
            var sheetSectionList = mutableListOf<SheetSection>()
            var topicResultList = answerResultData?.topicList // 答案
            // Only rises once per pager topic, so answer topics must appear in the same order as
            // the pager's sections, slides, groups and topics.
            var topicIndex = 0 // 所有分节累计的题目序号
            questionPagerModel?.sections?.forEachIndexed { sectionIndex, section ->
                var slides = section.slides
                var questionBlankList = mutableListOf<QuestionBlank>()
                var userScore = 0f // 这是用户分数
                var sectionScore = section.score      // 本节满分数
                var topicTypeNameStr = ""
                if (slides != null) {
                    slides.forEach { slide ->
                        var groupList = slide.groupList
                        groupList?.forEach { group ->
                            var topicList = group.topicList
                            if (topicList != null) {
                                topicList.forEachIndexed { index, topic ->
                                    var topicResult = topicResultList?.get(topicIndex)
                                    var questionResultList = topicResult?.questionList // 答案
                                    var topicType = topic.type
                                    var topicCode = topic.topicCode
                                    var topicTypeName = QuestionExt.getQTypeName(topicType)
                                    // Collects distinct type names, joined with "、" in first-seen
                                    // order; for example, names A, B, A give "A、B". The check uses
                                    // contains on the whole string, so a name that is a substring
                                    // of one already present is not added.
                                    if (!topicTypeName.isNullOrEmpty()) {
                                        if (!topicTypeNameStr.contains(topicTypeName)) {
                                            if (topicTypeNameStr.isEmpty()) {
                                                topicTypeNameStr = topicTypeName
                                            } else {
                                                topicTypeNameStr += "、" + topicTypeName
                                            }
                                        }
                                    }
                                    var questionList = topic.questionList
                                    if (questionList != null) {
                                        questionList.forEachIndexed { questionIndex, question ->
                                            var questionCode = question.questionCode
                                            var questionResult = questionResultList?.get(questionIndex)
                                            var questionAnswerCode = questionResult?.questionCode
                                            // Only pairs whose question codes match produce
                                            // blanks; a mismatched pair is skipped without an
                                            // error.
                                            if (questionCode == questionAnswerCode) {
                                                var sortNum = questionResult?.sortNum
                                                // 题目及答案都取出来判断对错在这里处理就可以了
                                                var questionSigns = question.signs

                                                var answerResultList = questionResult?.answers
                                                // Each answer entry becomes one QuestionBlank, so a
                                                // question with several answers adds several blanks.
                                                answerResultList?.forEachIndexed { answerIndex, questionResulta ->
                                                    var content = questionResulta.content
                                                    var contentMm = TextFormatUtils.decodeUrl(content)
                                                    var userContent = questionResulta.userContent
                                                    var score = questionResulta.score
                                                    var scoreFloat = score?.toFloat() ?: 0f
                                                    var userSocreFloat = 0f
                                                    // getResultType sets the stored result type, while
                                                    // judgeQuestion alone decides whether the answer's
                                                    // score counts toward the section score. A null
                                                    // topic type throws here and ends in onError.
                                                    var reusltTyep = QuestionExt.getResultType(topicType!!, contentMm, userContent)
                                                    var qType = QuestionExt.judgeQuestion(contentMm, userContent)
                                                    if (qType == ResultType.correct){
                                                        userScore += scoreFloat
                                                        userSocreFloat = scoreFloat
                                                    }

                                                    var signAns: String? = ""// 题签信息
                                                    // When the question has signs, the answer takes the
                                                    // flag at its own index. With 2 signs and 3 answers,
                                                    // the third answer gets "". Without signs, every
                                                    // answer takes the question's sortNum.
                                                    if (!questionSigns.isNullOrEmpty() && questionSigns.isNotEmpty()){
                                                        signAns = if (questionSigns.size > answerIndex){
                                                            questionSigns.get(answerIndex).flag
                                                        }else{
                                                            ""
                                                        }
                                                    }else{
                                                        signAns = question.sortNum
                                                    }
                                                    val questionBlank = QuestionBlank(questionCode,signAns,scoreFloat,userSocreFloat,reusltTyep)
                                                    questionBlankList.add(questionBlank)
                                                }
                                            }
                                        }
                                    }

                                    topicIndex += 1
                                }
                            }
                        }
                    }
                }
                // Sections are numbered from 1 in pager order.
                var sortNumInt = sectionIndex + 1
                var sortNum = sortNumInt
                var sectionScoreInt = sectionScore
                // The summed user score is rounded with the same "#.##" pattern used for local
                // results. For example, three correct answers worth 1.5 each give 4.5.
                var userScoreFloat = MathUtil.toFewDecimal(userScore.toDouble(),"#.##").toFloat()
                // Counts the QuestionBlank entries built for the section (one per matched answer),
                // not unanswered items.
                var blankNumberInt = questionBlankList.size
                var tempTopicTypeNameStr = topicTypeNameStr
                sheetSectionList.add(SheetSection(sortNum,sectionScoreInt,userScoreFloat,blankNumberInt,tempTopicTypeNameStr,questionBlankList))
            }
            return@toObserable sheetSectionList
        },object : ObserverImpl<List<SheetSection>>(){
            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("数据处理错误！")
            }

            override fun onNext(t: List<SheetSection>) {
                super.onNext(t)
                view?.getSectionResultDataList(t)
            }
        })
    }

    /**
     * 重新提交作业
     */
    fun resetAnswer(userCode: String?,workID:String?,deviceToken:String?){
        // Uses the same offline guard as the other requests.
        if (!NetworkUtils.isNetworkConnected()){
            view?.showToast("请检查网络！")
            return
        }

        model?.requestResetAnswer(tag, workID, userCode, deviceToken, object : StringCallback(){
            override fun onSuccess(response: Response<String>?) {
                // 回调数据处理
                var baseInfo:String = response?.body()!!
                // Parses the reply the same way as dealResultInfo, but on success only tells the
                // view and reads no data node.
                toObserableWithEmitter({ e ->
                    var bseInfo: BaseInfo? = JsonHelper.fromJson(baseInfo, BaseInfo::class.java)
                    e.onNext(bseInfo as BaseInfo)
                    e.onComplete()
                }, object : ObserverImpl<BaseInfo>(){
                    override fun onComplete() {
                        super.onComplete()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        showRequestError(e)
                    }

                    override fun onNext(t: BaseInfo) {
                        super.onNext(t)
                        // Only a response whose code equals SUCCESS calls resetAnswerSuccess.
                        if (SUCCESS == t.code){
                            view?.resetAnswerSuccess()
                        }
                    }
                })
            }
        })
    }

}
