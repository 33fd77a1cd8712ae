/*
 * Copies the launching intent's extras into a QuestionResultController's fields in one inject
 * call. Int and boolean extras default to the field's current value. workID, userRanking and
 * version keep theirs when the extra is null. The remaining strings are overwritten with
 * getStringExtra's result, null included. workID from the intent lands in the field spelled
 * workId.
 */
package com.wh.tlbfb.qv.question

import com.alibaba.android.arouter.facade.template.ISyringe

/**
 * Fills QuestionResultController's @Autowired fields from the route extras, under the keys the
 * "/question/result" route declares; an absent extra keeps the field default.
 */
class `QuestionResultController$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        val substitute = target as QuestionResultController
        val intent = substitute.intent
        substitute.answerType = intent.getIntExtra("answerType", substitute.answerType)
        // bookType may be null before injection, so the default falls back to 0. After this line
        // it always holds an Int.
        substitute.bookType = intent.getIntExtra("bookType", substitute.bookType ?: 0)
        substitute.bookCode = intent.getStringExtra("bookCode")
        substitute.qPCode = intent.getStringExtra("qPCode")
        substitute.qPTitle = intent.getStringExtra("qPTitle")
        substitute.answerCode = intent.getStringExtra("answerCode")
        substitute.resultData = intent.getStringExtra("resultData")
        substitute.questionInfo = intent.getStringExtra("questionInfo")
        substitute.workId = intent.getStringExtra("workID") ?: substitute.workId
        substitute.userRanking = intent.getStringExtra("userRanking") ?: substitute.userRanking
        substitute.version = intent.getStringExtra("version") ?: substitute.version
        substitute.showType = intent.getIntExtra("showType", substitute.showType)
        // A missing flag keeps whatever value the controller set before injection.
        substitute.isPromptQuestionSuccess =
            intent.getBooleanExtra("isPromptQuestionSuccess", substitute.isPromptQuestionSuccess)
        substitute.promptType = intent.getIntExtra("promptType", substitute.promptType)
    }
}
