/*
 * Drives the per-paper download flow for a list screen. A start click is routed by the saved
 * Progress. A fresh or failed item, a changed file hash, or a zip that downloaded but was never
 * unzipped leads to downloadSample, which posts for the paper data, stores it through InsertDao
 * and then calls download; an item with status 7 just opens. download builds an OkDownload task
 * whose listener reports progress to the view, unzips the finished zip, writes status 7 to the
 * download database and deletes the zip. View calls are guarded by getView() != null, and
 * downloadTagList tracks tags for the pause calls.
 */
package com.gardavio.eng100.listentest.pro.sample.presenter;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.utils.IOUtils;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.constant.DirManger;
import com.gardavio.eng100.base.db.InsertDao;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.GsonUtil;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.UIUtils;
import com.gardavio.eng100.base.utils.AnalyticsUtils;
import com.gardavio.eng100.base.utils.zip.OnZipListener;
import com.gardavio.eng100.base.utils.zip.ZipException;
import com.gardavio.eng100.base.utils.zip.ZipFileTask;
import com.gardavio.eng100.base.utils.zip.ZipProgress;
import com.gardavio.eng100.listentest.bean.QuestionInfo;
import com.gardavio.eng100.listentest.bean.SampleInfo;
import com.gardavio.eng100.listentest.pro.sample.model.DownloadSampleModel;
import com.gardavio.eng100.listentest.pro.sample.view.DownloadSampleView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadSamplePresenter extends BasePresenter<DownloadSampleView> {

    /**
     * Holds the tags (uCode+QCode) of tasks started here. Duplicates are skipped on add, and
     * pauseCurrentAllTask reads the list without clearing it.
     */
    private List<String> downloadTagList = new ArrayList<>();

    private final DownloadSampleModel downloadModel;

    public DownloadSamplePresenter(AppCompatActivity compatActivity) {
        super(compatActivity);
        this.downloadModel = new DownloadSampleModel();
        //以下代码是通过OkGo框架提供的一个OkDownload的单例，去设置下载的管理
        OkDownload.getInstance().getThreadPool().setCorePoolSize(3);

        // 断点续传，重新启动。。。 恢复所有下载任务
        List<Progress> progressList = DownloadManager.getInstance().getAll();
        // Rebuilds tasks from every Progress row saved in OkGo's download database. This lets
        // getTask(tag) find tasks from earlier runs, and lets onStartClick read their status and
        // extra3 hash.
        OkDownload.restore(progressList);

    }


    /**
     * Example: bookCode "B1" gives DOWNLOAD_BOOK_DIR + "/B1/Subject/" on Android, where
     * File.separator is "/". The trailing separator lets download append QCode directly.
     */
    private String getRootPath(String booCode) {
        return DirManger.DOWNLOAD_BOOK_DIR.concat(File.separator).concat(booCode).concat("/Subject").concat(File.separator);
    }


    /**
     * progress is the item's saved download state and is null for a paper never downloaded. Every
     * path either opens the item or calls downloadSample, which refetches the paper data before
     * downloading.
     */
    public void onStartClick(View v, final Progress progress, final String uCode, String type, String bookTitle,
                             final SampleInfo.TableBean tableBean, final int position, String devicetoken) {

        if (progress != null) {

            //1.下载出错
            if (progress.status == Progress.ERROR) {

                downloadSample(v, position, progress, uCode, type, bookTitle, tableBean, devicetoken);
                return;
            } else {

                String fileHash = tableBean.getFileHash();
                String oldHash = (String) progress.extra3;
                //文件MD5有变更时，强制去除之前下载下来的试题并重新下载

                if (!TextUtils.isEmpty(fileHash) && (TextUtils.isEmpty(oldHash) || !TextUtils.isEmpty(oldHash) && !fileHash.equals(oldHash))) {
                    DownloadTask downloadTask = OkDownload.getInstance().getTask(progress.tag);
                    if (downloadTask != null) {
                        downloadTask.remove(true);
                    }

                    downloadSample(v, position, progress, uCode, type, bookTitle, tableBean, devicetoken);
                    return;
                }

                // A zip that downloaded but never reached the unzipped state is discarded, file
                // included, and fetched again instead of being unzipped from the old file.
                if (progress.status == Progress.FINISH) {
                    DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                    if (task != null) {

                        task.remove(true);
                    }
                    downloadSample(v, position, progress, uCode, type, bookTitle, tableBean, devicetoken);
                    return;
                } else if (progress.status == 7) {
                    //已下载并解压完成
                    if (getView() != null) {

                        // Status 7 is written by onZipFinish once unzipping succeeds, and only
                        // then is the item opened instead of downloaded.
                        getView().registerItemClickListener(v, position);
                    }
                    return;
                }
            }

        }
        // Reached for a null progress and for any status not handled above, which restarts the
        // flow from the paper-data request.
        downloadSample(v, position, progress, uCode, type, bookTitle, tableBean, devicetoken);
    }

    public void onPauseClick(Progress progress) {
        if (progress != null) {
            // Only a running or queued task is paused. The listener is unregistered after the view
            // is told, so no later callback updates the row.
            if (progress.status == Progress.LOADING || progress.status == Progress.WAITING) {
                DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                if (task != null) {
                    task.pause();
                    if (getView() != null) {

                        getView().onPause(progress);
                    }
                    task.unRegister(progress.tag);
                }
            }
            // The tag leaves downloadTagList whatever the status, so pauseCurrentAllTask no longer
            // touches it.
            String tag = progress.tag;
            if (downloadTagList.contains(tag)) {
                downloadTagList.remove(tag);
            }
        }
    }


    /**
     * 下载并解析压缩包
     */
    public void download(String downLoadUrl, final SampleInfo.TableBean tableBean, String uCode, final int
            position, String type, String bookTitle, String devicetoken) {
        final String QCode = tableBean.getQCode();
        final String bookCode = tableBean.getBookCode();
        // Must match the tag DownloadSampleModel.download builds, because getTask and unRegister
        // look tasks up by it.
        final String TAG = uCode.concat(QCode);
        if (!downloadTagList.contains(TAG)) {
            downloadTagList.add(TAG);
        }
        DownloadTask task = downloadModel.download(downLoadUrl, QCode, uCode, devicetoken, new DownloadListener(TAG) {
            @Override
            public void onStart(Progress progress) {//开始下载
            }

            @Override
            public void onProgress(Progress progress) {//下载中
                if (getView() != null) {
                    LogUtils.i("下载中。。。" + progress.fraction);
                    // The first progress event clears the loading flag set by downloadSample, so
                    // the row switches from the request state to download progress.
                    if (tableBean.isLoading()) {

                        tableBean.setLoading(false);
                    }
                    getView().onDownloading(progress);
                }
            }

            @Override
            public void onError(Progress progress) {//下载出错
                if (getView() != null) {
                    tableBean.setLoading(false);
                    getView().onError(progress);
                    try {
                        // Removes the task and its partial file so a later start begins clean. An
                        // exception here is only printed.
                        DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                        if (task != null) {

                            task.remove(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }

            @Override
            public void onFinish(File file, final Progress progress) {//下载成功,解析zip
                try {
                    // Unzips into the path that FileHelper.stripArchiveExtension returns for the
                    // zip.
                    ZipFileTask zipFileController = new ZipFileTask(file.getPath(), FileHelper.stripArchiveExtension(file.getPath()),
                            true, new OnZipListener() {
                        @Override
                        public void onZipStart(ZipProgress zipProgress) {
                            LogUtils.i("解压缩开始");
                            // extra2 holds the row position saved in download. Each zip callback
                            // copies it into errorCode so the view can map the event back to its
                            // row.
                            zipProgress.errorCode = (int) progress.extra2;
                            tableBean.setZipProgress(zipProgress);

                            if (getView() != null) {

                                getView().onZipStart(zipProgress);
                            }
                        }

                        @Override
                        public void onZipping(ZipProgress zipProgress) {
                            float percent = zipProgress.progress;
                            zipProgress.errorCode = (int) progress.extra2;
                            tableBean.setZipProgress(zipProgress);
                            if (getView() != null) {

                                getView().onZipping(zipProgress);
                            }
                        }

                        @Override
                        public void onZipError(ZipProgress zipProgress, ZipException e) {
                            zipProgress.errorCode = (int) progress.extra2;

                            tableBean.setZipProgress(zipProgress);
                            // A failed unzip discards the task and the zip file, so the next start
                            // downloads anew instead of reusing a bad archive.
                            DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                            if (task != null) {

                                task.remove(true);
                            }

                            if (getView() != null) {
                                getView().onZipError(zipProgress);
                            }
                        }

                        @Override
                        public void onZipFinish(ZipProgress zipProgress) {
                            LogUtils.i("解压缩完成");
                            AppUtils.getQDir(bookCode, QCode);

                            zipProgress.errorCode = (int) progress.extra2;

                            DownloadTask downloadTask = OkDownload.getInstance().getTask(progress.tag);
                            // 7 表示已解压完成
                            progress.status = 7;
                            // Persisting status 7 lets onStartClick open the paper instead of
                            // downloading it again, even after restore on a later launch.
                            downloadTask.updateDatabase(progress);
                            tableBean.setZipProgress(zipProgress);
                            // The zip is deleted once its contents are extracted.
                            FileHelper.deleteFile(file.getPath());
                            if (getView() != null) {

                                getView().onZipFinish(zipProgress);
                                getView().onFinish(file, progress);
                                String subTitle = tableBean.getTitleText();
                                if (!TextUtils.isEmpty(subTitle) && !TextUtils.isEmpty(bookTitle)) {

                                    // For type "1" the event label is a fixed prefix plus the
                                    // subtitle; otherwise it is the book title plus the subtitle.
                                    // Nothing is sent if either title is empty.
                                    if ("1".equals(type)) {
                                        AnalyticsUtils.trackEventWithPairs("e5832ffe236e437db39c7af8a2455f61", "BookType", "真题试题".concat(subTitle));

                                    } else {
                                        AnalyticsUtils.trackEventWithPairs("e5832ffe236e437db39c7af8a2455f61", "BookType", bookTitle.concat(subTitle));
                                    }

                                }
                            }
                        }
                    });
                    zipFileController.start();

                } catch (Exception e) {
                    e.printStackTrace();
                    // If creating or starting the unzip throws, the task and zip are removed as on
                    // a zip error, but the view gets no error call.
                    DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                    if (task != null) {

                        task.remove(true);
                    }
                } finally {
                    try {
                        // Runs once start() returns or throws: it clears the loading flag and
                        // unregisters the listener. Any exception here, including from a missing
                        // task, is only printed.
                        if (getView() != null) {
                            tableBean.setLoading(false);
                            OkDownload.getInstance().getTask(progress.tag).unRegister(progress.tag);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onRemove(Progress progress) {//移除任务
            }
        });


        final String fileHash = tableBean.getFileHash();

        // save() persists the folder, file name and extras. extra3 keeps the file hash that
        // onStartClick compares next time, and extra2 keeps the row position. Example: QCode "Q7"
        // gives the file "Q7.zip" in getRootPath(bookCode).
        task.folder(getRootPath(bookCode))
                .fileName(QCode.concat(".zip"))
                .extra1(QCode)
                .extra2(position)
                .extra3(fileHash)
                .save();//fileHash作为标示，如果有变更，则重新下载解压缩


        // Deletes any earlier extracted folder, for example .../B1/Subject/Q7, before the new zip
        // arrives so old content is not mixed with the new.
        IOUtils.delFileOrFolder(task.progress.folder.concat(QCode));

        // Resets the row's unzip state to progress 0 with state 160 before the download begins.
        ZipProgress zipProgress = new ZipProgress();
        zipProgress.state = 160;
        zipProgress.progress = 0f;
        tableBean.setZipProgress(zipProgress);
        int status = task.progress.status;
        // Status 4, 5, 6 or 7, including the 7 written after unzipping, goes through restart; any
        // other status uses start.
        if (status != 4 && status != 5 && status != 6 && status != 7) {
            task.start();
        } else {

            task.restart();
        }


    }


    /**
     * 请求试卷数据，保存到本地后下载试题包
     */
    public void downloadSample(View v, final int position, final Progress progress, final String uCode, String type,
                               String bookTitle, final SampleInfo.TableBean tableBean, final String deviceToken) {
        final String bookCode = tableBean.getBookCode();
        final String QCode = tableBean.getQCode();
        final String titleAudio = tableBean.getTitleAudio();
        final String titleText = tableBean.getTitleText();
        final String version = tableBean.getVersion();

        // The loading flag set here is cleared by the first download progress or by any failure
        // path below.
        if (getView() != null) {
            tableBean.setLoading(true);
            getView().onLoading(position);
        }
        downloadModel.downloadSample(uCode, QCode, deviceToken, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {//需要下载数据

                String rData = response.body();
                BaseInfo baseInfo = GsonUtil.json2Bean(rData, BaseInfo.class);
                String code = baseInfo.getCode();
                // Only code "0000" goes on to save and download. "9001" asks the view for payment,
                // and any other code shows the server message.
                if ("0000".equals(code)) {
                    String data = baseInfo.getData();
                    QuestionInfo questionInfo = GsonUtil.json2Bean(data, QuestionInfo.class);
                    InsertDao insertDao = new InsertDao(UIUtils.getContext());

                    //单机服务兼容
                    if (!TextUtils.isEmpty(version) && !"1".equals(version)) {
                        String questionData = questionInfo.getQuestionData();
                        String audioData = questionInfo.getAudioData();
                        insertDao.insertSample(QCode, uCode, type, bookCode, version, questionData, audioData);


                    } else {
                        insertDao.insertSample(QCode, titleAudio, titleText, uCode, type, bookCode, bookTitle,
                                data);

                    }


                    String downLoadUrl = questionInfo.getDownLoadFileUrl();
                    // The zip download starts after the paper data has been stored locally.
                    download(downLoadUrl, tableBean, uCode, position, type, bookTitle, deviceToken);


                } else if ("9001".equals(code)) {
                    if (getView() != null) {
                        getView().loadPayFor();
                        tableBean.setLoading(false);
                        getView().onLoadFinish(position);
                    }
                } else {
                    String msg = baseInfo.getMsg();
                    if (getView() != null) {
                        getView().onSampleFailure(msg);
                        tableBean.setLoading(false);
                        getView().onLoadFinish(position);
                    }
                }

            }

            @Override
            public void onError(Response<String> response) {
                // On a network failure only the loading state is cleared, and no message is shown
                // here.
                super.onError(response);
                if (getView() != null) {
                    tableBean.setLoading(false);
                    getView().onLoadFinish(position);
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                // Repeats the loading state set before the call, so the row shows loading once
                // OkGo actually starts the request.
                if (getView() != null) {
                    tableBean.setLoading(true);
                    getView().onLoading(position);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }


    /**
     * 暂停当前的下载
     */
    public void pauseCurrentAllTask() {
        // Pauses and unregisters every tracked task that still exists, leaving the tags in the
        // list.
        for (String tag : downloadTagList) {
            DownloadTask task = OkDownload.getInstance().getTask(tag);
            if (task != null) {
                task.pause();
                task.unRegister(tag);
            }
        }
    }

}
