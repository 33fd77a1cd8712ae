/*
 * Copies route extras from the controller's intent into its @Autowired fields, using each field's
 * name as the key. Integer and boolean fields pass their current value as the default, so an
 * absent extra keeps it; for example, with no "cell" extra, cell stays 0. Strings declared
 * non-null (version, reviewUrl, workID, workType) fall back through ?: to their current value, so
 * a missing "version" leaves "1". The nullable string fields become null when their extra is
 * absent, replacing the empty-string default. This must run before initView and loadData read the
 * fields.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `FullMarksQuestionReviewController$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        // The cast throws ClassCastException for any other target, so this injector works only for
        // this controller.
        target as FullMarksQuestionReviewController
        target.bookCode = target.intent.getStringExtra("bookCode")
        target.bookTitle = target.intent.getStringExtra("bookTitle")
        target.bookType = target.intent.getIntExtra("bookType", target.bookType)
        target.answerType = target.intent.getIntExtra("answerType", target.answerType)
        target.answerCode = target.intent.getStringExtra("answerCode")
        target.resultData = target.intent.getStringExtra("resultData")
        target.qPCode = target.intent.getStringExtra("qPCode")
        target.qPTitle = target.intent.getStringExtra("qPTitle")
        target.currentPager = target.intent.getIntExtra("currentPager", target.currentPager)
        target.isTestReview = target.intent.getBooleanExtra("isTestReview", target.isTestReview)
        target.version = target.intent.getStringExtra("version") ?: target.version
        target.reviewUrl = target.intent.getStringExtra("reviewUrl") ?: target.reviewUrl
        target.workID = target.intent.getStringExtra("workID") ?: target.workID
        target.workType = target.intent.getStringExtra("workType") ?: target.workType
        target.actionType = target.intent.getIntExtra("actionType", target.actionType)
        target.isPromptQuestion = target.intent.getBooleanExtra("isPromptQuestion", target.isPromptQuestion)
        target.cell = target.intent.getIntExtra("cell", target.cell!!)
        target.partID = target.intent.getIntExtra("partID", target.partID!!)
        target.partSign = target.intent.getIntExtra("partSign", target.partSign!!)
        target.specialID = target.intent.getStringExtra("specialID")
        target.specialTitle = target.intent.getStringExtra("specialTitle")
        target.level = target.intent.getIntExtra("level", target.level!!)
        target.levelName = target.intent.getStringExtra("levelName")
        target.questionType = target.intent.getStringExtra("questionType")
        target.typeName = target.intent.getStringExtra("typeName")
    }
}
