/*
 * Copies the string extras of a QuestionReviewController's launching intent into its @Autowired
 * fields when the router injects it, reading each field from the extra with the same key.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `QuestionReviewController$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // Any other object type makes this cast throw.
        val target = `object` as QuestionReviewController
        // getStringExtra gives null for an absent key, so any field without an extra becomes null.
        target.specialItemID = target.intent.getStringExtra("specialItemID")
        target.specialItemName = target.intent.getStringExtra("specialItemName")
        target.questionType = target.intent.getStringExtra("questionType")
        target.bookCode = target.intent.getStringExtra("bookCode")
        target.questionTypeName = target.intent.getStringExtra("questionTypeName")
        target.workID = target.intent.getStringExtra("workID")
        target.workType = target.intent.getStringExtra("workType")
    }
}
