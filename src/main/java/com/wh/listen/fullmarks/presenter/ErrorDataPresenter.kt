/*
 * Counts unanswered answer slots in a question pager model, turns a finished set of answers into a
 * report JSON string, and calls the error-work API to submit ratings and to load results that are
 * then stored locally. The heavy work in countUnanswered, uploadAnswers and saveResultToDb runs
 * through toObserable, and an ObserverImpl passes each result to the ErrorDataView.
 * submitAnswerInfo and loadAnswerData check connectivity first and report failures through
 * showErrorTimes. loadAnswerData hands a successful response to saveResultToDb. saveResultToDb
 * URL-decodes an AnswerInfo field, the reverse of how uploadAnswers builds one, updates local
 * error counts, and sends the result JSON to showErrorName.
 */
package com.wh.listen.fullmarks.presenter

import androidx.appcompat.app.AppCompatActivity
import android.text.TextUtils
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.gardavio.eng100.base.bean.BaseInfo
import com.gardavio.eng100.base.db.LocalDataUpdater
import com.gardavio.eng100.base.ui.ActivityPresenter
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.LevelLogger
import com.gardavio.eng100.base.utils.NetworkUtils
import com.gardavio.eng100.base.utils.NumberFormatUtils
import com.gardavio.eng100.base.utils.TextFormatUtils
import com.wh.listen.fullmarks.R
import com.wh.listen.fullmarks.api.ErrorWorkApi
import com.wh.listen.fullmarks.download.ErrorDataView
import com.wh.tlbfb.qv.util.AnswerChecker
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.ResultData
import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.qv.util.toObserableWithEmitter
import com.wh.tlbfb.question.util.RequestErrorException
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import com.wh.tlbfb.qv.util.appContext

/**
 * 错题答题数据的统计、提交与本地保存
 */
class ErrorDataPresenter(context: AppCompatActivity) : ActivityPresenter<ErrorDataView>(context) {
    /**
     * API wrapper used by submitAnswerInfo and loadAnswerData. countUnanswered and uploadAnswers
     * take a parameter also named model, which hides this field inside them.
     */
    private var model: ErrorWorkApi? = ErrorWorkApi()

    /**
     * 统计未完成的题目
     */
    fun countUnanswered(model: QuestionPagerModel?) {
        // Walks sections, slides, groups, topics and questions, and counts every answer whose
        // userContent is null or empty. A null list below sections is skipped, but a null model or
        // null sections list makes the !! throw NullPointerException. Example: two questions with
        // answers ["a", ""] and [null] give 2.
        toObserable({
            var count = 0
            model?.sections!!.forEach {section ->
                section.slides?.forEach {slide ->
                    slide.groupList?.forEach {question ->
                        question.topicList?.forEach {topic ->
                            topic.questionList?.forEach { question ->
                                question.answers?.forEach {answer ->
                                    if (answer.userContent.isNullOrEmpty()){
                                        count ++
                                    }
                                }
                            }
                        }
                    }
                }
            }

            count
        }, object : ObserverImpl<Int>(){
            // The count reaches the view through showErrorCount. Zero means every answer slot has
            // some user content.
            override fun onNext(result: Int) {
                super.onNext(result)
                view?.showErrorCount(result)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view.showToast("试题数据错误！")
            }
        }, activity)

    }

    /**
     * 统计答题结果并生成上报用的 JSON 数据
     * @param model 试题数据
     * @param answerCode 答题码
     * @param bookCode 书籍码
     * @param questionType 题型
     * @param questionTypeName 题型名称
     * @param specialItemID 专项 ID
     * @param durationTime 答题时长（毫秒）
     */
    fun uploadAnswers(model: QuestionPagerModel?, answerCode: String?, bookCode: String?, questionType:String?, questionTypeName: String?, specialItemID: String?, durationTime: Long?) {
        // Builds the nested answer JSON by hand in one pass. Along the way it sums the marks of
        // correctly judged answers and counts all answers, and the outer report built after the
        // walk uses these totals.
        toObserable({
            var qPCode = model?.qPCode
            val title = model?.title
            var userMark = 0f
            var totalScore = 0f
            var rightCount = 0
            var count = 0
            val dateTime = TextFormatUtils.currentDateTime()
            val sb = StringBuilder()
            sb.append("{\"QPCode\":\"" + qPCode + "\",")
            sb.append("\"GroupList\":[")

            // Each level opens its object, writes its fields and an opening bracket, and lets the
            // inner level append elements that end in commas. It then trims the last comma and
            // closes the array. A null or empty inner list leaves "[]", because the last character
            // is then the bracket, not a comma.
            model?.sections!!.forEach {section ->
                section.slides?.forEach {slide ->
                    slide.groupList?.forEach {
                        val groupCode = it.groupCode
                        val groupType = it.groupType
                        val titleInfo = it.titleInfo
                        // These locals hide the method's specialItemID parameter, and later its
                        // questionType parameter, only inside the lambdas. The outer report at the
                        // end still uses the parameters.
                        val specialItemID = it.specialItemID
                        val specialItemName = it.specialItemName
                        sb.append("{")
                        sb.append("\"GroupCode\":\"" + groupCode + "\",")
                        sb.append("\"GroupType\":\"" + groupType + "\",")
                        sb.append("\"SpecialItemID\":\"" + specialItemID + "\",")
                        sb.append("\"SpecialItemName\":\"" + specialItemName + "\",")
                        sb.append("\"TopicList\":[")

                        it.topicList?.forEach {
                            val topicCode = it.topicCode
                            val type = it.type
                            val specialCateID = it.specialCateID
                            val topicSpecialItemID = it.specialItemID
                            val sortNum = it.sortNum
                            sb.append("{")
                            sb.append("\"TopicCode\":\"" + topicCode + "\",")
                            sb.append("\"Type\":\"" + type + "\",")
                            sb.append("\"SpecialCateID\":\"" + specialCateID + "\",")
                            sb.append("\"SpecialItemID\":\"" + topicSpecialItemID + "\",")
                            sb.append("\"SortNum\":\"" + sortNum + "\",")
                            sb.append("\"QuestionList\":[")

                            it.questionList?.forEach {
                                val questionCode = it.questionCode
                                val questionType = it.questionType
                                val specialCateID = it.specialCateID
                                val specialCateName = it.specialCateName
                                val questionSpecialItemID = it.specialItemID
                                val specialItemName = it.specialItemName
                                val sortNum = it.sortNum
                                val score = it.score
                                val answers = it.answers

                                sb.append("{")
                                sb.append("\"QuestionCode\":\"" + questionCode + "\",")
                                sb.append("\"QuestionType\":\"" + questionType + "\",")
                                sb.append("\"SpecialCateID\":\"" + specialCateID + "\",")
                                sb.append("\"SpecialCateName\":\"" + specialCateName + "\",")
                                sb.append("\"SpecialItemID\":\"" + questionSpecialItemID + "\",")
                                sb.append("\"SpecialItemName\":\"" + specialItemName + "\",")
                                sb.append("\"SortNum\":\"" + sortNum + "\",")
                                sb.append("\"Score\":\"" + score + "\",")
                                sb.append("\"Answers\":[")

                                // The question score is converted with toFloat, and the !! makes a
                                // null score throw. totalScore sums these question-level scores;
                                // userMark instead sums answer-level scores.
                                val type = score?.toFloat()
                                LevelLogger.info("Question分数", "sortNum：$sortNum,Score:$type")
                                totalScore += type!!

                                answers?.forEach {
                                    val answer = it.content
                                    val userAnswer = it.userContent
                                    val scoreDetail = it.scoreDetail
                                    val fCode = it.fCode
                                    val referenceAnswer = it.referenceAnswer
                                    // The answer score is read through its string form, so null or
                                    // non-numeric values count as 0f instead of failing. For
                                    // example, "2.5" gives 2.5f and null gives 0f.
                                    val score = it.score.toString().toFloatOrNull() ?: 0f
                                    // count includes every answer, answered or not, and is the
                                    // denominator of the right rate.
                                    count++

                                    sb.append("{")
                                    sb.append("\"Type\":\"" + it.type + "\",")
                                    sb.append("\"Sort\":\"" + it.sort + "\",")
                                    sb.append("\"Score\":\"" + it.score + "\",")
                                    sb.append("\"Optsort\":\"" + it.optSort + "\",")
                                    // Only Content and UserContent pass through JsonHelper.escape.
                                    // The other fields are concatenated as they are, and a null
                                    // value prints as the text null.
                                    sb.append("\"Content\":\"" + JsonHelper.escape(answer) + "\",")
                                    sb.append("\"Analysis\":\"" + it.analysis + "\",")
                                    sb.append("\"Keyword\":\"" + it.keyWord + "\",")
                                    sb.append("\"UserContent\":\"" + JsonHelper.escape(userAnswer) + "\",")
                                    sb.append("\"ScoreDetail\":\"" + scoreDetail + "\",")
                                    sb.append("\"FCode\":\"" + fCode + "\",")

                                    // A null or empty referenceAnswer leaves out the
                                    // ReferenceAnswer key. The else branch then trims the comma
                                    // written after FCode, so the answer object closes right after
                                    // that field.
                                    if (referenceAnswer != null && referenceAnswer.size > 0) {
                                        sb.append("\"ReferenceAnswer\":[")
                                        referenceAnswer.forEach { answer ->
                                            sb.append("{")
                                            sb.append("\"Url\":\"" + answer.url + "\",")
                                            // OriginalText is URL-encoded here, and the whole
                                            // AnswerInfo string is URL-encoded again at the end,
                                            // so this text is encoded twice in the report.
                                            sb.append("\"OriginalText\":\"" + TextFormatUtils.encodeUrl(answer.originalText) + "\"")
                                            sb.append("},")
                                        }
                                        // Every element is written with a trailing comma. The last
                                        // character is removed before the array is closed. The
                                        // same pattern closes Answers, QuestionList, TopicList and
                                        // GroupList below, removing the last character only when it
                                        // is a comma.
                                        sb.deleteCharAt(sb.length - 1)
                                        sb.append("]")
                                    } else {
                                        sb.deleteCharAt(sb.length - 1)
                                    }

                                    sb.append("},")
                                    LevelLogger.info(
                                        "Answer分数",
                                        "sortNum：" + it.optSort + ",Score:" + score + "，content:" + answer + ",userContent:" + userAnswer
                                    )

                                    // Only answers that judgeAnswer rates correct add their score
                                    // to userMark and increase rightCount. Example: answers scored
                                    // 2, 3 and 5 with the first and last correct give userMark 7.0
                                    // and rightCount 2.
                                    if (AnswerChecker.judgeAnswer(answer, userAnswer).type === ResultType.correct.type) {
                                        userMark += score
                                        rightCount++
                                        LevelLogger.info(
                                            "正确题目",
                                            "sortNum：" + it.optSort + ",Score:" + score + ",mark:" + userMark
                                        )
                                    }
                                }

                                if (sb[sb.length - 1] == ',') sb.deleteCharAt(sb.length - 1)
                                sb.append("]")
                                sb.append("},")

                            }

                            if (sb[sb.length - 1] == ',') sb.deleteCharAt(sb.length - 1)
                            sb.append("]")
                            sb.append("},")
                        }
                        if (sb[sb.length - 1] == ',') sb.deleteCharAt(sb.length - 1)
                        sb.append("]")
                        sb.append("},")

                    }
                }
            }

            // Closes GroupList and the root object. A model with no groups still yields
            // {"QPCode":"…","GroupList":[]}.
            if (sb[sb.length - 1] == ',') sb.deleteCharAt(sb.length - 1)
            sb.append("]}")

            val answerInfo = sb.toString()
            // The finished nested JSON is URL-encoded so it can sit as a plain string value in
            // AnswerInfo below. saveResultToDb applies decodeUrl to an AnswerInfo field read back
            // from the server.
            val encodeAnswerInfo = TextFormatUtils.encodeUrl(answerInfo)

            // Right rate is a percentage of all answers: 3 correct out of 4 gives 75.0. The value
            // is formatted to two decimals and parsed back to a Float.
            val rate = (1.0f * rightCount / count) * 100
            val accuracy = NumberFormatUtils.formatTwoDecimals(rate.toDouble())
            //正确率
            val rightRate = accuracy.toFloat()


            // Several keys are always empty strings, Star is always 0 and Version is always "4".
            // UserMark, DurationTime, Star and RightRate are written unquoted as numbers.
            // durationTime!! / 1000 is Long division, so 95400 ms becomes 95, and a null
            // durationTime throws.
            val data = "{" +
                    "\"AnswerCode\":\"" + answerCode + "\"," +
                    "\"QuestionCode\":\"" + "" + "\"," +
                    "\"QuestionTitle\":\"" + "" + "\"," +
                    "\"BookCode\":\"" + bookCode + "\"," +
                    "\"PartID\":\"" + "" + "\"," +
                    "\"SpecialID\":\"" + "" + "\"," +
                    "\"Level\":\"" + "" + "\"," +
                    "\"AnswerType\":\"" + "" + "\"," +
                    "\"QuestionType\":\"" + questionType + "\"," +
                    "\"QuestionTypeName\":\"" + questionTypeName + "\"," +
                    "\"SpecialItemID\":\"" + specialItemID + "\"," +
                    "\"UserMark\":" + userMark + "," +
                    "\"DurationTime\":" + durationTime!! / 1000 + "," +
                    "\"Star\":" + 0 + "," +
                    "\"RightRate\":" + rightRate + "," +
                    "\"AnswerInfo\":\"" + encodeAnswerInfo + "\"," +
                    "\"AnswerDate\":\"" + dateTime + "\"," +
                    "\"Version\":\"" + "4" + "\"" +
                    "}"

            // Turns every quoted "null" into a JSON null, so a null bookCode becomes
            // "BookCode":null. A field whose text is literally null changes the same way. The
            // replaced string is the value emitted to onNext.
            data.replace("\"null\"","null")
        },object : ObserverImpl<String>(){
            override fun onNext(result: String) {
                super.onNext(result)
                // The finished report string goes to the view through showErrorType.
                view?.showErrorType(result)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("数据错误")
            }

        })

    }


    /**
     * 向服务器提交错题的评价信息
     */
    fun submitAnswerInfo(answerCode: String?, errorSource: String?, title: String?, star: String?) {
        // Without a connection, no request is made and the check-network prompt is shown.
        if (!NetworkUtils.isNetworkConnected()){
            view?.showErrorTimes(AndroidUtils.getString(R.string.NoNetWorkCheckPrompt))
            return
        }
        // rootCode is passed to the API and is also the code expected back for success.
        model?.saveErrorAnswer(rootCode, answerCode, errorSource, title, star, object : StringCallback(){
            override fun onSuccess(response: Response<String>?) {
                val data = response?.body()
                val baseInfo = JsonHelper.fromJson(data, BaseInfo::class.java)
                // A matching code counts as success and calls showErrorName with an empty string.
                // Any other code shows the server's msg through showErrorTimes.
                if (rootCode == baseInfo?.code) {
                    view?.showErrorName("")
                } else {
                    view?.showErrorTimes(baseInfo?.msg)
                }
            }

            // Transport failures show the generic no-network prompt rather than a server message.
            override fun onError(response: Response<String>?) {
                super.onError(response)
                view?.showErrorTimes(AndroidUtils.getString(R.string.NoNetWorkPrompt))
            }
        })
    }


    /**
     * 加载错题数据
     */
    fun loadAnswerData(answerCode: String?, time:String?, errorSource: String?, title: String?) {
        if (!NetworkUtils.isNetworkConnected()){
            view?.showErrorTimes(AndroidUtils.getString(R.string.NoNetWorkCheckPrompt))
            return
        }

        // On success the body is parsed through toObserableWithEmitter. A null body ends the flow
        // with no view update.
        model?.saveErrorHomework(rootCode, answerCode, time, errorSource, title, object : StringCallback(){
            override fun onSuccess(response: Response<String>?) {
                val data = response?.body()
                if (data != null) {
                    toObserableWithEmitter({ emitter ->
                        val baseInfo = JsonHelper.fromJson(data, BaseInfo::class.java)

                        if (BaseInfo::class.java == BaseInfo::class.java) {
                            emitter.onNext(baseInfo as BaseInfo)
                        } else {
                            val userData = baseInfo.data
                            val code = baseInfo.code
                            val msg = baseInfo.msg

                            if (code == "0000") {
                                val info = JsonHelper.fromJson(userData, BaseInfo::class.java)
                                emitter.onNext(info)
                            } else {
                                if (!TextUtils.isEmpty(msg)) {
                                    emitter.onError(RequestErrorException(msg))
                                } else {
                                    emitter.onError(RequestErrorException(""))
                                }
                            }
                        }

                        emitter.onComplete()
                    }, object : ObserverImpl<Any?>() {
                        override fun onNext(result: Any?) {
                            super.onNext(result)
                            val baseInfo = result as BaseInfo
                            // Only a code equal to rootCode leads to saveResultToDb with the
                            // response's msg and data. Other codes show msg through
                            // showErrorTimes.
                            if (baseInfo.code == rootCode) {
                                val resultStr = baseInfo.data
                                val msg = baseInfo.msg
                                saveResultToDb(msg, resultStr)
                            } else {
                                view?.showErrorTimes(baseInfo.msg)
                            }
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            // A RequestErrorException with a non-empty message shows that message.
                            // Anything else, including one with an empty message, falls back to
                            // the generic text.
                            if (e is RequestErrorException) {
                                if (!e.message.isNullOrEmpty()) {
                                    view?.showErrorTimes(e.message)
                                    return
                                }
                            }
                            view?.showErrorTimes("数据错误")
                        }

                        override fun onComplete() {
                            super.onComplete()
                        }

                    })
                }

            }

            override fun onError(response: Response<String>?) {
                super.onError(response)
                view?.showErrorTimes(AndroidUtils.getString(R.string.NoNetWorkPrompt))
            }
        })
    }

    /**
     * Reads AnswerCode, UserRank and AnswerInfo from the data JSON, decodes AnswerInfo into
     * ResultData, sets the rank on it and serializes it again for the view.
     */
    private fun saveResultToDb(msg: String, data: String) {
        toObserable({
            val map = JsonHelper.jsonToMap(data)
            // jsonToMap gives String values, so a missing key reads as null.
            val answerCode = map["AnswerCode"]
            val rank = map["UserRank"]
            val answerInfo = map["AnswerInfo"]
            val answerObj = TextFormatUtils.decodeUrl(answerInfo)
            var answer = JsonHelper.fromJson(answerObj, ResultData::class.java)
            // A missing UserRank or AnswerCode makes the !! throw before the local update runs.
            answer.userRank = rank!!
            val resultAnswer = JsonHelper.toJson(answer)

            val idList = ArrayList<String>()
            val userIdList = ArrayList<String>()
            idList.add(answerCode!!)
            // The local update gets a one-element id list holding the AnswerCode and an empty user
            // id list. It runs before the result is returned, so showErrorName is called only
            // after the update returns.
            val updater = LocalDataUpdater(appContext())
            updater.updateErrorCountsLogged(idList, userIdList)
            resultAnswer
        }, object : ObserverImpl<String>(){
            override fun onNext(result: String) {
                super.onNext(result)
                // The view receives the ResultData JSON with userRank set.
                view?.showErrorName(result)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showErrorTimes("数据库操作失败！")
            }

        })

    }
}
