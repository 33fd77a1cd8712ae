/*
 * Fills a WrongQuestionResultController from its launching intent. inject casts the target, reads
 * its intent and overwrites each field with the matching extra, with the field's current value as
 * the fallback. Ints go through getIntExtra and strings through getStringExtra, and each
 * assignment reads only its own key.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.template.ISyringe

/**
 * Copies the intent extras of /fullmarks/wrongquestionresult into the controller's fields; an absent extra keeps the
 * field's value.
 */
class `WrongQuestionResultController$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        val substitute = target as WrongQuestionResultController
        val intent = substitute.intent
        substitute.bookCode = intent.getStringExtra("bookCode") ?: substitute.bookCode
        // showType, promptType and answerType pass their current value straight as the default,
        // without a null fallback.
        substitute.showType = intent.getIntExtra("showType", substitute.showType)
        substitute.resultData = intent.getStringExtra("resultData") ?: substitute.resultData
        substitute.promptType = intent.getIntExtra("promptType", substitute.promptType)
        // Keys are case-sensitive: specialItemId is read from specialItemID, and workId from
        // workID.
        substitute.specialItemId = intent.getStringExtra("specialItemID") ?: substitute.specialItemId
        substitute.specialItemName = intent.getStringExtra("specialItemName") ?: substitute.specialItemName
        substitute.questionType = intent.getStringExtra("questionType") ?: substitute.questionType
        substitute.questionTypeName = intent.getStringExtra("questionTypeName") ?: substitute.questionTypeName
        substitute.answerType = intent.getIntExtra("answerType", substitute.answerType)
        // questionJson and resultData are copied as raw strings, and nothing here parses them.
        substitute.questionJson = intent.getStringExtra("questionJson") ?: substitute.questionJson
        substitute.workId = intent.getStringExtra("workID") ?: substitute.workId
        substitute.workType = intent.getStringExtra("workType") ?: substitute.workType
    }
}
