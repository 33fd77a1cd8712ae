package kotlinx.android.synthetic.main.controller_full_marks_question_review

import android.app.Activity
import com.wh.listen.fullmarks.R

/** Views of layout controller_full_marks_question_review, as kotlin-android-extensions generated them (only those the code uses). */
val Activity.actionBtn: android.widget.TextView
    get() = findViewById(R.id.actionBtn)

val Activity.netWorkLayout: com.gardavio.eng100.base.view.NetWorkLayout
    get() = findViewById(R.id.netWorkLayout)

val Activity.reviewQuestionWebView: com.gardavio.eng100.base.view.ProgressWebView
    get() = findViewById(R.id.reviewQuestionWebView)

val Activity.toolbar: android.view.View
    get() = findViewById(R.id.toolbar)
