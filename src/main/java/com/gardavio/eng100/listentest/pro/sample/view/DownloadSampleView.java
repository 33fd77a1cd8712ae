/*
 * Callback interface for a presenter to report download progress as OkGo `Progress`, zip progress
 * as `ZipProgress` in start, ongoing, error and finish stages, list item clicks and a failure for
 * a given sample id. Implementing views decide how to show each event.
 */
package com.gardavio.eng100.listentest.pro.sample.view;

import android.view.View;

import com.lzy.okgo.model.Progress;
import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.base.utils.zip.ZipProgress;

import java.io.File;

/**
 * 已购试卷列表下载管理界面回调
 */
public interface DownloadSampleView extends MvpView {

    void onError(Progress progress);

    void onPause(Progress progress);

    void onFinish(File file, Progress progress);

    void onLoading(int percent);

    void onLoadFinish(int percent);

    void registerItemClickListener(View view, int position);

    void onDownloading(Progress progress);

    void onSampleFailure(String id);

    void onZipping(ZipProgress zipProgress);

    void onZipError(ZipProgress zipProgress);

    void onZipFinish(ZipProgress zipProgress);

    void onZipStart(ZipProgress zipProgress);

    void loadPayFor();
}
