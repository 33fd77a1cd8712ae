/*
 * Fills QuestionBreakThroughController's routed fields from its launching intent when ARouter
 * injects it: two serializable lists, three ints and four strings.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.wh.listen.fullmarks.data2.Level
import com.wh.listen.fullmarks.data2.QuestionType

class `QuestionBreakThroughController$$ARouter$$Autowired` : ISyringe {
            private var serializationService : SerializationService? = null
        override fun inject(target: Any){
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val targetContext: QuestionBreakThroughController = target as QuestionBreakThroughController
        // An absent extra leaves the list null; the cast does not check element types.
        targetContext.levelList = targetContext.intent.getSerializableExtra("levelList") as ArrayList<Level>?
        targetContext.questionTypeList = targetContext.intent.getSerializableExtra("questionTypeList") as ArrayList<QuestionType>?
        targetContext.partID = targetContext.intent.getIntExtra("partID", targetContext.partID!!)
        targetContext.partSign = targetContext.intent.getIntExtra("partSign", targetContext.partSign!!)
        targetContext.answerType = targetContext.intent.getIntExtra("answerType", targetContext.answerType!!)
        // A missing extra sets these string fields to null, replacing their empty-string defaults.
        targetContext.bookCode = targetContext.intent.getStringExtra("bookCode")
        targetContext.partName = targetContext.intent.getStringExtra("partName")
        targetContext.isTeacher = targetContext.intent.getStringExtra("isTeacher")
        targetContext.isPay = targetContext.intent.getStringExtra("isPay")
        }
        }
