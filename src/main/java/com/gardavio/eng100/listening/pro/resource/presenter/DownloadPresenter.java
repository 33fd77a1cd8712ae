/*
 * Downloads resource audio through the OkDownload task engine and reports read counts to the
 * server. download records the URL and starts a task only when the network is up; the task writes
 * the file under DOWNLOAD_DIR with the fileSuffix extension and, on finish, renames it to the same
 * base name with an .mp3 extension. stop pauses the last started task and detaches its listener,
 * while getProgress reads progress for any URL from the shared OkDownload instance.
 */
package com.gardavio.eng100.listening.pro.resource.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.constant.AppDirs;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.listening.pro.resource.ResourceDownloadView;
import com.gardavio.eng100.listening.pro.resource.model.SourceDownloadApi;

import java.io.File;

public class DownloadPresenter extends ActivityPresenter<ResourceDownloadView> {

    /**
     * Extension used while a file downloads; the finish handler swaps it for .mp3, so an
     * unfinished file keeps this extension.
     */
    private String fileSuffix = ".wh";

    /**
     * 资源下载目录
     */
    public static final String DOWNLOAD_DIR = AppDirs.audioDir.concat(File.separator);
    /**
     * Set only by download and used by stop as the tag for unregistering the listener; stays null
     * until the first download made while connected.
     */
    private String currentUrl = null;
    private final SourceDownloadApi api;
    private DownloadTask downloadTask;

    public DownloadPresenter(AppCompatActivity activity) {
        super(activity);
        api = new SourceDownloadApi();
    }

    public void download(String url) {
        if (NetworkUtils.isNetworkConnected()) {
            currentUrl = url;
            startTask(url);
        }
    }

    public Progress getProgress(String url) {
        Progress progress = null;
        // Returns null when no task exists for this URL.
        DownloadTask task = OkDownload.getInstance().getTask(url);
        if (task != null) {
            progress = task.progress;
        }
        return progress;
    }

    private void startTask(String url) {
        // The listener is created with the URL as its tag, which is what stop later passes to
        // unRegister.
        downloadTask = api.downloadResource(url, new DownloadListener(url) {
            @Override
            public void onStart(Progress progress) {

            }

            @Override
            public void onProgress(Progress progress) {

            }

            @Override
            public void onError(Progress progress) {

            }

            @Override
            public void onFinish(File o, Progress progress) {
                renameDownloadedFile((File) o, progress);
            }

            public void renameDownloadedFile(File o, Progress progress) {
                // The name comes from progress rather than being recomputed, so it matches the
                // name set on the task below.
                String nName = FileHelper.removeExtension(progress.fileName);
                FileHelper.renameFile(progress.folder, progress.fileName, nName.concat(".mp3"));
            }

            @Override
            public void onRemove(Progress progress) {

            }
        });
        String fileName = FileHelper.lastPathSegment(url);
        downloadTask.folder(DOWNLOAD_DIR);
        downloadTask.fileName(FileHelper.removeExtension(fileName).concat(fileSuffix));
        // The folder and file name are set before save and start so the task uses them from its
        // first write.
        downloadTask.save();
        // 状态为 4 时重新开始，否则继续下载
        if (downloadTask.progress.status == 4) {
            downloadTask.restart();
        }
        else {
            downloadTask.start();
        }
    }

    public void stop() {
        //停止下载
        if (downloadTask != null && !TextUtils.isEmpty(currentUrl)) {
            downloadTask.pause();
            downloadTask.unRegister(currentUrl);
        }
    }

    public void requestContent(String resourceId) {
        if (NetworkUtils.isNetworkConnected()) {
            fetchContent(resourceId);
        }
    }

    private void fetchContent(String resourceId) {
        api.updateReadCount(getTitle(), resourceId, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LevelLogger.info(response.body());
            }
        });
    }
}
