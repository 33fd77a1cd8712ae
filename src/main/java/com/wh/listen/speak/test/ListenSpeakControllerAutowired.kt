/*
 * Copies the extras of a ListenSpeakController's launching Intent into its fields, one extra per
 * field. The SerializationService is fetched and stored first but is not used by this copying.
 * target must be a ListenSpeakController, or the cast throws ClassCastException.
 */
package com.wh.listen.speak.test

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `ListenSpeakController$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any?) {
      serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
      val substitute = target as ListenSpeakController?
    substitute?.bookCode = substitute?.intent!!.getStringExtra("bookCode")
    // Int and Boolean extras fall back to the field's current value, so a missing extra keeps the
    // field as it was. For example, with bookType 3 and no "bookType" extra, it stays 3. A missing
    // String extra sets its field to null.
    substitute?.bookType = substitute?.intent!!.getIntExtra("bookType", substitute!!.bookType)
    substitute?.answerType = substitute?.intent!!.getIntExtra("answerType", substitute!!.answerType)
    substitute?.answerCode = substitute?.intent!!.getStringExtra("answerCode")
    substitute?.resultContent = substitute?.intent!!.getStringExtra("resultData")
    substitute?.qpCode = substitute?.intent!!.getStringExtra("qPCode")
    substitute?.title = substitute?.intent!!.getStringExtra("qPTitle")
    substitute?.pageIndex = substitute?.intent!!.getIntExtra("currentPager", substitute!!.pageIndex)
    substitute?.fromHistory = substitute?.intent!!.getBooleanExtra("isTestReview", substitute!!.fromHistory)
    substitute?.version = substitute?.intent!!.getStringExtra("version")
    substitute?.workId = substitute?.intent!!.getStringExtra("workID")
    substitute?.questionIndex = substitute?.intent!!.getIntExtra("actionType", substitute!!.questionIndex)
    substitute?.scrollLocked = substitute?.intent!!.getBooleanExtra("isPromptQuestion", substitute!!.scrollLocked)
  }
}
