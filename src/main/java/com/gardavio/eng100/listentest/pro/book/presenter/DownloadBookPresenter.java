/*
 * Runs book downloads for a book list screen. It starts, pauses and resumes OkDownload tasks,
 * unpacks each finished archive with ZipFileTask, and passes download and unzip events to the
 * view, checking each time that the view still exists. A tap goes through onStartClick. That
 * method decides whether a stored task must be thrown away first, then calls download, which
 * builds the task, saves its folder, file name and extras, and starts or restarts it. The list
 * position travels in extra2 and the file hash in extra3. downloadTagList holds the tags whose
 * listeners were registered, so pauseCurrentAllTask can pause and unregister them.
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
import com.gardavio.eng100.base.constant.DirManger;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.AnalyticsUtils;
import com.gardavio.eng100.base.utils.zip.OnZipListener;
import com.gardavio.eng100.base.utils.zip.ZipException;
import com.gardavio.eng100.base.utils.zip.ZipFileTask;
import com.gardavio.eng100.base.utils.zip.ZipProgress;
import com.gardavio.eng100.listentest.bean.BookInfo;
import com.gardavio.eng100.listentest.pro.book.model.DownloadBookModel;
import com.gardavio.eng100.listentest.pro.book.view.DownloadBookView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadBookPresenter extends BasePresenter<DownloadBookView> {

    /**
     * Event id sent with every analytics call in this class.
     */
    private static final String UMENG_EVENT_ID = "YOUR_UMENG_EVENT_ID";

    private final DownloadBookModel downloadModel;
    /**
     * Download folder with a trailing separator, so the task's folder plus the book code forms the
     * unpack path without adding a separator.
     */
    private String rootPath = DirManger.DOWNLOAD_BOOK_DIR + File.separator;
    /**
     * Tags registered by download. The contains check keeps entries unique, onPauseClick removes a
     * single tag, and pauseCurrentAllTask clears the whole list.
     */
    private List<String> downloadTagList = new ArrayList<>();

    public DownloadBookPresenter(AppCompatActivity context) {
        super(context);
        downloadModel = new DownloadBookModel();
        //增加任务同时下载的个数
        OkDownload.getInstance().getThreadPool().setCorePoolSize(3);
        //获取目前数据库里的下载信息，并且以Tag的形式加入到下载队列
        List<Progress> progressList = DownloadManager.getInstance().getAll();
        // Restoring has to happen here, before any getTask call, so that tasks saved in an earlier
        // session can be found by tag in onStartClick and onPauseClick.
        OkDownload.restore(progressList);
    }

    /**
     * A null progress means there is no stored record, so the book downloads straight away.
     * Example: status LOADING with stored hash "a" and book hash "b" removes the old task and
     * downloads again. Matching hashes with status 7 only pass the item view and index to the
     * view, then return. The caller's url argument becomes the third parameter of download.
     */
    public void onStartClick(View position, Progress progress, BookInfo.TableBean bookInfo, int i, String url) {

        if (progress != null) {
            boolean needDownload = false;
            //如果下载出错或下载结束，重新下载
            if (progress.status == Progress.FINISH || progress.status == Progress.ERROR) {
                needDownload = true;
            } else {
                String fileHash = bookInfo.getFileHash();
                String extra3 = (String) progress.extra3;
                // A fresh download is forced when the book has a hash and the saved extra3 is
                // empty or different; an empty book hash never forces one.
                if (!TextUtils.isEmpty(fileHash) && (TextUtils.isEmpty(extra3) || (!TextUtils.isEmpty(extra3) && !fileHash.equals(extra3)))) {
                    needDownload = true;
                } else {
                    //状态7表示已下载并解压完成
                    if (progress.status == 7 && getView() != null) {
                        getView().registerItemClickListener(position, i);
                        return;
                    }
                }
            }

            if (needDownload) {
                // remove(true) also deletes the partly or fully downloaded file, so the new task
                // starts from zero instead of resuming old data.
                DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                if (task != null)
                    task.remove(true);
                download(bookInfo, i, url);
            } else {
                download(bookInfo, i, url);
            }
        } else {
            download(bookInfo, i, url);
        }
    }

    /**
     * Only LOADING or WAITING tasks are paused, and other states or a missing task are ignored.
     * After the pause, the listener is unregistered and the tag dropped, so later callbacks from
     * this task stop reaching the view.
     */
    public void onPauseClick(Progress progress) {
        if (progress == null) return;
        if (progress.status == Progress.LOADING || progress.status == Progress.WAITING) {
            DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
            if (task != null) {
                task.pause();
                if (getView() != null)
                    getView().onPause(progress);
                try {
                    task.unRegister(progress.tag);
                    downloadTagList.remove(progress.tag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * The listener built here reports to analytics and the view. The extras saved below (book
     * code, list position, file hash) are what the callbacks and onStartClick read back later.
     */
    private void download(BookInfo.TableBean bookInfo, int i, String fileHash) {
        String bookCode = bookInfo.getBookCode();
        String url = bookInfo.getFileUrl();
        final DownloadTask task = downloadModel.download(bookCode, url, fileHash, new DownloadListener(bookCode) {
            @Override
            public void onStart(Progress progress) {
                String bookName = bookInfo.getBookName();
                if (!TextUtils.isEmpty(bookName))
                    AnalyticsUtils.trackEventWithPairs(UMENG_EVENT_ID, "DownloadStatus", bookName.concat("-书籍开始下载"));
                else
                    AnalyticsUtils.trackEventWithPairs(UMENG_EVENT_ID, "DownloadStatus", "书籍开始下载");
                LogUtils.i("onStart");
                if (getView() != null)
                    getView().onDownloading(progress);
            }

            @Override
            public void onProgress(Progress progress) {
                LogUtils.i("onProgress");
                if (getView() != null) {
                    getView().onDownloading(progress);
                    LogUtils.i("下载中。。。" + progress.fraction);
                }
            }

            @Override
            public void onError(Progress progress) {
                LogUtils.i("onError");
                if (progress == null) return;
                // Analytics are sent only when an exception is attached; a missing exception still
                // leads to removal and the view update below.
                Throwable throwable = progress.exception;
                if (throwable != null) {
                    String error = throwable.getClass().getSimpleName();
                    if (!TextUtils.isEmpty(error))
                        AnalyticsUtils.trackEventWithPairs(UMENG_EVENT_ID, "DownloadStatus", String.valueOf(bookInfo.getBookName()).concat("-书籍下载失败-").concat(error));
                    else
                        AnalyticsUtils.trackEventWithPairs(UMENG_EVENT_ID, "DownloadStatus", String.valueOf(bookInfo.getBookName()).concat("-书籍下载失败"));
                }
                // The failed task and its file are removed, so the next tap starts a clean
                // download instead of resuming.
                DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                try {
                    if (task != null) {
                        task.remove(true);
                    }
                    if (getView() != null)
                        getView().onError(progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish(final File file, final Progress progress) {
                AnalyticsUtils.trackEventWithPairs(UMENG_EVENT_ID, "DownloadStatus", String.valueOf(bookInfo.getBookName()).concat("-书籍下载成功"));
                LogUtils.i("onFinish");
                try {
                    String s = file.getPath();
                    ZipFileTask zipFileController = new ZipFileTask(
                            s,
                            FileHelper.stripArchiveExtension(file.getPath()),
                            true,
                            new OnZipListener() {
                                @Override
                                public void onZipStart(ZipProgress zipProgress) {
                                    LogUtils.i("解压缩开始");
                                    // extra2 holds the list position saved in download, so each
                                    // ZipProgress sent to the view carries the item's position.
                                    zipProgress.errorCode = (Integer) progress.extra2;
                                    bookInfo.setZipProgress(zipProgress);
                                    if (getView() != null)
                                        getView().onZipStart(zipProgress);
                                }

                                @Override
                                public void onZipping(ZipProgress zipProgress) {
                                    // Only updates in state 41217 reach the view; other states are
                                    // dropped.
                                    if (zipProgress.state == 41217) {
                                        float percent = zipProgress.progress;
                                        LogUtils.i("解压缩：" + percent);
                                        zipProgress.errorCode = (Integer) progress.extra2;
                                        if (getView() != null)
                                            getView().onZipping(zipProgress);
                                    }
                                }

                                @Override
                                public void onZipError(ZipProgress zipProgress, ZipException e) {
                                    String message = e.getMessage();
                                    AnalyticsUtils.trackEventWithPairs(UMENG_EVENT_ID, "DownloadStatus", String.valueOf(bookInfo.getBookName()).concat("-书籍解压失败"));
                                    LogUtils.i("解压缩错误：" + message);
                                    // When unpacking fails, the download task and its file are
                                    // removed, so a later tap downloads again.
                                    DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                                    if (task != null)
                                        task.remove(true);
                                    zipProgress.errorCode = (Integer) progress.extra2;
                                    if (getView() != null)
                                        getView().onZipError(zipProgress);
                                }

                                @Override
                                public void onZipFinish(ZipProgress zipProgress) {
                                    LogUtils.i("解压缩完成");

                                    String localPath = AppUtils.getCommonDir(bookCode);
                                    File zipFileDir = new File(localPath);
                                    // The unpacked folder's modification time is stored under its
                                    // path only when the folder exists.
                                    if (zipFileDir.exists()) {
                                        //记录修改时间的地址
                                        long lastModified = zipFileDir.lastModified();
                                        LogUtils.i("修改时间的地址：" + localPath + "记录修改时间：" + lastModified);
                                        AppUtils.putLastModifyTime(localPath, lastModified);
                                    }
                                    //状态7表示已下载并解压完成
                                    progress.status = 7;
                                    DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                                    progress.status = 7;
                                    // Saving status 7 to the database lets onStartClick recognise
                                    // the book as already unpacked after the app restarts.
                                    task.updateDatabase(progress);
                                    zipProgress.errorCode = (Integer) progress.extra2;
                                    if (getView() != null) {
                                        getView().onZipFinish(zipProgress);
                                        getView().onFinish(file, progress);
                                    }
                                    // The archive is deleted only after the view has been told
                                    // that both unzip and download are complete.
                                    FileHelper.deleteFile(file.getPath());
                                    String bookName = bookInfo.getBookName();
                                    if (!TextUtils.isEmpty(bookName))
                                        AnalyticsUtils.trackEventWithPairs(UMENG_EVENT_ID,
                                                "BookType", "模拟试题".concat(bookName),
                                                "DownloadStatus",bookInfo.getBookName().concat("-书籍解压成功"));
                                }
                            });
                    zipFileController.start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                    if (task != null)
                        task.remove(true);
                    if (getView() != null)
                        getView().onError(progress);
                } finally {
                    // Runs whether or not unpacking started, detaching this download listener once
                    // the download has finished.
                    DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                    if (getView() != null && task != null)
                        task.unRegister(progress.tag);
                }

            }

            @Override
            public void onRemove(Progress progress) {

            }
        });

        // save() writes the folder, name and extras to the download database, which is the data
        // the constructor restores on the next launch.
        task.folder(rootPath)
                .fileName(bookCode.concat(".zip"))
                .extra1(bookCode)
                .extra2(i)
                .extra3(bookInfo.getFileHash())
                .save();

        // Any earlier unpacked common folder for this book is deleted before the new download, so
        // old content does not remain.
        String pathName = task.progress.folder.concat(bookCode)
                .concat(File.separator).concat("common");
        IOUtils.delFileOrFolder(pathName);

        // The item's ZipProgress is reset to state 160 with zero progress before the download
        // begins.
        ZipProgress progress = new ZipProgress();
        progress.state = 160;
        progress.progress = 0.0f;
        bookInfo.setZipProgress(progress);

        if (!downloadTagList.contains(task.progress.tag)) {
            downloadTagList.add(task.progress.tag);
        }

        // Tasks in ERROR, FINISH or 7 are restarted from scratch; any other state resumes with
        // start().
        if (task.progress.status == Progress.ERROR ||
                task.progress.status == Progress.FINISH ||
                task.progress.status == 7)
            task.restart();
        else
            task.start();
    }

    /**
     * Tasks already in FINISH keep their listener. The list is cleared either way, so no tracked
     * tag remains afterwards.
     */
    public void pauseCurrentAllTask() {
        for (String tag : downloadTagList) {
            DownloadTask task = OkDownload.getInstance().getTask(tag);
            //暂停全部任务时，要将未完成的任务停止
            if (task != null && task.progress.status != Progress.FINISH) {
                task.pause();
                task.unRegister(tag);
            }
        }
        downloadTagList.clear();
    }

}
