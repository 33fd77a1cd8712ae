/*
 * Downloads and unpacks book archives through OkDownload's task queue and reports each stage to
 * the attached BookDownloadView. A click either opens a book that is already unpacked or starts
 * its download again. startDownload registers a listener whose onFinish runs an UnzipThread on the
 * fetched .zip; only a successful unzip sets the stored Progress to status 7 and deletes the
 * archive. Each task stores the book code, list position and file hash in extra1 to extra3. Later
 * clicks compare the stored hash with the server's, and the unzip callbacks copy the position into
 * errorCode. downloadTags holds the tags started here so that pauseAllDownloads can pause and
 * unregister them.
 */
package com.gardavio.eng100.listentest.pro.book.presenter;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.IOUtils;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.constant.AppDirs;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AnalyticsUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.zip.UnzipThread;
import com.gardavio.eng100.base.utils.zip.ZipException;
import com.gardavio.eng100.base.utils.zip.ZipProgress;
import com.gardavio.eng100.base.utils.zip.ZipProgressListener;
import com.gardavio.eng100.listentest.bean.BookInfo;
import com.gardavio.eng100.listentest.pro.book.api.BookDownloader;
import com.gardavio.eng100.listentest.pro.book.download.BookDownloadView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 书籍下载管理Presenter
 */
public class BookDownloadPresenter extends ActivityPresenter<BookDownloadView> {

    /**
     * 课本下载根目录
     */
    private String downloadFolder = AppDirs.listenUploadBookDir + File.separator;
    /**
     * 下载任务集合
     */
    private List<String> downloadTags = new ArrayList<>();

    private final BookDownloader downloadModel;

    /**
     * Limits OkDownload to three tasks running at once and restores the tasks recorded in OkGo's
     * download database, so getTask(progress.tag) below can find tasks from earlier sessions.
     */
    public BookDownloadPresenter(AppCompatActivity context) {
        super(context);
        downloadModel = new BookDownloader();
        OkDownload.getInstance().getThreadPool().setCorePoolSize(3);
        OkDownload.restore(DownloadManager.getInstance().getAll());
    }


    /**
     * 点击事件
     */
    public void onDownloadClicked(View view, Progress progress, BookInfo.TableBean bean, final int position, String studentId) {
        // A null progress means no stored task for this book, so control goes straight to a fresh
        // startDownload at the end.
        if (progress != null) {
            // Status 7 is set by this class only after unpacking succeeds. A failed download, or one
            // fetched but not unpacked, is removed with its file and fetched again.
            if (progress.status == Progress.ERROR || progress.status == Progress.FINISH) {
                OkDownload.getInstance().getTask(progress.tag).remove(true);
                startDownload(bean, position, studentId);
                return;
            }
            //检测文件哈希是否变化
            String webFileHash = bean.getFileHash();
            String dbFileHash = (String) progress.extra3;
            // Downloads again when the server sends a hash and the stored one (extra3, saved by
            // startDownload) is empty or different; an empty server hash never forces this.
            // Example: server "h2" with stored "h1" removes the task and its file and fetches
            // again, while server "" with stored "h1" keeps the local copy.
            if (!TextUtils.isEmpty(webFileHash) && (TextUtils.isEmpty(dbFileHash) || (!TextUtils.isEmpty(dbFileHash) && !webFileHash.equals(dbFileHash)))) {
                DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                task.remove(true);
                startDownload(bean, position, studentId);
                return;
            }
            // Reached only when the hash still matches and the status is neither ERROR nor FINISH.
            // Status 7 opens the book; waiting, loading or paused tasks fall through to
            // startDownload, which calls start() on them.
            if (progress.status == 7 && getView() != null) {
                getView().onItemClick(view, position);
                return;
            }
        }
        startDownload(bean, position, studentId);
    }

    /**
     * 暂停下载
     */
    public void pauseDownload(Progress progress) {
        // Only queued or running tasks are paused; any other status, or a tag with no task, is
        // ignored.
        if (progress != null && (progress.status == Progress.LOADING || progress.status == Progress.WAITING)) {
            DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
            if (task != null) {
                task.pause();
                if (getView() != null) {
                    // The view reuses its error callback to redraw the row for the paused
                    // progress.
                    getView().onDownloadError(progress);
                }
                try {
                    // Unregistering the listener and dropping the tag keeps pauseAllDownloads from
                    // touching this task again; failures here are only printed.
                    task.unRegister(progress.tag);
                    downloadTags.remove(progress.tag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 描述: 开始下载
     *
     * @param bean      课本
     * @param position  课本对应位置
     * @param studentId
     */
    private void startDownload(BookInfo.TableBean bean, int position, String studentId) {
        String bookCode = bean.getBookCode();
        String downloadUrl = bean.getFileUrl();
        // BookDownloader supplies the task, and the anonymous listener captures bean and bookCode,
        // so every callback reports against the book that was clicked.
        DownloadTask task = downloadModel.startDownload(bookCode, downloadUrl, studentId, new DownloadListener(bookCode) {

            @Override
            public void onStart(Progress progress) {
                String bookName = bean.getBookName();
                if (!TextUtils.isEmpty(bookName)) {
                    AnalyticsUtils.trackEventWithPairs("YOUR_ANALYTICS_APP_ID", "DownloadStatus", bookName.concat("-书籍开始下载"));
                } else {
                    AnalyticsUtils.trackEventWithPairs("YOUR_ANALYTICS_APP_ID", "DownloadStatus", "书籍开始下载");
                }
                LevelLogger.info("onStart");
                // The start event and each progress tick both go to onDownloadProgress, so the row
                // shows the current fraction.
                if (getView() != null) {
                    getView().onDownloadProgress(progress);
                }
            }

            @Override
            public void onProgress(Progress progress) {
                LevelLogger.info("onProgress");
                if (getView() != null) {
                    getView().onDownloadProgress(progress);
                    LevelLogger.info("下载中。。。" + progress.fraction);
                }
            }

            @Override
            public void onError(Progress progress) {
                LevelLogger.info("onError");
                // A failed download removes the task together with its file, so the next click
                // finds no progress and starts from zero.
                if (progress != null) {
                    Throwable throwable = progress.exception;
                    if (throwable != null) {
                        String simpleName = throwable.getClass().getSimpleName();
                        if (!TextUtils.isEmpty(simpleName)) {
                            AnalyticsUtils.trackEventWithPairs("YOUR_ANALYTICS_APP_ID", "DownloadStatus", String.valueOf(bean.getBookName()).concat("-书籍下载失败-").concat(simpleName));
                        } else {
                            AnalyticsUtils.trackEventWithPairs("YOUR_ANALYTICS_APP_ID", "DownloadStatus", String.valueOf(bean.getBookName()).concat("-书籍下载失败"));
                        }
                    }
                    DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                    try {
                        if (task != null) {
                            task.remove(true);
                        }
                        if (getView() != null) {
                            getView().onDownloadSuccess(progress);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish(File file, Progress progress) {
                AnalyticsUtils.trackEventWithPairs("YOUR_ANALYTICS_APP_ID", "DownloadStatus", String.valueOf(bean.getBookName()).concat("-书籍下载成功"));
                LevelLogger.info("onFinish");
                try {
                    String path = file.getPath();
                    // Unpacks the fetched archive on a separate UnzipThread into the path that
                    // FileHelper.stripArchiveExtension derives from it; the ZipProgressListener
                    // callbacks below are driven by that unpacking.
                    UnzipThread thread = new UnzipThread(path, FileHelper.stripArchiveExtension(path), true, new ZipProgressListener() {
                        @Override
                        public void onStart(ZipProgress zipProgress) {
                            LevelLogger.info("解压缩开始");
                            // extra2 holds the list position saved by startDownload, so errorCode
                            // tells the view which row an unzip update belongs to; every unzip
                            // callback sets it the same way.
                            zipProgress.errorCode = (int) progress.extra2;
                            //保存进度
                            bean.setZipProgress(zipProgress);
                            if (getView() != null) {
                                getView().onUnzipStart(zipProgress);
                            }
                        }

                        @Override
                        public void onProgress(ZipProgress zipProgress) {
                            // Only updates whose state equals 41217 reach the view; all others are
                            // dropped.
                            if (zipProgress.state == 41217) {
                                LevelLogger.info("解压缩：" + zipProgress.progress);
                                zipProgress.errorCode = (int) progress.extra2;
                                if (getView() != null) {
                                    getView().onUnzipProgress(zipProgress);
                                }
                            }
                        }

                        @Override
                        public void onError(ZipProgress zipProgress, ZipException error) {
                            String message = error.getMessage();
                            AnalyticsUtils.trackEventWithPairs("YOUR_ANALYTICS_APP_ID", "DownloadStatus", String.valueOf(bean.getBookName()).concat("-书籍解压失败"));
                            LevelLogger.info("解压缩错误：" + message);
                            // An unpacking failure deletes the task and the archive, so the next
                            // click downloads the book again instead of retrying the unzip.
                            DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                            if (task != null) {
                                task.remove(true);
                            }
                            zipProgress.errorCode = (int) progress.extra2;
                            if (getView() != null) {
                                getView().onUnzipError(zipProgress);
                            }
                        }

                        @Override
                        public void onFinish(ZipProgress zipProgress) {
                            LevelLogger.info("解压缩完成");

                            // When the directory that AppUtils.getCommonDir returns for this book
                            // exists, its last-modified time is recorded under that path.
                            String destAdd = AppUtils.getCommonDir(bookCode);
                            File destFile = new File(destAdd);
                            if (destFile.exists()) {
                                long lastModified = destFile.lastModified();
                                LevelLogger.info("修改时间的地址：" + destAdd + "记录修改时间：" + lastModified);
                                AppUtils.putLastModifyTime(destAdd, lastModified);
                            }
                            progress.status = 7;
                            DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                            progress.status = 7;
                            // Saving status 7 to the download database is what lets
                            // onDownloadClicked, after a restart and restore, open the book
                            // instead of fetching it.
                            task.updateDatabase(progress);

                            zipProgress.errorCode = (int) progress.extra2;
                            if (getView() != null) {
                                getView().onUnzipSuccess(zipProgress);
                                getView().onDownloadFinished(file, progress);
                            }
                            //清除压缩包
                            FileHelper.deleteFile(file.getPath());
                            String bookName = bean.getBookName();
                            if (!TextUtils.isEmpty(bookName)) {
                                AnalyticsUtils.trackEventWithPairs("YOUR_ANALYTICS_APP_ID", "BookType", "模拟试题".concat(bookName),
                                        "DownloadStatus", bean.getBookName().concat("-书籍解压成功"));
                            }
                        }
                    });
                    // start() returns at once, so the finally block below unregisters the download
                    // listener while unpacking is still running; the unzip callbacks do not depend
                    // on that listener.
                    thread.start();
                } catch (Exception e) {
                    // Only exceptions thrown before the thread starts land here; errors inside the
                    // thread are reported through the unzip onError above.
                    e.printStackTrace();
                    DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                    if (task != null) {
                        task.remove(true);
                    }
                    if (getView() != null) {
                        getView().onDownloadSuccess(progress);
                    }
                } finally {
                    // The listener is unregistered only while a view is attached.
                    if (getView() != null) {
                        //注销回调
                        DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                        if (task != null) {
                            task.unRegister(progress.tag);
                        }
                    }
                }
            }

            @Override
            public void onRemove(Progress progress) {

            }
        });
        //保存附加信息
        task.folder(downloadFolder).fileName(bookCode.concat(".zip")).extra1(bookCode).extra2(position).extra3(bean.getFileHash()).save();
        //有common就删掉common
        String dirPath = task.progress.folder.concat(bookCode).concat(File.separator).concat("common");
        // Deletes any earlier common folder for this book before fetching. With bookCode B1 the
        // path is downloadFolder + "B1/common", because downloadFolder already ends with a
        // separator.
        IOUtils.delFileOrFolder(dirPath);
        //开始下载的时候，将解压的进度/状态保存到Bean中
        ZipProgress zipProgress = new ZipProgress();
        zipProgress.state = 160;
        zipProgress.progress = 0;
        // Resetting the bean's unzip state to 160 with progress 0 stops the row from showing an
        // earlier unzip result during the new download.
        bean.setZipProgress(zipProgress);

        // The check keeps a single entry per tag when the same book is started more than once.
        if (!downloadTags.contains(task.progress.tag)) {
            downloadTags.add(task.progress.tag);
        }
        //开始下载
        if (task.progress.status == Progress.ERROR || task.progress.status == Progress.FINISH || task.progress.status == 7) {
            task.restart();
        } else {
            task.start();
        }
    }

    /**
     * 描述: 暂停所有下载任务
     */
    public void pauseAllDownloads() {
        // Only tasks started by this presenter are paused, and tasks already in FINISH keep their
        // state.
        for (String tag : downloadTags) {
            DownloadTask task = OkDownload.getInstance().getTask(tag);
            if (task != null) {
                if (task.progress.status != Progress.FINISH) {
                    task.pause();
                    task.unRegister(tag);
                }
            }
        }
        // Clearing the list means a later call touches only tasks started after this point.
        downloadTags.clear();
    }
}
