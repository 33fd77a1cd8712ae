/*
 * Downloads listen-and-talk sample packages as zip files through OkDownload, unzips each one and
 * reports download and unzip progress to the view. The constructor sets the shared download pool
 * to three core threads and restores tasks saved in OkGo's database. download builds a task tagged
 * by user code plus QCode and stores the list position in extra2, so each progress and zip
 * callback can tell the view which row it concerns. It also records the tag in downloadTagList.
 * onPause and pauseCurrentAllTask pause tasks and unregister their listeners. The folder for each
 * task comes from part, as given to setPart.
 */
package com.wh.listen.talk.pro.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.IOUtils;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.AnalyticsUtils;
import com.gardavio.eng100.base.utils.zip.OnZipListener;
import com.gardavio.eng100.base.utils.zip.ZipException;
import com.gardavio.eng100.base.utils.zip.ZipFileTask;
import com.gardavio.eng100.base.utils.zip.ZipProgress;
import com.wh.listen.talk.bean.ListenTalkSampleBean;
import com.wh.listen.talk.pro.model.ListenTalkSampleModel;
import com.wh.listen.talk.pro.view.ListenTalkSampleDownloadView;
import com.wh.listen.talk.utils.TalkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListenTalkSampleDownloadPresenter extends BasePresenter<ListenTalkSampleDownloadView> {
    /**
     * Tags of tasks started from this presenter, kept without duplicates; onPause removes single
     * tags, and pauseCurrentAllTask walks the list, clears it and sets it to null.
     */
    private List<String> downloadTagList = new ArrayList<>();
    private final ListenTalkSampleModel downloadModel = new ListenTalkSampleModel();

    //配置文件所在卷名
    private String part;

    public ListenTalkSampleDownloadPresenter(AppCompatActivity v) {
        super(v);
        // The pool size is set on the OkDownload singleton, so it applies to every download in the
        // app, not only this presenter's.
        OkDownload.getInstance().getThreadPool().setCorePoolSize(3);
        // 恢复数据库中保存的下载任务
        List<Progress> allTasks = DownloadManager.getInstance().getAll();
        // Restored tasks keep their saved status, which download later reads to choose between
        // start and restart.
        OkDownload.restore(allTasks);
    }

    public void setPart(String part) {
        this.part = part;
    }

    /**
     * 获取存储路径
     *
     * @return
     */
    private String getRootPath() {
        return TalkUtils.getListenTalkPath(part);
    }

    /**
     * 暂停下载
     *
     * @param progress
     */
    public void onPause(Progress progress) {
        if (progress != null) {
            // Only running or waiting tasks are paused; for any other status the tag is still
            // dropped from downloadTagList below.
            if (progress.status == Progress.LOADING || progress.status == Progress.WAITING) {
                DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                if (task != null) {
                    task.pause();
                    if (getView() != null) {
                        getView().onPause(progress);
                    }
                    // Unregistering after the view is told stops further callbacks for this tag
                    // from reaching the listener.
                    task.unRegister(progress.tag);
                }
            }

            String tag = progress.tag;
            if (downloadTagList.contains(tag)) {
                downloadTagList.remove(tag);
            }
        }
    }

    /**
     * 下载 听说试题
     *
     * @param tableBean
     * @param ucode
     */
    public void download(final int position, final ListenTalkSampleBean.TableBean tableBean, String ucode, String deviceToken) {
        // For example, ucode "U1" and QCode "Q7" give tag "U1Q7", which keys the listener and the
        // entry kept in downloadTagList.
        final String tag = ucode.concat(tableBean.getQCode());

        DownloadTask task = downloadModel.download(tableBean.getFilePath(), tableBean.getQCode(), ucode, deviceToken, new DownloadListener(tag) {

            //下载开始
            @Override
            public void onStart(Progress progress) {
                AnalyticsUtils.trackEventWithPairs("ae4ec66e0fcc4d7c80d62f903f8be3e9", "DownloadStatus", tableBean.getQCode().concat("-听说试题下载开始"));
            }

            //下载进度的回调
            @Override
            public void onProgress(Progress progress) {
                if (getView() != null) {
                    LogUtils.i("下载中。。。" + progress.fraction);
                    getView().onDownloading(progress);
                }
            }

            //下载出错的回调
            @Override
            public void onError(Progress progress) {
                Throwable e = progress.exception;
                if (e != null) {
                    String simpleName = e.getClass().getSimpleName();
                    if (TextUtils.isEmpty(simpleName)) {
                        simpleName = "";
                    }
                    AnalyticsUtils.trackEventWithPairs("ae4ec66e0fcc4d7c80d62f903f8be3e9", "DownloadStatus", tableBean.getQCode().concat("-听说试题下载失败").concat(simpleName));
                }
                // The task and its partial file are removed only when a view is attached; the call
                // is wrapped so that a missing task or failed removal cannot escape the callback.
                if (getView() != null) {
                    getView().onError(progress);

                    try {
                        OkDownload.getInstance().getTask(progress.tag).remove(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            //下载完成的回调
            @Override
            public void onFinish(File file, Progress progress) {
                AnalyticsUtils.trackEventWithPairs("ae4ec66e0fcc4d7c80d62f903f8be3e9", "DownloadStatus", tableBean.getQCode().concat("-听说试题下载完成"));
                try {
                    try {
                        //根据zip包路径和解压缩输出文件夹路径
                        ZipFileTask zipFileController = new ZipFileTask(file.getPath(), FileHelper.stripArchiveExtension(file.getPath()), true, new OnZipListener() {
                            @Override
                            public void onZipStart(ZipProgress zipProgress) {
                                LogUtils.i("解压缩开始");
                                // extra2 holds the list position saved in download; copying it
                                // into each ZipProgress lets the view update the right row.
                                zipProgress.position = (int) progress.extra2;
                                if (getView() != null) {
                                    getView().onZipStart(zipProgress);
                                }
                            }

                            @Override
                            public void onZipping(ZipProgress zipProgress) {
                                float percent = zipProgress.percent;
                                LogUtils.i("解压缩：" + percent);
                                zipProgress.position = (int) progress.extra2;
                                if (getView() != null) {
                                    getView().onZipping(zipProgress);
                                }
                            }

                            @Override
                            public void onZipError(ZipProgress zipProgress, ZipException e) {
                                AnalyticsUtils.trackEventWithPairs("ae4ec66e0fcc4d7c80d62f903f8be3e9", "DownloadStatus", tableBean.getQCode().concat("-听说试题解压失败"));
                                zipProgress.position = (int) progress.extra2;
                                //移除下载任务并删除已下载的文件
                                try {
                                    // A failed unzip removes the task along with its downloaded
                                    // file, so the next download call for this QCode begins from
                                    // scratch.
                                    OkDownload.getInstance().getTask(progress.tag).remove(true);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                if (getView() != null) {
                                    getView().onZipError(zipProgress);
                                }
                            }

                            @Override
                            public void onZipFinish(ZipProgress zipProgress) {
                                LogUtils.i("解压缩完成");
                                AnalyticsUtils.trackEventWithPairs("ae4ec66e0fcc4d7c80d62f903f8be3e9", "DownloadStatus", tableBean.getQCode().concat("-听说试题解压完成"));
                                String filePath = zipProgress.filePath;
                                File file = new File(filePath);
                                long lastModifiedTime = file.lastModified();
                                LogUtils.i("修改时间的地址：" + filePath + "记录修改时间：" + lastModifiedTime);
                                // Records the last-modified time of zipProgress.filePath under
                                // that path, then deletes the file at that same path.
                                AppUtils.putLastModifyTime(filePath, lastModifiedTime);
                                zipProgress.position = (int) progress.extra2;
                                FileHelper.deleteFile(file.getPath());
                                if (getView() != null) {
                                    getView().onZipFinish(zipProgress);
                                    // The view's onFinish is called only after unzipping succeeds,
                                    // not when the download itself ends.
                                    getView().onFinish(file, progress);
                                }
                            }
                        });

                        zipFileController.start();
                    } catch (Exception e) {//解压缩失败
                        e.printStackTrace();

                        //移除下载任务并删除已下载的文件
                        OkDownload.getInstance().getTask(progress.tag).remove(true);
                    }
                } finally {
                    // Runs whether or not building or starting the unzip threw; the listener is
                    // unregistered only while a view is attached.
                    try {
                        if (getView() != null) {
                            OkDownload.getInstance().getTask(progress.tag).unRegister(progress.tag);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            //删除下载任务后的回调
            @Override
            public void onRemove(Progress progress) {
            }
        });
        // The folder, the file name QCode.zip, the QCode, the list position and the QHash are
        // saved to the task's database record before it runs, so a restored task keeps them.
        task.folder(getRootPath())
                .fileName(tableBean.getQCode().concat(".zip"))
                .extra1(tableBean.getQCode())
                .extra2(position)//记录在列表中的位置
                .extra3(tableBean.getQHash())//记录HASH值
                .save();
        // Deletes any folder named after the QCode in the download folder, so new content is not
        // mixed with an earlier unzip.
        IOUtils.delFileOrFolder(task.progress.folder.concat(tableBean.getQCode()));
        // A task whose saved status is ERROR or FINISH is restarted; any other status, including a
        // paused one, goes through start.
        if (task.progress.status != Progress.ERROR && task.progress.status != Progress.FINISH) {
            task.start();
        } else {
            task.restart();
        }

        if (!downloadTagList.contains(tag)) {
            downloadTagList.add(tag);
        }
    }

    /**
     * 停止当前所有的下载任务
     */
    public void pauseCurrentAllTask() {
        // Each tracked task is paused and its listener unregistered; tags with no matching task
        // are skipped.
        for (String tag : downloadTagList) {
            DownloadTask task = OkDownload.getInstance().getTask(tag);
            if (task != null) {
                task.pause();
                task.unRegister(tag);
            }
        }

        downloadTagList.clear();
        downloadTagList = null;
    }
}
