/*
 * View callbacks for fetching and unpacking a resource package. Download events carry an okgo
 * Progress and unzip events carry a ZipProgress, and either may be null. A separate callback
 * reports a failure message, and dismissDialog closes a dialog.
 */
package com.wh.listen.fullmarks.download

import com.lzy.okgo.model.Progress
import com.gardavio.eng100.base.mvp.view.impl.MessageView
import com.gardavio.eng100.base.utils.zip.ZipProgress

import java.io.File

interface ResourceDownloadView : MessageView {

    /**
     * 开始解压资源包
     */
    fun onUnzipStart(progress: ZipProgress?)

    /**
     * 解压资源包进度
     */
    fun onUnzipProgress(progress: ZipProgress?)

    /**
     * 解压资源包成功
     */
    fun onUnzipSuccess(progress: ZipProgress?)

    /**
     * 解压资源包失败
     */
    fun onUnzipError(progress: ZipProgress?)

    /**
     * Receives the downloaded file together with its Progress, and both can be null.
     */
    fun onFileDownloaded(file: File?, progress: Progress?)

    /**
     * 下载资源包成功
     */
    fun onDownloadFinish(progress: Progress?)

    /**
     * 下载资源包进度
     */
    fun onDownloadProgress(progress: Progress?)

    /**
     * 下载资源包失败
     */
    fun onDownloadError(progress: Progress?)

    fun onResourceDownloadStart(progress: Progress?)

    /**
     * 资源包购买失败
     */
    fun onDownloadFailed(message: String?)

    fun dismissDialog()

}
