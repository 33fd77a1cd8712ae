/*
 * Word-list download callbacks for start, progress reported as a flag, message and count, success,
 * failure and sync errors.
 */
package com.gardavio.eng100.word.pro.view;

import com.gardavio.eng100.base.mvp.view.MvpView;

/**
 * 单词列表界面
 */

public interface WordListView extends MvpView {
    void onDownloadSuccess();

    void onDownloadFailed();

    void onSyncError(String message);

    void onDownloadProgress(String flag, String msg, int count);

    void onDownloadStart();
}
