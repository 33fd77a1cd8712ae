/*
 * Fills a FullMarksResultController from its launching intent. inject casts the target, reads the
 * controller's intent and assigns each field from the matching extra, with the field's current
 * value as the fallback. Ints use getIntExtra with that value as the default. Strings fall back
 * through the elvis operator when getStringExtra returns null.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.template.ISyringe

/**
 * Copies the intent extras of /fullmarks/result into the controller's fields; an absent extra keeps the field's value.
 */
class `FullMarksResultController$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        val substitute = target as FullMarksResultController
        val intent = substitute.intent
        substitute.qPCode = intent.getStringExtra("qPCode") ?: substitute.qPCode
        substitute.qPTitle = intent.getStringExtra("qPTitle") ?: substitute.qPTitle
        substitute.answerCode = intent.getStringExtra("answerCode") ?: substitute.answerCode
        substitute.bookCode = intent.getStringExtra("bookCode") ?: substitute.bookCode
        // If partID is absent and partID was null, the field becomes 0. The same holds for
        // partSign, level, questionPosition and bookType.
        substitute.partID = intent.getIntExtra("partID", substitute.partID ?: 0)
        substitute.partSign = intent.getIntExtra("partSign", substitute.partSign ?: 0)
        substitute.specialID = intent.getStringExtra("specialID") ?: substitute.specialID
        substitute.level = intent.getIntExtra("level", substitute.level ?: 0)
        substitute.questionPosition = intent.getIntExtra("questionPosition", substitute.questionPosition ?: 0)
        substitute.bookType = intent.getIntExtra("bookType", substitute.bookType ?: 0)
        substitute.workID = intent.getStringExtra("workID") ?: substitute.workID
        substitute.workType = intent.getStringExtra("workType") ?: substitute.workType
        // answerType, showType and promptType pass their current value directly as the default.
        substitute.answerType = intent.getIntExtra("answerType", substitute.answerType)
        substitute.showType = intent.getIntExtra("showType", substitute.showType)
        substitute.userRanking = intent.getStringExtra("userRanking") ?: substitute.userRanking
        substitute.promptType = intent.getIntExtra("promptType", substitute.promptType)
        // resultData is copied as a plain string, and no parsing happens in this method.
        substitute.resultData = intent.getStringExtra("resultData") ?: substitute.resultData
        substitute.questionType = intent.getStringExtra("questionType") ?: substitute.questionType
        substitute.answerVersion = intent.getStringExtra("answerVersion") ?: substitute.answerVersion
    }
}
