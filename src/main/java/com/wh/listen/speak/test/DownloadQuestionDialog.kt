/*
 * Shows a non-cancellable progress dialog while a speaking-test audio package is downloaded and
 * unzipped through SpeakTestDownloadPresenter, and reports the outcome through
 * DownloadActionListener. The caller sets categoryId, typeId, sampleInfo, source, target, position
 * and total before initPresenters and initView run. initView then builds a DownloadData from those
 * fields and either resumes a stored task or asks the presenter to fetch download info. The
 * presenter calls back the DownloadView methods: progress updates the circle and percentage,
 * onDownloadSuccess and onUnzipError set failed, remove the task and report false, and
 * onUnzipProgress reports true and closes.
 */
package com.wh.listen.speak.test

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lzy.okgo.model.Progress
import com.lzy.okserver.OkDownload
import com.gardavio.eng100.base.ui.BaseMvpDialog
import com.gardavio.eng100.base.utils.ToastUtils
import com.gardavio.eng100.base.utils.zip.ZipProgress
import com.gardavio.eng100.base.view.CircleProgressView
import com.wh.listen.speak.test.bean.DownloadData
import com.wh.listen.speak.test.bean.SampleData
import com.wh.listen.speak.test.callback.DownloadView
import com.wh.listen.speak.test.presenter.SpeakTestDownloadPresenter
import java.io.File

/**
 * 下载题目音频
 */
class DownloadQuestionDialog(private val activity: AppCompatActivity) :
    BaseMvpDialog(activity), DownloadView {

    private var presenter: SpeakTestDownloadPresenter? = null

    var onDownloadActionListener: DownloadActionListener? = null

    var categoryId: String? = null
    var typeId: String? = null

    var position: Int? = null
    var total: Int? = null


    var source: String? = ""
    var target: String? = ""

    interface DownloadActionListener {
        fun onActionResult(isSuccess: Boolean, total: Int, position: Int)
    }

    private var cancelButton: Button? = null

    private var progressView: CircleProgressView? = null

    private var fractionText: TextView? = null

    private var statusText: TextView? = null

    /**
     * Set by showFailure, onDownloadSuccess and onUnzipError and stays true in this class; once
     * set, the button retries instead of pausing.
     */
    private var failed = false

    override fun getLayoutId(): Int = R.layout.dialog_download_sample

    override fun initPresenters() {
        // categoryId and typeId are copied at this point, so later changes to the dialog's fields
        // do not reach the presenter.
        presenter = SpeakTestDownloadPresenter(activity)
        presenter?.categoryId = categoryId
        presenter?.typeId = typeId
        bindPresenter(presenter, this)
    }

    var sampleInfo: SampleData? = null

    override fun initData() {
    }

    private var sampleParams: DownloadData? = null

    @SuppressLint("SetTextI18n")
    override fun initView() {

        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val params =
            window!!.attributes
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window!!.setGravity(Gravity.CENTER)
        window!!.setBackgroundDrawable(ColorDrawable())
        window!!.setWindowAnimations(R.style.Dialog_Bottom_Animator)

        cancelButton = findViewById(R.id.btnCancelDownload)
        statusText = findViewById(R.id.tvDownload)
        fractionText = findViewById(R.id.tvFraction)
        progressView = findViewById(R.id.downloadView)
        progressView?.setShowArrow(false)


        // The tag is categoryId followed by qCode, so "12" and "A3" give "12A3"; a null categoryId
        // concatenates as "null". position must already be set, or position!! throws here.
        sampleParams = DownloadData(
            "",
            sampleInfo?.qCode,
            sampleInfo?.bookType,
            sampleInfo?.bookCode,
            sampleInfo?.version,
            categoryId + sampleInfo?.qCode,
            source,
            target,
            sampleInfo?.fileHash,
            position!!
        )

        cancelButton?.setOnClickListener {
            // In the failed state the button calls fetchDownloadInfo again with the same params;
            // otherwise it pauses the task by tag and closes the dialog.
            if (failed) {
                statusText?.text = "下载试题音频"
                presenter?.fetchDownloadInfo(sampleParams!!)
            } else {
                presenter?.pauseTask(sampleParams?.tag)
                dismiss()
            }
        }

        //当前下载的task的状态
        val task = presenter?.getTask(sampleParams?.tag)
        // If the presenter already holds a task for this tag and its progress status is 2, the
        // saved url is reused and the download is re-enqueued, and the early return skips
        // fetchDownloadInfo.
        task?.run {
            val progress = task.progress
            sampleParams?.url = progress.url
            if (progress != null && progress?.status == 2) {
                sampleParams?.url = progress.url
                presenter?.enqueueDownload(sampleParams!!)
                return
            }
        }

        presenter?.fetchDownloadInfo(sampleParams!!)
    }

    override fun onDownloadProgress(progress: Progress?) {
        progressView?.setProgress(progress!!.fraction, true)
        // A fraction of 0.375 becomes 37.5, which toInt truncates to "37%".
        fractionText?.text = "${(progress?.fraction?.times(100))?.toInt()}%"
    }

    override fun onDownloadError(progress: Progress?) {
    }

    override fun onProgressFailed(progress: Progress?) {
        statusText?.text = "下载试题音频"
    }

    override fun onDownloadFinished(file: File?, progress: Progress?) {
        progressView?.setProgress(progress!!.fraction, true)
    }

    override fun onDownloadSuccess(progress: Progress?) {
        failed = true
        statusText?.text = "下载错误，点击重试"
        cancelButton?.text = "重新下载"
        //删除当前下载的素材
        try {
            // Any exception while removing the task is only printed, so the listener call below
            // still runs.
            val task = OkDownload.getInstance().getTask(progress?.tag)
            task?.remove(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // total and position must be non-null here, or the !! throws before the listener is told.
        onDownloadActionListener?.onActionResult(false, total!!, position!!)
    }

    override fun onItemClick(view: View?, position: Int) {
    }

    override fun showMessage(message: String?) {
        ToastUtils.showShortToast(message)
        // Every message closes the dialog right after the toast.
        dismiss()
    }

    override fun showEmpty() {
    }

    override fun showProgress(totalItemCount: Int) {
    }

    override fun setItemStatus(position: Int) {
    }

    override fun onUnzipStart(zipProgress: ZipProgress?) {
    }

    override fun onUnzipSuccess(zipProgress: ZipProgress?) {
    }

    override fun onUnzipError(zipProgress: ZipProgress?) {
        failed = true
        statusText?.text = "下载错误，点击重试"
        cancelButton?.text = "重新下载"
        val task = OkDownload.getInstance().getTask(sampleParams?.tag)
        task?.remove(true)
        onDownloadActionListener?.onActionResult(false, total!!, position!!)
    }

    override fun onUnzipProgress(zipProgress: ZipProgress?) {
        // The presenter reports the finished unzip here; it counts as success and closes the dialog.
        onDownloadActionListener?.onActionResult(true, total!!, position!!)
        dismiss()
    }

    override fun showFailure(message: String?) {
        failed = true
        statusText?.text = "下载错误，点击重试"
        cancelButton?.text = "重新下载"
        // Unlike onDownloadSuccess and onUnzipError, this path keeps the task and does not notify
        // the listener.
        ToastUtils.showShortToast(message)
    }

    override fun onDetachedFromWindow() {
        // Asks the presenter to pause all its tasks whenever the dialog leaves the window,
        // including after dismiss on success or pause.
        presenter?.pauseAll()
        super.onDetachedFromWindow()
    }
}
