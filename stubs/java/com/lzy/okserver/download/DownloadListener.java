// Stand-in for com.lzy.okserver.download.DownloadListener of the OkGo/OkServer libraries (not served here): events of a download task, on the main thread.
package com.lzy.okserver.download;

import com.lzy.okgo.model.Progress;

import java.io.File;

public abstract class DownloadListener {
    /** Key of this listener within a task (see DownloadTask.register / unRegister). */
    public final Object tag;

    public DownloadListener(Object tag) {
        this.tag = tag;
    }

    /** The task was queued. */
    public abstract void onStart(Progress progress);

    /** Bytes arrived, or the task was paused (status PAUSE). */
    public abstract void onProgress(Progress progress);

    /** The download failed; progress.exception says why. */
    public abstract void onError(Progress progress);

    public abstract void onFinish(File file, Progress progress);

    /** The task was removed. */
    public abstract void onRemove(Progress progress);
}
