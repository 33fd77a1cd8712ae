/*
 * Flattens one parsed Slide into the display list r: an optional heading entry for section-title
 * slides, then one QuestionViewEntry per topic across all groups. For each group it builds the
 * decoded group options and type text once. It then converts each topic's questions, with their
 * signs, options, answers and common info, into entry objects. r is cleared on entry, so the
 * caller must pass a list this chain may overwrite.
 */
package com.wh.tlbfb.qv.protocol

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
import com.wh.tlbfb.qv.protocol.base.FilterChain
import com.gardavio.eng100.base.utils.TextFormatUtils

/**
 * 将集合数据解析为显示数据 QuestionViewEntry 集合
 */
class QuestionDataFilterChain : FilterChain<Slide, MutableList<QuestionViewEntry>> {

    override fun doChain(slide: Slide, r: MutableList<QuestionViewEntry>) {
        // Clearing first means a reused list holds only this slide's entries after the call.
        r.clear()
        val beginText = slide.beginText
        var title = slide.title
        // 加入 beginText
        if (beginText != null) {
            // Two spaces separate the parts: beginText "Part A" with title "Listening" gives "Part
            // A  Listening".
            title = "$beginText  $title"
        }
        // 大标题
        if (slide.slideType == SlideType.sectiontitle.name) {
            // Only section-title slides get this heading, placed before any topic entries; it has
            // an empty second argument and no question or option lists.
            r.add(QuestionViewEntry(ValueState.NONULL, "", TTypeEntry.title, title, null, null))
        }
        // 题组
        slide.groupList?.let { groupList ->
            for (group in groupList) {
                // 问题集合
                val topicList = group.topicList
                // 题组描述
                val titleInfo = group.titleInfo
                // The group's title text becomes the display text of every topic entry in this
                // group and is decoded when each entry is built.
                val typeText = titleInfo?.text
                // 题组描述的选项
                val groupOptionEntries = ArrayList<OptionEntry>()
                // Group-level option content is decoded, like question option content.
                group.options?.let { groupOptions ->
                    groupOptions.forEach { o ->
                        val flag = o.flag

                        val sort = o.sort

                        val content = TextFormatUtils.decodeUrl(o.content)

                        // This single list object is passed to every topic entry of the group, so
                        // all of them share the same group options.
                        groupOptionEntries.add(OptionEntry(flag, sort, content))
                    }
                }
                // 处理topicList
                topicList?.let { tList ->
                    tList.forEach { topic ->
                        // topic 的type用于区分题目类型
                        val type = topic.type
                        // 问题集合
                        val questionEntries = ArrayList<QuestionEntry>()
                        // A topic without questions still yields an entry, with an empty question
                        // list. Its type must be non-null and match a TTypeEntry constant name,
                        // because the entry is built with type!! and valueOf, which throw
                        // otherwise.
                        topic.questionList?.let { qList ->
                            // 遍历问题
                            qList.forEach { q ->
                                // 问题标号
                                val signEntries = ArrayList<SignEntry>()
                                q.signs?.let { sList ->
                                    sList.forEach { s ->
                                        val signFlag = s.flag

                                        val signType = s.type

                                        val signSort = s.sort

                                        // Sign values are copied as they are; unlike option and
                                        // answer text they are not decoded.
                                        signEntries.add(SignEntry(signFlag, signType, signSort))
                                    }
                                }
                                // 问题选项
                                val questionOptionEntries = ArrayList<OptionEntry>()
                                q.options?.let { oList ->
                                    oList.forEach { o ->
                                        val oFlag = o.flag
                                        val oSort = o.sort
                                        val oContent = TextFormatUtils.decodeUrl(o.content)
                                        questionOptionEntries.add(
                                            OptionEntry(
                                                oFlag,
                                                oSort,
                                                oContent
                                            )
                                        )
                                    }
                                }
                                // 问题答案
                                val answerEntries = ArrayList<AnswerEntry>()
                                // Each answer keeps its own sort, type and text, while its number
                                // comes from the question's signs or sort number below.
                                q.answers?.let { aList ->
                                    aList.forEachIndexed { index, a ->
                                        // 编号
                                        val number = if (signEntries.isEmpty() || signEntries.size == 0) {
                                            // 题号
                                            q.sortNum
                                        } else {
                                            // When signs are present, answer i takes the flag of
                                            // sign i, so a question with more answers than signs
                                            // throws IndexOutOfBoundsException here; without signs
                                            // every answer gets the question's sortNum.
                                            signEntries[index].flag
                                        }
                                        // 类别
                                        val sort = a.sort
                                        // 答案编号
                                        val optSort = a.optSort
                                        // 答案类别
                                        val answerType = a.type
                                        // 答案
                                        val answer = TextFormatUtils.decodeUrl(a.content)
                                        // 解释
                                        val analysis = TextFormatUtils.decodeUrl(a.analysis)
                                        // 用户作答
                                        val userSelect = TextFormatUtils.decodeUrl(a.userContent)

                                        // AnswerEntry takes sort and optSort before the number,
                                        // then type, decoded content, analysis and user content.
                                        answerEntries.add(
                                            AnswerEntry(
                                                sort,
                                                optSort,
                                                number,
                                                answerType,
                                                answer,
                                                analysis,
                                                userSelect
                                            )
                                        )
                                    }
                                }
                                // 整卷信息
                                val backInfo = q.commonDataBean
                                // When the question has no commonDataBean, every CommonEntry field
                                // is null, but an entry is still created for each question.
                                val commonEntry = CommonEntry(
                                    backInfo?.isAnswered,
                                    backInfo?.itemID,
                                    backInfo?.itemName,
                                    backInfo?.questionCode,
                                    backInfo?.sortNum,
                                    backInfo?.workID
                                )
                                // The question text and its analysis are decoded here.
                                questionEntries.add(
                                    QuestionEntry(
                                        q.sortNum,
                                        // 转义
                                        TextFormatUtils.decodeUrl(q.questionText),
                                        q.questionImage,
                                        q.specialItemName,
                                        TextFormatUtils.decodeUrl(q.analysis),
                                        signEntries,
                                        questionOptionEntries,
                                        answerEntries,
                                        commonEntry
                                    )
                                )
                            }
                        }
                        // 题目
                        r.add(
                            QuestionViewEntry(
                                ValueState.NONULL,
                                "",
                                TTypeEntry.valueOf(type!!),
                                // 转义
                                TextFormatUtils.decodeUrl(typeText),
                                questionEntries,
                                groupOptionEntries
                            )
                        )
                    }
                }
            }
        }
    }

}
