/*
 * Extension properties give an Activity typed views of the
 * controller_full_marks_wrong_question_answer layout. Each read runs a fresh findViewById with the
 * matching R.id, so callers that touch a view often pay a tree search each time, and reads only
 * find views once that layout is shown.
 */
package kotlinx.android.synthetic.main.controller_full_marks_wrong_question_answer

import android.app.Activity
import com.wh.listen.fullmarks.R

/** Views of layout controller_full_marks_wrong_question_answer, as kotlin-android-extensions generated them (only those the code uses). */
val Activity.pagerContainer: com.gardavio.eng100.base.view.NoScrollViewPager
    get() = findViewById(R.id.pagerContainer)

val Activity.resetSumit: android.widget.TextView
    get() = findViewById(R.id.resetSumit)

val Activity.rlSnackBar: android.widget.RelativeLayout
    get() = findViewById(R.id.rlSnackBar)

val Activity.tvTopSnackBarTitle: android.widget.TextView
    get() = findViewById(R.id.tvTopSnackBarTitle)

val Activity.llReadOriginal: android.widget.LinearLayout
    get() = findViewById(R.id.llReadOriginal)

val Activity.tvPagerIndicator: android.widget.TextView
    get() = findViewById(R.id.tvPagerIndicator)

val Activity.rlQuestionTool: android.widget.RelativeLayout
    get() = findViewById(R.id.rlQuestionTool)
