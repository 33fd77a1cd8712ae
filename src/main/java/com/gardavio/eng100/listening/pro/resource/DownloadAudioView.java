/*
 * Receives an audio download's stages as OkGo Progress snapshots: start, loading, error, and
 * finish with the file.
 */
package com.gardavio.eng100.listening.pro.resource;

import com.lzy.okgo.model.Progress;
import com.gardavio.eng100.base.mvp.view.MvpView;

import java.io.File;

public interface DownloadAudioView extends MvpView {

    void onFinish(File file, Progress progress);

    void onLoading(Progress progress);

    void onStart(Progress progress);

    void onError(Progress progress);
}
