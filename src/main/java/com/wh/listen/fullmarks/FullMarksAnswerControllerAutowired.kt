/*
 * Fills FullMarksAnswerController's fields from its launch intent in inject. Each int or boolean
 * extra falls back to the field's current value, and each plain string extra replaces the field
 * outright. The extra keys are the ones callers must use, and several differ from the field names.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Copies the intent extras into the controller's fields. */
class `FullMarksAnswerController$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        // Looks up the SerializationService through ARouter; inject does not use it further.
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as FullMarksAnswerController

        // getStringExtra returns null for a missing key, so these nullable String fields lose
        // their defaults when the extra is absent.
        substitute.bookCode = substitute.intent.getStringExtra("bookCode")
        // The current value is the fallback for the int extra. It is unwrapped with !!, so a null
        // partId throws here.
        substitute.partId = substitute.intent.getIntExtra("partID", substitute.partId!!)
        substitute.sectionId = substitute.intent.getStringExtra("partName")
        substitute.specialId = substitute.intent.getStringExtra("specialID")
        substitute.classCode = substitute.intent.getStringExtra("specialTitle")
        substitute.level = substitute.intent.getIntExtra("level", substitute.level!!)
        substitute.unitId = substitute.intent.getStringExtra("levelName")
        substitute.questionType = substitute.intent.getStringExtra("questionType")
        substitute.specialName = substitute.intent.getStringExtra("typeName")
        substitute.partSign = substitute.intent.getIntExtra("partSign", substitute.partSign!!)
        substitute.questionPosition = substitute.intent.getIntExtra("cell", substitute.questionPosition!!)
        substitute.bookType = substitute.intent.getIntExtra("bookType", substitute.bookType)
        substitute.answerType = substitute.intent.getIntExtra("answerType", substitute.answerType)
        substitute.answerCode = substitute.intent.getStringExtra("answerCode")
        substitute.resultData = substitute.intent.getStringExtra("resultData")
        substitute.qpCode = substitute.intent.getStringExtra("qPCode")
        substitute.qpTitle = substitute.intent.getStringExtra("qPTitle")
        substitute.pagerPosition = substitute.intent.getIntExtra("currentPager", substitute.pagerPosition)
        substitute.reviewMode = substitute.intent.getBooleanExtra("isTestReview", substitute.reviewMode)
        // The non-null String fields keep their existing values through the elvis fallback when
        // the extra is missing.
        substitute.answerVersion = substitute.intent.getStringExtra("version") ?: substitute.answerVersion
        substitute.workId = substitute.intent.getStringExtra("workID") ?: substitute.workId
        substitute.workType = substitute.intent.getStringExtra("workType") ?: substitute.workType
        substitute.workStatus = substitute.intent.getIntExtra("actionType", substitute.workStatus)
        substitute.finished = substitute.intent.getBooleanExtra("isPromptQuestion", substitute.finished)
    }
}
