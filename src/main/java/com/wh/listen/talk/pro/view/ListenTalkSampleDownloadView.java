/*
 * Callbacks for list items by position, a pay prompt, failures, OkGo download progress from
 * downloading through finish, pause or error, the ZipProgress stages of unzipping, and a
 * no-network case.
 */
package com.wh.listen.talk.pro.view;

import android.view.View;

import com.lzy.okgo.model.Progress;
import com.gardavio.eng100.base.mvp.view.MvpView;
import com.gardavio.eng100.base.utils.zip.ZipProgress;

import java.io.File;

public interface ListenTalkSampleDownloadView extends MvpView {

    void onLoadFinish(int position);

    void loadPayFor();

    void onLoading(int position);

    void onSampleFailure(String info);

    void registerItemClickListener(View itemView, int position);

    void onDownloading(Progress progress);

    void onZipStart(ZipProgress progress);

    void onZipping(ZipProgress progress);

    void onZipFinish(ZipProgress progress);

    void onZipError(ZipProgress progress);

    void onFinish(File file, Progress progress);

    void onPause(Progress progress);

    void onError(Progress progress);

    void onNetWorkFailure();
}
