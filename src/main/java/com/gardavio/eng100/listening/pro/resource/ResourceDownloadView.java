/*
 * Callbacks for a download screen: start, progress, finish into a folder, and error, each carrying
 * OkGo progress.
 */
package com.gardavio.eng100.listening.pro.resource;

import com.lzy.okgo.model.Progress;
import com.gardavio.eng100.base.mvp.view.MvpView;

import java.io.File;

/**
 * 资源下载对应的view
 */

public interface ResourceDownloadView extends MvpView {
    void onDownloadStart(Progress progress);

    void onDownloadFinish(File folder, Progress progress);

    void onDownloadProgress(Progress progress);

    void onDownloadError(Progress progress);
}
