/*
 * Downloads a question package and its audio for one book and question, then routes to the next
 * screen. ARouter fills the `@Autowired` fields from the intent. `initView` hides the download
 * panel and wires its buttons, and `loadData` either skips straight to routing or asks
 * QuestionDownloadPresenter to download. The presenter reports back through the
 * ResourceDownloadView callbacks below: they update the progress circle and status label, and the
 * error callbacks set `downloadFailed`, which turns the cancel button into a retry button.
 * `navigateToNext` picks the destination from `isAnswered`, the local answer store and `partSign`,
 * then closes this screen.
 */
package com.wh.listen.fullmarks

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.lzy.okgo.model.Progress
import com.lzy.okserver.OkDownload
import com.gardavio.eng100.base.utils.ToastUtils
import com.gardavio.eng100.base.utils.zip.ZipProgress
import com.gardavio.eng100.base.view.CircleProgressView
import com.wh.listen.fullmarks.data.AnswerDao
import com.wh.listen.fullmarks.download.ResourceDownloadView
import com.wh.listen.fullmarks.presenter.QuestionDownloadPresenter
import com.wh.tlbfb.qv.data.BookTypeEntry
import com.wh.tlbfb.qv.ui.base.BaseController
import java.io.File
import com.wh.tlbfb.qv.common.singleClick

/**
 * The generated injector fills these fields from extras whose keys sometimes differ from the field
 * names, such as "qCode" for `questionCode`.
 */
@Route(path = "/fullmarks/questiondownload")
class QuestionDownloadController : BaseController(), ResourceDownloadView {

    /**
     * `attachPresenter` links this view to the presenter, so its download callbacks arrive in the
     * `on...` methods below. The presenter's title is this activity's class name.
     */
    override fun initPresenter() {
        presenter = QuestionDownloadPresenter(activity)
        presenter?.title = localClassName
        attachPresenter(presenter, this)
    }

    /**
     * Every use goes through `?.`, so calls made before `initPresenter` are silently skipped.
     */
    private var presenter: QuestionDownloadPresenter? = null

    /**
     * Ⅰ.页面数据
     */
    @Autowired
    @JvmField
    var questionCode: String? = ""

    @Autowired
    @JvmField
    var bookCode: String? = ""

    @Autowired
    @JvmField
    var bookTitle: String? = ""

    @Autowired
    @JvmField
    var title: String? = ""

    @Autowired
    @JvmField
    var bookType: String? = BookTypeEntry.excellent_course_test.type.toString()

    /**
     * Ⅱ.选择页面所需要的数据
     */
    @Autowired
    @JvmField
    var partId: Int? = 0

    /**
     * In `navigateToNext`, 1 or 2 routes to the answer page, 3 or 4 to the review page, and any
     * other value just closes this screen.
     */
    @Autowired
    @JvmField
    var partSign: Int? = 1

    @Autowired
    @JvmField
    var specialId: String? = ""

    @Autowired
    @JvmField
    var specialTitle: String? = ""

    @Autowired
    @JvmField
    var level: Int? = 0

    @Autowired
    @JvmField
    var levelName: String? = ""

    @Autowired
    @JvmField
    var questionType: String? = ""

    @Autowired
    @JvmField
    var typeName: String? = ""

    @Autowired
    @JvmField
    var cell: Int? = 0

    /**
     * `navigateToNext` passes this to `AnswerDao.exists` as a string. A null value becomes "null"
     * there.
     */
    @Autowired
    @JvmField
    var answerType: Int? = 1

    /**
     * Ⅲ.答案对应的数据
     */

    @Autowired
    @JvmField
    var answerCode: String? = ""
    //isAnswered：这份试题是不是做过的
    @Autowired
    @JvmField
    var isAnswered: String = "false"
    //answerDate：回答该试题的时间
    @Autowired
    @JvmField
    var answerDate: String? = ""
    //rightRate:学生回答题目的正确率
    @Autowired
    @JvmField
    var rightRate: String? = "0"
    //userMark：学生回答该题目的分数
    @Autowired
    @JvmField
    var userMark: String? = "0"

    //workID:作业id
    @Autowired
    @JvmField
    var workId: String? = ""


    //如果下载失败标识
    private var downloadFailed = false

    /**
     * The tag joins the three values without separators: userId "u1", bookCode "b2" and
     * questionCode "q3" give "userCode=u1bookCode=b2qCode=q3". An earlier OkDownload task is found
     * only if the same three values rebuild the same string.
     */
    override fun loadData() {
        val tag = "userCode=" + userId +
                "bookCode=" + bookCode +
                "qCode=" + questionCode
        //下载任务
        val task = OkDownload.getInstance().getTask(tag)
        // If there is no task, or a task with no progress record, a new download starts. If the
        // existing task's status equals 7, no download is started and the screen routes on at
        // once.
        if (task?.progress != null) {
            val progress = task.progress
            if (progress.status == 7) {
                //继续下一步
                navigateToNext()
            } else {
                // This branch and the else branch run the same steps: start the download, reset
                // the label, hide the arrow, and show the panel that `initView` hid.
                presenter?.downloadQuestion(userId, userToken, questionCode, bookCode)
                findViewById<TextView>(R.id.tvDownload).text = "下载试题"
                val downloadView = findViewById<CircleProgressView>(R.id.downloadView)
                downloadView?.setShowArrow(false)
                val consDownloadContainer = findViewById<ConstraintLayout>(R.id.consDownloadContainer)
                consDownloadContainer?.visibility = View.VISIBLE
            }
        } else {
            presenter?.downloadQuestion(userId, userToken, questionCode, bookCode)
            findViewById<TextView>(R.id.tvDownload).text = "下载试题"
            val downloadView = findViewById<CircleProgressView>(R.id.downloadView)
            downloadView?.setShowArrow(false)
            val consDownloadContainer = findViewById<ConstraintLayout>(R.id.consDownloadContainer)
            consDownloadContainer?.visibility = View.VISIBLE
        }
    }

    /**
     * This callback leads into the same routing used when `loadData` finds an earlier task.
     */
    override fun dismissDialog() {
        navigateToNext()
    }

    /**
     * Every branch that leaves this screen also finishes it. Branches using `!!` need those fields
     * to be non-null or they throw NullPointerException. `workId` is used only for the `AnswerDao`
     * lookup and is never forwarded.
     */
    fun navigateToNext() {
        // `toBoolean` is true only for "true", ignoring case, so "TRUE" opens the first page and
        // "1" does not.
        if (isAnswered != "" && isAnswered.toBoolean()) {
            // Already answered: open the first page, carrying the stored answer data
            // (`answerCode`, `answerDate`, `rightRate`, `userMark`) along with the selection data.
            ARouter.getInstance()
                .build("/fullmarks/firstpager")
                .withString("bookCode", bookCode)
                .withString("bookTitle", bookTitle)
                .withString("qPCode", questionCode)
                .withString("qPTitle", title)
                .withInt("partID", partId!!)
                .withInt("partSign", partSign!!)
                .withString("specialID", specialId)
                .withString("specialTitle", specialTitle)
                .withInt("level", level!!)
                .withString("levelName", levelName!!)
                .withString("questionType", questionType!!)
                .withString("typeName", typeName!!)
                .withInt("cell", cell!!)
                .withInt("answerType", answerType!!)
                .withString("answerCode", answerCode!!)
                .withString("isAnswered", isAnswered)
                .withString("answerDate", answerDate!!)
                .withString("rightRate", rightRate!!)
                .withString("userMark", userMark!!)
                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                .navigation(this)

        } else if (AnswerDao.exists(
                userId, bookCode, questionCode, partId,
                specialId, level, questionType, answerType.toString(), workId
            )
        ) {
            // No "true" flag, but a stored answer matching all nine lookup values exists: forward
            // the same extras as the branch above.
            ARouter.getInstance()
                .build("/fullmarks/firstpager")
                .withString("bookCode", bookCode)
                .withString("bookTitle", bookTitle)
                .withString("qPCode", questionCode)
                .withString("qPTitle", title)
                .withInt("partID", partId!!)
                .withInt("partSign", partSign!!)
                .withString("specialID", specialId)
                .withString("specialTitle", specialTitle)
                .withInt("level", level!!)
                .withString("levelName", levelName!!)
                .withString("questionType", questionType!!)
                .withString("typeName", typeName!!)
                .withInt("cell", cell!!)
                .withInt("answerType", answerType!!)
                .withString("answerCode", answerCode!!)
                .withString("isAnswered", isAnswered)
                .withString("answerDate", answerDate!!)
                .withString("rightRate", rightRate!!)
                .withString("userMark", userMark!!)
                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                .navigation(this)
            // Applies the fade to the activity switch as well, alongside the `withTransition` set
            // on the route.
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        } else {
            // No stored answer: `partSign` picks the page. The answer and review routes carry only
            // selection data, no answer fields.
            when (partSign) {
                1, 2 -> {
                    //走向答题页面
                    ARouter.getInstance()
                        .build("/fullmarks/answer")
                        .withString("bookCode", bookCode)
                        .withString("bookTitle", bookTitle)
                        .withString("qPCode", questionCode)
                        .withString("qPTitle", title)
                        .withInt("partID", partId!!)
                        .withInt("partSign", partSign!!)
                        .withString("specialID", specialId)
                        .withString("specialTitle", specialTitle)
                        .withInt("level", level!!)
                        .withString("levelName", levelName!!)
                        .withString("questionType", questionType!!)
                        .withString("typeName", typeName!!)
                        .withInt("cell", cell!!)
                        .withInt("answerType", answerType!!)
                        .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                        .navigation(this)
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
                3, 4 -> {
                    //去往试题预览页面
                    ARouter.getInstance()
                        .build("/fullmarks/questionreview")
                        .withString("bookCode", bookCode)
                        .withString("bookTitle", bookTitle)
                        .withString("qPCode", questionCode)
                        .withString("qPTitle", title)
                        .withInt("partID", partId!!)
                        .withInt("partSign", partSign!!)
                        .withString("specialID", specialId)
                        .withString("specialTitle", specialTitle)
                        .withInt("level", level!!)
                        .withString("levelName", levelName!!)
                        .withString("questionType", questionType!!)
                        .withString("typeName", typeName!!)
                        .withInt("cell", cell!!)
                        .withInt("answerType", answerType!!)
                        .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                        .navigation(this)
                    // Finishing here and returning skips the shared `finish` at the end, so this
                    // screen is finished only once.
                    finish()
                    return
                }
                else -> {
                    // An unknown `partSign`, such as 5 or null, closes this screen without opening
                    // any other page.
                    finish()
                    return
                }
            }
        }
        // Reached by the first three routes, which all close this screen after navigating.
        finish()
    }

    override fun initView() {
        immersionBar?.titleBar(R.id.toolbar)?.init()
        val view = findViewById<View>(R.id.view_toolbar_line)
        val tvTitle = findViewById<View>(R.id.toolbar)?.findViewById<TextView>(R.id.toolbarTitle)
        val consTitleBack = findViewById<View>(R.id.toolbar)?.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)
        val consDownloadContainer = findViewById<ConstraintLayout>(R.id.consDownloadContainer)
        // The panel stays hidden until `loadData` or a retry shows it. This call is not null-safe,
        // so the layout must contain the view.
        consDownloadContainer.visibility = View.GONE
        view?.visibility = View.GONE
        tvTitle?.text = title
        consTitleBack?.let {
            it.singleClick {
                onBackPressed()
            }
        }
        // 点击取消按钮：下载失败时重新下载，否则关闭本页面
        val btnCancelDownload = findViewById<Button>(R.id.btnCancelDownload)
        // After any error callback has set `downloadFailed`, a tap restarts the download with the
        // same steps as `loadData`; otherwise it closes the screen. Nothing here clears the flag,
        // so once set, every later tap retries instead of closing.
        btnCancelDownload.singleClick {
            if (downloadFailed) {
                presenter?.downloadQuestion(userId, userToken, questionCode, bookCode)
                findViewById<TextView>(R.id.tvDownload).text = "下载试题"
                val downloadView = findViewById<CircleProgressView>(R.id.downloadView)
                downloadView?.setShowArrow(false)
                val consDownloadContainer = findViewById<ConstraintLayout>(R.id.consDownloadContainer)
                consDownloadContainer?.visibility = View.VISIBLE
            } else {
                finish()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.controller_question_download

    /**
     * `progress?.fraction!!` throws NullPointerException if the presenter passes a null Progress.
     */
    override fun onFileDownloaded(file: File?, progress: Progress?) {
        val downloadView = findViewById<CircleProgressView>(R.id.downloadView)
        downloadView?.setProgress(progress?.fraction!!, true)
    }

    /**
     * For fraction 0.456, the label shows 45.6 truncated by `toInt` to "45%". A null progress
     * throws at the first `!!`.
     */
    override fun onDownloadProgress(progress: Progress?) {
        val downloadView = findViewById<CircleProgressView>(R.id.downloadView)
        downloadView?.setProgress(progress?.fraction!!, true)
        val tvFraction = findViewById<TextView>(R.id.tvFraction)
        tvFraction.text = "${(progress!!.fraction * 100).toInt()}%"
    }

    /**
     * This callback changes nothing on screen. Only `onDownloadFinish`, `onDownloadFailed` and
     * `onUnzipError` switch to the retry state.
     */
    override fun onDownloadError(progress: Progress?) {

    }

    override fun onResourceDownloadStart(progress: Progress?) {
        findViewById<TextView>(R.id.tvDownload).text = "下载音频文件"
    }

    /**
     * Shows the same failure state as `onDownloadFailed`: it sets `downloadFailed` and relabels
     * the button, so the next tap on it retries.
     */
    override fun onDownloadFinish(progress: Progress?) {

        downloadFailed = true
        findViewById<TextView>(R.id.tvDownload).text = "下载错误，点击重试"
        val btnCancelDownload = findViewById<Button>(R.id.btnCancelDownload)
        btnCancelDownload.text = "重新下载"
    }

    override fun onDownloadFailed(url: String?) {

        downloadFailed = true
        findViewById<TextView>(R.id.tvDownload).text = "下载错误，点击重试"
        val btnCancelDownload = findViewById<Button>(R.id.btnCancelDownload)
        btnCancelDownload.text = "重新下载"
    }

    /**
     * The status label moves through these texts as callbacks arrive: question download, audio
     * download, unzipping, then unzip complete.
     */
    override fun onUnzipStart(zipProgress: ZipProgress?) {
        //开始解压

        findViewById<TextView>(R.id.tvDownload).text = "解压音频文件"
    }

    /**
     * Nothing routes from here. Leaving the screen happens through `dismissDialog` or `loadData`.
     */
    override fun onUnzipSuccess(zipProgress: ZipProgress?) {
        //解压完成
    }

    override fun onUnzipError(zipProgress: ZipProgress?) {
        //解压错误
        downloadFailed = true
        findViewById<TextView>(R.id.tvDownload).text = "下载错误，点击重试"
        val btnCancelDownload = findViewById<Button>(R.id.btnCancelDownload)
        btnCancelDownload.text = "重新下载"
    }

    /**
     * Sets the "unzip complete" text on every progress report, not only the last one.
     */
    override fun onUnzipProgress(zipProgress: ZipProgress?) {
        //解压完成
        findViewById<TextView>(R.id.tvDownload).text = "解压音频完成"
    }

    override fun showToast(msg: String?) {
        ToastUtils.showShortToast(msg)
    }

    /**
     * Pairs with `onPause`: coming back to this activity asks the presenter to start the download
     * again.
     */
    override fun onRestart() {
        super.onRestart()
        //重试下载
        presenter?.downloadQuestion(userId, userToken, questionCode, bookCode)
    }

    /**
     * Pauses all of the presenter's download tasks whenever this screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        presenter?.pauseAllTasks()
    }

}
