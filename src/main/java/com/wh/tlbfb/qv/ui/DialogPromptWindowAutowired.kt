/*
 * Copies route arguments into a DialogPromptWindow by key, using each field's name as the key:
 * four strings for the title, the content and the two button labels, and four ints for the button
 * background and text colour resource ids. For example, arguments holding only "title" replace the
 * title and leave every other field at its default.
 */
package com.wh.tlbfb.qv.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `DialogPromptWindow$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    /**
     * Every key is read with the current field value as its fallback, so a missing key keeps the
     * field default. Arguments must be set before injection or the
     * double-bang throws.
     */
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws if the target is any other type.
        val substitute = target as DialogPromptWindow
        substitute.title = substitute.getArguments()!!.getString("title", substitute.title)
        substitute.content = substitute.getArguments()!!.getString("content", substitute.content)
        substitute.actionLeft = substitute.getArguments()!!.getString("actionLeft", substitute.actionLeft)
        substitute.actionRight = substitute.getArguments()!!.getString("actionRight", substitute.actionRight)
        // Each int field is unwrapped with a double-bang to serve as the fallback, so a field set
        // to null throws here even when the key is present.
        substitute.actionLeftBackgroundColor = substitute.getArguments()!!.getInt("actionLeftBackgroundColor", substitute.actionLeftBackgroundColor!!)
        substitute.actionRightBackgroundColor = substitute.getArguments()!!.getInt("actionRightBackgroundColor", substitute.actionRightBackgroundColor!!)
        substitute.actionLeftTextColor = substitute.getArguments()!!.getInt("actionLeftTextColor", substitute.actionLeftTextColor!!)
        substitute.actionRightTextColor = substitute.getArguments()!!.getInt("actionRightTextColor", substitute.actionRightTextColor!!)
    }
}
