/*
 * Downloads the word-audio package through OkDownload into the temp folder, unpacks it into the
 * audio folder, and reports every stage as a broadcast using DownloadAudioReceiver action names.
 * startAudioDownload and toggleAudioDownload store the URL and version suffix.
 * requestAudioDownload then builds a task whose tag ends with that version, and it chooses
 * restart, unzip or start from the task's saved status. When a download finishes, unzipAudio
 * renames a .wh file to .zip and runs an UnzipThread; its callbacks write status 6 or 7 back into
 * the OkDownload record and, on success, store the version. All three paths share the downloadTask
 * field, and each request replaces it.
 */
package com.gardavio.eng100.word.pro.presenter;

import android.app.Service;
import android.content.Intent;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.ui.ServicePresenter;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.base.utils.zip.UnzipThread;
import com.gardavio.eng100.base.utils.zip.ZipException;
import com.gardavio.eng100.base.utils.zip.ZipProgress;
import com.gardavio.eng100.base.utils.zip.ZipProgressListener;
import com.gardavio.eng100.word.data.Dir;
import com.gardavio.eng100.word.data.Sp;
import com.gardavio.eng100.word.pro.DownloadAudioReceiver;
import com.gardavio.eng100.word.pro.view.ResourceDownloadView;

import java.io.File;

/**
 * 单词音频下载及解压缩
 *
 */
public class AudioDownloadPresenter extends ServicePresenter<ResourceDownloadView> {

    /**
     * Holds the task built by the latest requestAudioDownload call. It is null until then, which
     * makes toggleAudioDownload start a fresh download. Callbacks read this field when they fire,
     * so they act on the most recent task.
     */
    private DownloadTask downloadTask;

    // 拼接后的地址
    private String audioUrlPath = "/Word/DownloadAudioFile/";
    // 下载时的标识后缀
    private String tagSuffix = "";

    /**
     * Prefix of the OkDownload tag. requestAudioDownload appends tagSuffix, so each resource
     * version gets its own task and its own saved progress record.
     */
    public static String downloadAudioTag = "com.gardavio.eng100.word.download-word-audio-tag";

    public AudioDownloadPresenter(Service context) {
        super(context);
    }

    /**
     * 开始下载音频包，下载后自动保存并解压缩
     *
     * @param userCode    用户id
     * @param deviceToken 设备号
     * @param downloadUrl 下载音频地址
     * @param versionCode 资源版本号
     */
    public void startAudioDownload(String userCode, String deviceToken, String downloadUrl, String versionCode) {
        // Blank arguments keep the values from an earlier call. If none was ever given, the
        // relative default path and an empty suffix are used.
        if (!TextUtils.isEmpty(downloadUrl)) {
            this.audioUrlPath = downloadUrl;
        }
        if (!TextUtils.isEmpty(versionCode)) {
            this.tagSuffix = versionCode;
        }
        // When offline, nothing is requested and no broadcast is sent.
        if (NetworkUtils.isNetworkConnected()) {
            requestAudioDownload(userCode, deviceToken);
        }
    }

    private void requestAudioDownload(String userCode, String deviceToken) {
        GetRequest<File> request = OkGo.get(ApiUrls.prependBaseUrl(audioUrlPath));
        // The device token is sent in plain form and also, passed through encryptUrlWithDefaultKey
        // and URL-encoded, under the "param" key.
        String param = TextFormatUtils.encodeUrl(DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken));
        HttpParams params = new HttpParams();
        params.put("devicetoken", deviceToken);
        params.put("param", param);
        params.put("ucode", userCode);
        params.put("version", 1);
        request.params(params);
        LevelLogger.info(params.toString());

        // Example: versionCode "3" gives the tag downloadAudioTag + "3". The listener is
        // registered under the same tag so its callbacks follow this task, and save() persists the
        // task's record so its status can be read below.
        downloadTask = OkDownload.request(downloadAudioTag + tagSuffix, request);
        downloadTask.folder(Dir.temp_path)
                .fileName(Dir.audio_temp)
                .save()
                .register(
                        new DownloadListener(downloadAudioTag + tagSuffix) {
                            @Override
                            public void onFinish(File file, Progress progress) {
                                // Marks the download, not the extraction, as done before unzipping
                                // starts, so the flag is already 1 even if unzipping later fails.
                                SpUtils.put(Sp.CACHE_SHARED_NAME, Sp.DOWNLOAD_WORD_AUDIO_STATUS, 1);
                                Intent finishIntent = new Intent(DownloadAudioReceiver.ACTION_DOWNLOAD_FINISH);
                                finishIntent.putExtra("progress", progress.fraction);
                                finishIntent.putExtra("file_path", progress.filePath);
                                finishIntent.putExtra("total_size", progress.totalSize);
                                getContext().sendBroadcast(finishIntent);

                                unzipAudio(file, progress);
                            }

                            @Override
                            public void onProgress(Progress progress) {
                                Intent progressIntent = new Intent(DownloadAudioReceiver.ACTION_DOWNLOAD_LOADING);
                                progressIntent.putExtra("progress", progress.fraction);
                                progressIntent.putExtra("file_path", progress.filePath);
                                progressIntent.putExtra("total_size", progress.totalSize);
                                getContext().sendBroadcast(progressIntent);
                            }

                            @Override
                            public void onError(Progress progress) {
                                Intent resumeIntent = new Intent(DownloadAudioReceiver.ACTION_DOWNLOAD_ERROR);
                                resumeIntent.putExtra("progress", progress.fraction);
                                resumeIntent.putExtra("file_path", progress.filePath);
                                resumeIntent.putExtra("total_size", progress.totalSize);
                                getContext().sendBroadcast(resumeIntent);
                                // After the error broadcast, remove(true) discards the task and
                                // its partial file, so the next request for this tag starts over.
                                downloadTask.remove(true);
                            }

                            @Override
                            public void onRemove(Progress progress) {

                            }

                            @Override
                            public void onStart(Progress progress) {
                                Intent startIntent = new Intent(DownloadAudioReceiver.ACTION_DOWNLOAD_START);
                                startIntent.putExtra("progress", progress.fraction);
                                startIntent.putExtra("file_path", progress.filePath);
                                startIntent.putExtra("total_size", progress.totalSize);
                                getContext().sendBroadcast(startIntent);
                            }
                        }
                );
        // This is the status stored for the tag, which an earlier download under the same tag may
        // already have set. ERROR or the unzip-failure marker 6 restarts the download from
        // scratch. FINISH unzips the saved file without touching the network. Every other status,
        // including 7 written after a successful unzip, goes to start().
        int status = downloadTask.progress.status;
        // 6：解压失败
        if (status == Progress.ERROR || status == 6) {
            downloadTask.restart();
        } else if (status == Progress.FINISH) {
            unzipAudio(new File(downloadTask.progress.filePath), downloadTask.progress);
        } else {
            downloadTask.start();
        }
    }

    /**
     * 解压缩音频下载包
     *
     * @param file     需要解压的文件
     * @param progress 下载进度
     */
    public void unzipAudio(File file, final Progress progress) {
        // A null argument, or one that exists but is not a file, throws at once, before any
        // broadcast is sent.
        if (file == null) {
            throw new NullPointerException("zip file is null");
        }
        if (file.exists() && !file.isFile()) {
            throw new NullPointerException("zip file is not a file");
        }
        // If the file is missing and its path contains ".wh", the same path with ".zip" is used
        // instead, which is the name an earlier rename produces. String.replace changes every
        // ".wh" in the path. Example: a missing temp/x.wh becomes temp/x.zip.
        if (!file.exists()) {
            String filePath = file.getPath();
            if (filePath.contains(".wh")) {
                file = new File(filePath.replace(".wh", ".zip"));
            }
        } else {
            // An existing .wh file is renamed by name inside Dir.temp_path, the folder the
            // download task saves into. If the rename yields no existing file, the original .wh
            // path is unzipped instead.
            if ("wh".equals(FileHelper.getFileExtension(file.getPath()))) {
                String name = file.getName();
                File renameFile = FileHelper.renameFile(Dir.temp_path, name, name.replace(".wh", ".zip"));
                if (renameFile != null && renameFile.exists()) {
                    file = renameFile;
                }
            }
        }

        // Extracts into Dir.audio_path. Each stage becomes an ACTION_ZIP_* broadcast carrying the
        // fraction and the current entry name.
        new UnzipThread(file.getPath(), Dir.audio_path, true, new ZipProgressListener() {
            @Override
            public void onStart(ZipProgress zipProgress) {
                Intent intent = new Intent(DownloadAudioReceiver.ACTION_ZIP_START);
                intent.putExtra("progress", zipProgress.progress);
                intent.putExtra("file_path", zipProgress.currentName);
                getContext().sendBroadcast(intent);
                LevelLogger.info("解压缩开始");
            }

            @Override
            public void onError(ZipProgress zipProgress, ZipException e) {
                // progress is null when no download record comes with the file. Otherwise the
                // marker 6 is written into the saved record, so the next requestAudioDownload or
                // toggle call restarts the download.
                if (progress != null) {
                    // 解压失败
                    progress.status = 6;
                    OkDownload.getInstance().getTask(progress.tag)
                            .updateDatabase(progress);
                }

                Intent intent = new Intent(DownloadAudioReceiver.ACTION_ZIP_ERROR);
                intent.putExtra("progress", zipProgress.progress);
                intent.putExtra("file_path", zipProgress.currentName);
                getContext().sendBroadcast(intent);
                LevelLogger.info("解压缩失败");
            }

            @Override
            public void onFinish(ZipProgress zipProgress) {
                // Marker 7 replaces FINISH in the record, so later requests do not unzip again.
                // After that, tagSuffix as it stands at finish time (the last versionCode given,
                // or empty) is saved as the installed audio version.
                if (progress != null) {
                    // 解压完成
                    progress.status = 7;
                    OkDownload.getInstance().getTask(progress.tag)
                            .updateDatabase(progress);
                }
                // 保存版本号
                SpUtils.put(Sp.CACHE_SHARED_NAME, Sp.AUDIO_FILE_VERSION_KEY, tagSuffix);

                // downloadTask is the task from the latest request; it is only updated when it
                // belongs to this package. When unzipping started from requestAudioDownload, it
                // is the same task already updated above.
                if (downloadTask != null
                        && (progress == null || progress.tag.equals(downloadTask.progress.tag))) {
                    downloadTask.progress.status = 7;
                    downloadTask.updateDatabase(downloadTask.progress);
                }
                LevelLogger.info("解压缩完成");

                Intent intent = new Intent(DownloadAudioReceiver.ACTION_ZIP_FINISH);
                intent.putExtra("progress", zipProgress.progress);
                intent.putExtra("file_path", zipProgress.currentName);
                getContext().sendBroadcast(intent);
            }

            @Override
            public void onProgress(ZipProgress zipProgress) {
                Intent intent = new Intent(DownloadAudioReceiver.ACTION_ZIPPING);
                intent.putExtra("progress", zipProgress.progress);
                intent.putExtra("file_path", zipProgress.currentName);
                getContext().sendBroadcast(intent);
            }
        }).start();
    }

    /**
     * 暂停和开始音频文件下载
     *
     * @param userCode    用户id
     * @param deviceToken 设备号
     * @param downloadUrl 下载音频地址
     * @param versionCode 资源版本号
     */
    public void toggleAudioDownload(String userCode, String deviceToken, String downloadUrl, String versionCode) {
        if (downloadTask == null) {
            startAudioDownload(userCode, deviceToken, downloadUrl, versionCode);
        } else {
            Progress progress = downloadTask.progress;
            // A new, failed or unzip-failed task is requested again. A running or queued task is
            // paused and reported without a total-size extra. A paused task resumes, and a
            // finished download is unzipped. Other statuses, such as 7, match no case and do
            // nothing.
            switch (progress.status) {
                case Progress.NONE:
                case Progress.ERROR:
                // 6：解压失败
                case 6:
                    startAudioDownload(userCode, deviceToken, downloadUrl, versionCode);
                    break;
                case Progress.LOADING:
                case Progress.WAITING:
                    downloadTask.pause();
                    Intent intent = new Intent(DownloadAudioReceiver.ACTION_DOWNLOAD_PAUSE);
                    intent.putExtra("progress", progress.fraction);
                    intent.putExtra("file_path", progress.filePath);
                    getContext().sendBroadcast(intent);
                    break;
                case Progress.PAUSE:
                    downloadTask.start();
                    break;
                case Progress.FINISH:
                    unzipAudio(new File(progress.filePath), progress);
                    break;
            }
        }
    }
}
