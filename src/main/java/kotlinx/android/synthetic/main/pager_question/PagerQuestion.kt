package kotlinx.android.synthetic.main.pager_question

import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.wh.app.config.R

/** Views of layout pager_question, as kotlin-android-extensions generated them for a Fragment. */
val Fragment.llQuestionContainer: LinearLayout
    get() = view!!.findViewById(R.id.llQuestionContainer)
