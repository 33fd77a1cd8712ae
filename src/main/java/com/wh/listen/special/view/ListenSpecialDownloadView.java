/*
 * Receives events for the listening download screen. Download callbacks carry OkGo's Progress, and
 * the finish callback also gets the saved file. The zip stage reports start, progress, finish and
 * error through ZipProgress. Other methods report item clicks, network or sample failures,
 * per-position loading state and a pay prompt.
 */
package com.wh.listen.special.view;

import android.view.View;

import com.lzy.okgo.model.Progress;
import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.base.utils.zip.ZipProgress;

import java.io.File;

/**
 * 专项听力模块-下载
 */

public interface ListenSpecialDownloadView extends MvpView {
    void onDownloading(Progress progress);

    void onError(Progress progress);

    void onFinish(File file, Progress progress);

    void onPause(Progress progress);

    void onZipStart(ZipProgress progress);

    void onZipping(ZipProgress progress);

    void onZipFinish(ZipProgress progress);

    void onZipError(ZipProgress progress);

    void registerItemClickListener(View view, int position);

    void onNetWorkFailure();

    void onSampleFailure(String msg);

    void onLoading(int position);

    void onLoadFinish(int position);

    void loadPayFor();
}
