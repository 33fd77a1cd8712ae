/*
 * Provides an abstract frame-layout base for question views: it runs the host's initialize step on
 * construction, applies XML attributes when any are given, and forwards enable-state changes to
 * the host callback.
 */
package com.wh.tlbfb.qv.ui.base

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.wh.tlbfb.qv.ui.base.listener.QuestionViewHost
import kotlin.properties.Delegates

/**
 * [FrameLayout] 基类，实现 [QuestionViewHost] 接口。
 */
abstract class BaseComponentLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), QuestionViewHost {

    /**
     * Every assignment calls onViewEnableChanged, even with an unchanged value; the initial true
     * does not.
     */
    var isValueEnable: Boolean by Delegates.observable(true) { _, _, newValue ->
        onViewEnableChanged(newValue)
    }

    /**
     * Runs inside the superclass constructor, before any subclass property initializers.
     */
    init {
        initialize(context)
        attrs?.let { applyAttributes(it) }
    }
}
