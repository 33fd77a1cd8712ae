/*
 * Turns a question pager model into answer-card data and maps an answer-card slot back to a pager
 * position. Both methods walk sections, slides, groups, topics, questions and answers in the same
 * nested order, inside toObserable, and hand the result to the bound view or show a toast on
 * error. They agree because both count one slot per answer in that order, so the n-th blank from
 * getSheetCardData matches cardIndex n in getPagerIndex.
 */
package com.wh.tlbfb.qv.question.presenter

import androidx.appcompat.app.AppCompatActivity
import com.gardavio.eng100.base.ui.BasePresenter
import com.wh.tlbfb.qv.common.QuestionExt
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.QuestionBlank
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.question.view.SheetCardDataView
import com.wh.tlbfb.qv.util.toObserable
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl

class SheetCardDataPresenter(context : AppCompatActivity) : BasePresenter<SheetCardDataView>(context) {

    fun getSheetCardData(questionPagerModel : QuestionPagerModel){
        // Flattens every answer of every question into one QuestionBlank, keeping traversal order;
        // null lists at any level are skipped rather than failing.
        toObserable({
            val blankList =  arrayListOf<QuestionBlank>()
            val sectionList = questionPagerModel.sections
            sectionList?.forEach { section ->
                val slideList = section.slides
                slideList?.forEach { slide ->
                    val groupList = slide.groupList
                    groupList?.forEach { group ->
                        val topicList = group.topicList
                        topicList?.forEach { topic ->
                            val questionList = topic.questionList
                            questionList?.forEach { question ->
                                val quesType = question.questionType
                                val signList = question.signs
                                val answerList = question.answers
                                val quesBlankList = answerList?.mapIndexed { index, answerSection ->
                                    val standardAnswer = answerSection.userContent
                                    val usersAnswer = answerSection.content
                                    // The question type is force-unwrapped, so a question with
                                    // answers but no type throws here; the answer's content goes
                                    // in as the second argument and its userContent as the third.
                                    val result = QuestionExt.getResultType(quesType!!, usersAnswer, standardAnswer)
                                    var signId: String? = null
                                    // Sign ids pair with answers by position: with no signs the
                                    // question's sortNum is used for every blank, otherwise sign i
                                    // labels answer i. Answers beyond the sign list get null, e.g.
                                    // three answers and two signs leave the third blank without an
                                    // id.
                                    when{
                                        signList.isNullOrEmpty() -> {
                                            signId = question.sortNum
                                        }
                                        signList.size == 0 -> {
                                            signId = question.sortNum
                                        }
                                        else -> {
                                            if (signList.size > index){
                                                signId = signList[index].flag
                                            }
                                        }
                                    }
                                    QuestionBlank(question.questionCode,signId,0f,0f,result)
                                }
                                quesBlankList?.let { blankList.addAll(it) }
                            }
                        }
                    }
                }
            }

            return@toObserable blankList
        }, object : ObserverImpl<List<QuestionBlank>>(){
                override fun onError(e: Throwable) {
                    super.onError(e)
                    view?.showToast("组织答题卡数据失败！")
                }

                override fun onNext(t: List<QuestionBlank>) {
                    super.onNext(t)
                    view?.sheetCardData(t)
                }
            })
    }


    /**
     * 根据答题卡序号获取显示界面 position
     */
    fun getPagerIndex(questionPagerModel: QuestionPagerModel, answerType : Int,cardIndex : Int){
        // Counts answers in the same order as getSheetCardData until the zero-based cardIndex is
        // reached and returns the position reached so far; a cardIndex past the last answer
        // returns the full count.
        toObserable({
            var currentIndex = 0
            var index = 0
            for (section in  questionPagerModel.sections ?: emptyList()){
                // In TEST mode each section adds one position before its slides.
                if (answerType == AnswerTypeEntry.TEST.type){
                    currentIndex++
                }
                for (slide in section.slides ?: emptyList()){
                    val groupList = slide.groupList
                    for (group in groupList ?: emptyList()){
                        for (topic in group.topicList ?: emptyList()){
                            for (question in topic.questionList ?: emptyList()){
                                for (answerSection in question.answers ?: emptyList()){
                                    index++
                                    if (cardIndex == index - 1){
                                        return@toObserable currentIndex
                                    }
                                }
                            }
                        }
                    }
                    // A slide adds its position only after all its answers are passed and only if
                    // it has groups, so a match inside a slide returns that slide's position.
                    // Example in TEST mode, slide A with two answers then slide B with three:
                    // cardIndex 3 gives 1 for the section, 2 after A, then matches in B and
                    // returns 2.
                    if(groupList != null && groupList.size > 0){
                        currentIndex++
                    }
                }
            }
            return@toObserable currentIndex
        }, object : ObserverImpl<Int>(){
                override fun onError(e: Throwable) {
                    super.onError(e)
                    view?.showToast("数据错误！")
                }

                override fun onNext(t: Int) {
                    super.onNext(t)
                    view?.getPagerIndex(t)
                }
            })
    }


}
