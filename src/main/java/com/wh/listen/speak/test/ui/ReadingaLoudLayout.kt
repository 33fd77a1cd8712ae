package com.wh.listen.speak.test.ui

import android.content.Context
import android.util.AttributeSet

/*** 短文朗读: the passage to read aloud and the learner's own recording, shown like 口语表达 */
class ReadingaLoudLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : OralExpressionLayout(context, attrs, defStyleAttr)
