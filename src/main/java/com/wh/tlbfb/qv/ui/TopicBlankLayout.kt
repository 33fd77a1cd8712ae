package com.wh.tlbfb.qv.ui

import android.content.Context
import android.util.AttributeSet

/**
 * 补全对话/短文题: the passage with one answer row per blank, answered like the ask-answer layout.
 */
class TopicBlankLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AskAnswerQuestionLayout(context, attrs, defStyleAttr)
