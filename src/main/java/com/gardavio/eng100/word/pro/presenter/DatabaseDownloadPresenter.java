/*
 * Downloads the word database package through OkDownload into the temp folder, unpacks it there,
 * and separately copies an extracted database into the app's database path. downloadDatabase
 * registers a listener that forwards each download event to the attached view and calls
 * unzipDatabase on completion. unzipDatabase turns a .wh file into .zip, runs an UnzipThread and
 * reports its stages to the view. installDatabase is a separate call that performs the copy. The
 * downloadTask field keeps the latest task so both error paths can remove it.
 */
package com.gardavio.eng100.word.pro.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.DesCryptoUtils;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.base.utils.zip.UnzipThread;
import com.gardavio.eng100.base.utils.zip.ZipException;
import com.gardavio.eng100.base.utils.zip.ZipProgress;
import com.gardavio.eng100.base.utils.zip.ZipProgressListener;
import com.gardavio.eng100.word.data.Dir;
import com.gardavio.eng100.word.data.SQLite;
import com.gardavio.eng100.word.data.SQLiteManager;
import com.gardavio.eng100.word.pro.view.ResourceDownloadStatusView;

import java.io.File;

/**
 * 下载单词数据库
 *
 */

public class DatabaseDownloadPresenter extends ActivityPresenter<ResourceDownloadStatusView> {

    /**
     * Holds the latest task started by downloadDatabase. The download and unzip error paths both
     * remove it together with its file, so a retry downloads again from zero.
     */
    private DownloadTask downloadTask;

    public DatabaseDownloadPresenter(AppCompatActivity context) {
        super(context);
    }

    /**
     * 下载数据库包，下载后会自动解压缩
     *
     * @param tag         下载标识
     * @param downloadUrl 下载地址
     * @param userCode    用户id
     * @param deviceToken 设备号
     */
    public void downloadDatabase(String tag, String downloadUrl, String userCode, String deviceToken) {
        // The caller supplies the full URL, used unchanged, and the tag that keys the task and its
        // saved record.
        GetRequest<File> request = OkGo.get(downloadUrl);
        String param = TextFormatUtils.encodeUrl(DesCryptoUtils.encryptUrlWithDefaultKey(deviceToken));
        HttpParams params = new HttpParams();
        params.put("devicetoken", deviceToken);
        params.put("param", param);
        params.put("ucode", userCode);
        LevelLogger.info(params.toString());
        request.params(params);

        downloadTask = OkDownload.request(tag, request);
        downloadTask.folder(Dir.temp_path)
                .fileName(SQLite.db_zip_name)
                .save()
                .register(
                        new DownloadListener(tag) {
                            // View callbacks are skipped while no view is attached, but unzipping
                            // runs either way.
                            @Override
                            public void onFinish(File file, Progress progress) {
                                if (getView() != null) {
                                    getView().onStatusFinished(file, progress);
                                }
                                unzipDatabase(file);
                            }

                            @Override
                            public void onProgress(Progress progress) {
                                if (getView() != null) {
                                    getView().onStatusStart(progress);
                                }
                            }

                            @Override
                            public void onError(Progress progress) {
                                if (getView() != null) {
                                    getView().onStatusError(progress);
                                }
                                if (downloadTask != null) {
                                    downloadTask.remove(true);
                                }
                            }

                            @Override
                            public void onRemove(Progress progress) {
                                if (getView() != null) {
                                    getView().onStatusPause(progress);
                                }
                            }

                            @Override
                            public void onStart(Progress progress) {
                                if (getView() != null) {
                                    getView().onStatusProgress(progress);
                                }
                            }
                        }
                );

        // A finished or failed task is restarted, so calling this after a complete download
        // fetches the package again instead of reusing the saved file.
        int status = downloadTask.progress.status;
        if (status == Progress.FINISH || status == Progress.ERROR) {
            downloadTask.restart();
        } else {
            downloadTask.start();
        }
    }

    /**
     * 解压缩下载的数据库文件
     *
     * @param file 需要解压缩的文件
     */
    public void unzipDatabase(File file) {
        if (file == null) {
            throw new NullPointerException("zip file is null");
        }
        if (!file.exists()) {
            String filePath = file.getPath();
            if (filePath.contains(".wh")) {
                file = new File(filePath.replace(".wh", ".zip"));
            }
        } else {
            // The rename is done by hand: an older .zip of the same name is deleted first. If
            // renameTo leaves no .zip behind, the .wh file itself is unzipped. Example: temp/db.wh
            // becomes temp/db.zip.
            if ("wh".equals(FileHelper.getFileExtension(file.getPath()))) {
                String name = file.getName();
                File zipFile = new File(Dir.temp_path + name.replace(".wh", ".zip"));
                File whFile = new File(Dir.temp_path + name);
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                whFile.renameTo(zipFile);
                if (zipFile != null && zipFile.exists()) {
                    file = zipFile;
                }
            }
        }
        // Extracts into Dir.temp_path, the same folder that holds the archive.
        new UnzipThread(file.getPath(), Dir.temp_path, true, new ZipProgressListener() {
            @Override
            public void onStart(ZipProgress zipProgress) {

            }

            @Override
            public void onError(ZipProgress zipProgress, ZipException e) {
                LevelLogger.info("解压错误");
                if (getView() != null) {
                    getView().onStatusUnzipStart(zipProgress);
                }
                // After an unzip failure the task and its file are removed, so no finished package
                // remains for reuse.
                if (downloadTask!=null){
                    downloadTask.remove(true);
                }
            }

            @Override
            public void onFinish(ZipProgress zipProgress) {
                LevelLogger.info("解压完成");
                if (getView() != null) {
                    getView().onStatusUnzipFinish(zipProgress);
                }
            }

            @Override
            public void onProgress(ZipProgress zipProgress) {
                LevelLogger.info("正在解压：" + zipProgress.progress);
                if (getView() != null) {
                    getView().onStatusUnzipped(zipProgress);
                }
            }
        }).start();
    }

    /**
     * 安装解压缩后的数据库文件
     *
     * @param fileSource 原始数据库文件地址
     */
    public void installDatabase(String fileSource) {
        // The copy runs inside the emitter body, and true is emitted only after copySQLite
        // returns. If the copy throws, onNext is never reached and setDownloadEnabled is not
        // called.
        RxHelper.subscribeActivitySimple(emitter -> {
            SQLiteManager.getManager(getActivity()).copySQLite(fileSource, SQLite.db_path.concat(SQLite.db_name));
            emitter.onNext(true);
        }, new ProgressObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                super.onNext(aBoolean);
                if (getView() != null) {
                    getView().setDownloadEnabled(aBoolean);
                }
            }
        }, getActivity());
    }
}
