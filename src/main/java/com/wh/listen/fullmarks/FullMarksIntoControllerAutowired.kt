/*
 * Assigns FullMarksIntoController's bookCode, bookName and bookUrl from the String extras of the
 * controller's intent under the same keys; an absent extra leaves the field null.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `FullMarksIntoController$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val target = `object` as FullMarksIntoController
        target.bookCode = target.getIntent().getStringExtra("bookCode")
        target.bookName = target.getIntent().getStringExtra("bookName")
        target.bookUrl = target.getIntent().getStringExtra("bookUrl")
    }
}
