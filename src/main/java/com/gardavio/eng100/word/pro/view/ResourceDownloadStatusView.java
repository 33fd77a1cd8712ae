package com.gardavio.eng100.word.pro.view;

import com.lzy.okgo.model.Progress;
import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.base.utils.zip.ZipProgress;

import java.io.File;

/**
 * Status counterpart of ResourceDownloadView. Download states carry an OkGo Progress and unzip
 * states carry a ZipProgress.
 */
public interface ResourceDownloadStatusView extends MvpView {

    /**
     * Separate from the status callbacks, so the control's enabled state can change without a
     * status change.
     */
    void setDownloadEnabled(boolean enabled);

    /**
     * 下载等待
     *
     * @param progress 进度信息
     */
    void onStatusStart(Progress progress);

    /**
     * 更新进度状态
     *
     * @param progress 进度信息
     */
    void onStatusProgress(Progress progress);

    /**
     * 完成状态
     *
     * @param file     下载文件
     * @param progress 进度信息
     */
    void onStatusFinished(File file, Progress progress);

    /**
     * 暂停状态
     *
     * @param progress 进度信息
     */
    void onStatusPause(Progress progress);

    /**
     * 错误状态
     *
     * @param progress 进度信息
     */
    void onStatusError(Progress progress);

    /**
     * 等待解压
     *
     * @param progress 进度信息
     */
    void onStatusUnzipStart(ZipProgress progress);

    /**
     * 解压完成
     *
     * @param progress 进度信息
     */
    void onStatusUnzipFinish(ZipProgress progress);

    /**
     * 解压成功
     *
     * @param progress 进度信息
     */
    void onStatusUnzipped(ZipProgress progress);
}
