/*
 * Scores a loaded question paper, turns it into a submission record and exchanges answer data with
 * the server on behalf of a FullMarksListView. countBlankAnswers and submitAnswers walk the same
 * tree, from sections through slides, groups, topics and questions to answers. submitAnswers
 * hand-builds the answer JSON, stores an AnswerRecord2 through StudyRecordDao and returns the JSON
 * string to the view. That string is later passed as data to uploadAnswer or submitLearningData,
 * which send it through CourseWorkApi. Each outcome is recorded with
 * LocalDataUpdater.updateErrorCountsLogged, with the answer code placed in either an ok list or an
 * error list.
 */
package com.wh.listen.fullmarks.presenter

import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.gardavio.eng100.base.bean.BaseInfo
import com.gardavio.eng100.base.db.LocalDataUpdater
import com.gardavio.eng100.base.db.StudyRecordDao
import com.gardavio.eng100.base.db.model.AnswerRecord2
import com.gardavio.eng100.base.ui.ActivityPresenter
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.LevelLogger
import com.gardavio.eng100.base.utils.NetworkUtils
import com.gardavio.eng100.base.utils.NumberFormatUtils
import com.gardavio.eng100.base.utils.TextFormatUtils
import com.wh.listen.fullmarks.R
import com.wh.listen.fullmarks.api.CourseWorkApi
import com.wh.listen.fullmarks.download.FullMarksListView
import com.wh.tlbfb.qv.util.AnswerChecker
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.ReferenceAnswer
import com.wh.tlbfb.qv.data.ResultData
import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.qv.util.toObserableWithEmitter
import com.wh.tlbfb.question.util.RequestErrorException
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import io.reactivex.ObservableEmitter
import com.wh.tlbfb.qv.util.appContext

/**
 * Builds the answer sheet in the blocks given to toObserable or toObserableWithEmitter, and
 * updates the view from the ObserverImpl callbacks; view is nullable and is checked with ?. nearly
 * everywhere.
 */
class FullMarksPresenter(context: AppCompatActivity) : ActivityPresenter<FullMarksListView?>(context) {
    /**
     * The API client used by uploadAnswer and submitLearningData; if it is set to null, both
     * methods skip the request silently after the network check.
     */
    var model: CourseWorkApi? = CourseWorkApi()

    /**
     * 统计未作答的答案数目
     */
    fun countBlankAnswers(model: QuestionPagerModel?) {
        // The block counts answers whose userContent is null or empty and returns the total. A
        // null model makes sections!! throw, which lands in onError and shows a toast.
        toObserable<Int>({
            var size = 0
            for (section in model?.sections!!) {
                // Each level of the tree may be null, and a null level is skipped instead of
                // failing, so a partial paper still yields a count.
                if (section.slides == null) continue
                for (slide in section.slides!!) {
                    if (slide.groupList == null) continue
                    for (group in slide.groupList) {
                        if (group.topicList == null) continue
                        for (topic in group.topicList) {
                            if (topic.questionList == null) continue
                            for (question in topic.questionList) {
                                if (question.answers == null) continue
                                for (answer in question.answers) {
                                    // Example: a question with three answers whose userContent
                                    // values are "A", "" and null adds 2 to size.
                                    if (answer.userContent.isNullOrEmpty()) {
                                        size++
                                    }
                                }
                            }
                        }
                    }
                }
            }
            size
        }, object : ObserverImpl<Int>() {
            override fun onNext(t: Int) {
                super.onNext(t)
                // The blank-answer count is handed to setSelectedId as it stands.
                view?.setSelectedId(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view!!.showToast("试题数据错误！")
            }
        }, activity)
    }

    /**
     * 生成答卷数据并保存到本地
     */
    fun submitAnswers(
        model: QuestionPagerModel?,
        ucode: String?,
        answerCode: String?,
        bookCode: String?,
        partId: Int?,
        specialId: String?,
        level: Int?,
        questionType: String?,
        workId: String?,
        workType: String?,
        answerType: Int?,
        timestamp: Long?
    ) {
        // showRetry is called before any work starts; onError later calls showProgress, while
        // onNext only calls showMessage.
        view?.showRetry()
        toObserable<String>({
            // 试卷
            val qpCode = model?.qPCode
            // 标题
            val qpTitle = model?.title
            //答案总数
            var answerCount = 0
            //答对的数目
            var rightCount = 0
            // 试卷总分
            var totalScore = 0f
            // 用户得分
            var mark = 0f
            //当前时间
            val nowTime = TextFormatUtils.currentDateTime()
            // 答卷数据
            val builder = StringBuilder()
            // Values are concatenated straight into quoted JSON strings. Only the answer text
            // fields go through JSON escaping, and a null value becomes the text "null", which is
            // turned into a JSON null near the end.
            builder.append("{\"QPCode\":\"$qpCode\",")
            builder.append("\"GroupList\":[") //题组列表
            // A null sections list makes !! throw here, so the whole submission fails through
            // onError and nothing is saved.
            for (section in model?.sections!!) {
                if (section.slides == null) continue
                for (slide in section.slides) {
                    if (slide.groupList == null) continue
                    for (group in slide.groupList) {
                        // Each group opens an object and a TopicList array. The trailing comma
                        // left after the last element is removed by the check placed after the
                        // loop.
                        val titleInfo = group.titleInfo
                        builder.append("{")
                        builder.append("\"GroupCode\":\"" + group.groupCode + "\",")
                        builder.append("\"GroupType\":\"" + group.groupType + "\",")
                        builder.append("\"SpecialItemID\":\"" + group.specialItemID + "\",")
                        builder.append("\"SpecialItemName\":\"" + group.specialItemName + "\",")
                        builder.append("\"TopicList\":[") //题目列表
                        if (group.topicList != null) {
                            for (topic in group.topicList) {
                                builder.append("{")
                                builder.append("\"TopicCode\":\"" + topic.topicCode + "\",")
                                builder.append("\"Type\":\"" + topic.type + "\",")
                                builder.append("\"SpecialCateID\":\"" + topic.specialCateID + "\",")
                                builder.append("\"SpecialItemID\":\"" + topic.specialItemID + "\",")
                                builder.append("\"SortNum\":\"" + topic.sortNum + "\",")
                                builder.append("\"QuestionList\":[") //题目列表
                                if (topic.questionList != null) {
                                    for (question in topic.questionList) {
                                        val questionType = question.questionType
                                        builder.append("{")
                                        builder.append("\"QuestionCode\":\"" + question.questionCode + "\",")
                                        builder.append("\"QuestionType\":\"" + question.questionType + "\",")
                                        builder.append("\"SpecialCateID\":\"" + question.specialCateID + "\",")
                                        builder.append("\"SpecialCateName\":\"" + question.specialCateName + "\",")
                                        builder.append("\"SpecialItemID\":\"" + question.specialItemID + "\",")
                                        builder.append("\"SpecialItemName\":\"" + question.specialItemName + "\",")
                                        builder.append("\"SortNum\":\"" + question.sortNum + "\",")
                                        builder.append("\"Score\":\"" + question.score + "\",")
                                        val currentAnswers = question.answers
                                        // The question score is written as a string into the JSON
                                        // and also added to totalScore, so a question with a null
                                        // score makes !! throw on the next line.
                                        val currentScore = question.score?.toFloat() //当前题目的分数
                                        LevelLogger.info(
                                            "Question分数",
                                            "sortNum：" + question.sortNum + ",Score:" + currentScore
                                        )
                                        totalScore += currentScore!!
                                        builder.append("\"Answers\":[") //答案列表
                                        if (currentAnswers != null) {
                                            for (answer in currentAnswers) {
                                                val content = answer.content
                                                val userContent = answer.userContent
                                                val scoreDetail = answer.scoreDetail
                                                val fCode = answer.fCode
                                                val referenceAnswer: List<ReferenceAnswer>? = answer.referenceAnswer
                                                // Per-answer score used for marking; a null
                                                // answer.score throws here and aborts the
                                                // submission.
                                                val thisScore = answer.score!!.toFloat()
                                                // Every answer is counted, whether or not the user
                                                // filled it in, so blank answers lower RightRate.
                                                answerCount++
                                                builder.append("{")
                                                builder.append("\"Type\":\"" + answer.type + "\",")
                                                builder.append("\"Sort\":\"" + answer.sort + "\",")
                                                builder.append("\"Score\":\"" + answer.score + "\",")
                                                builder.append("\"Optsort\":\"" + answer.optSort + "\",")
                                                builder.append("\"Content\":\"${JsonHelper.escape(content)}\",")
                                                builder.append("\"Analysis\":\"" + JsonHelper.escape(answer.analysis) + "\",")
                                                builder.append("\"Keyword\":\"" + JsonHelper.escape(answer.keyWord) + "\",")
                                                builder.append("\"UserContent\":\"${JsonHelper.escape(userContent)}\",")
                                                builder.append("\"ScoreDetail\":\"${JsonHelper.escape(scoreDetail)}\",")
                                                builder.append("\"FCode\":\"${JsonHelper.escape(fCode)}\",")
                                                // Reference answers are written as an array whose
                                                // OriginalText is URL-encoded rather than
                                                // JSON-escaped. Url is inserted raw.
                                                if (!referenceAnswer.isNullOrEmpty()) {
                                                    builder.append("\"ReferenceAnswer\":[")
                                                    for (reference in referenceAnswer) {
                                                        builder.append("{")
                                                        builder.append("\"Url\":\"" + reference.url + "\",")
                                                        builder.append("\"OriginalText\":\"" + TextFormatUtils.encodeUrl(reference.originalText) + '"')
                                                        builder.append("},")
                                                    }
                                                    //删除 builder尾部的 ，
                                                    builder.deleteCharAt(builder.length - 1)
                                                    builder.append("]")
                                                } else {
                                                    // Without reference answers, the object would end in
                                                    // the comma after FCode, so that comma is dropped.
                                                    // Example: ..."FCode":"x", becomes ..."FCode":"x"
                                                    // and then gets its closing brace.
                                                    builder.deleteCharAt(builder.length - 1)
                                                }
                                                builder.append("},")
                                                LevelLogger.info("Answer分数",  "sortNum：" + answer.optSort + ",Score:" + thisScore+"，content:"+content +",userContent:"+userContent)
                                                // An answer counts as correct only when
                                                // AnswerChecker returns the correct result type for
                                                // the reference content against the user's content.
                                                // Its score is then added to mark and rightCount
                                                // goes up.
                                                if (AnswerChecker.judgeAnswer(content, userContent).type == ResultType.correct.type) {
                                                    mark += thisScore
                                                    rightCount++
                                                    LevelLogger.info("正确题目", "sortNum：" + answer.optSort + ",Score:" + thisScore+",mark:"+mark)
                                                }
                                            }
                                        }
                                        // The comma is removed only if one is there. For a
                                        // question with no answers the last char is '[', so the
                                        // output stays "Answers":[].
                                        if (builder[builder.length - 1] == ',') builder.deleteCharAt(builder.length - 1)
                                        builder.append("]")
                                        builder.append("},")
                                    }
                                }
                                // Closes QuestionList the same way: drop a trailing comma if
                                // present, so an empty topic yields "QuestionList":[].
                                if (builder[builder.length - 1] == ',') builder.deleteCharAt(builder.length - 1)
                                builder.append("]")
                                builder.append("},")
                            }
                        }
                        // Closes TopicList; a group whose topicList is null still produces
                        // "TopicList":[].
                        if (builder[builder.length - 1] == ',') builder.deleteCharAt(builder.length - 1)
                        builder.append("]")
                        builder.append("},")
                    }
                }
            }
            // Closes GroupList and the top-level object, giving
            // {"QPCode":"...","GroupList":[...]}.
            if (builder[builder.length - 1] == ',') builder.deleteCharAt(builder.length - 1)
            builder.append("]}")
            // The whole answer-tree JSON is URL-encoded and later embedded as the AnswerInfo
            // string value of the outer record.
            val content = TextFormatUtils.encodeUrl(builder.toString())
            //计算正确率
            val right: Float = (1f * rightCount / answerCount * 100f)
            // Rounded to two decimals by NumberFormatUtils, then converted back to Float for the
            // JSON and the record.
            val rightRate: Float = NumberFormatUtils.formatTwoDecimals(right.toDouble()).toFloat()
            // The same builder is cleared and reused for the outer record once the encoded content
            // has been captured.
            builder.delete(0, builder.length)
            builder.append("{")
            builder.append("\"AnswerCode\":\"" + answerCode + "\",")
            builder.append("\"QuestionCode\":\"" + qpCode + "\",")
            builder.append("\"QuestionTitle\":\"" + qpTitle + "\",")
            builder.append("\"BookCode\":\"" + bookCode + "\",")
            builder.append("\"PartID\":\"" + partId + "\",")
            // An empty or null specialId is written as an empty string rather than as "null".
            if (!specialId.isNullOrEmpty()) {
                builder.append("\"SpecialID\":\"" + specialId + "\",")
            } else {
                builder.append("\"SpecialID\":\"\",")
            }
            builder.append("\"Level\":\"" + level + "\",")
            builder.append("\"AnswerType\":\"" + answerType + "\",")
            if (!questionType.isNullOrEmpty()) {
                builder.append("\"QuestionType\":\"" + questionType + "\",")
            } else {
                builder.append("\"QuestionType\":\"\",")
            }
            // UserMark, DurationTime, Star and RightRate are written unquoted, as JSON numbers.
            builder.append("\"UserMark\":$mark,")
            // Integer division on the timestamp: 95500 becomes 95. A null timestamp makes !! throw
            // here.
            builder.append("\"DurationTime\":" + timestamp!! / 1000 + ",")
            builder.append("\"Star\":${0},")
            builder.append("\"RightRate\":$rightRate,")
            builder.append("\"AnswerInfo\":\"$content\",")
            builder.append("\"AnswerDate\":\"$nowTime\",")
            builder.append("\"Version\":\"4\"")
            builder.append("}")
            //本地最初答案数据
            var answerData = builder.toString()
            //Require NULL
            answerData = answerData.replace("\"null\"", "null")
            //作业编码
            var workCode: String? = ""
            // workCode stays empty unless a non-empty workId is given, and it is copied onto the
            // record only when it is non-empty.
            if (!workId.isNullOrEmpty()) {
                workCode = workId
            }
            //试卷数据
            val report = TextFormatUtils.encodeUrl(JsonHelper.toJson(model))
            //保存数据至数据库
            val dao = StudyRecordDao(appContext())
            // Several record fields carry values other than their names suggest: partId goes into
            // bookId, specialId into unitId, level into bookName and questionType into bookGrade.
            // These mappings must be kept when reading records back.
            val record = AnswerRecord2()
            record.answerCode = answerCode
            record.uCode = ucode
            record.qCode = qpCode
            record.remark = model?.title
            if (!TextUtils.isEmpty(bookCode)) record.bookCode = bookCode
            // Negative or null partId and level are left unset, so they are not written as "-1" or
            // "null".
            if (partId != null && partId >= 0) record.bookId = "$partId"
            if (!TextUtils.isEmpty(specialId)) record.unitId = specialId
            if (level != null && level >= 0) record.bookName = "$level"
            record.answerInfo=report
            record.answerDate=nowTime
            // timestamp was already checked non-null by !! above, so Kotlin smart-casts it here.
            // The value is divided by 1000 as in DurationTime.
            record.timestamp = timestamp / 1000
            record.answerData=answerData
            record.mark = "$mark"
            record.answerType = "$answerType"
            record.answerSource = "$workType"
            if (!TextUtils.isEmpty(questionType)) record.bookGrade = questionType
            record.rightRate = "$rightRate"
            record.star = "0"
            // The record is saved with errorCount 1. The upload paths later pass its answer code
            // to updateErrorCountsLogged as ok or error.
            record.errorCount = 1
            if (!TextUtils.isEmpty(workCode)) record.workId = workCode
            // The record is stored through the filtering save method before the JSON string is
            // returned. A failure here skips onNext and reports through onError.
            dao.saveAnswerRecordWithFilter(record)
            answerData
        }, object : ObserverImpl<String>() {
            override fun onNext(t: String) {
                super.onNext(t)
                // The view receives the answerData JSON; this is the string later passed as data
                // to the upload methods.
                view?.showMessage(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Any exception in the builder block, such as a !! on a null field, ends up here
                // with a generic toast.
                view?.showToast("数据错误")
                view?.showProgress()
            }
        })
    }

    /**
     * 上传答卷
     */
    fun uploadAnswer(workId: String?, ucode: String?, data: String?, deviceToken: String?) {
        // Without a network, the view gets a toast and showCount(0), and no request is made.
        if (!NetworkUtils.isNetworkConnected()) {
            view?.showToast(AndroidUtils.getString(R.string.NoNetWorkCheckPrompt))
            view?.showCount(0)
            return
        }
        if (model != null) {
            // title is passed along from the presenter base. The callback parses the reply as
            // BaseInfo and reads its code and msg.
            model!!.saveAnswerData(title, workId, ucode, data, deviceToken, object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val baseInfo = JsonHelper.fromJson(response?.body(), BaseInfo::class.java)
                    val code = baseInfo.code
                    val msg = baseInfo.msg
                    LevelLogger.info(msg)

                    //本地错题集
                    val oks: MutableList<String> = ArrayList<String>()
                    val errors: MutableList<String> = ArrayList<String>()
                    // data is expected to be the answerData JSON from submitAnswers; it is parsed
                    // as ResultData only to read its answer code.
                    val result = JsonHelper.fromJson(data, ResultData::class.java)
                    val answerCode = result.answerCode
                    view?.showProgress()
                    // A reply code equal to rootCode marks the upload as successful and hides
                    // progress. Any other code shows msg and showCount(1).
                    if (rootCode == code) {
                        oks.add(answerCode)
                        view?.hideProgress()
                    } else {
                        errors.add(answerCode)
                        view?.showToast(msg)
                        view?.showCount(1)
                    }

                    //保存结果
                    val model = LocalDataUpdater(appContext())
                    // Exactly one of the two lists holds the answer code, so the local record is
                    // updated as either ok or error.
                    model.updateErrorCountsLogged(oks, errors)
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    // On transport failure the view gets showProgress, a no-network toast and
                    // showCount(0). Nothing is written locally.
                    view?.showProgress()
                    view?.showToast(AndroidUtils.getString(R.string.NoNetWorkPrompt))
                    view?.showCount(0)
                }
            })
        }
    }

    /**
     * 提交作业答卷
     *
     * @param ucode       用户编码
     * @param workId      作业编码
     * @param data        答卷内容
     * @param deviceToken 设备编号
     */
    fun submitLearningData(ucode: String, workId: String, data: String, deviceToken: String) {
        // Without a network, the result is reported with status 0 and no request is sent.
        if (NetworkUtils.isNetworkConnected() == false) {
            view?.showToast("请检查网络！")
            view?.showResult(0, "网络异常，请稍后重试！")
        } else {
            if (model != null) {
                // Here deviceToken comes before data, the reverse of the argument order in
                // saveAnswerData.
                model!!.saveHomeworkAnswer(title, workId, ucode, deviceToken, data, object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        val body = response?.body()
                        if (body != null) {
                            // The emitter block parses the body as BaseInfo, emits it and
                            // completes; a null body does nothing at all.
                            toObserableWithEmitter({ e: ObservableEmitter<Any> ->
                                val baseInfo =
                                    JsonHelper.fromJson(body, BaseInfo::class.java)
                                if (BaseInfo::class.java == BaseInfo::class.java) {
                                    e.onNext(baseInfo as BaseInfo)
                                } else {
                                    val result = baseInfo.data
                                    val code = baseInfo.code
                                    val msg = baseInfo.msg

                                    // 与服务约定的成功码
                                    if ("0000" == code) {
                                        e.onNext(
                                            JsonHelper.fromJson(
                                                result,
                                                BaseInfo::class.java
                                            )
                                        )
                                    } else {
                                        if (!TextUtils.isEmpty(msg)) {
                                            e.onError(RequestErrorException(msg))
                                        } else {
                                            e.onError(RequestErrorException(""))
                                        }
                                    }
                                }
                                e.onComplete()
                            }, object : ObserverImpl<Any>() {
                                override fun onNext(t: Any) {
                                    super.onNext(t)
                                    val baseInfo = t as BaseInfo
                                    // A code equal to rootCode passes msg and the data payload to
                                    // saveResult. Any other code shows msg with status 1.
                                    if (baseInfo.code == rootCode) {
                                        val result = baseInfo.data
                                        saveResult(baseInfo.msg, result)
                                    } else {
                                        view?.showResult(1, baseInfo.msg)
                                    }
                                }

                                override fun onError(e: Throwable) {
                                    super.onError(e)
                                    // A RequestErrorException with a message has that message
                                    // shown; other errors, such as parse failures, show a generic
                                    // data error.
                                    if (e is RequestErrorException && e.message != null) {
                                        view?.showResult(1, e.message ?: "")
                                    } else {
                                        view?.showResult(1, "数据错误")
                                    }
                                }

                                override fun onComplete() {
                                    super.onComplete()
                                }
                            })
                        }
                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        // Transport failures are reported with status 0, matching the no-network
                        // case above.
                        view?.showResult(0, "网络异常，请稍后重试！")
                    }
                })
            }
        }
    }

    /**
     * 解析数据并保存
     * data 是服务器回来的数据
     */
    private fun saveResult(msg: String?, data: String?) {
        toObserable<String>({
            // data is read as a flat map. AnswerCode, UserRank and AnswerInfo are taken from it,
            // and AnswerInfo holds URL-encoded JSON.
            val map = JsonHelper.jsonToMap(data)
            val answerCode = map["AnswerCode"]
            val userRank = map["UserRank"]
            val answerInfo = map["AnswerInfo"]
            // 解码
            val info = TextFormatUtils.decodeUrl(answerInfo)
            // 要进行存储的 模型
            val result = JsonHelper.fromJson(info, ResultData::class.java)
            //逆袭榜评级
            result.userRank = userRank!!
            //解析出来的answerData,AnswerInfo
            val resultAnswer = JsonHelper.toJson(result)
            val oks: MutableList<String> = ArrayList<String>()
            val errors: MutableList<String> = ArrayList<String>()
            // The server-confirmed answer code is always put in the ok list; the error list is
            // passed empty.
            oks.add(answerCode!!)
            val model = LocalDataUpdater(appContext())
            model.updateErrorCountsLogged(oks, errors)
            resultAnswer
        }, object : ObserverImpl<String>() {
            override fun onNext(t: String) {
                super.onNext(t)
                // The view gets the re-serialized ResultData, with userRank filled in from the
                // server's reply.
                view?.showResultData(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Any failure in parsing, decoding or the local update is reported as status 1
                // with a database-failure message.
                view?.showResult(1, "数据库操作失败！")
            }
        })
    }
}
