/*
 * Downloads question-paper archives for the listening and speaking test through OkDownload, then
 * unpacks them. checkExistingTask is the entry point: it either drops a stored task and
 * re-enqueues it, or calls fetchDownloadInfo. fetchDownloadInfo asks QuestionPaperApi for the file
 * URL, saves the question data through StudyRecordDao and then calls enqueueDownload. The download
 * listener's finish callback hands the file to unzipFile, which extracts it on an UnzipThread,
 * stores status 7 on the progress and deletes the archive. Task tags are the shared key
 * throughout, and the progress extras carry the tag, list position and file hash between these
 * steps.
 */
package com.wh.listen.speak.test.presenter

import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.db.DownloadManager
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.lzy.okserver.OkDownload
import com.lzy.okserver.download.DownloadListener
import com.lzy.okserver.download.DownloadTask
import com.gardavio.eng100.base.bean.BaseInfo
import com.gardavio.eng100.base.constant.ApiUrls
import com.gardavio.eng100.base.db.StudyRecordDao
import com.gardavio.eng100.base.ui.ActivityPresenter
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.utils.FileHelper
import com.gardavio.eng100.base.utils.JsonHelper
import com.gardavio.eng100.base.utils.LevelLogger
import com.gardavio.eng100.base.utils.zip.UnzipThread
import com.gardavio.eng100.base.utils.zip.ZipException
import com.gardavio.eng100.base.utils.zip.ZipProgress
import com.gardavio.eng100.base.utils.zip.ZipProgressListener
import com.wh.listen.speak.test.api.QuestionPaperApi
import com.wh.listen.speak.test.bean.DownloadData
import com.wh.listen.speak.test.callback.DownloadView
import java.io.File

/**
 * 听说测试下载Presenter
 *
 */
class SpeakTestDownloadPresenter(context: AppCompatActivity) :
    ActivityPresenter<DownloadView>(context) {

    /**
     * When this is null, fetchDownloadInfo and enqueueDownload build no request and no task, and
     * the view gets no callback.
     */
    private var downloadModel: QuestionPaperApi? = QuestionPaperApi()
    /**
     * Gets every tag passed to enqueueDownload so pauseAll can reach those tasks; it is a list, so
     * a tag enqueued twice appears twice.
     */
    private val downloadingKeys: MutableList<String> = mutableListOf()

    /**记录大分類Id **/
    var typeId: String? = null

    /**記錄課程Id **/
    var categoryId: String? = null

    /**
     * Core pool size 1 keeps downloads on a single core thread. Restoring all database records
     * rebuilds tasks from earlier sessions, so getTask and checkExistingTask can find them by tag.
     */
    init {
        //初始化下载
        val instance = OkDownload.getInstance()
        instance.threadPool.corePoolSize = 1
        val downloadManager = DownloadManager.getInstance()
        OkDownload.restore(downloadManager.all)
    }

    fun getTask(tag: String?): DownloadTask? {
        return OkDownload.getInstance().getTask(tag)
    }

    /**
     * 1.检查以前是否有下载该数据，如果有且需要重新下载，先删除，再重新下载
     * 2.否则去获取该数据的下载地址
     *
     * @param download 下载内容
     */
    fun checkExistingTask(download: DownloadData) {
        val task = OkDownload.getInstance().getTask(download.tag)
        if (task != null) {
            val progress = task.progress
            // A missing stored hash always forces a fresh download. For example, a stored hash
            // "a1" with an incoming "b2" removes the task and its files. A blank incoming hash
            // skips the comparison.
            if (TextUtils.isEmpty(progress?.extra3?.toString()) || (!TextUtils.isEmpty(download.fileHash) && download.fileHash != progress.extra3?.toString())) {
                //如果可以获取到hash，并且hash不相等，说明文件有变化，删除当前任务，重新下载
                //如果获取不到hash，不需要判断hash，直接停止当前任务，重新下载
                //hash不相等，说明版本更新了，删除原来文件，重新下载
                task.remove(true)
                // These re-enqueue paths skip fetchDownloadInfo, so they use whatever url the
                // caller already put on download.
                enqueueDownload(download)
            } else if (progress.status == Progress.ERROR || progress.status == Progress.NONE) {
                //下载失败或未下载，删除所有文件后重新下载
                task.remove(true)
                enqueueDownload(download)
            } else if (progress.status == Progress.FINISH || progress.status == 7) {
                task.remove(true)
                enqueueDownload(download)
            } else {
                // This covers a stored task with a matching hash that is still loading, waiting or
                // paused; a fresh URL is fetched and the paper is enqueued again.
                fetchDownloadInfo(download)
            }
        } else {
            fetchDownloadInfo(download)
        }
    }

    /**
     * 暂停下载
     */
    fun pauseTask(key: String?) {
        val task = OkDownload.getInstance().getTask(key)
        if (task != null) {
            val progress = task.progress
            // Only a running task is paused; waiting, paused or finished tasks are left unchanged.
            if (progress?.status == Progress.LOADING) {
                task.pause()
                //刷新下载状态
                view?.onDownloadError(task.progress)
            }
        }
    }


    fun fetchDownloadInfo(download: DownloadData) {
        if (downloadModel != null) {
            // download.tag must be non-null here or the !! throws before any request is sent.
            downloadModel!!.fetchQuestionData(download.tag!!, download.qCode,
                categoryId, typeId, object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        val info = JsonHelper.fromJson(response?.body(), BaseInfo::class.java)
                        val code = info.code
                        val msg = info.msg
                        val data = info.data
                        // Only a response whose code equals rootCode carries the download URL;
                        // code "9001" also passes the item position to setItemStatus, and any
                        // other code only shows the message.
                        if (rootCode == code) {

                            // The data payload is read as a map; DownLoadFileUrl is a relative
                            // path and QuestionData is stored locally before the file is fetched.
                            val map = JsonHelper.jsonToMap(data)
                            val url = map["DownLoadFileUrl"]
                            val fileInfo = map["QuestionData"]

                            val studyDao = StudyRecordDao(AndroidUtils.getAppContext())
                            studyDao.saveSampleAudio(
                                download.qCode,
                                categoryId,
                                download.bookType,
                                download.bookCode,
                                download.version,
                                fileInfo, ""
                            )
                            // The relative URL gets the base URL prepended before enqueueDownload
                            // uses it.
                            download.url = ApiUrls.prependBaseUrl(url)
                            enqueueDownload(download)
                        } else if ("9001" == code) {

                            view?.showMessage(msg)
                            view?.setItemStatus(download.postion)
                        } else {
                            view?.showMessage(msg)
                        }
                    }
                })
        }
    }

    /**
     * 入队列
     */
    fun enqueueDownload(download: DownloadData) {
        var task: DownloadTask? = null
        if (downloadModel != null) {
            // The listener is keyed by the same tag, so unRegister(tag) in unzipFile and pauseAll
            // detaches it.
            task = downloadModel!!.downloadQuestionPaper(download.tag!!, download.url,
                object : DownloadListener(download.tag) {
                    override fun onStart(progress: Progress?) {
                        LevelLogger.info("下载文件", "开始现在")
                         view?.onProgressFailed(progress)
                    }

                    override fun onProgress(progress: Progress?) {
                        LevelLogger.info("下载文件", progress?.fraction.toString())
                        view?.onDownloadProgress(progress)
                    }

                    override fun onError(progress: Progress?) {
                        LevelLogger.info("下载文件", "下载失败")
                        view?.onDownloadSuccess(progress)
                    }

                    override fun onFinish(file: File?, progress: Progress?) {
                        LevelLogger.info("下载文件", "下载完成")
                        // The finished file is assumed non-null; unzipping starts straight away
                        // from this callback.
                        unzipFile(file!!, progress!!)
                    }

                    override fun onRemove(progress: Progress?) {

                    }
                })
        }
        //状态为7或已完成的任务重新开始，否则保存任务信息后开始下载
        val progress = task?.progress
        // A task already finished or extracted is restarted as it is; any other task first gets
        // its folder, file name and extras saved so later checks can read the tag, position and
        // hash back.
        if (progress?.status == 7 || progress?.status == Progress.FINISH) {
            task?.restart()
        } else {
            task?.folder(download.folder)
                ?.fileName(download.fileName)
                ?.extra1(download.tag)
                ?.extra2(download.postion)
                ?.extra3(download.fileHash)
                ?.save()
            task?.start()
        }
        // Added even when downloadModel is null and no task was built.
        downloadingKeys.add(download.tag!!)
    }

    /**
     * 解压文件，解压完成后删除压缩包
     *
     * @param file 被解压的文件
     */
    fun unzipFile(file: File, progress: Progress) {
        try {
            val // 输出目录
                    // The output directory comes from the archive path via
                    // FileHelper.stripArchiveExtension, so files are extracted next to the
                    // archive.
                    outputDir = FileHelper.stripArchiveExtension(file.path)
            val unzipThread =
                UnzipThread(file.path, outputDir, true, object : ZipProgressListener {
                    override fun onStart(zipProgress: ZipProgress) {
                        LevelLogger.info("解压缩开始")
                        // Each unzip callback copies the list position saved in extra2 into
                        // errorCode so the view can match the progress to its item.
                        zipProgress.errorCode = progress.extra2.toString().toInt()
                        view?.onUnzipStart(zipProgress)
                    }

                    override fun onProgress(zipProgress: ZipProgress) {
                        val percent = zipProgress.progress
                        zipProgress.errorCode = progress.extra2.toString().toInt()
                        view?.onUnzipSuccess(zipProgress)
                    }

                    override fun onError(zipProgress: ZipProgress, zipException: ZipException) {
                        zipProgress.errorCode = progress.extra2.toString().toInt()
                        // A failed extraction removes the download task together with its files,
                        // so the next checkExistingTask finds no task and fetches the paper again.
                        val task = OkDownload.getInstance().getTask(progress.tag)
                        task?.remove(true)
                        view?.onUnzipError(zipProgress)
                    }

                    override fun onFinish(zipProgress: ZipProgress) {
                         LevelLogger.info("解压缩完成")
                        zipProgress.errorCode = progress.extra2.toString().toInt()
                        val task = OkDownload.getInstance().getTask(progress.tag)
                        // Status 7 is written to the database and restored into OkDownload so
                        // checkExistingTask can later tell an extracted paper apart from a plain
                        // finished one.
                        progress.status = 7
                        task.updateDatabase(progress)
                        OkDownload.restore(progress)
                        // The archive is deleted only after a successful extraction.
                        FileHelper.deleteFile(file.path)

                        view?.onUnzipProgress(zipProgress)

                        view?.onDownloadFinished(file, progress)
                    }
                })
            unzipThread.start()
        } catch (e: Exception) {
            e.printStackTrace()
            val task = OkDownload.getInstance().getTask(progress.tag)
            task?.remove(true)
        } finally {
            try {
                // This runs right after the thread starts, not after extraction ends; it only
                // detaches the download listener. A null task throws here, and the inner catch
                // absorbs it.
                OkDownload.getInstance().getTask(progress.tag).unRegister(progress.tag)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun pauseAll() {
        // Tags with no current task are skipped.
        downloadingKeys.forEach { key ->
            val task = OkDownload.getInstance().getTask(key)
            if (task != null) {
                task.pause();
                // Unregistering stops further download callbacks from reaching the view for this
                // tag.
                task.unRegister(key);
            }
        }
    }


}
