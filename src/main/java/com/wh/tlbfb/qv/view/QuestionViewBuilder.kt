/*
 * Flattens a Slide into QuestionViewEntry rows for display: an optional section-title row, then
 * one row per topic across all groups. Each topic row carries its questions, built from each
 * question's signs, options and answers, plus its group's stem and shared options. The caller
 * supplies the target list, which convert clears and refills, so that list is the only output. A
 * running tally of user marks and scores across the whole slide is stamped on each topic row as it
 * is added.
 */
package com.wh.tlbfb.qv.view

import com.gardavio.eng100.base.utils.TextFormatUtils
import com.wh.tlbfb.qv.data.AnswerEntry
import com.wh.tlbfb.qv.data.CommonEntry
import com.wh.tlbfb.qv.data.OptionEntry
import com.wh.tlbfb.qv.data.QuestionEntry
import com.wh.tlbfb.qv.data.QuestionViewEntry
import com.wh.tlbfb.qv.data.SignEntry
import com.wh.tlbfb.qv.data.Slide
import com.wh.tlbfb.qv.data.SlideType
import com.wh.tlbfb.qv.data.TTypeEntry
import com.wh.tlbfb.qv.data.ValueState
import com.wh.tlbfb.qv.view.convert.Converter

class QuestionViewBuilder : Converter<Slide, MutableList<QuestionViewEntry>> {

    override fun convert(t: Slide, r: MutableList<QuestionViewEntry>) {
        // Previous contents are discarded, so reusing one list for several slides never mixes
        // rows.
        r.clear()
        val slide = t
        var title = slide.beginText
        var audio = slide.beginAudio
        var tittle = slide.title
        // A present beginText is joined to the title with two spaces, e.g. "Part A" and
        // "Listening" give "Part A  Listening"; only the section-title row uses this text.
        if (title != null) {
            tittle = title + "  " + tittle
        }
        // slideType is a String compared with the enum constant's name; only on a match is a title
        // row with "0" marks, "0" score and no questions or options added first.
        if (slide.slideType.equals(SlideType.sectiontitle.name)) {
            r.add(
                QuestionViewEntry(
                    ValueState.NONULL,
                    "",
                    TTypeEntry.title,
                    tittle,
                    "0",
                    "0",
                    null,
                    null
                )
            )
        }
        slide.groupList?.let {
            // Both totals sit outside the group loop and are never reset, so each topic row shows
            // sums over all questions seen so far, e.g. marks 2 and 3 in the first topic give
            // "5.0", and a further 4 in the next topic gives "9.0".
            var questionSum = 0.0f
            var scoreUser = 0.0f
            it.forEach { group ->
                val topicList = group.topicList
                // A group without titleInfo leaves the stem null for every topic row of that
                // group.
                var stem: String? = null
                group.titleInfo?.let {
                    stem = it.text
                }

                //大题的公共选项
                val portionPublicOpt: MutableList<OptionEntry> = mutableListOf()
                // Built once per group, this same list instance is handed to every topic row of
                // the group.
                group.options?.let {
                    for (option in it) {
                        portionPublicOpt.add(
                            OptionEntry(
                                flag = option.flag,
                                sort = option.sort,
                                content = TextFormatUtils.decodeUrl(option.content)
                            )
                        )
                    }
                }
                // Each topic becomes one row; its type must be non-null and name a TTypeEntry
                // constant, since type!! and TTypeEntry.valueOf throw otherwise.
                topicList?.forEach { topicItem ->
                    var type = topicItem.type

                    val questionEntryList: MutableList<QuestionEntry> =
                        arrayListOf<QuestionEntry>()
                    // Sign, option and answer lists start empty and stay empty when the source
                    // list is null.
                    topicItem.questionList?.forEach { questionItem ->
                        val viewEntrySigns: MutableList<SignEntry> =
                            mutableListOf() //视图实体：题目的下划线集合
                        questionItem.signs?.forEach {
                            viewEntrySigns.add(
                                SignEntry(
                                    flag = it.flag,
                                    type = it.type,
                                    sort = it.sort
                                )
                            )
                        }

                        val mutableListOf: MutableList<OptionEntry> = //视图实体：题目的选项集合
                            mutableListOf()
                        questionItem.options?.forEach {
                            mutableListOf.add(
                                OptionEntry(
                                    flag = it.flag,
                                    sort = it.sort,
                                    content = TextFormatUtils.decodeUrl(it.content)
                                )
                            )
                        }
                        val viewEntryAnswers: MutableList<AnswerEntry> =
                            mutableListOf<AnswerEntry>()  //视图实体：题目的答案集合
                        // With signs present, answer i takes the flag of sign i, so there must be
                        // at least as many signs as answers; without signs every answer takes the
                        // question's sortNum.
                        questionItem.answers?.forEachIndexed { index, answerItem ->
                            var flag: String?    //下划线的值

                            flag = if (viewEntrySigns.isNotEmpty()) {
                                viewEntrySigns[index].flag
                            } else {
                                questionItem.sortNum
                            }
                            val viewEntryAnswer = AnswerEntry(
                                sore = answerItem.score,
                                optSort = answerItem.optSort,
                                questionSortNum = flag,
                                type = answerItem.type,
                                content = TextFormatUtils.decodeUrl(answerItem.content),
                                analysis = TextFormatUtils.decodeUrl(answerItem.analysis),
                                userContent = TextFormatUtils.decodeUrl(answerItem.userContent),
                                referenceAnswers = answerItem.referenceAnswer,
                                FCode = answerItem.fCode,
                                keyWord = answerItem.keyWord,
                                scoreDetail = answerItem.scoreDetail
                            )
                            viewEntryAnswers.add(viewEntryAnswer)
                        }
                        // A missing commonDataBean yields a CommonEntry with every field null
                        // rather than no entry.
                        val commonEntry = CommonEntry(
                            isAnswered = questionItem.commonDataBean?.isAnswered,
                            itemID = questionItem.commonDataBean?.itemID,
                            itemName = questionItem.commonDataBean?.itemName,
                            questionCode = questionItem.commonDataBean?.questionCode,
                            sortNum = questionItem.commonDataBean?.sortNum,
                            workID = questionItem.commonDataBean?.workID
                        )
                        //答题汇总
                        val userMark = questionItem.userMark
                        // userMark is a String; null or empty marks are skipped, and any other
                        // value must parse as a float or toFloat throws.
                        if (!userMark.isNullOrEmpty())
                            questionSum += userMark!!.toFloat()
                        val score = questionItem.score
                        // A null score adds nothing to the score total.
                        if (score != null)
                            scoreUser += score!!.toFloat()
                        val sortNum =
                            questionItem.sortNum
                        // Question text and analysis go through decodeUrl, while score and
                        // userMark are kept as given.
                        val questionEntry = QuestionEntry(
                            sortNum = sortNum,
                            questionText = TextFormatUtils.decodeUrl(questionItem.questionText),
                            questionImage = questionItem.questionImage,
                            point = questionItem.specialItemName,
                            analysis = TextFormatUtils.decodeUrl(questionItem.analysis),
                            score = questionItem.score,
                            userMark = questionItem.userMark,
                            signEntries = viewEntrySigns,
                            optionEntries = mutableListOf,
                            answerEntries = viewEntryAnswers,
                            commonEntry = commonEntry
                        )
                        questionEntryList.add(questionEntry)
                    }
                    //大题小题
                    val entry = QuestionViewEntry(
                        ValueState.NONULL,
                        "",
                        TTypeEntry.valueOf(type!!),
                        TextFormatUtils.decodeUrl(stem),
                        questionSum.toString(),
                        scoreUser.toString(),
                        questionEntryList,
                        portionPublicOpt
                    )
                    // Rows are appended in group order, then topic order, after any section-title
                    // row.
                    r.add(entry)
                }
            }
        }
    }
}
