/*
 * Grades a student answer by normalising both strings and matching it against each accepted
 * alternative, giving a ResultType. judgeCode sends spoken and open blank question types to a
 * plain emptiness check and all other types through judgeAnswer. typeNameOf and isBlankType map a
 * TTypeEntry name to its display type name and test that name.
 */
package com.wh.tlbfb.qv.util

import com.gardavio.eng100.base.utils.TextFormatUtils
import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.data.TTypeEntry

/**
 * 答案判断工具
 *
 * [separator]: 正确答案的分隔符
 * [punctuationRegex]: 匹配标点符号
 *
 * 答案判断原则
 * - 忽略答案大小写，如："A","a" 都是正确的
 * - 忽略空格，如："A ","  A" 都是正确的
 * - 多个可接受的答案用分隔符分割，如："A/B/C"，学生答案与其中任一相同即为正确
 */
object AnswerChecker {

    /**正确答案的分隔符*/
    private var separator = "/"

    /** 匹配标点符号*/
    private var punctuationRegex = "\\p{P}"

    /** 填空题|问答题 的正则表达式*/
    private const val blankTypePattern = "(填空题)|(问答题)"

    /**
     * @param   realAnswer      答案信息，有效格式为:  [单一答案]|[以separator分割的多个答案]
     * @param   studentAnwser   学生的答案
     */
    fun judgeAnswer(realAnswer: String?, studentAnwser: String?): ResultType {
        // Punctuation is kept here so the "/" separator survives the split; it is stripped from
        // each alternative below.
        var rAswer = TextFormatUtils.decodeUrl(realAnswer)
            ?.toLowerCase()
            ?.replace(" ", "")
            ?.trim()

        // 去标点
        val sAnswer = TextFormatUtils.decodeUrl(studentAnwser)
            ?.toLowerCase()
            ?.replace(punctuationRegex.toRegex(), "")
            ?.replace(" ", "")
            ?.trim()

        // Example: "A / B." becomes "a/b." and splits into "a" and "b.".
        val mAnswer = rAswer?.split(separator.toRegex(), 0)

        return when {
            // This is checked first, so an answer that stripping reduces to nothing counts as
            // blank even when realAnswer is null.
            sAnswer.isNullOrEmpty() -> ResultType.blank
            // Continuing the example, student "B!" becomes "b" and matches "b." once its
            // punctuation is removed; a null realAnswer never matches.
            mAnswer?.any { it.replace(punctuationRegex.toRegex(), "") == sAnswer } == true -> ResultType.correct
            else -> ResultType.wrong
        }
    }


    /**
     * 根据支持智能评卷的类型进行判断
     * @type：  题型
     * @studentAnwser： 答案
     * @return  返回判断结果
     *
     */
    fun judgeCode(type: String, realAnswer: String?, studentAnwser: String?): Int {
        return when (type) {
            // Types match by enum name, and these test only the raw answer for emptiness, so an
            // answer of only spaces is unjudgeable rather than blank.
            TTypeEntry.longtopic_askanswer_blank.name,
            TTypeEntry.longtopic_blank.name,
            TTypeEntry.monologue_blank.name,
            TTypeEntry.sentence_blank.name,
            TTypeEntry.readingaloud.name, //朗读短文
            TTypeEntry.oralexpression.name    //听说表达
                -> if (studentAnwser.isNullOrEmpty()) ResultType.blank.type else ResultType.unjudgeable.type

            else -> judgeAnswer(realAnswer, studentAnwser).type
        }
    }


    /**
     * 通过typeName去找题目的typeName
     *
     * @param typeName TTypeEntry 的名称
     */
    fun typeNameOf(typeName: String?): String {
        if (typeName.isNullOrEmpty()) return ""
        // Enum valueOf throws IllegalArgumentException for a non-empty name that is not a
        // TTypeEntry.
        return TTypeEntry.valueOf(typeName).qTypeEntry.typeName
    }


    /**
     * 题型名称是否为填空题或问答题
     * @param qTypeName  qType 中的typeName
     */
    fun isBlankType(qTypeName: String): Boolean {
        // This is a substring match, so any name that contains either word qualifies.
        return qTypeName.contains(blankTypePattern.toRegex())
    }
}
