/*
 * Grades answers to questions. Blank-fill types are never auto-scored, and every other type
 * compares the user's answer with the stored right answer after normalising case, spaces and
 * punctuation. Results are ResultType values, either returned directly or as their type code.
 */
package com.wh.tlbfb.qv.common

import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.data.TTypeEntry
import com.gardavio.eng100.base.utils.TextFormatUtils

object QuestionExt {

    /**
     * 标点符号正则
     */
    private var punctuationReg = "\\p{P}"
    private var judgeReg = "/"

    /**
     * 主观题标识
     */
    private const val subjectiveReg = "(填空题)|(问答题)"

    fun getQTypeName(type: String?): String {

        return type?.let {
            // A null or empty type gives an empty name instead of being looked up.
            if (it.isEmpty()) ""
            else TTypeEntry.valueOf(it).qTypeEntry.typeName
        } ?: ""
    }

    /**
     *     填空类题型不自动判分，其余题型按答案判断
     */
    fun getResultType(type: String, rightAnswer: String?, answer: String?): Int {
        return when (type) {
            TTypeEntry.sentence_blank.name,
            TTypeEntry.longtopic_blank.name,
            TTypeEntry.monologue_blank.name,
            TTypeEntry.longtopic_askanswer_blank.name -> {
                // For these types an empty answer is blank and any other answer is unjudgeable.
                if (answer.isNullOrEmpty())
                    ResultType.blank.type
                else ResultType.unjudgeable.type
            }
            else -> {
                judgeQuestion(rightAnswer, answer).type
            }
        }
    }

    /**
     * 是否是填空题及问答题
     * @param qTypeName 题目类型。
     */
    fun isSubjectiveQuestion(qTypeName: String): Boolean {

        return qTypeName.contains(Regex(subjectiveReg))
    }

    fun judgeQuestion(rightAnswers: String?, answer: String?): ResultType {


        val rightAnswerChange = TextFormatUtils.decodeUrl(rightAnswers)?.let {
            it.toLowerCase()
                .replace(" ", "")
                .trim()
        }

        val answerChange = TextFormatUtils.decodeUrl(answer)?.let {
            it.toLowerCase()
                .replace(punctuationReg.toRegex(), "")
                .replace(" ", "")
                .trim()
        }


        // The split on "/" happens before punctuation is stripped, because "/" is itself
        // punctuation; each alternative is then compared separately. For example, right answer
        // "Hello, world/hi" and answer "hello world!" both reduce to "helloworld", so the answer
        // is correct.
        val answerList = rightAnswerChange?.split(judgeReg.toRegex())


        if (null == answerChange || answerChange.isEmpty()) {
            return ResultType.blank
        }


        answerList!!.forEach {

            val removePunctuation = it.replace(punctuationReg.toRegex(), "")

            if (removePunctuation == answerChange) return ResultType.correct

        }


        return ResultType.wrong

    }
}
