/*
 * A full-width, centred dialog with no presenter. Back presses and outside touches do not dismiss
 * it. Its single action button passes taps to onClickActionListener, which the caller assigns.
 */
package com.wh.listen.fullmarks

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.flyco.roundview.RoundTextView
import com.gardavio.eng100.base.mvp.presenter.Presenter
import com.gardavio.eng100.base.mvp.presenter.impl.WeakViewPresenter
import com.gardavio.eng100.base.ui.BaseDialog

/**
 * 主要功能：满分宝典-错题本-弹窗
 */
class FullMarksWrongQuestionDialog constructor(mContext: Context) :
    BaseDialog<Presenter<*>>(mContext) {
    var mContext: Context = mContext
    /**
     * Returning null makes the dialog run without a presenter.
     */
    override fun createPresenter(): WeakViewPresenter<*>? {
        return null
    }

    override fun initView() {
        // Neither back nor an outside touch closes the dialog, so it has to be dismissed in code,
        // for example from the action listener.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        val window = window
        val wlp = window?.attributes
        wlp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        wlp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.setGravity(Gravity.CENTER)
        window?.setBackgroundDrawable(ColorDrawable())
        window?.setWindowAnimations(R.style.Dialog_Bottom_Animator) // 添加动画


        // Because of the safe call, a tap does nothing while no listener is assigned.
        findViewById<RoundTextView>(R.id.tvAction).setOnClickListener {
            onClickActionListener?.onAction()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.adapter_full_marks_wrong_question
    }

    override fun initData() {
    }

    //定义一个OnClickActionListener接口变量
    var onClickActionListener: OnClickActionListener? = null


    override fun onClick(v: View?) {
        super.onClick(v)
    }

    interface OnClickActionListener {
        fun onAction()
    }
}
