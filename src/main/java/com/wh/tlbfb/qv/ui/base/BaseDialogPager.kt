package com.wh.tlbfb.qv.ui.base

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import com.alibaba.android.arouter.launcher.ARouter

/**
 * 对话框页面基类: a DialogFragment opened through an ARouter FRAGMENT route; its @Autowired
 * fields are filled from the route arguments before the dialog is built.
 */
abstract class BaseDialogPager : DialogFragment() {

    abstract fun createDialog(): Dialog

    abstract fun initViews(dialog: Dialog)

    abstract fun bindViews()

    abstract fun onDialogReady()

    abstract fun getViewById(id: Int): View?

    abstract fun clearViewCache()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            ARouter.getInstance().inject(this)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = createDialog()
        initViews(dialog)
        bindViews()
        onDialogReady()
        return dialog
    }
}
