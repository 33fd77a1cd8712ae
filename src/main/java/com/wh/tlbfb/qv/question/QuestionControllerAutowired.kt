/*
 * Fills QuestionController's route fields from its launch intent; absent Int, Boolean, version and
 * workID extras keep the field defaults.
 */
package com.wh.tlbfb.qv.question

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `QuestionController$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as QuestionController
        // String extras without a fallback become null when absent.
        substitute.bookCode = substitute.intent.getStringExtra("bookCode")
        substitute.bookType = substitute.intent.getIntExtra("bookType", substitute.bookType)
        substitute.answerType = substitute.intent.getIntExtra("answerType", substitute.answerType)
        substitute.answerCode = substitute.intent.getStringExtra("answerCode")
        substitute.resultData = substitute.intent.getStringExtra("resultData")
        substitute.qpCode = substitute.intent.getStringExtra("qPCode")
        substitute.qpTitle = substitute.intent.getStringExtra("qPTitle")
        substitute.currentPager =
            substitute.intent.getIntExtra("currentPager", substitute.currentPager)
        substitute.isTestReview =
            substitute.intent.getBooleanExtra("isTestReview", substitute.isTestReview)
        substitute.version = substitute.intent.getStringExtra("version") ?: substitute.version
        // The intent key is "workID", which the result navigation also sends.
        substitute.workId = substitute.intent.getStringExtra("workID") ?: substitute.workId
        substitute.actionType = substitute.intent.getIntExtra("actionType", substitute.actionType)
        substitute.isPromptQuestion =
            substitute.intent.getBooleanExtra("isPromptQuestion", substitute.isPromptQuestion)
    }
}
