/*
 * Callbacks through which DownloadBookPresenter reports download progress, pauses, errors, unzip
 * progress and completion, and a tap on an already unpacked book to the screen.
 */
package com.gardavio.eng100.listentest.pro.book.view;

import android.view.View;

import com.lzy.okgo.model.Progress;
import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.base.utils.zip.ZipProgress;

import java.io.File;

public interface DownloadBookView extends MvpView {
    void onDownloading(Progress progress);

    void onZipping(ZipProgress zipProgress);

    void onZipError(ZipProgress zipProgress);

    void onZipStart(ZipProgress zipProgress);

    void onError(Progress progress);

    void onPause(Progress progress);

    void registerItemClickListener(View view,int i);

    void onNetWorkFailure();
    void onFinish(File file, Progress progress);

    void onZipFinish(ZipProgress zipProgress);
}
