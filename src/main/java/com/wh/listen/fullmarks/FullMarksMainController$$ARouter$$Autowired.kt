/*
 * Copies five string extras from the launching intent into FullMarksMainController's matching
 * fields when inject is called with that controller; any other target type fails the cast.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `FullMarksMainController$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null


    override fun inject(target: Any) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute: FullMarksMainController = target as FullMarksMainController
        // A missing extra returns null, which replaces the field's default value.
        substitute.bookCode = substitute.intent.getStringExtra("bookCode")

        substitute.bookTitle = substitute.intent.getStringExtra("bookTitle")

        substitute.bookPicture = substitute.intent.getStringExtra("bookPicture")

        substitute.isTeacher = substitute.intent.getStringExtra("isTeacher")

        substitute.isPay = substitute.intent.getStringExtra("isPay")

    }
}
