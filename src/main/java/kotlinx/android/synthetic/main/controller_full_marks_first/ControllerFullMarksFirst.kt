/*
 * Extension properties give an Activity typed access to views of the controller_full_marks_first
 * layout. Each getter runs findViewById with the matching R.id on every read, so nothing is cached
 * and every access searches the view tree again. A read therefore only finds its view once this
 * layout is the Activity's content.
 */
package kotlinx.android.synthetic.main.controller_full_marks_first

import android.app.Activity
import com.wh.listen.fullmarks.R

/** Views of layout controller_full_marks_first, as kotlin-android-extensions generated them (only those the code uses). */
val Activity.btnComeOn: com.flyco.roundview.RoundTextView
    get() = findViewById(R.id.btnComeOn)

val Activity.btnResetClick: android.widget.Button
    get() = findViewById(R.id.btnResetClick)

val Activity.llListenTalkResult: android.widget.LinearLayout
    get() = findViewById(R.id.llListenTalkResult)

val Activity.llResetClickLayout: android.widget.LinearLayout
    get() = findViewById(R.id.llResetClickLayout)

/**
 * Typed only as View, so callers must cast before using anything toolbar-specific.
 */
val Activity.toolbar: android.view.View
    get() = findViewById(R.id.toolbar)

val Activity.tvActionCheck: android.widget.TextView
    get() = findViewById(R.id.tvActionCheck)

val Activity.tvAnswerDate: android.widget.TextView
    get() = findViewById(R.id.tvAnswerDate)

val Activity.tvAnswerDateTitle: android.widget.TextView
    get() = findViewById(R.id.tvAnswerDateTitle)

val Activity.tvNoAnswerRecord: android.widget.TextView
    get() = findViewById(R.id.tvNoAnswerRecord)

val Activity.tvPartTitle: android.widget.TextView
    get() = findViewById(R.id.tvPartTitle)

val Activity.tvSampleTitle: android.widget.TextView
    get() = findViewById(R.id.tvSampleTitle)

val Activity.tvScore: android.widget.TextView
    get() = findViewById(R.id.tvScore)
