/*
 * Downloads a unit's zip archive with OkDownload, unzips it on a separate thread, and reports each
 * stage to a SpecialDownloadView. The constructor sets the shared download pool and restores saved
 * tasks, so tasks from earlier runs can be found by tag. download builds a key from the target
 * path and unit code, attaches a listener that drives the unzip once the file arrives, and records
 * the key in taskKeys. pauseTask and release use those keys to pause tasks and unregister their
 * listeners; release must come last, because it leaves taskKeys null.
 */
package com.wh.listen.special.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.IOUtils;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.AnalyticsUtils;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.zip.UnzipThread;
import com.gardavio.eng100.base.utils.zip.ZipException;
import com.gardavio.eng100.base.utils.zip.ZipProgress;
import com.gardavio.eng100.base.utils.zip.ZipProgressListener;
import com.wh.listen.special.bean.ListenSpecialUnit;
import com.wh.listen.special.files.ListenSpecialFiles;
import com.wh.listen.special.request.ListenSpecialDownload;
import com.wh.listen.special.view.SpecialDownloadView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListenDownloadPresenter extends ActivityPresenter<SpecialDownloadView> {
    private String baseDir;
    /**
     * Tags of the tasks this presenter started, each added at most once, so release can pause and
     * unregister exactly those tasks.
     */
    private List<String> taskKeys = new ArrayList<>();
    private final ListenSpecialDownload downloader = new ListenSpecialDownload();


    public ListenDownloadPresenter(AppCompatActivity activity) {
        super(activity);
        // Sets the shared OkDownload pool to three core threads, which applies to every task in
        // the process and not only this presenter's.
        OkDownload.getInstance().getThreadPool().setCorePoolSize(3);
        // Loads every task saved by DownloadManager back into OkDownload, so getTask can return a
        // task by its tag even after a restart.
        OkDownload.restore(DownloadManager.getInstance().getAll());
    }

    public String getBaseDir() {
        return baseDir;
    }

    /**
     * Despite its name, this stores the base directory that downloadPath joins with each unit's
     * path; set it before calling download.
     */
    public void setItemId(String baseDir) {
        this.baseDir = baseDir;
    }

    /**
     * Only a WAITING or LOADING task is paused and loses its listener; in every case the tag is
     * dropped from taskKeys so release will not touch it.
     */
    public void pauseTask(Progress progress) {
        if (progress == null) return;

        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
            DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
            if (null != task) {
                task.pause();
                if (getView() != null) {
                    // The view hears about the pause through onDownloadError, the same callback a
                    // failed download uses.
                    getView().onDownloadError(progress);
                }
                task.unRegister(progress.tag);
            }
        }
        String tag = progress.tag;
        if (taskKeys.contains(tag)) {
            taskKeys.remove(tag);
        }
    }

    public void download(int courseId, ListenSpecialUnit.TableBean unit, String filePath, String subFile) {
        // The key is the target path with the unit code appended, for example "lessons/" and "U1"
        // give "lessons/U1". It serves as both the task tag and the listener tag.
        String key = filePath.concat(unit.getUnitCode());
        DownloadTask task = downloader.download(key, unit.getFilePath(), filePath, subFile, new DownloadListener(key) {
            @Override
            public void onStart(Progress progress) {
                AnalyticsUtils.trackEventWithPairs("YOUR_ANALYTICS_APP_KEY", "DownloadStatus", unit.getUnitCode().concat("-专项试题下载开始"));
            }

            @Override
            public void onProgress(Progress progress) {
                if (getView() != null) {
                    LevelLogger.info("下载中。。。" + progress.fraction);
                    getView().onDownloadProgress(progress);
                }
            }

            @Override
            public void onError(Progress progress) {
                Throwable throwable = progress.exception;
                if (throwable != null) {
                    String throwableSimple = throwable.getClass().getSimpleName();
                    // When the simple name is empty, an empty string is appended, so the event
                    // reads "<unitCode>-专项试题下载失败" with no suffix.
                    throwableSimple = TextUtils.isEmpty(throwableSimple) ? "" : throwableSimple;
                    AnalyticsUtils.trackEventWithPairs("YOUR_ANALYTICS_APP_KEY", "DownloadStatus", unit.getUnitCode().concat("-专项试题下载失败").concat(throwableSimple));
                }

                if (getView() != null) {
                    getView().onDownloadError(progress);
                    // The try absorbs the failure if the task is already gone, so removing it,
                    // along with its file, cannot break the error callback.
                    try {
                        OkDownload.getInstance().getTask(progress.tag).remove(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish(File file, Progress progress) {
                handleFinished(file, progress);
            }

            /**
             * 下载到本地后，回调解压缩
             *
             * @param file     下载后的zip包
             * @param progress 下载任务
             */
            public void handleFinished(File file, Progress progress) {
                //下载完成，进行解压操作
                AnalyticsUtils.trackEventWithPairs("YOUR_ANALYTICS_APP_KEY", "DownloadStatus", unit.getUnitCode().concat("-专项试题下载完成"));
                try {
                    // Unzips the downloaded file to the path FileHelper.stripArchiveExtension
                    // gives for it. The listener's callbacks report unzip progress, failure and
                    // completion to the view.
                    UnzipThread unzipThread = new UnzipThread(file.getPath(), FileHelper.stripArchiveExtension(file.getPath()), true, new ZipProgressListener() {
                        @Override
                        public void onStart(ZipProgress zipProgress) {
                            LevelLogger.info("解压缩开始");
                            if (getView() != null) {
                                getView().onUnzipStart(zipProgress);
                            }
                        }

                        @Override
                        public void onProgress(ZipProgress zipProgress) {
                            LevelLogger.info("解压缩：" + zipProgress.progress);
                            // extra2 holds the Integer courseId set before the task was saved, so
                            // for a course id of 5 every ZipProgress carries errorCode 5 back to
                            // the view.
                            zipProgress.errorCode = (Integer) progress.extra2;
                            if (getView() != null) {
                                getView().onUnzipProgress(zipProgress);
                            }
                        }

                        @Override
                        public void onError(ZipProgress zipProgress, ZipException e) {
                            AnalyticsUtils.trackEventWithPairs("YOUR_ANALYTICS_APP_KEY", "DownloadStatus", unit.getUnitCode().concat("-专项试题解压失败"));
                            zipProgress.errorCode = (Integer) progress.extra2;
                            // A failed unzip removes the task along with its downloaded file, so
                            // the next download call starts from a fresh task.
                            OkDownload.getInstance().getTask(progress.tag).remove(true);
                            if (getView() != null) {
                                getView().onUnzipError(zipProgress);
                            }
                        }

                        @Override
                        public void onFinish(ZipProgress zipProgress) {
                            LevelLogger.info("解压缩完成");

                            AnalyticsUtils.trackEventWithPairs("YOUR_ANALYTICS_APP_KEY", "DownloadStatus", unit.getUnitCode().concat("-专项试题解压完成"));
                            String targetDir = zipProgress.targetDir;
                            File targetDirFile = new File(targetDir);
                            // Stores the extracted folder's modification time under its path, and
                            // only when the folder actually exists.
                            if (targetDirFile.exists()) {
                                long lastModified = targetDirFile.lastModified();
                                LevelLogger.info("修改时间的地址：" + targetDir + "记录修改时间：" + lastModified);
                                AppUtils.putLastModifyTime(targetDir, lastModified);
                            }
                            zipProgress.errorCode = (Integer) progress.extra2;
                            // The archive is deleted only after a successful unzip; the view then
                            // gets the extracted folder, not the zip file.
                            FileHelper.deleteFile(file.getPath());
                            if (getView() != null) {
                                getView().onUnzipSuccess(zipProgress);
                                getView().onDownloadFinished(targetDirFile, progress);
                            }
                        }
                    });
                    unzipThread.start();

                } catch (Exception e) {
                    e.printStackTrace();
                    OkDownload.getInstance().getTask(progress.tag).remove(true);
                } finally {
                    try {
                        if (getView() != null) {
                            OkDownload.getInstance().getTask(progress.tag).unRegister(progress.tag);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRemove(Progress progress) {
            }
        });
        // Sets the folder, a "<unitCode>.zip" file name, the unit code, the course id and the file
        // hash on the task, then saves it so OkDownload.restore can bring it back later.
        task.folder(downloadPath(filePath, baseDir))
                .fileName(unit.getUnitCode().concat(".zip"))
                .extra1(unit.getUnitCode())
                .extra2(courseId)
                .extra3(unit.getFileHash())
                .save();
        // Deletes whatever sits at the download folder joined with the unit code before
        // downloading, so stale content at that path is cleared first.
        String folder = task.progress.folder.concat(unit.getUnitCode());
        IOUtils.delFileOrFolder(folder);
        // A task restored in ERROR or FINISH state is restarted so the archive is fetched again;
        // any other state goes through start.
        if (task.progress.status != Progress.ERROR && task.progress.status != Progress.FINISH) {
            task.start();
        } else {
            task.restart();
        }
        if (!taskKeys.contains(key)) {
            taskKeys.add(key);
        }
    }

    private String downloadPath(String dirPath, String baseDir) {
        return ListenSpecialFiles.getUnitDownloadPath(dirPath, baseDir);
    }

    /**
     * Pauses every tracked task and detaches its listener, then clears and nulls the key list, so
     * download and pauseTask must not be called afterward.
     */
    public void release() {
        for (String key : taskKeys) {
            DownloadTask task = OkDownload.getInstance().getTask(key);
            if (task != null) {
                task.pause();
                task.unRegister(key);
            }
        }
        taskKeys.clear();
        taskKeys = null;
    }
}
