/*
 * Builds a spoken-test answer record from a question tree, saves it locally, and uploads the
 * learner's answers to the server. saveQuestionPager walks sections, slides, groups, topics,
 * questions and answers, writing JSON by hand into a StringBuilder. That JSON is URL-encoded and
 * wrapped in an outer object with book and answer metadata. The result is written to a log file
 * and to an AnswerRecord2 row, then handed to the view through the observer. submitSpeakAnswer and
 * submitReadingAnswer take such a string back, collect spoken user content per fCode, post it
 * through testModel, and report the outcome to both the view and LocalDataUpdater.
 */
package com.wh.listen.speak.test.presenter

import androidx.appcompat.app.AppCompatActivity
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.gardavio.eng100.base.bean.BaseInfo
import com.gardavio.eng100.base.db.LocalDataUpdater
import com.gardavio.eng100.base.db.StudyRecordDao
import com.gardavio.eng100.base.db.model.AnswerRecord2
import com.gardavio.eng100.base.ui.ActivityPresenter
import com.gardavio.eng100.base.utils.AppUtils
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.LevelLogger
import com.gardavio.eng100.base.utils.TextFormatUtils
import com.wh.listen.speak.test.api.OralAnswerApi
import com.wh.listen.speak.test.callback.ListenView
import com.wh.tlbfb.qv.util.AnswerChecker
import com.wh.tlbfb.qv.util.appContext
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.qv.util.toObserableWithEmitter
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import com.wh.tlbfb.qv.data.AnswerInfo
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.ReferenceAnswer
import com.wh.tlbfb.qv.data.ResultData
import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.data.TTypeEntry

/**
 * Presenter bound to a ListenView; every result reaches the view through view?, so no call is made
 * when no view is attached.
 */
class SpeakTestPresenter(context: AppCompatActivity) : ActivityPresenter<ListenView>(context) {
    /**
     * Created once in init and shared by both submit methods; because those calls use ?., a null
     * model would skip the request and neither callback would run.
     */
    var testModel: OralAnswerApi? = null

    init {
        testModel = OralAnswerApi()
    }

    /**
     * qpm and its sections must be non-null, and every question must have a non-null score,
     * because both are read with !! inside the task. A null there throws from within the task
     * rather than here.
     */
    fun saveQuestionPager(qpm: QuestionPagerModel?, ucode: String?, qCode: String?, answerCode: String?, bookCode: String?,
                          bookCate: Int?, bookType: Int?, workId: String?, answerType: Int?, version: String?) {
        // Returns the finished answerData string: the outer metadata object with its URL-encoded
        // GroupList JSON. That same string is stored as the record's answerData and passed to
        // onNext.
        val task: () -> String = {
            var qpCode = qpm?.qPCode
            var title = qpm?.title
            var questionCount = 0
            var rightCount = 0
            // Sum of the question scores; not used further
            var fullMark = 0f
            var answerDate = TextFormatUtils.currentDateTime()
            val answerJson = StringBuilder()
            answerJson.append("{\"QPCode\":\"$qpCode\",")
            answerJson.append("\"GroupList\":[") //有组无组
            var mark = 0f
            for (section in qpm?.sections!!) {//1、单小节、多小节
                // A null slides, groupList, topicList, questionList or answers list is skipped at
                // its level rather than treated as an error, so that level's array is simply left
                // empty.
                if (section.slides != null) {
                    // All slides of all sections feed a single flat GroupList; the section and
                    // slide levels themselves leave no trace in the JSON.
                    for (slide in section.slides!!) { //2、单阅读、多阅读
                        if (slide.groupList != null) {
                            // Each group becomes one object holding TopicList first and TitleInfo
                            // last, which is why the TopicList array is closed with "]," further
                            // down.
                            for (group in slide.groupList!!) {//3、无题目组、多组
                                // Read here but serialized only after the topics, through
                                // JsonHelper.toJson, so it is embedded as a JSON value rather than
                                // a quoted string.
                                val titleInfo = group.titleInfo
                                answerJson.append("{")
                                answerJson.append("\"TopicList\":[")
                                if (group.topicList != null) {
                                    for (topic in group.topicList!!) { //4、单主题、多主题
                                        answerJson.append("{")
                                        // Every field is concatenated inside quotes, so numbers
                                        // are sent as strings and a null value becomes the text
                                        // "null" in quotes.
                                        answerJson.append("\"TopicCode\":\"" + topic.topicCode + "\",")
                                        answerJson.append("\"Type\":\"" + topic.type + "\",")
                                        answerJson.append("\"SpecialCateID\":\"" + topic.specialCateID + "\",")
                                        answerJson.append("\"SpecialItemID\":\"" + topic.specialItemID + "\",")
                                        answerJson.append("\"SortNum\":\"" + topic.sortNum + "\",")
                                        answerJson.append("\"QuestionList\":[")
                                        if (topic.questionList != null) {
                                            // Every question object ends with a trailing comma,
                                            // which is removed once the question loop finishes.
                                            for (question in topic.questionList!!) {//5、单问单答、单问多答、多问单答、多问多答
                                                val questionType = question.questionType
                                                answerJson.append("{")
                                                answerJson.append("\"QuestionCode\":\"" + question.questionCode + "\",")
                                                answerJson.append("\"QuestionType\":\"" + question.questionType + "\",")
                                                answerJson.append("\"SpecialCateID\":\"" + question.specialCateID + "\",")
                                                answerJson.append("\"SpecialCateName\":\"" + question.specialCateName + "\",")
                                                answerJson.append("\"SpecialItemID\":\"" + question.specialItemID + "\",")
                                                answerJson.append("\"SpecialItemName\":\"" + question.specialItemName + "\",")
                                                answerJson.append("\"SortNum\":\"" + question.sortNum + "\",")
                                                // The score is written as text here and is also
                                                // parsed to a float below for fullMark.
                                                answerJson.append("\"Score\":\"" + question.score + "\",")
                                                val answers = question.answers
                                                val score = question.score
                                                // A score that is not numeric makes toFloat throw,
                                                // and a null score passes through ?. only to fail at
                                                // the !! on the fullMark line.
                                                val totalScore = score?.toFloat()
                                                LevelLogger.info("Question分数", "sortNum：" + question.sortNum + ",Score:" + totalScore)
                                                fullMark += totalScore!!
                                                answerJson.append("\"Answers\":[") //Answer
                                                if (answers != null) {
                                                    // Each answer, not each question, raises
                                                    // questionCount. For example, a question with three
                                                    // answers adds 3.
                                                    for (answer in answers) {
                                                        val content = answer.content
                                                        val userContent = answer.userContent
                                                        val userScore = answer.scoreDetail
                                                        val fCode = answer.fCode
                                                        val refAnswerList: List<ReferenceAnswer>? = answer.referenceAnswer
                                                        // The per-answer amount added to mark for a correct
                                                        // answer; the logs print it next to mark.
                                                        val answerScore = 0f
                                                        questionCount++

                                                        //重新组织答案信息
                                                        answerJson.append("{")
                                                        answerJson.append("\"Type\":\"" + answer.type + "\",")
                                                        answerJson.append("\"Sort\":\"" + answer.sort + "\",")
                                                        answerJson.append("\"Score\":\"" + answer.score + "\",")
                                                        answerJson.append("\"Optsort\":\"" + answer.optSort + "\",")
                                                        // Only Content, Analysis and UserContent pass
                                                        // through JsonHelper.escape; Keyword, FCode and the
                                                        // other fields are inserted as they are.
                                                        answerJson.append("\"Content\":\"" + JsonHelper.escape(content) + "\",")
                                                        answerJson.append("\"Analysis\":\"" + JsonHelper.escape(answer.analysis) + "\",")
                                                        // Keyword is not escaped, so its text goes into the
                                                        // JSON as it is.
                                                        answerJson.append("\"Keyword\":\"" + answer.keyWord + "\",")
                                                        answerJson.append("\"UserContent\":\"" + JsonHelper.escape(userContent) + "\",")
                                                        answerJson.append("\"ScoreDetail\":\"" + userScore + "\",")
                                                        answerJson.append("\"FCode\":\"" + fCode + "\",")
                                                        // Comma handling example: after FCode the builder
                                                        // ends with `"FCode":"x",`. With references, that
                                                        // comma is kept before "ReferenceAnswer" and the one
                                                        // after the last reference is deleted. Without
                                                        // references, the comma after FCode is deleted so
                                                        // the object closes cleanly.
                                                        if (refAnswerList != null && refAnswerList.size > 0) {
                                                            answerJson.append("\"ReferenceAnswer\":[")
                                                            // Each reference object carries a Url and an
                                                            // OriginalText, and each one ends with a comma until
                                                            // the loop finishes.
                                                            for (refAnswerInfo in refAnswerList) {
                                                                answerJson.append("{")
                                                                answerJson.append("\"Url\":\"" + refAnswerInfo.url + "\",")
                                                                // OriginalText is URL-encoded rather than
                                                                // JSON-escaped, while Url is inserted without
                                                                // either.
                                                                answerJson.append("\"OriginalText\":\"" + TextFormatUtils.encodeUrl(refAnswerInfo.originalText) + "\"")
                                                                answerJson.append("},")
                                                            }
                                                            // Removes the comma after the last reference object
                                                            // before the ReferenceAnswer array is closed.
                                                            answerJson.deleteCharAt(answerJson.length - 1)
                                                            answerJson.append("]")
                                                        } else {
                                                            // This branch leaves the answer object ending at
                                                            // FCode's value.
                                                            answerJson.deleteCharAt(answerJson.length - 1)
                                                        }
                                                        // The trailing comma after each answer object is
                                                        // removed once the answer loop ends.
                                                        answerJson.append("},")
                                                        // This log line records the answer's content, the
                                                        // user's content and answerScore before the answer
                                                        // is judged.
                                                        LevelLogger.info("Answer分数", "sortNum：" + answer.optSort + ",Score:" + answerScore + "，content:" + content + ",userContent:" + userContent)
                                                        // The answer is judged by comparing the stored
                                                        // content with the user's content. Only a result
                                                        // whose type equals the correct type changes mark
                                                        // and rightCount.
                                                        val checkResult = AnswerChecker.judgeAnswer(content, userContent)
                                                        // The two types are compared as values, so any other
                                                        // result type, including a partial one if the
                                                        // checker returns it, counts as not correct.
                                                        if (checkResult.type == ResultType.correct.type) {
                                                            mark += answerScore
                                                            // rightCount counts correct answers, so
                                                            // questionCount and rightCount are counted on the
                                                            // same per-answer scale.
                                                            rightCount++
                                                            LevelLogger.info("正确题目", "sortNum：" + answer.optSort + ",Score:" + answerScore + ",mark:" + mark)
                                                        }
                                                    }
                                                }
                                                // Drops the comma after the last answer object, if
                                                // any answer was appended; otherwise the opening
                                                // bracket of Answers is kept.
                                                if (answerJson[answerJson.length - 1] == ',') answerJson.deleteCharAt(answerJson.length - 1)
                                                // Closes the Answers array and the question object.
                                                // The trailing comma belongs to the enclosing
                                                // QuestionList.
                                                answerJson.append("]")
                                                answerJson.append("},")
                                            }
                                        }
                                        // Drops the comma after the last question object, if
                                        // any, before closing QuestionList.
                                        if (answerJson[answerJson.length - 1] == ',') answerJson.deleteCharAt(answerJson.length - 1)
                                        // Closes QuestionList, then the topic object with a comma
                                        // that is handled like the one after each question.
                                        answerJson.append("]")
                                        answerJson.append("},")
                                    }
                                }
                                // Removes the comma after the last topic object, if any; a group
                                // with no topics keeps its opening bracket and yields an empty
                                // TopicList.
                                if (answerJson[answerJson.length - 1] == ',') answerJson.deleteCharAt(answerJson.length - 1)
                                // The comma here is required because TitleInfo follows inside the
                                // same group object.
                                answerJson.append("],")
                                //TitleInfo
                                answerJson.append("\"TitleInfo\":" + JsonHelper.toJson(titleInfo))
                                // Each group object ends with a comma; after all loops, the last
                                // one is removed before "]}" closes GroupList and the object.
                                answerJson.append("},")
                            }
                        }
                    }
                }
            }
            LevelLogger.info("Question数量", "questionCount:$questionCount,rightCount:$rightCount")
            if (answerJson[answerJson.length - 1] == ',') answerJson.deleteCharAt(answerJson.length - 1)
            answerJson.append("]}")
            val answerInfo = TextFormatUtils.encodeUrl(answerJson.toString())
            val sb = StringBuilder()
            sb.append("{")
            sb.append("\"AnswerCode\":\"" + answerCode + "\",")
            sb.append("\"QuestionCode\":\"" + qpCode + "\",")
            sb.append("\"QuestionTitle\":\"" + title + "\",")
            sb.append("\"BookCode\":\"" + bookCode + "\",")
            sb.append("\"BookType\":\"" + bookType + "\",")
            sb.append("\"BookCate\":\"" + bookCate + "\",")
            sb.append("\"AnswerType\":\"" + answerType + "\",")
            sb.append("\"UserMark\":" + mark + ",")
            val score = 0
            sb.append("\"Star\":$score,")
            val rightRate = 0f
            sb.append("\"RightRate\":$rightRate,")
            sb.append("\"AnswerInfo\":\"" + answerInfo + "\",")
            sb.append("\"AnswerDate\":\"" + answerDate + "\",")
            sb.append("\"Version\":\"3\"}")
            val answerData = sb.toString().replace("\"null\"", "null")
            AppUtils.toWriteLogLocal("logResult.txt", answerData)
            val answerInfoNew = TextFormatUtils.encodeUrl(JsonHelper.toJson(qpm))
            val db = StudyRecordDao(appContext())
            val ar = AnswerRecord2()
            ar.answerCode = answerCode
            ar.uCode = ucode
            ar.qCode = qpCode
            ar.remark = qpm?.title
            //书籍编号
            ar.bookCode = bookCode
            //存储字符串
            ar.bookType = bookType.toString()
            ar.answerInfo = answerInfoNew
            ar.answerDate = answerDate
            ar.answerData = answerData
            ar.mark = mark.toString()
            ar.answerType = answerType.toString()
            ar.rightRate = rightRate.toString()
            ar.star = score.toString()
            ar.version = version
            ar.errorCount = 1
            ar.workId = workId
            db.saveAnswerRecordDb(ar)
            answerData
        }
        // Receives the string returned by the task. Calling super.onNext first keeps
        // ObserverImpl's own handling before the view is notified.
        val observer: ObserverImpl<String> = object : ObserverImpl<String>() {
            override fun onNext(json: String) {
                super.onNext(json)
                // The view gets the complete outer JSON, which is the same text stored in the
                // record's answerData and later passed to a submit method.
                view?.onAnswerDataSaved(json)
            }
        }
        //执行一个任务
        toObserable(task, observer)
    }

    //语音评测提交
    fun submitSpeakAnswer(orgCode: String?, qCode: String?, ucode: String?, answer: String?) {
        // answer is parsed as ResultData; its answerInfo must be URL-encoded JSON, like the
        // AnswerInfo field saveQuestionPager writes.
        val qr = JsonHelper.fromJson(answer, ResultData::class.java)
        // Reverses the URL encoding so the inner answer JSON can be parsed into AnswerInfo.
        val json = TextFormatUtils.decodeUrl(qr?.answerInfo)
        val answerInfo = JsonHelper.fromJson(json, AnswerInfo::class.java);

        // Maps each answer's fCode, as text, to the user's content. A repeated fCode keeps the
        // last value, and a null fCode becomes the key "null".
        val map = mutableMapOf<String, String>()
        (answerInfo.topicList.orEmpty() + answerInfo.groupList.orEmpty().flatMap { it.topicList.orEmpty() }).forEach { typeResult ->
            val type = typeResult.type
            // Topics come from both the top-level topicList and every group's topicList. Only
            // oral-expression and read-aloud topics contribute, and every other type is skipped.
            if (type == TTypeEntry.oralexpression.name || type == TTypeEntry.readingaloud.name) {
                typeResult.questionList?.forEach { questionResult ->
                    questionResult.answers.forEachIndexed { i, ar ->
                        val userContent = ar.userContent
                        // Every answer of a matching question is added, whatever its position; the
                        // index from forEachIndexed plays no part.
                        map[ar.fCode.toString()] = userContent
                    }
                }
            }
        }
        // Read before the request so both callback branches can place this code in the success or
        // the failure list.
        val answerCode = qr.answerCode
        // orgCode, ucode, qCode and answer are forced with !!, so a null throws here before any
        // request is sent. The full answer string and the fCode map are sent together.
        testModel?.submitAnswer(title, orgCode!!, ucode!!, qCode!!, answer!!, map, object : StringCallback() {
            override fun onSuccess(response: Response<String?>?) {
                // The response body is parsed into BaseInfo, and its code alone decides the
                // outcome; msg is read but plays no part.
                val baseInfo: BaseInfo = JsonHelper.fromJson(response?.body(), BaseInfo::class.java)
                val code = baseInfo.code
                val msg = baseInfo.msg
                // The submission counts as accepted only when the returned code equals rootCode.
                val state = rootCode == code
                //提交成功的答案编号
                val succed = mutableListOf<String>()
                //提交失败的答案编号
                val failed = mutableListOf<String>()
                // Each call places exactly one answer code in one list, so one list is always
                // empty.
                if (state) {
                    succed.add(answerCode)
                    // On acceptance the view hides its content; on a rejected code it is sent to
                    // page index 1.
                    view?.hideContent()
                } else {
                    failed.add(answerCode)
                    // Page index 1 marks a server rejection, kept apart from the transport error
                    // in onError, which uses index 0.
                    view?.showPageIndex(1)
                }
                // Records the outcome locally for the error-count state tied to this answer code.
                LocalDataUpdater(appContext())
                        .updateErrorCountsLogged(succed, failed) //更新错误状态
            }

            // A transport failure only switches the view to page index 0; LocalDataUpdater is not
            // called, so neither list is recorded.
            override fun onError(response: Response<String?>?) {
                super.onError(response)
                view?.showPageIndex(0)
            }
        })
    }

    //语音评测提交
    fun submitReadingAnswer(orgCode: String?, qCode: String?, ucode: String?, answer: String?) {
        // Follows the same steps as submitSpeakAnswer; only the endpoint differs,
        // submitHomeWorkAnswer.
        val qr = JsonHelper.fromJson(answer, ResultData::class.java)
        val json = TextFormatUtils.decodeUrl(qr?.answerInfo)
        val answerInfo = JsonHelper.fromJson(json, AnswerInfo::class.java);

        // Built the same way as in submitSpeakAnswer: fCode text to user content, with the last
        // value kept for a repeated key.
        val map = mutableMapOf<String, String>()
        (answerInfo.topicList.orEmpty() + answerInfo.groupList.orEmpty().flatMap { it.topicList.orEmpty() }).forEach { typeResult ->
            val type = typeResult.type
            // Only oral-expression and read-aloud topics, from both top-level and group topic
            // lists, go into the map.
            if (type == TTypeEntry.oralexpression.name || type == TTypeEntry.readingaloud.name) {
                typeResult.questionList?.forEach { questionResult ->
                    questionResult.answers.forEachIndexed { i, ar ->
                        val userContent = ar.userContent
                        map[ar.fCode.toString()] = userContent
                    }
                }
            }
        }
        // Captured for the callback so the outcome can be stored against this answer code.
        val answerCode = qr.answerCode
        // Unlike submitSpeakAnswer, qCode is passed before ucode here, and both are forced with
        // !!.
        testModel?.submitHomeWorkAnswer(title, orgCode!!, qCode!!, ucode!!, answer!!, map, object : StringCallback() {
            override fun onSuccess(response: Response<String?>?) {
                val baseInfo: BaseInfo = JsonHelper.fromJson(response?.body(), BaseInfo::class.java)
                val code = baseInfo.code
                // As above, acceptance is decided only by comparing the response code with
                // rootCode.
                val state = rootCode == code
                //提交成功的答案编号
                val succed = mutableListOf<String>()
                //提交失败的答案编号
                val failed = mutableListOf<String>()
                if (state) {
                    succed.add(answerCode)
                    // Success and rejection lead to the same view calls and local update as in
                    // submitSpeakAnswer.
                    view?.hideContent()
                } else {
                    failed.add(answerCode)
                    view?.showPageIndex(1)
                }
                // Exactly one of the two lists holds this answer code when the updater is called.
                LocalDataUpdater(appContext())
                        .updateErrorCountsLogged(succed, failed) //更新错误状态
            }

            // On a transport error only the view changes, to page index 0, and no local state is
            // updated.
            override fun onError(response: Response<String?>?) {
                super.onError(response)
                view?.showPageIndex(0)
            }
        })
    }
}
