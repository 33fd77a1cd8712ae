/*
 * Fetches a question's metadata, stores it, downloads its zip archive and unpacks it, reporting
 * each stage to a ResourceDownloadView. downloadQuestion first checks DownloadManager's record for
 * the tag and returns early when the archive was already unpacked. Otherwise requestQuestionInfo
 * parses the response, saves the question data through StudyRecordDao and calls enqueueDownload,
 * whose listener hands the finished file to unzipDownloadedFile. A successful unzip writes status
 * 7 for the task to the database, which later downloadQuestion calls look for. Tags built by
 * joining the codes tie together the database record, the OkDownload task and its listener, and
 * pauseAllTasks works from the tags kept in taskTags.
 */
package com.wh.listen.fullmarks.presenter

import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.db.DownloadManager
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.IOUtils
import com.lzy.okserver.OkDownload
import com.lzy.okserver.download.DownloadListener
import com.lzy.okserver.download.DownloadTask
import com.gardavio.eng100.base.bean.BaseInfo
import com.gardavio.eng100.base.constant.AppDirs
import com.gardavio.eng100.base.db.StudyRecordDao
import com.gardavio.eng100.base.ui.ActivityPresenter
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.utils.FileHelper
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.TextFormatUtils
import com.gardavio.eng100.base.utils.zip.UnzipThread
import com.gardavio.eng100.base.utils.zip.ZipException
import com.gardavio.eng100.base.utils.zip.ZipProgress
import com.gardavio.eng100.base.utils.zip.ZipProgressListener
import com.gardavio.eng100.listentest.bean.QuestionInfo
import com.wh.listen.fullmarks.R
import com.wh.listen.fullmarks.api.CourseWorkApi
import com.wh.listen.fullmarks.download.ResourceDownloadView
import com.wh.tlbfb.qv.util.optString
import com.wh.tlbfb.qv.util.toObserable
import com.wh.tlbfb.qv.util.toObserableWithEmitter
import com.wh.tlbfb.question.util.RequestErrorException
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import io.reactivex.ObservableEmitter
import java.io.File

class QuestionDownloadPresenter(context: AppCompatActivity?) :
    ActivityPresenter<ResourceDownloadView?>(context) {

    private var model: CourseWorkApi? = CourseWorkApi()

    /**
     * Grows on every enqueueDownload call, repeats included, and is never cleared in this class;
     * pauseAllTasks walks it.
     */
    private val taskTags: MutableList<String> = ArrayList()

    init {
        // Runs each time a presenter is built: the download pool's core size is set to 3, and
        // tasks saved in DownloadManager's database are restored into OkDownload so getTask can
        // find them by tag.
        OkDownload.getInstance().threadPool.corePoolSize = 3
        val downloadManager = DownloadManager.getInstance()
        val tasks = downloadManager.all
        OkDownload.restore(tasks)
    }

    /**
     * Builds the archive folder with a trailing separator, e.g. subjectCode S2 gives
     * listenUploadBookDir/S2/Subject/, which enqueueDownload relies on when it appends
     * questionCode.
     */
    private fun buildSubjectPath(subjectCode: String?): String {
        return AppDirs.listenUploadBookDir + File.separator + subjectCode + "/Subject" + File.separator
    }

    fun downloadQuestion(
        paperCode: String?,
        studentCode: String?,
        questionCode: String?,
        subjectCode: String?
    ) {
        // Kotlin string concatenation turns a null code into the text null, so codes P1, S2, Q3
        // give tag P1S2Q3 and a null paperCode gives nullS2Q3.
        val tag = paperCode + subjectCode + questionCode
        val task = DownloadManager.getInstance().get(tag)
        // status 7 is set once the downloaded archive has been unzipped
        if (task != null && task.status == 7) {
            view?.dismissDialog()
            return
        }
        // Any task without status 7, including a missing record, leads to a fresh metadata
        // request.
        requestQuestionInfo(paperCode, studentCode, questionCode, subjectCode)
    }

    fun requestQuestionInfo(
        paperCode: String?,
        studentCode: String?,
        questionCode: String?,
        subjectCode: String?
    ) {
        val tag = paperCode + subjectCode + questionCode
        model?.requestQuestionData(
            tag,
            questionCode,
            subjectCode,
            paperCode,
            studentCode,
            object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    // A null body throws here, before any parsing.
                    val body = response?.body()!!
                    toObserableWithEmitter({ emitter: ObservableEmitter<QuestionInfo> ->
                        val baseInfo =
                            JsonHelper.fromJson(body, BaseInfo::class.java)
                        // QuestionInfo and BaseInfo are different classes, so this is false and
                        // the data field is decoded when code is 0000; any other code errors with
                        // msg, or with an empty message when msg is empty.
                        if (QuestionInfo::class.java == BaseInfo::class.java) {
                            emitter.onNext(baseInfo as QuestionInfo)
                        } else {
                            val data = baseInfo.data
                            val code = baseInfo.code
                            val msg = baseInfo.msg
                            if (code == "0000") {
                                val network =
                                    JsonHelper.fromJson(
                                        data,
                                        QuestionInfo::class.java
                                    )
                                emitter.onNext(network)
                            } else if (!TextUtils.isEmpty(msg)) {
                                emitter.onError(RequestErrorException(msg))
                            } else {
                                emitter.onError(RequestErrorException(""))
                            }
                        }
                        emitter.onComplete()
                    }, object : ObserverImpl<QuestionInfo>() {
                        override fun onNext(questionInfo: QuestionInfo?) {
                            super.onNext(questionInfo)
                            val downLoadFileUrl = questionInfo?.downLoadFileUrl
                            val questionData =
                                TextFormatUtils.decodeUrl(questionInfo?.questionData)
                            val jsonObject =
                                JsonParser().parse(questionData) as JsonObject
                            // The QPCode from the payload, not the questionCode argument, becomes
                            // the download's question code, so its tag matches the one
                            // downloadQuestion checks only when the two agree.
                            val qpCode =
                                jsonObject.optString("QPCode")
                            //save to db
                            StudyRecordDao(
                                AndroidUtils.getAppContext()
                            ).saveSampleQuestion(
                                qpCode,
                                paperCode,
                                subjectCode,
                                questionData
                            )
                            enqueueDownload(
                                downLoadFileUrl,
                                paperCode,
                                qpCode,
                                subjectCode
                            )
                        }

                        // Only server-reported errors reach the user as a toast here; other
                        // exceptions get no toast in this method.
                        override fun onError(throwable: Throwable) {
                            super.onError(throwable)
                            if (throwable is RequestErrorException) {
                                val errorMsg = throwable.message
                                if (errorMsg != null) {
                                    view?.showToast(errorMsg)
                                }
                            }
                        }

                        override fun onComplete() {
                            super.onComplete()
                        }
                    })
                }

                // Transport failures go to onDownloadFailed with the no-network text instead of a
                // toast.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    view?.onDownloadFailed(AndroidUtils.getString(R.string.NoNetWorkPrompt))
                }
            })
    }

    fun enqueueDownload(
        url: String?,
        paperCode: String?,
        questionCode: String?,
        subjectCode: String?
    ) {
        val tag = paperCode + subjectCode + questionCode
        // Added before the task exists, so the tag is kept even when downloadFile returns null.
        taskTags.add(tag)
        var task: DownloadTask? = null
        val listener: DownloadListener =
            object : DownloadListener(tag) {
                override fun onStart(progress: Progress?) {
                    view?.onResourceDownloadStart(progress)
                }

                override fun onProgress(progress: Progress?) {
                    view?.onDownloadProgress(progress)
                }

                override fun onError(progress: Progress?) {
                    view?.onDownloadFinish(progress)
                }

                override fun onFinish(t: File?, progress: Progress?) {
                    view?.onFileDownloaded(t, progress)
                    unzipDownloadedFile(t, progress)
                }

                override fun onRemove(progress: Progress?) {}
            }
        task = model?.downloadFile(url, tag, listener)
        // Configured before starting: the zip goes into the subject folder as questionCode.zip,
        // questionCode is kept in extra1, and save() writes this record to the database where
        // downloadQuestion looks it up.
        task?.folder(buildSubjectPath(subjectCode))
            ?.fileName("$questionCode.zip")
            ?.extra1(questionCode)
            ?.save()
        val folder = task?.progress?.folder
        // Deletes whatever already sits at folder plus questionCode, e.g.
        // listenUploadBookDir/S2/Subject/Q3, before the download begins.
        IOUtils.delFileOrFolder(folder + questionCode)
        val progress = ZipProgress()
        progress.state = 160
        progress.progress = 0f
        // The !! throws if the task or its progress is null; statuses 4 through 7 go through
        // restart, while any other status uses start.
        when (task?.progress?.status!!) {
            4, 5, 6, 7 -> task?.restart()
            else -> task?.start()
        }
    }

    /**
     * Unpacks the downloaded file into the path FileHelper.stripArchiveExtension derives from it,
     * using an UnzipThread whose listener reports each stage to the view.
     */
    fun unzipDownloadedFile(file: File?, progress: Progress?) {
        try {
            try {
                UnzipThread(
                    file?.path,
                    FileHelper.stripArchiveExtension(file?.path),
                    true,
                    object : ZipProgressListener {
                        override fun onStart(zipProgress: ZipProgress) {
                            view?.onUnzipStart(zipProgress)
                        }

                        override fun onProgress(zipProgress: ZipProgress) {
                            val unzipProgress = zipProgress.progress
                            view?.onUnzipSuccess(zipProgress)
                        }

                        override fun onError(
                            zipProgress: ZipProgress,
                            zipException: ZipException
                        ) {
                            // A failed unzip removes the task with its file flag set, so no
                            // status-7 record is left and the next downloadQuestion starts over.
                            OkDownload.getInstance().getTask(progress?.tag)?.remove(true)
                            view?.onUnzipError(zipProgress)
                        }

                        override fun onFinish(zipProgress: ZipProgress) {
                            val task =
                                OkDownload.getInstance().getTask(progress?.tag)
                            // Status 7 is set on the same Progress the download finished with and
                            // persisted; the zip is then deleted because its contents are
                            // unpacked.
                            progress?.status = 7
                            task.updateDatabase(progress)
                            FileHelper.deleteFile(file?.path)
                            view?.onUnzipProgress(zipProgress)
                            view?.dismissDialog()
                        }
                    }).start()
            } catch (e: Exception) {
                e.printStackTrace()
                // If building or starting the thread throws, the task is removed as well.
                OkDownload.getInstance().getTask(progress?.tag)?.remove(true)
            }
        } finally {
            try {
                // Runs as soon as start() returns and detaches the download listener registered
                // under this tag; an exception here, such as no task existing for the tag, is only
                // printed.
                OkDownload.getInstance().getTask(progress?.tag).unRegister(progress?.tag)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Pauses each task enqueued through this presenter and detaches its listener so the view stops
     * receiving callbacks; tags with no task are skipped by the null checks.
     */
    fun pauseAllTasks() {
        for (tag in taskTags) {
            val task: DownloadTask? = OkDownload.getInstance().getTask(tag)
            task?.pause()
            task?.unRegister(tag)
        }
    }
}
