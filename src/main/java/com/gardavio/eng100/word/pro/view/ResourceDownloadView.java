package com.gardavio.eng100.word.pro.view;

import com.lzy.okgo.model.Progress;
import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.base.utils.zip.ZipException;
import com.gardavio.eng100.base.utils.zip.ZipProgress;

import java.io.File;

/**
 * Callbacks for a download that is then unzipped. Download events carry an OkGo Progress and unzip
 * events carry a ZipProgress.
 */
public interface ResourceDownloadView extends MvpView {
    /**
     * 下载等待
     *
     * @param progress 进度信息
     */
    void onDownloadStart(Progress progress);

    /**
     * 下载过程中回调
     *
     * @param progress 进度信息
     */
    void onDownloadProgress(Progress progress);

    /**
     * 下载完成
     *
     * @param file     下载文件
     * @param progress 进度信息
     */
    void onDownloadFinish(File file, Progress progress);

    /**
     * 下载中暂停
     *
     * @param progress 进度信息
     */
    void onDownloadPause(Progress progress);

    /**
     * 下载错误
     *
     * @param progress 进度信息
     */
    void onDownloadError(Progress progress);

    /**
     * 解压等待
     *
     * @param progress 进度信息
     */
    void onUnzipStart(ZipProgress progress);

    /**
     * 解压完成
     *
     * @param progress 进度信息
     */
    void onUnzipFinish(ZipProgress progress);

    /**
     * 解压成功
     *
     * @param progress 进度信息
     */
    void onUnzipSuccess(ZipProgress progress);

    /**
     * 解压失败
     *
     * @param progress 进度信息
     * @param e        异常
     */
    void onUnzipError(ZipProgress progress, ZipException e);
}
