/*
 * Fills a FullMarksFirstController from the intent it was started with. inject casts the target,
 * takes the controller's intent, and assigns every listed field from the extra under its key, with
 * the field's current value as the fallback. Ints use getIntExtra with that value as the default.
 * Strings fall back through the elvis operator when getStringExtra returns null. Each field reads
 * only its own key, so the order of the lines does not matter.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.template.ISyringe

/**
 * Copies the intent extras of /fullmarks/firstpager into the controller's fields; an absent extra keeps the field's
 * value.
 */
class `FullMarksFirstController$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        // The cast throws ClassCastException when inject receives any object other than this
        // controller.
        val substitute = target as FullMarksFirstController
        val intent = substitute.intent
        // Example: an intent carrying partID=3 sets partId to 3. With no partID extra and partId
        // null, the default is 0, so null becomes 0 rather than being kept. The same applies to
        // every nullable Int below that is read with ?: 0.
        substitute.partId = intent.getIntExtra("partID", substitute.partId ?: 0)
        substitute.partName = intent.getStringExtra("partName") ?: substitute.partName
        substitute.partSign = intent.getIntExtra("partSign", substitute.partSign ?: 0)
        substitute.specialId = intent.getStringExtra("specialID") ?: substitute.specialId
        substitute.specialTitle = intent.getStringExtra("specialTitle") ?: substitute.specialTitle
        substitute.level = intent.getIntExtra("level", substitute.level ?: 0)
        substitute.levelName = intent.getStringExtra("levelName") ?: substitute.levelName
        substitute.bookCode = intent.getStringExtra("bookCode") ?: substitute.bookCode
        substitute.questionType = intent.getStringExtra("questionType") ?: substitute.questionType
        substitute.typeName = intent.getStringExtra("typeName") ?: substitute.typeName
        substitute.answerCode = intent.getStringExtra("answerCode") ?: substitute.answerCode
        substitute.answerDate = intent.getStringExtra("answerDate") ?: substitute.answerDate
        substitute.rightRate = intent.getStringExtra("rightRate") ?: substitute.rightRate
        substitute.status = intent.getStringExtra("status") ?: substitute.status
        substitute.dataStatus = intent.getStringExtra("dataStatus") ?: substitute.dataStatus
        substitute.userMark = intent.getStringExtra("userMark") ?: substitute.userMark
        substitute.isAnswered = intent.getStringExtra("isAnswered") ?: substitute.isAnswered
        substitute.userRanking = intent.getStringExtra("userRanking") ?: substitute.userRanking
        substitute.cell = intent.getIntExtra("cell", substitute.cell ?: 0)
        // bookType and answerType pass their current value directly as the default, with no null
        // fallback.
        substitute.bookType = intent.getIntExtra("bookType", substitute.bookType)
        substitute.answerType = intent.getIntExtra("answerType", substitute.answerType)
        substitute.bookTitle = intent.getStringExtra("bookTitle") ?: substitute.bookTitle
        // Extra keys are case-sensitive and differ from the field names here, so the sender must
        // use qPTitle and qPCode, not qpTitle or qpCode.
        substitute.qpTitle = intent.getStringExtra("qPTitle") ?: substitute.qpTitle
        substitute.version = intent.getStringExtra("version") ?: substitute.version
        substitute.workId = intent.getStringExtra("workID") ?: substitute.workId
        substitute.workType = intent.getStringExtra("workType") ?: substitute.workType
        substitute.qpCode = intent.getStringExtra("qPCode") ?: substitute.qpCode
    }
}
