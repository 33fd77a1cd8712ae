/*
 * Fills the controller's route fields from the string extras of its launching Intent, each under
 * the same key its @Autowired annotation names.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `HomeworkFullMarksWrongQuestionController$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // Any target that is not this controller fails the cast with a ClassCastException.
        val substitute = target as (HomeworkFullMarksWrongQuestionController)
        // getStringExtra returns null for an absent key, replacing the field's empty default.
        substitute.bookCode = substitute.getIntent().getStringExtra("bookCode")
        substitute.workType = substitute.getIntent().getStringExtra("workType")
        // The extra key is "workID" while the field is workId, matching the annotation's name.
        substitute.workId = substitute.getIntent().getStringExtra("workID")
        substitute.status = substitute.getIntent().getStringExtra("status")
        substitute.isAnswered = substitute.getIntent().getStringExtra("isAnswered")
    }

}
