/*
 * Callback contract in the MVP view layer for a list screen that downloads a package and then
 * unpacks it. Download steps report OkGo Progress objects and unzip steps report ZipProgress
 * objects; separate calls cover item clicks, retries, a plain integer progress, an item status and
 * text messages.
 */
package com.wh.listen.special.view;

import android.view.View;

import com.lzy.okgo.model.Progress;
import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.base.utils.zip.ZipProgress;

import java.io.File;

public interface SpecialDownloadView extends MvpView {

    void onItemClick(View itemView, int position);

    void onDownloadRetry();

    void onDownloadProgress(Progress progress);

    void onUnzipStart(ZipProgress progress);

    void onDownloadFinished(File targetFolder, Progress progress);

    void onDownloadStart(Progress progress);

    void onDownloadError(Progress progress);

    void onUnzipProgress(ZipProgress progress);

    void onUnzipSuccess(ZipProgress progress);

    void onUnzipError(ZipProgress progress);

    void showProgress(int progress);

    void setItemStatus(int status);

    void showMessage(String message);

    void hideLoading4();
}
