/*
 * Callback contract for an MVP view that follows a book through downloading with okgo Progress and
 * unzipping with ZipProgress. Each phase has start or progress, success and error callbacks, plus
 * a retry hook and list item clicks.
 */
package com.gardavio.eng100.listentest.pro.book.download;

import android.view.View;

import com.lzy.okgo.model.Progress;
import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.base.utils.zip.ZipProgress;

import java.io.File;

public interface BookDownloadView extends MvpView {
    void onItemClick(View view, int position);

    void onDownloadProgress(Progress progress);

    void onDownloadFinished(File file, Progress progress);

    void onDownloadSuccess(Progress progress);

    void onDownloadError(Progress progress);

    void onUnzipStart(ZipProgress zipProgress);

    void onUnzipProgress(ZipProgress zipProgress);

    void onUnzipSuccess(ZipProgress zipProgress);

    void onUnzipError(ZipProgress zipProgress);

    public void onDownloadRetry();
}
