/*
 * Shows the entry page for one listening and speaking paper: its title, the section list with part
 * count and total score, and the learner's answer state, with buttons to view the ranking, start
 * or continue, or redo. Launch values arrive in the ARouter-injected fields. initView chooses
 * which result and action views appear from isAnswered, dataStatus, workID and status. loadData
 * asks SectionPresenter for the sections and checks RecordDao for a stored attempt. The content
 * stays transparent until showAllSection assigns allSection, whose observer fills the list and
 * totals. Redo and continue both open the answer page and close this one.
 */
package com.wh.listen.speak.test

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentTransaction

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.flyco.roundview.RoundTextView
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.utils.DateTimeHelper
import com.gardavio.eng100.base.utils.NetworkUtils
import com.gardavio.eng100.base.utils.NumberFormatUtils
import com.gardavio.eng100.base.utils.ToastUtils
import com.gardavio.eng100.base.view.NoListView
import com.wh.listen.speak.test.dao.RecordDao
import com.wh.listen.speak.test.adapter.SectionAdapter
import com.wh.listen.speak.test.callback.SectionView
import com.wh.listen.speak.test.presenter.SectionPresenter
import com.wh.tlbfb.qv.common.singleClick
import com.wh.tlbfb.qv.data.AllSection
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.BookCateEntry
import com.wh.tlbfb.qv.data.BookTypeEntry
import com.wh.tlbfb.qv.ui.DialogPromptWindow
import com.wh.tlbfb.qv.ui.base.BaseController

import kotlin.properties.Delegates

@Route(path = "/listenspeak/firstpager")
class ListenSpeakFirstController : BaseController(), SectionView {

    var promptWindow: DialogPromptWindow? = null
    var bookCateType = BookCateEntry.listening_question.type

    @Autowired
    @JvmField
    var bookCode: String? = ""

    @Autowired
    @JvmField
    var qPCode: String? = null

    @Autowired
    @JvmField
    var answerCode: String? = ""

    @Autowired
    @JvmField
    var answerDate: String? = ""

    @Autowired
    @JvmField
    var status: String? = "" // 作业状态

    /**
     * Only "0" and "1" are handled in initView; any other value with isAnswered true skips both
     * branches and leaves the defaults set just before them.
     */
    @Autowired
    @JvmField
    var dataStatus: String? = "" // "0" 未做，“1”已作答

    @Autowired
    @JvmField
    var userMark: String? = "" // 答题分数

    @Autowired
    @JvmField
    var isAnswered: String? = "" //true：已作答，false：未作答

    @Autowired
    @JvmField
    var userRanking: String? = "" // 用户排名

    @Autowired
    @JvmField
    var bookType = BookTypeEntry.model_test.type

    @Autowired
    @JvmField
    var answerType = AnswerTypeEntry.TEST.type

    @Autowired
    @JvmField
    var bookTitle: String? = null

    @Autowired
    @JvmField
    var qPTitle: String? = null

    @Autowired
    @JvmField
    var version = ""

    @Autowired
    @JvmField
    var workID = ""

    override fun getLayoutId(): Int {
        return R.layout.controller_listen_speak_first
    }

    /**
     * Created in initPresenter; loadData uses a safe call, so it does nothing if loadData runs
     * before initPresenter.
     */
    var presenter: SectionPresenter? = null

    override fun initPresenter() {
        // The presenter is attached with this controller as its SectionView, and showAllSection is
        // the callback on this page that fills the content.
        presenter = SectionPresenter(activity)
        attachPresenter(presenter, this)
    }

    override fun showSection(msg: String) {
    }

    /**
     * Assigning the property fires the observer below; the container is then made opaque, undoing
     * the alpha 0 set in initView.
     */
    override fun showAllSection(allSection: AllSection) {
        this.allSection = allSection
        findViewById<ConstraintLayout>(R.id.consContainer)?.alpha = 1f
    }

    var allSection: AllSection by Delegates.observable(AllSection(null, null, null)) { _, oldValue, newValue ->
        val allScore = allSection?.allScore
        val b = allScore?.toDouble()!!
        val sectionCount = allSection?.sectionCount
        // With no section list the adapter is not replaced, but the count and score are still
        // written below.
        allSection?.sectionDataList?.let {
            val sectionAdapter = SectionAdapter(activity, it)
            val noListView = findViewById<NoListView>(R.id.partList)
            noListView.adapter = sectionAdapter
        }
        val tvAllPart = findViewById<TextView>(R.id.tvAllPart)
        tvAllPart.text = "$sectionCount"
        val tvAllScore = findViewById<TextView>(R.id.tvAllScore)
        tvAllScore.text = "${NumberFormatUtils.formatTwoDecimals(b)}"
    }

    /**
     * The section request goes out first; the record check then runs against local storage,
     * independent of the request's result.
     */
    override fun loadData() {
        presenter?.loadSectionData(userId, qPCode)

        // 查询当前作业数据
        if (RecordDao.hasRecord(userId, qPCode, workID, answerType.toString(), version)) {
            // The lookup also uses bookCode, which hasRecord does not take, so the check and the
            // fetch match on different key sets.
            val findRecord = RecordDao.findRecord(userId, bookCode, qPCode, workID, answerType.toString(), version)
            val seq = findRecord.seq
            val answerData = findRecord.answerData

            val llResetClickLayout = findViewById<LinearLayout>(R.id.llResetClickLayout)
            // These settings and the ones in initView touch the same views, so whichever runs last
            // decides what the user sees.
            llResetClickLayout?.visibility = View.VISIBLE

            /*已作答*/
            findViewById<Button>(R.id.btnResetClick)?.visibility = View.VISIBLE
            findViewById<Button>(R.id.btnComeOn)?.visibility = View.VISIBLE
            /*重新做题*/
            findViewById<Button>(R.id.btnResetClick)?.setText("")
            // With no saved answer data, the continue button shows the stored seq with "%)"
            // appended, for example seq 40 gives "40%)"; otherwise its text is cleared.
            if (TextUtils.isEmpty(answerData)) {
                findViewById<Button>(R.id.btnComeOn).text = "$seq%)"
            } else {
                findViewById<Button>(R.id.btnComeOn).text = ""
            }
        }
    }

    override fun initView() {
        // Alpha 0 hides the page while sections load, but the views still lay out and still take
        // touches.
        findViewById<ConstraintLayout>(R.id.consContainer)?.alpha = 0f
        immersionBar?.titleBar(R.id.toolbar)?.init()
        val tvTitle = findViewById<View>(R.id.toolbar)?.findViewById<TextView>(R.id.toolbarTitle)
        val cons = findViewById<View>(R.id.toolbar)?.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)
        cons?.singleClick { onBackPressed() }
        tvTitle?.text = bookTitle

        val tvPartTitle = findViewById<TextView>(R.id.tvPartTitle)
        tvPartTitle?.text = qPTitle

        // Defaults for the unanswered look; the branches below override them.
        findViewById<Button>(R.id.btnResetClick).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llListenTalkResult).visibility = View.GONE
        findViewById<TextView>(R.id.tvNoAnswerRecord).visibility = View.VISIBLE
        // String.toBoolean is true only for "true" in any letter case, so "false", "1" or "yes"
        // all fall to the unanswered branch; the isEmpty check means the !! never sees null.
        if (!TextUtils.isEmpty(isAnswered) && isAnswered?.toBoolean()!!) {
            // Answered but with no finished data: the result block shows without score or ranking,
            // and only the redo button is offered.
            if ("0" == dataStatus) {
                /*0: 未做作业 1：已做作业*/
                findViewById<TextView>(R.id.tvNoAnswerRecord).visibility = View.VISIBLE
                /*已作答*/
                findViewById<LinearLayout>(R.id.llListenTalkResult).visibility = View.VISIBLE
                /*分数*/
                findViewById<TextView>(R.id.tvScore).visibility = View.GONE
                /*查看排名*/
                findViewById<RoundTextView>(R.id.tvActionCheck).visibility = View.GONE
                /*作答*/
                findViewById<Button>(R.id.btnComeOn).visibility = View.GONE
                findViewById<Button>(R.id.btnResetClick).visibility = View.VISIBLE
                /*重新做题*/
                findViewById<Button>(R.id.btnResetClick).text = ""
                if (1 == answerType) {
                    findViewById<TextView>(R.id.tvAnswerDateTitle).text = ""
                } else {
                    findViewById<TextView>(R.id.tvAnswerDateTitle).text = ""
                }
                if (!TextUtils.isEmpty(workID)) {
                    findViewById<TextView>(R.id.tvAnswerDateTitle).text = ""
                }
                // The date row appears only when answerDate is non-empty and goes through
                // DateTimeHelper.formatDateIso before display.
                if (!TextUtils.isEmpty(answerDate)) {
                    findViewById<TextView>(R.id.tvAnswerDateTitle).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvAnswerDate).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvAnswerDate).text = DateTimeHelper.formatDateIso(answerDate)
                } else {
                    findViewById<TextView>(R.id.tvAnswerDateTitle).visibility = View.GONE
                    findViewById<TextView>(R.id.tvAnswerDate).visibility = View.GONE
                }
                findViewById<TextView>(R.id.tvNoAnswerRecord)?.text = ""

                // For homework (non-empty workID) with status "2", the redo button gets its own
                // text.
                if (!workID.isNullOrEmpty() && "2" == status) {
                    findViewById<Button>(R.id.btnResetClick)?.text = ""
                }
            } else if ("1" == dataStatus) {
                /*0: 未做作业 1：已做作业*/
                findViewById<TextView>(R.id.tvNoAnswerRecord).visibility = View.GONE
                /*已作答*/
                findViewById<LinearLayout>(R.id.llListenTalkResult).visibility = View.VISIBLE
                /*查看排名*/
                findViewById<RoundTextView>(R.id.tvActionCheck).visibility = View.VISIBLE
                /*作答*/
                findViewById<Button>(R.id.btnComeOn).visibility = View.GONE
                findViewById<Button>(R.id.btnResetClick).visibility = View.VISIBLE
                /*重新做题*/
                findViewById<Button>(R.id.btnResetClick).text = ""

                if (1 == answerType) {
                    findViewById<TextView>(R.id.tvAnswerDateTitle).text = ""
                } else {
                    findViewById<TextView>(R.id.tvAnswerDateTitle).text = ""
                }
                if (!TextUtils.isEmpty(workID)) {
                    findViewById<TextView>(R.id.tvAnswerDateTitle).text = ""
                }
                if (!TextUtils.isEmpty(answerDate)) {
                    findViewById<TextView>(R.id.tvAnswerDateTitle).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvAnswerDate).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvAnswerDate).text = DateTimeHelper.formatDateIso(answerDate)
                } else {
                    findViewById<TextView>(R.id.tvAnswerDateTitle).visibility = View.GONE
                    findViewById<TextView>(R.id.tvAnswerDate).visibility = View.GONE
                }
                findViewById<TextView>(R.id.tvScore)?.text = "$userMark"

                if (!workID.isNullOrEmpty() && "2" == status) {
                    findViewById<Button>(R.id.btnResetClick)?.text = ""
                }
            }
            // For any homework paper, once answered, the whole reset and continue row is hidden,
            // whatever the dataStatus branch showed.
            if (!workID.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.llResetClickLayout).visibility = View.GONE
            }
        } else {
            findViewById<TextView>(R.id.tvNoAnswerRecord).visibility = View.VISIBLE
            /*未作答*/
            findViewById<LinearLayout>(R.id.llListenTalkResult).visibility = View.GONE
            /*作答*/
            findViewById<Button>(R.id.btnComeOn).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnResetClick).visibility = View.GONE
            findViewById<RoundTextView>(R.id.tvActionCheck).visibility = View.GONE
            findViewById<Button>(R.id.btnComeOn).text = ""
            findViewById<TextView>(R.id.tvNoAnswerRecord)?.text = ""
            // Unanswered homework with status "2" is the one unanswered case that hides the start
            // button, shows redo, and marks the paper as unanswered and ended.
            if ((!workID.isNullOrEmpty() && "2" == status)) {
                findViewById<Button>(R.id.btnComeOn).visibility = View.GONE
                findViewById<Button>(R.id.btnResetClick).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvNoAnswerRecord)?.text = "未答题，已结束"
                findViewById<Button>(R.id.btnResetClick)?.text = ""
            }
        }
        /*检查排名*/
        findViewById<RoundTextView>(R.id.tvActionCheck).singleClick {
            // The ranking page is not opened offline; a short toast is shown instead.
            if (!NetworkUtils.isNetworkConnected()) {
                ToastUtils.showShortToast(AndroidUtils.getString(R.string.NoNetWorkCheckPrompt))
                return@singleClick
            }
            // showType 0 is passed along with the paper keys and the injected userRanking and
            // answerCode.
            ARouter.getInstance().build("/listenspeak/result")
                .withInt("answerType", answerType)
                .withInt("bookType", bookType)
                .withString("bookCode", bookCode)
                .withString("qPCode", qPCode)
                .withString("qPTitle", qPTitle)
                .withString("workID", workID)
                .withString("userRanking", userRanking)
                .withString("answerCode", answerCode)
                .withString("version", version)
                .withInt("showType", 0)
                .navigation()
        }

        /*重新做题*/
        findViewById<Button>(R.id.btnResetClick).singleClick {
            promptWindow = null
            // Each click builds a fresh dialog through the "/action/prompt" route; navigation
            // returns the instance, cast here to DialogPromptWindow, and it is shown by the
            // transaction below.
            promptWindow = ARouter.getInstance().build("/action/prompt")
                .withString("title", "")
                .withString("content", "")
                .withString("actionLeft", "")
                .withString("actionRight", "")
                .withInt("actionLeftBackgroundColor", R.color.translate)
                .withInt("actionRightBackgroundColor", R.color.action_button_background_color_active)
                .withInt("actionLeftTextColor", R.color.item_gray_text_color_daylight)
                .withInt("actionRightTextColor", R.color.white)
                .navigation() as DialogPromptWindow
            promptWindow?.setOnActionEventListener(object : DialogPromptWindow.OnActionEventListener {
                override fun onConfirm() {
                    // Confirm only drops the reference, so the record and this page stay
                    // unchanged.
                    promptWindow = null
                }

                // Cancel deletes the stored attempt for these keys and opens the answer page; both
                // branches make the same calls, so workID does not change the outcome.
                override fun onCancel() {
                    if (workID.isNullOrEmpty()) {
                        RecordDao.deleteRecord(userId, qPCode, workID, answerType.toString(), version)
                        navigateToAnswer()
                    } else {
                        RecordDao.deleteRecord(userId, qPCode, workID, answerType.toString(), version)
                        navigateToAnswer()
                    }
                }
            })

            // The dialog is added as a tagged fragment. commitAllowingStateLoss lets the commit go
            // through even after the activity state is saved, but the addition may then be lost if
            // that state is restored.
            val beginTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
            beginTransaction.add(promptWindow!!, "dialogPromptWindow")
            beginTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            beginTransaction.commitAllowingStateLoss()
        }

        /*继续做题*/
        findViewById<Button>(R.id.btnComeOn).singleClick {
            // Continue opens the answer page without touching the stored record, so the answer
            // page can find the saved progress.
            navigateToAnswer()
        }
    }

    /**
     * Passes the paper keys, titles, version, workID, bookType and answerType to the answer route.
     */
    private fun navigateToAnswer() {
        ARouter.getInstance().build("/listenspeak/answer")
            .withString("bookCode", bookCode)
            .withString("qPCode", qPCode)
            .withString("qPTitle", qPTitle)
            .withString("bookTitle", bookTitle)
            .withString("version", version)
            .withString("workID", workID)
            .withInt("bookType", bookType)
            .withInt("answerType", answerType)
            .navigation(activity)
        // Finishing here takes this page off the back stack, so leaving the answer page does not
        // return to this page in its old state.
        finish()
    }
}
