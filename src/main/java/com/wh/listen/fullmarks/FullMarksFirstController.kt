/*
 * Entry screen for a test, a drill or a homework. It either shows the last result of a set of
 * questions or a "not answered" state, and it routes to answering or to the result page. The
 * fields are filled by ARouter's Autowired injection under the given keys. initView sets the views
 * from isAnswered, answerType, partSign, workType, workId and status. loadData then looks up the
 * local AnswerDao record under the same key and changes the buttons to offer resuming or
 * submitting. Both navigation methods pass the injected fields on, and navigateToAnswer also
 * closes this screen.
 */
package com.wh.listen.fullmarks

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentTransaction

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gardavio.eng100.base.bean.eventbus.EventBusBack
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.utils.DateTimeHelper
import com.gardavio.eng100.base.utils.NetworkUtils
import com.gardavio.eng100.base.utils.NumberFormatUtils
import com.gardavio.eng100.base.utils.ToastUtils
import com.wh.listen.fullmarks.data.AnswerDao
import com.wh.listen.speak.test.presenter.SectionPresenter
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.BookCateEntry
import com.wh.tlbfb.qv.data.BookTypeEntry
import com.wh.tlbfb.qv.ui.DialogPromptWindow
import com.wh.tlbfb.qv.ui.base.BaseController

import kotlin.jvm.JvmField

import kotlinx.android.synthetic.main.controller_full_marks_first.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.wh.tlbfb.qv.common.singleClick

/**
 * 测试，专练，作业进入界面
 */
@Route(path = "/fullmarks/firstpager")
class FullMarksFirstController : BaseController() {

    /**
     * Nullable, but navigateToAnswer and navigateToResult unwrap it with !!, so a null value
     * injected here throws when either one runs.
     */
    @JvmField
    @Autowired(name = "partID")
    var partId: Int? = 0

    @JvmField
    @Autowired(name = "partName")
    var partName: String? = ""

    /**
     * In initView, 1 or 2 shows the correct rate as a percentage and 3 or 4 shows the mark in
     * points. Any other value leaves tvScore unchanged unless workType matches.
     */
    @JvmField
    @Autowired(name = "partSign")
    var partSign: Int? = 1

    /**
     * 专项训练Id
     */
    @JvmField
    @Autowired(name = "specialID")
    var specialId: String? = ""

    /**
     * 专项训练标题
     */
    @JvmField
    @Autowired(name = "specialTitle")
    var specialTitle: String? = ""

    /**
     * Unwrapped with !! in both navigation methods, the same as partId, partSign and cell.
     */
    @JvmField
    @Autowired(name = "level")
    var level: Int? = 0

    @JvmField
    @Autowired(name = "levelName")
    var levelName: String? = ""

    @JvmField
    @Autowired(name = "bookCode")
    var bookCode: String? = ""

    @JvmField
    @Autowired(name = "questionType")
    var questionType: String? = ""

    @JvmField
    @Autowired(name = "typeName")
    var typeName: String? = ""

    @JvmField
    @Autowired(name = "answerCode")
    var answerCode:String? = ""

    @JvmField
    @Autowired(name = "answerDate")
    var answerDate:String? = ""

    //正确率
    @JvmField
    @Autowired(name = "rightRate")
    var rightRate:String? = "0"

    //状态，是否结束作业
    @JvmField
    @Autowired(name = "status")
    var status:String? = ""

    @JvmField
    @Autowired(name = "dataStatus")
    var dataStatus:String? = ""

    @JvmField
    @Autowired(name = "userMark")
    var userMark:String? = ""

    //是否回答题目
    @JvmField
    @Autowired(name = "isAnswered")
    var isAnswered:String? = ""

    @JvmField
    @Autowired(name = "userRanking")
    var userRanking:String? = ""

    /**
     * Passed on with withInt after !!, so it must not be null.
     */
    @JvmField
    @Autowired(name = "cell")
    var cell: Int? = 0

    //-------------------------------------------------

    var cateType = BookCateEntry.listening_question.type
    /**
     * A non-null Int default, so it can go to withInt without unwrapping.
     */
    @JvmField
    @Autowired(name = "bookType")
    var bookType = BookTypeEntry.model_test.type

    /**
     * In initView, 1 labels the date as practice time and any other value labels it as exam time.
     * Its string form is part of every AnswerDao key.
     */
    @JvmField
    @Autowired(name = "answerType")
    var answerType = AnswerTypeEntry.TEST.type

    @JvmField
    @Autowired(name = "bookTitle")
    var bookTitle: String? = ""

    @JvmField
    @Autowired(name = "qPTitle")
    var qpTitle: String? = ""

    /**
     * Passed on unchanged to both the answer page and the result page.
     */
    @JvmField
    @Autowired(name = "version")
    var version : String = "1"

    /**
     * An empty value means this is not homework. A non-empty value makes the screen use homework
     * wording, hides the reset layout once answered and scopes the AnswerDao record to this work.
     */
    @JvmField
    @Autowired(name = "workID")
    var workId: String = ""

    /**
     * Checked after partSign in initView, so "11"/"12" (rate) or "13"/"14" (points) replace the
     * score text chosen by partSign.
     */
    @JvmField
    @Autowired(name = "workType")
    var workType: String = ""

    //---------------------
    @JvmField
    @Autowired(name = "qPCode")
    var qpCode: String? = ""

    //-------------------------------------------------

    var presenter: SectionPresenter? = null

    /**
     * Replaced on each reset click, then cleared again in onConfirm.
     */
    var promptWindow: DialogPromptWindow? = null

    override fun getLayoutId(): Int {
        return R.layout.controller_full_marks_first
    }

    override fun initView() {
        // Pads the toolbar below the status bar through the immersion bar set up by the base
        // class.
        immersionBar?.titleBar(R.id.toolbar)?.init()

        val tv=toolbar?.findViewById<TextView>(R.id.toolbarTitle)
        //返回键
        val cons= toolbar?.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)
        val line = toolbar?.findViewById<View>(R.id.view_toolbar_line)
        // Only the back area stays active; the toolbar line and title are hidden.
        cons?.let { it.singleClick { onBackPressed() } }
        line?.visibility = View.GONE
        tv?.let {
            it.visibility= View.GONE
        }

        tvPartTitle?.text = bookTitle
        tvSampleTitle?.text = qpTitle

        // Defaults before branching: no result block or reset button, and the no-record text is
        // visible.
        btnResetClick.visibility = View.GONE
        llListenTalkResult.visibility = View.GONE

        tvNoAnswerRecord.visibility = View.VISIBLE
        //isAnswered用来判断是否回答题目
        var checkResult =!isAnswered.isNullOrEmpty() && java.lang.Boolean.parseBoolean(isAnswered)
        // parseBoolean accepts only "true", in any letter case. A value such as "1" or "yes"
        // counts as not answered.
        if (checkResult) {
            tvNoAnswerRecord.visibility = View.GONE
            llListenTalkResult.visibility = View.VISIBLE

            tvActionCheck.visibility = View.VISIBLE
            btnComeOn.visibility = View.GONE

            btnResetClick?.setBackgroundColor(AndroidUtils.getColor(R.color.app_main_color))
            btnResetClick?.setTextColor(AndroidUtils.getColor(R.color.white))
            btnResetClick.visibility = View.VISIBLE
            btnResetClick.text = "重新答题"
            if (1 == answerType) {
                tvAnswerDateTitle.text = "练习时间:"
            } else {
                tvAnswerDateTitle.text = "考试时间:"
            }
            // Homework wording takes priority over the practice or exam label set just above.
            if (!TextUtils.isEmpty(workId)) {
                tvAnswerDateTitle.text = "答题时间:"
            }
            // The date row is hidden as a whole when no answer date was passed.
            if (!TextUtils.isEmpty(answerDate)) {
                tvAnswerDateTitle.visibility = View.VISIBLE
                tvAnswerDate.visibility = View.VISIBLE
                tvAnswerDate.text = DateTimeHelper.formatDateIso(answerDate)
            } else {
                tvAnswerDateTitle.visibility = View.GONE
                tvAnswerDate.visibility = View.GONE
            }

            val rate = NumberFormatUtils.formatNumericString(rightRate)
            val score = NumberFormatUtils.formatNumericString(userMark)
            //按partSign显示正确率或分数
            when (partSign) {
                1, 2 -> tvScore?.text = "${rate}%"

                3, 4 -> tvScore?.text = "${score}分"
            }

            // Example: partSign 1 with workType "13" first writes "x%", then replaces it with
            // "y分". If neither when matches, tvScore keeps its text from the layout.
            when (workType) {
                 "11",
                 "12" -> tvScore?.text = "${rate}%"

                 "13",
                 "14" -> tvScore?.text = "${score}分"
            }

            // Finished homework ("2") keeps the reset button but relabels it.
            if (!workId.isNullOrEmpty() && "2" == status) {
                btnResetClick?.text = "已结束"
            }
            //作业去出重新做题按钮
            if (!workId.isNullOrEmpty()) {
                llResetClickLayout.visibility = View.GONE
            }
        } else {
            tvNoAnswerRecord.visibility = View.VISIBLE
            llListenTalkResult.visibility = View.GONE

            btnComeOn.visibility = View.VISIBLE
            btnResetClick.visibility = View.GONE

            tvActionCheck.visibility = View.GONE
            btnComeOn.text = "开始答题"

            tvNoAnswerRecord?.text = "未答题"

            // Unanswered homework replaces the start button with the reset button in the main
            // colour.
            if (!workId.isNullOrEmpty()) {
                btnComeOn.visibility = View.GONE

                btnResetClick?.setBackgroundColor(AndroidUtils.getColor(R.color.app_main_color))
                btnResetClick?.setTextColor(AndroidUtils.getColor(R.color.white))
                btnResetClick.visibility = View.VISIBLE

                // For homework, an empty status is treated the same as the finished status "2".
                if (TextUtils.isEmpty(status) || "2" == status) {
                    tvNoAnswerRecord?.text = "未答题，已结束"
                    btnResetClick?.text = "已结束"
                }

            }

        }

        // Viewing the result needs a network connection; navigateToResult checks it.
        tvActionCheck.singleClick {
            navigateToResult()
        }

        btnResetClick.singleClick {
            promptWindow = null
            // ARouter builds the prompt fragment from the path and its extras, and the result is
            // cast to DialogPromptWindow. Any other return type fails the cast.
            promptWindow = ARouter.getInstance().build("/action/prompt")
                    .withString("title", "重新答题")
                    .withString("content", "重新答题将重置答题记录\n是否继续？")
                    .withString("actionLeft", "取消")
                    .withString("actionRight", "确定")
                    .withInt("actionLeftBackgroundColor", R.color.translate)
                    .withInt("actionRightBackgroundColor", R.color.action_button_background_color_active)
                    .withInt("actionLeftTextColor", R.color.item_gray_text_color_daylight)
                    .withInt("actionRightTextColor", R.color.white)
                    .navigation() as DialogPromptWindow
            promptWindow?.setOnActionEventListener(object : DialogPromptWindow.OnActionEventListener {
                override fun onConfirm() {
                    promptWindow = null
                }

                // Deletes the local record under the same key that loadData checks, using ""
                // instead of workId when this is not homework. It then opens the answer page,
                // which also closes this screen.
                override fun onCancel() {
                    if (workId.isNullOrEmpty()) {
                        AnswerDao.delete(userId, bookCode, qpCode,
                                partId, specialId, level, questionType,
                                answerType.toString(), "")
                        navigateToAnswer()
                    } else {
                        AnswerDao.delete(userId, bookCode, qpCode,
                                partId, specialId, level, questionType,
                                answerType.toString(), workId)
                        navigateToAnswer()
                    }
                }

            })
            // The dialog is added as a fragment tagged "dialogPromptWindow".
            // commitAllowingStateLoss avoids the exception a normal commit throws after the
            // activity state is saved.
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(promptWindow!!, "dialogPromptWindow")
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            transaction.commitAllowingStateLoss()
        }

        btnComeOn.singleClick {
            navigateToAnswer()
        }

    }


    override fun initPresenter() {

    }

    //跳转到答题页面
    private fun navigateToAnswer() {

        // Sends the same keys this screen receives, so the answer page sees the same context.
        // bookType, answerType, partId, partSign, level and cell go as Ints.
        ARouter.getInstance().build("/fullmarks/answer")
                .withString("bookCode", bookCode)
                .withString("qPCode", qpCode)
                .withString("qPTitle", qpTitle)
                .withString("bookTitle", bookTitle)
                .withString("version", version)
                .withString("workID", workId)
                .withString("workType", workType)
                .withInt("bookType", bookType)
                .withInt("answerType", answerType)
                .withInt("partID", partId!!)
                .withInt("partSign", partSign!!)
                .withString("specialID", specialId)
                .withString("specialTitle", specialTitle)
                .withString("questionType", questionType)
                .withString("typeName", typeName)
                .withInt("level", level!!)
                .withInt("cell", cell!!)
                .withString("levelName", levelName)
                .navigation(context)

        // Closes this screen, so going back from the answer page does not return here.
        finish()
    }

    //跳转到结果界面
    private fun navigateToResult() {
        // Without a connection only a toast is shown and no navigation happens.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showShortToast(AndroidUtils.getString(R.string.NoNetWorkCheckPrompt))
            return
        }
        // Adds userRanking and answerCode, which the answer page does not get, plus a fixed
        // showType of 0.
        ARouter.getInstance().build("/fullmarks/result")
                .withInt("answerType", answerType)
                .withInt("bookType", bookType)
                .withString("bookCode", bookCode)
                .withString("qPCode", qpCode)
                .withString("qPTitle", qpTitle)
                .withString("workID", workId)
                .withString("workType", workType)
                .withString("userRanking", userRanking)
                .withString("answerCode", answerCode)
                .withString("version", version)
                .withInt("partID", partId!!)
                .withInt("partSign", partSign!!)
                .withString("specialID", specialId)
                .withString("specialTitle", specialTitle)
                .withString("questionType", questionType)
                .withString("typeName", typeName)
                .withInt("level", level!!)
                .withInt("cell", cell!!)
                .withString("levelName", levelName)
                .withInt("showType", 0)
                .navigation()
    }

    /**
     * Writes the same buttons that initView sets, so whichever of the two runs later decides what
     * shows.
     */
    override fun loadData() {
        presenter?.loadSectionData(userId, qpCode)
        //记录生成
        if (AnswerDao.exists(userId, bookCode, qpCode, partId, specialId, level, questionType, answerType.toString(), workId)) {
            // The record is looked up with the same nine-part key used for exists and for the
            // deletion in onCancel.
            val originIndex = AnswerDao.find(userId, bookCode, qpCode, partId, specialId, level, questionType, answerType.toString(), workId)
            // seq is shown directly as a percentage, for example seq 40 gives "继续答题(40%)".
            val index = originIndex?.seq
            if (originIndex != null) {
                val data=originIndex.answerData

                llResetClickLayout?.visibility = View.VISIBLE
                btnResetClick?.visibility = View.VISIBLE
                btnComeOn?.visibility = View.VISIBLE
                // A neutral style marks reset as secondary next to the continue or submit button.
                btnResetClick?.setBackgroundColor(AndroidUtils.getColor(R.color.windowBackground_daylight))
                btnResetClick?.setTextColor(AndroidUtils.getColor(R.color.textColorNormal))
                btnResetClick?.text = "重新答题"
                // Empty answerData means the attempt is unfinished and can be resumed. Any stored
                // answers turn the main button into submit.
                if(TextUtils.isEmpty(data)){
                    btnComeOn.text = "继续答题($index%)"
                }else{
                    btnComeOn.text = "提交答案"
                }
            }
        }else{
            // With no local record, status "2" marks the set as ended.
            if (!TextUtils.isEmpty(status) && "2" == status) {
                tvNoAnswerRecord.text = "未答题，已结束"
            }
        }
    }

    /**
     * Sticky delivery means an event of type 1 posted before this screen subscribed still closes
     * it once it subscribes. Other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onLoadDataEvent(event: EventBusBack) {
        if (event.type == 1) {
            finish()
        }
    }

}
