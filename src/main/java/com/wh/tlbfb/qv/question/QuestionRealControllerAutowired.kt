/*
 * Copies the launching intent's extras into a QuestionRealController's fields, one key per field,
 * in a single inject call that reads the target's own intent. Int and boolean extras fall back to
 * the field's current value, and version and workID keep theirs when getStringExtra returns null.
 * The other string fields take whatever getStringExtra returns, null included.
 */
package com.wh.tlbfb.qv.question

import com.alibaba.android.arouter.facade.template.ISyringe

/**
 * Fills QuestionRealController's @Autowired fields from the "/question/realanswer" route extras;
 * an absent extra keeps the field default.
 */
class `QuestionRealController$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        val substitute = target as QuestionRealController
        val intent = substitute.intent
        substitute.bookCode = intent.getStringExtra("bookCode")
        // getIntExtra returns its second argument when the key is absent, so passing the field
        // itself leaves a preset value in place.
        substitute.bookType = intent.getIntExtra("bookType", substitute.bookType)
        substitute.answerType = intent.getIntExtra("answerType", substitute.answerType)
        substitute.answerCode = intent.getStringExtra("answerCode")
        substitute.resultData = intent.getStringExtra("resultData")
        substitute.qPCode = intent.getStringExtra("qPCode")
        substitute.qPTitle = intent.getStringExtra("qPTitle")
        substitute.currentPager = intent.getIntExtra("currentPager", substitute.currentPager)
        substitute.isTestReview = intent.getBooleanExtra("isTestReview", substitute.isTestReview)
        // The elvis keeps the preset version only when the extra is missing or holds null.
        substitute.version = intent.getStringExtra("version") ?: substitute.version
        substitute.workID = intent.getStringExtra("workID") ?: substitute.workID
        substitute.actionType = intent.getIntExtra("actionType", substitute.actionType)
        substitute.isPromptQuestion = intent.getBooleanExtra("isPromptQuestion", substitute.isPromptQuestion)
    }
}
