/*
 * Copies the launching intent's loadUrl, specialTitle and title string extras into the matching
 * ListenSkillsWebController fields when ARouter injects it. Any missing extra becomes an empty
 * string.
 */
package com.wh.listen.fullmarks

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `ListenSkillsWebController$$ARouter$$Autowired` : ISyringe {
            private var serializationService : SerializationService? = null
        override fun inject(target: Any){
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws ClassCastException if any other object is passed in.
        val targetContext: ListenSkillsWebController = target as ListenSkillsWebController
        targetContext.loadUrl = targetContext.intent.getStringExtra("loadUrl") ?: ""
        targetContext.specialTitle = targetContext.intent.getStringExtra("specialTitle") ?: ""
        targetContext.title = targetContext.intent.getStringExtra("title") ?: ""
        }
        }
