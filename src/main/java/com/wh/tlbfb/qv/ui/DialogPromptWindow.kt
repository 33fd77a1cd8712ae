/*
 * Shows a routable prompt dialog with a title, a message and two action buttons whose texts and
 * colours come from fields filled by the ARouter injector, falling back to the field defaults.
 * createDialog builds a centred, untitled dialog from the prompt layout, initViews looks up the
 * four views, and bindViews fills them and wires the buttons. The left button is the confirm
 * action and the right the cancel action; each goes through a 300 ms debounced listener that calls
 * the registered OnActionEventListener and then closes this window. Lookups by id go through a
 * lazily built cache that is emptied when the fragment view is destroyed.
 */
package com.wh.tlbfb.qv.ui

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.flyco.roundview.RoundTextView
import com.wh.app.config.R
import com.wh.tlbfb.qv.ui.base.BaseDialogPager
import com.wh.tlbfb.qv.util.getColor
/**
 * 对话框
 */
@Route(path = "/action/prompt")
class DialogPromptWindow : BaseDialogPager() {
    /**
     * Callbacks fired by the two buttons just before the window closes; onConfirm comes from the
     * left button, onCancel from the right.
     */
    interface OnActionEventListener {
        fun onConfirm()
        fun onCancel()
    }

    /**
     * These stay null until initViews finds them; bindViews skips any that are still null.
     */
    var titleView: TextView? = null
    var contentView: TextView? = null
    var actionLeftView: RoundTextView? = null
    var actionRightView: RoundTextView? = null

    private var listener: OnActionEventListener? = null
    fun getOnActionEventListener(): OnActionEventListener? = listener
    fun setOnActionEventListener(listener: OnActionEventListener?) {
        this.listener = listener
    }

    /**
     * Text defaults apply when the route arguments carry no value under the same key.
     */
    @JvmField
    @Autowired
    var title: String? = "退出答题提示"

    @JvmField
    @Autowired
    var content: String? = "确定要退出答题界面吗?"

    @JvmField
    @Autowired
    var actionLeft: String? = "确定"

    @JvmField
    @Autowired
    var actionRight: String? = "取消"

    /**
     * Colour fields hold color resource ids, not colour values; bindViews resolves them through
     * getColor.
     */
    @JvmField
    @Autowired
    var actionLeftBackgroundColor: Int? = R.color.action_button_background_color_active

    @JvmField
    @Autowired
    var actionRightBackgroundColor: Int? = R.color.translate

    @JvmField
    @Autowired
    var actionLeftTextColor: Int? = R.color.white

    @JvmField
    @Autowired
    var actionRightTextColor: Int? = R.color.item_gray_text_color_daylight


    override fun createDialog(): Dialog {
        // The dialog is built on the hosting activity, so this must run while the fragment is
        // attached.
        val dialog = Dialog(requireActivity(), R.style.BackWindowDialog_style)
        //透明背景
        dialog.window?.setBackgroundDrawable(ColorDrawable())
        //设置无标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        //设置布局
        dialog.setContentView(R.layout.dialog_prompt_window)
        //点击外部可取消
        dialog.setCanceledOnTouchOutside(true)
        //设置底部进入动画、居中显示和宽度
        dialog.window?.attributes?.apply {
            // Opening animation, centred placement and a width that wraps the content.
            windowAnimations = R.style.Dialog_Bottom_Animator
            gravity = Gravity.CENTER
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            // Assigning the modified attributes back to the window is what applies these changes.
            dialog.window?.attributes = this
        }
        return dialog
    }

    override fun bindViews() {
        // A null text becomes an empty string rather than leaving the layout's own text.
        titleView?.text = title ?: ""
        contentView?.text = content ?: ""
        actionLeftView?.text = actionLeft ?: ""
        actionRightView?.text = actionRight ?: ""
        // The double-bang throws if a colour id cannot be resolved to a colour.
        actionLeftView?.delegate?.setBackgroundColor(getColor(actionLeftBackgroundColor)!!)
        actionRightView?.delegate?.setBackgroundColor(getColor(actionRightBackgroundColor)!!)
        actionLeftView?.setTextColor(getColor(actionLeftTextColor)!!)
        actionRightView?.setTextColor(getColor(actionRightTextColor)!!)
        // Each button gets its own listener instance, so each keeps its own debounce time on its
        // view.
        actionLeftView?.let { it.setOnClickListener(ConfirmClickListener(it, 300L, this)) }
        actionRightView?.let { it.setOnClickListener(CancelClickListener(it, 300L, this)) }
    }

    override fun initViews(dialog: Dialog) {
        titleView = dialog.findViewById<TextView>(R.id.tvDialogTitle)
        contentView = dialog.findViewById<TextView>(R.id.tvDialogContent)
        actionLeftView = dialog.findViewById<RoundTextView>(R.id.tvActionLeft)
        actionRightView = dialog.findViewById<RoundTextView>(R.id.tvActionRight)
    }

    override fun onDialogReady() {
    }

    /**
     * Created on first lookup and reused until clearViewCache empties it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The cache is checked first; on a miss the fragment's root view is searched and a found view
     * is stored, while a view that is not found is not cached and is searched again on the next
     * call.
     */
    override fun getViewById(id: Int): View? {
        return (viewCache ?: HashMap<Int, View?>().also { viewCache = it })[id]
            ?: (view?.findViewById<View>(id)?.also {
                viewCache!![id] = it
            })
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Emptying the cache here keeps views of a destroyed hierarchy from being returned after the
     * view is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
