/*
 * Callbacks for two stages, downloading and unzipping, each with start, progress, error and finish
 * notices; only downloading also reports waiting and pause.
 */
package com.gardavio.eng100.word.pro;

/**
 * 单词音频下载、解压状态回调（由DownloadAudioReceiver分发）
 */
public interface DownloadListener {
    void onDownloadStart();

    void onDownloadWaiting();

    void onDownloadLoading(long totalSize, float fraction);

    void onDownloadPause(float progress);

    void onDownloadFinish(String filePath);

    void onDownloadError();

    void onZipStart();

    void onZipping(String filePath, float progress);

    void onZipError();

    void onZipFinish(String filePath);
}
