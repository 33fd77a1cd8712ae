/*
 * ARouter's generated injector for QuestionDownloadController: `inject` copies the launching
 * intent's extras into the controller's `@Autowired` fields, one field per extra. Several extra
 * keys differ from the field names. For example, "qCode" fills `questionCode`, "partID" fills
 * `partId` and "workID" fills `workId`.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Ⓔ.辅助类；
 * 本文件由ARouter插件自动创建，请勿修改！
 */
class `QuestionDownloadController$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    /**
     * The argument must be a QuestionDownloadController, or the cast throws ClassCastException.
     */
    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = `object` as QuestionDownloadController
        // `getStringExtra` yields null for a missing key, so each String field's default (such as
        // "" or "0") is replaced by null when its extra is absent.
        substitute.questionCode = substitute.intent.getStringExtra("qCode")
        substitute.bookCode = substitute.intent.getStringExtra("bookCode")
        substitute.bookTitle = substitute.intent.getStringExtra("bookTitle")
        substitute.title = substitute.intent.getStringExtra("title")
        substitute.bookType = substitute.intent.getStringExtra("bookType")
        // Int extras fall back to the field's current value, so a missing "partID" keeps 0. The
        // `!!` throws if that current value is null.
        substitute.partId = substitute.intent.getIntExtra("partID", substitute.partId!!)
        substitute.partSign = substitute.intent.getIntExtra("partSign", substitute.partSign!!)
        substitute.specialId = substitute.intent.getStringExtra("specialID")
        substitute.specialTitle = substitute.intent.getStringExtra("specialTitle")
        substitute.level = substitute.intent.getIntExtra("level", substitute.level!!)
        substitute.levelName = substitute.intent.getStringExtra("levelName")
        substitute.questionType = substitute.intent.getStringExtra("questionType")
        substitute.typeName = substitute.intent.getStringExtra("typeName")
        substitute.cell = substitute.intent.getIntExtra("cell", substitute.cell!!)
        substitute.answerType = substitute.intent.getIntExtra("answerType", substitute.answerType!!)
        substitute.answerCode = substitute.intent.getStringExtra("answerCode")
        substitute.isAnswered = substitute.intent.getStringExtra("isAnswered")
        substitute.answerDate = substitute.intent.getStringExtra("answerDate")
        substitute.rightRate = substitute.intent.getStringExtra("rightRate")
        substitute.userMark = substitute.intent.getStringExtra("userMark")
        substitute.workId = substitute.intent.getStringExtra("workID")
    }
}
