/*
 * Fills a FullMarksWrongQuestionAnswerController from its launching intent. inject casts the
 * target, reads its intent and overwrites each field with the matching extra, using the field's
 * current value as the default. Booleans, ints and strings go through getBooleanExtra, getIntExtra
 * and getStringExtra, and no assignment depends on another.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.template.ISyringe

/**
 * Copies the intent extras of /fullmarks/wrongquestionanswer into the controller's fields; an absent extra keeps the
 * field's value.
 */
class `FullMarksWrongQuestionAnswerController$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        val substitute = target as FullMarksWrongQuestionAnswerController
        val intent = substitute.intent
        substitute.isTestReview = intent.getBooleanExtra("isTestReview", substitute.isTestReview)
        substitute.actionType = intent.getIntExtra("actionType", substitute.actionType)
        substitute.currentPager = intent.getIntExtra("currentPager", substitute.currentPager)
        substitute.answerType = intent.getIntExtra("answerType", substitute.answerType)
        // promptType must be non-null before inject runs. The !! throws NullPointerException when
        // it is null, even if the intent carries promptType.
        substitute.promptType = intent.getIntExtra("promptType", substitute.promptType!!)
        substitute.answerCode = intent.getStringExtra("answerCode") ?: substitute.answerCode
        // Keys are case-sensitive: the field workId is read from workID, and specialItemId from
        // specialItemID.
        substitute.workId = intent.getStringExtra("workID") ?: substitute.workId
        substitute.workType = intent.getStringExtra("workType") ?: substitute.workType
        substitute.bookCode = intent.getStringExtra("bookCode") ?: substitute.bookCode
        substitute.specialItemId = intent.getStringExtra("specialItemID") ?: substitute.specialItemId
        substitute.specialItemName = intent.getStringExtra("specialItemName") ?: substitute.specialItemName
        substitute.questionType = intent.getStringExtra("questionType") ?: substitute.questionType
        substitute.questionTypeName = intent.getStringExtra("questionTypeName") ?: substitute.questionTypeName
        substitute.questionJson = intent.getStringExtra("questionJson") ?: substitute.questionJson
        substitute.resultData = intent.getStringExtra("resultData") ?: substitute.resultData
    }
}
