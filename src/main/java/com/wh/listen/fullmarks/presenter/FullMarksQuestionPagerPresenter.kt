/*
 * Turns server replies and question JSON into what a QuestionPagerView shows: a pager title, a
 * filled QuestionPagerModel, or a flat list of QuestionViewEntry items. The two submit methods
 * send data through ErrorWorkApi and pass the reply's data or message to the view. The parse
 * methods build a model from the "QuestionData" object with QuestionPagerJsonParser, and can copy
 * a user's saved answers into it with mergeUserAnswers. A caller then hands that model to
 * loadQuestionViews. The only state here is the API object; `view`, `title` and `rootCode` are
 * used as they come from ActivityPresenter.
 */
package com.wh.listen.fullmarks.presenter

import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.gardavio.eng100.base.bean.BaseInfo
import com.gardavio.eng100.base.ui.ActivityPresenter
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.LevelLogger
import com.gardavio.eng100.base.utils.TextFormatUtils
import com.wh.listen.fullmarks.R
import com.wh.listen.fullmarks.api.ErrorWorkApi
import com.wh.listen.fullmarks.download.QuestionPagerView
import com.wh.tlbfb.qv.data.Group
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.data.QuestionViewEntry
import com.wh.tlbfb.qv.data.ResultData
import com.wh.tlbfb.qv.data.defaultQuestionPagerModel
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.qv.util.toObserableWithEmitter
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import com.wh.tlbfb.qv.view.QuestionPagerJsonParser
import com.wh.tlbfb.qv.view.QuestionViewBuilder

class FullMarksQuestionPagerPresenter(context: AppCompatActivity) : ActivityPresenter<QuestionPagerView>(context) {

    private var model: ErrorWorkApi? = ErrorWorkApi()

    /**
     * Sends the given exercise fields, with the presenter's title, through requestErrorQuestions.
     * The response body is logged, then read as a BaseInfo.
     */
    fun submitAnswers(id: String?, exercise_type: String?, exercise_id: String?, exercise_name: String?, answer_structure: String?) {
        model?.requestErrorQuestions(
            title, exercise_name, id, exercise_type, exercise_id, answer_structure,
            object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val body = response?.body()
                    LevelLogger.info(body)
                    val questionListInfo = JsonHelper.fromJson(body, BaseInfo::class.java)
                    // Only a code equal to rootCode counts as success, and then `data` is passed
                    // on as the pager title. Loading is not hidden on this path, only on the
                    // failure paths.
                    if (rootCode == questionListInfo.code) {
                        view?.showPagerTitle(questionListInfo.data)
                    } else {
                        // Any other code ends the request: loading is hidden and the server's own
                        // msg is shown as a toast.
                        view?.hideLoading()
                        view?.showToast(questionListInfo.msg)
                    }
                }

                // Transport failures never reach the code check; they always show the fixed
                // no-network prompt.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    view?.hideLoading()
                    view?.showToast(AndroidUtils.getString(R.string.NoNetWorkCheckPrompt))
                }
            })
    }

    /**
     * Same reply handling as submitAnswers, but sent through requestErrorWorkData and without
     * logging the body.
     */
    fun submitRecord(id: String?, answer_structure: String?, subject: String?) {
        model?.requestErrorWorkData(title, id, answer_structure, subject,
            object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val questionListInfo = JsonHelper.fromJson(response?.body(), BaseInfo::class.java)
                    if (rootCode == questionListInfo.code) {
                        view?.showPagerTitle(questionListInfo.data)
                    } else {
                        view?.hideLoading()
                        view?.showToast(questionListInfo.msg)
                    }
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    view?.hideLoading()
                    view?.showToast(AndroidUtils.getString(R.string.NoNetWorkCheckPrompt))
                }
            })
    }

    /**
     * Parses the question JSON inside the toObserable block, and the observer receives the
     * returned model. A failure to parse reaches onError, which hides loading and shows a
     * parse-error toast.
     */
    fun parseQuestionJson(json: String, isNeedUserContent: Boolean? = false) {
        toObserable({
            // The text must be a JSON object with a "QuestionData" object, because the cast and
            // getAsJsonObject depend on it. "AnswerInfo" is read here even if it is never used.
            val jsonObject = JsonParser().parse(json) as JsonObject
            val questionDataStr = jsonObject.getAsJsonObject("QuestionData").toString()
            val answerInfoJsonArray = jsonObject.getAsJsonArray("AnswerInfo")

            var questionPagerModel = defaultQuestionPagerModel()

            //解析QuestionData数据
            val jsonFileParser = QuestionPagerJsonParser()
            jsonFileParser.convert(questionDataStr, questionPagerModel)

            //合并用户的答案
            if (isNeedUserContent!!) {
                val groupInfos = JsonHelper.fromJsonArray(answerInfoJsonArray, Group::class.java)
                // mergeUserAnswers fills this same model in place and returns it, so the
                // reassignment keeps the same object.
                questionPagerModel = mergeUserAnswers(questionPagerModel, groupInfos)!!
            }

            questionPagerModel
        }, object : ObserverImpl<QuestionPagerModel>() {
            override fun onNext(t: QuestionPagerModel) {
                super.onNext(t)
                view?.showPager(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.hideLoading()
                view?.showToast("解析数据错误！")
            }
        })
    }

    /**
     * Like parseQuestionJson, except the saved answers come from a separate result JSON and are
     * always merged.
     */
    fun parseQuestionWithResult(questionJson: String, resultJson: String?) {
        toObserable({
            val jsonObject = JsonParser().parse(questionJson) as JsonObject
            val questionDataStr = jsonObject.getAsJsonObject("QuestionData").toString()

            val questionPagerModel = defaultQuestionPagerModel()

            //解析QuestionData数据
            val jsonFileParser = QuestionPagerJsonParser()
            jsonFileParser.convert(questionDataStr, questionPagerModel)

            // 第一步得到可以识别内容的JSON字符串
            val resultData = JsonHelper.fromJson(resultJson, ResultData::class.java)
            // The answer info inside ResultData is URL-encoded and must be decoded before it can
            // be parsed as JSON.
            val answerJson = TextFormatUtils.decodeUrl(resultData.answerInfo)
            //第二步获得AnswerInfo 下的GroupList内容，并且解析到实体类中
            val questionJsonObject = JsonParser().parse(answerJson) as JsonObject
            // The decoded object must hold a "GroupList" array; each element becomes a Group for
            // the merge.
            val answerInfoJson = questionJsonObject.getAsJsonArray("GroupList")
            val groupInfos = JsonHelper.fromJsonArray(answerInfoJson, Group::class.java)

            //合并用户的答案
            mergeUserAnswers(questionPagerModel, groupInfos)!!
        }, object : ObserverImpl<QuestionPagerModel>() {
            override fun onNext(t: QuestionPagerModel) {
                super.onNext(t)
                view?.showPager(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.hideLoading()
                view?.showToast("解析数据错误！")
            }
        })
    }

    /**
     * Copies userContent from groupInfos into the matching answers of questionPager, in place, and
     * returns the same model. Groups are matched by a running count over every group of every
     * slide of every section. Topics, questions and answers are matched by position within their
     * parent. With two slides holding 2 and 1 groups, the groups read groupInfos[0], [1] and [2],
     * so groupInfos must list the groups in the same order.
     */
    fun mergeUserAnswers(questionPager: QuestionPagerModel?, groupInfos: List<Group>?): QuestionPagerModel? {
        var grouIndex = 0
        questionPager?.sections?.let { sectionEntry ->
            sectionEntry.forEach { section ->
                section?.slides?.let {
                    it.forEach { slide ->
                        slide?.groupList?.let { groupEntry ->
                            groupEntry.forEach { group ->
                                val groupInfo = groupInfos?.get(grouIndex)
                                val topicInfos = groupInfo?.topicList
                                group?.topicList?.let { topicList ->
                                    topicList.forEachIndexed { topicIndex, topic ->
                                        val topicInfo = topicInfos?.get(topicIndex)
                                        topic?.questionList?.let { questionList ->
                                            questionList.forEachIndexed { questionIndex, question ->
                                                val questionInfo = topicInfo?.questionList?.get(questionIndex)
                                                question?.answers?.let { answers ->
                                                    answers.forEachIndexed { answerIndex, answerInfo ->
                                                        val answer = questionInfo?.answers?.get(answerIndex)
                                                        // If groupInfos is null, or the matching answer is
                                                        // missing, this writes null and clears any
                                                        // userContent already set.
                                                        answerInfo?.userContent = answer?.userContent
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // The count goes up once per group even when that group has no
                                // topics, so later groups keep their place.
                                grouIndex++
                            }
                        }
                    }
                }
            }
        }
        return questionPager
    }

    /**
     * Flattens the model into view entries, one slide at a time and in section order. This
     * observer has no error handler of its own.
     */
    fun loadQuestionViews(t: QuestionPagerModel) {
        toObserable({
            val entries = mutableListOf<QuestionViewEntry>()
            t.sections?.forEach { section ->
                section?.slides?.let { slideList ->
                    slideList.forEach { slide ->
                        val entryList = mutableListOf<QuestionViewEntry>()
                        QuestionViewBuilder().convert(slide, entryList)
                        entries.addAll(entryList)
                    }
                }
            }

            entries
        }, object : ObserverImpl<List<QuestionViewEntry>>() {
            override fun onNext(t: List<QuestionViewEntry>) {
                super.onNext(t)
                view?.showEntries(t)
            }
        })
    }
}
