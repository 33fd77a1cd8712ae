/*
 * Fills a SpecialSectionController from its launching intent. inject casts the target, reads its
 * intent and overwrites each field with the matching extra, using the current value as the
 * fallback. The two lists come through getParcelableArrayListExtra, the ints through getIntExtra
 * and the strings through getStringExtra.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.template.ISyringe

/**
 * Copies the intent extras of /fullmarks/specialsection into the controller's fields; an absent extra keeps the
 * field's value.
 */
class `SpecialSectionController$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        val substitute = target as SpecialSectionController
        val intent = substitute.intent
        substitute.levelList = intent.getParcelableArrayListExtra("levelList") ?: substitute.levelList
        substitute.questionTypeList = intent.getParcelableArrayListExtra("questionTypeList") ?: substitute.questionTypeList
        // The key is partID while the field is partId. When the key is absent, a null partId turns
        // into 0, as do null partSign and answerType.
        substitute.partId = intent.getIntExtra("partID", substitute.partId ?: 0)
        substitute.partSign = intent.getIntExtra("partSign", substitute.partSign ?: 0)
        substitute.answerType = intent.getIntExtra("answerType", substitute.answerType ?: 0)
        substitute.bookCode = intent.getStringExtra("bookCode") ?: substitute.bookCode
        substitute.bookTitle = intent.getStringExtra("bookTitle") ?: substitute.bookTitle
        substitute.bookPicture = intent.getStringExtra("bookPicture") ?: substitute.bookPicture
        substitute.partName = intent.getStringExtra("partName") ?: substitute.partName
        // A boolean extra under isTeacher or isPay is not a String, so getStringExtra returns null
        // and the existing value is kept.
        substitute.isTeacher = intent.getStringExtra("isTeacher") ?: substitute.isTeacher
        substitute.isPay = intent.getStringExtra("isPay") ?: substitute.isPay
    }
}
