/*
 * Screen contract for a list of items that are downloaded and unzipped, with separate progress,
 * success and error callbacks for each stage. Download callbacks take OkGo's Progress, unzip
 * callbacks take a ZipProgress, and either may be null.
 */
package com.wh.listen.speak.test.callback

import android.view.View

import com.lzy.okgo.model.Progress
import com.gardavio.eng100.base.mvp.view.MvpView
import com.gardavio.eng100.base.utils.zip.ZipProgress

import java.io.File

interface DownloadView : MvpView {

    fun showMessage(msg:String?)
    fun showFailure(msg:String?)
    fun showEmpty()
    fun showProgress(progress: Int)
    fun setItemStatus(position:Int)
    fun onDownloadError(progress: Progress?)
    fun onDownloadSuccess(progress: Progress?)
    fun onDownloadProgress(progress: Progress?)
    fun onProgressFailed(progress: Progress?)
    fun onDownloadFinished(file: File?, progress: Progress?)

    fun onUnzipStart(progress: ZipProgress?)
    fun onUnzipProgress(progress: ZipProgress?)
    fun onUnzipSuccess(progress: ZipProgress?)
    fun onUnzipError(progress: ZipProgress?)

    fun onItemClick(view: View?, position: Int)

}
