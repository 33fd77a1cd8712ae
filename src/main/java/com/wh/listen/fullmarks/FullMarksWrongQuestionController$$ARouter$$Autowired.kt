/*
 * Fills the controller's bookCode field from the "bookCode" string extra of its launching intent
 * when ARouter injects into it.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `FullMarksWrongQuestionController$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)

        val substitute: FullMarksWrongQuestionController =
            target as FullMarksWrongQuestionController
        // getStringExtra gives null when the extra is absent, which replaces the field's
        // empty-string default.
        substitute.bookCode = substitute.intent.getStringExtra("bookCode")

    }
}
