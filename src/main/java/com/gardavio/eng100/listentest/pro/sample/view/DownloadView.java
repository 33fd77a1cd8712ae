/*
 * Defines the callbacks a download screen implements. Unzipping and downloading each get their own
 * progress, success and error hooks, using ZipProgress and OkGo's Progress respectively. There are
 * also hooks for list item clicks, a numeric progress, item status and plain messages.
 */
package com.gardavio.eng100.listentest.pro.sample.view;

import android.view.View;

import com.lzy.okgo.model.Progress;
import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.base.utils.zip.ZipProgress;

import java.io.File;

public interface DownloadView extends MvpView {

    void onUnzipStart(ZipProgress progress);

    void onUnzipProgress(ZipProgress progress);

    void onUnzipSuccess(ZipProgress progress);

    void onUnzipError(ZipProgress progress);

    void onDownloadProgress(Progress progress);

    void onDownloadSuccess(Progress progress);

    /**
     * Unlike onDownloadSuccess, this also receives the downloaded File.
     */
    void onDownloadFinished(File file, Progress progress);

    void onDownloadError(Progress progress);

    void onItemClick(View itemView, int position);

    void hideLoading4();

    void showProgress(int progress);

    void setItemStatus(int status);

    void showMessage(String message);

}
