/*
 * Hosts the question test screen. It keeps the soft keyboard hidden and inflates the layout.
 */
package com.wh.tlbfb.qv.question

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.wh.app.config.R

class QuestionTestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        setContentView(R.layout.activity_question_test)
    }


    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Found views are reused for the life of the activity. A lookup that found nothing is stored
     * as null and searched again on the next call.
     */
    fun findCachedView(resid: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>(16).also { viewCache = it }
        var view = cache[resid]
        if (view == null) {
            view = findViewById<View>(resid)
            cache[resid] = view
        }
        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

}
