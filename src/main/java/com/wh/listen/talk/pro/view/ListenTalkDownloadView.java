/*
 * View contract, on top of MvpView, for a download screen that fetches a file and then unzips it.
 * OkGo Progress objects report the download stage and ZipProgress objects report the unzip stage,
 * each with its own progress, success and error callbacks. The view also gets item clicks, item
 * status, plain messages and retry requests.
 */
package com.wh.listen.talk.pro.view;

import android.view.View;

import com.lzy.okgo.model.Progress;
import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.base.utils.zip.ZipProgress;

import java.io.File;

public interface ListenTalkDownloadView extends MvpView {

    void onItemClick(View view, int position);

    void showProgress(int progress);

    void onDownloadProgress(Progress progress);

    void onUnzipStart(ZipProgress progress);

    void onDownloadFinished(File file, Progress progress);

    void showMessage(String msg);

    void setItemStatus(int status);

    void onDownloadSuccess(Progress progress);

    void onUnzipSuccess(ZipProgress progress);

    void onDownloadError(Progress progress);

    void onUnzipError(ZipProgress progress);

    void onUnzipProgress(ZipProgress progress);

    void hideLoading4();

    void onDownloadRetry();
}
