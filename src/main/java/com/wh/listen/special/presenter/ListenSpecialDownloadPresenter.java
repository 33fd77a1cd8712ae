/*
 * Downloads zipped listening units, unpacks them and reports each stage to
 * ListenSpecialDownloadView. download builds a tag from ucode and unit code, sets up an OkDownload
 * task in the item's folder, and starts or restarts it. Its listener forwards progress and, on
 * finish, runs a ZipFileTask whose callbacks report extraction by list position. downloadTagList
 * holds the tags started here, so onPause and pauseCurrentAllTask can pause those tasks and detach
 * the listener. The constructor sets the download thread pool size and restores saved tasks before
 * any download call.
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
import com.gardavio.eng100.base.ui.BasePresenter;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.LogUtils;
import com.gardavio.eng100.base.utils.AnalyticsUtils;
import com.gardavio.eng100.base.utils.zip.OnZipListener;
import com.gardavio.eng100.base.utils.zip.ZipException;
import com.gardavio.eng100.base.utils.zip.ZipFileTask;
import com.gardavio.eng100.base.utils.zip.ZipProgress;
import com.wh.listen.special.bean.ListenSpecialUnit;
import com.wh.listen.special.constant.ListenConstant;
import com.wh.listen.special.model.ListenSpecialSampleModel;
import com.wh.listen.special.view.ListenSpecialDownloadView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListenSpecialDownloadPresenter extends BasePresenter<ListenSpecialDownloadView> {


    private final ListenSpecialSampleModel downloadModel;
    /**
     * Tags of tasks started through download and not yet dropped by onPause or
     * pauseCurrentAllTask; a tag is added only once.
     */
    private List<String> downloadTagList = new ArrayList<>();
    /**
     * Second part of the download folder path; download reads it in getRootPath, so it should be
     * set before downloading.
     */
    private String itemID;

    public ListenSpecialDownloadPresenter(AppCompatActivity context) {
        super(context);
        this.downloadModel = new ListenSpecialSampleModel();

        // Applies to the OkDownload singleton's pool, so it affects every download in the process;
        // the core size is three threads.
        OkDownload.getInstance().getThreadPool().setCorePoolSize(3);
        // Recreates tasks from saved Progress records, so getTask(tag) can find downloads begun in
        // earlier sessions.
        List<Progress> updateList = DownloadManager.getInstance().getAll();
        OkDownload.restore(updateList);

    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    /**
     * 暂停当前的下载任务
     *
     * @param progress
     */
    public void onPause(Progress progress) {
        if (progress != null) {
            // Only a LOADING or WAITING task is paused and told to the view. In any other state
            // the tag is still removed from downloadTagList below.
            if (progress.status == Progress.LOADING || progress.status == Progress.WAITING) {
                DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                if (task != null) {
                    task.pause();
                    if (getView() != null) {
                        getView().onPause(progress);
                    }
                    // Detaches the listener registered under this tag after the view has been
                    // told, so later task events no longer reach this presenter.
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
     * 下载
     *
     * @param tableBean
     */
    public void download(int position, ListenSpecialUnit.TableBean tableBean,
                         String ucode, String deviceToken) {
        // Example: ucode "u1" and unit code "A03" give the tag "u1A03", so the same user and unit
        // always map to the same task.
        String tag = ucode.concat(tableBean.getUnitCode());
        final DownloadTask task = downloadModel.download(
                tag,
                tableBean.getFilePath(),
                ucode, deviceToken,
                new DownloadListener(tag) {
                    @Override
                    public void onStart(Progress progress) {
                        AnalyticsUtils.trackEventWithPairs(
                                "946f12bbcf284cc2a16ecf29cca39ae7", "DownloadStatus",
                                tableBean.getUnitCode().concat("-专项试题下载开始"));
                    }

                    @Override
                    public void onProgress(Progress progress) {
                        if (getView() != null) {
                            LogUtils.i("下载中。。。" + progress.fraction);
                            getView().onDownloading(progress);
                        }
                    }

                    @Override
                    public void onError(Progress progress) {
                        Throwable exception = progress.exception;
                        // A failure event is sent only when an exception is present; the
                        // exception's simple class name is appended to the unit code.
                        if (exception != null) {
                            String simpleName = exception.getClass().getSimpleName();
                            if (TextUtils.isEmpty(simpleName)) {
                                simpleName = "";
                            }
                            AnalyticsUtils.trackEventWithPairs(
                                    "946f12bbcf284cc2a16ecf29cca39ae7", "DownloadStatus",
                                    tableBean.getUnitCode().concat("-专项试题下载失败")
                                            .concat(simpleName));
                        }

                        // The failed task and its file are removed only while a view is attached.
                        // Any exception from that removal is printed and ignored.
                        if (getView() != null) {
                            getView().onError(progress);
                            try {
                                OkDownload.getInstance().getTask(progress.tag).remove(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onFinish(File file, final Progress progress) {
                        AnalyticsUtils.trackEventWithPairs(
                                "946f12bbcf284cc2a16ecf29cca39ae7", "DownloadStatus",
                                tableBean.getUnitCode().concat("-专项试题下载完成"));
                        try {
                            // Extracts the archive to the path that
                            // FileHelper.stripArchiveExtension derives from the archive path; zip
                            // events go to the listener below.
                            ZipFileTask zipFileController = new ZipFileTask(
                                    file.getPath(), FileHelper.stripArchiveExtension(file.getPath()), true,
                                    new OnZipListener() {
                                        @Override
                                        public void onZipStart(ZipProgress zipProgress) {
                                            LogUtils.i("解压缩开始");

                                            if (getView() != null) {
                                                getView().onZipStart(zipProgress);
                                            }

                                        }

                                        @Override
                                        public void onZipping(ZipProgress zipProgress) {
                                            float percent = zipProgress.percent;
                                            LogUtils.i("解压缩：" + percent);
                                            // extra2 holds the list position stored when the task
                                            // was set up, so the view can tell which row to
                                            // update. The cast needs extra2 to be an Integer.
                                            zipProgress.position = (Integer) progress.extra2;
                                            if (getView() != null) {
                                                getView().onZipping(zipProgress);
                                            }

                                        }

                                        @Override
                                        public void onZipError(ZipProgress zipProgress,
                                                               ZipException exception) {
                                            AnalyticsUtils.trackEventWithPairs(
                                                    "946f12bbcf284cc2a16ecf29cca39ae7",
                                                    "DownloadStatus",
                                                    tableBean.getUnitCode().concat("-专项试题解压失败"));
                                            zipProgress.position = (Integer) progress.extra2;
                                            // Removing the task and its file on a failed
                                            // extraction lets the next download of this unit start
                                            // from nothing.
                                            DownloadTask task =
                                                    OkDownload.getInstance().getTask(progress.tag);
                                            task.remove(true);
                                            if (getView() != null) {
                                                getView().onZipError(zipProgress);
                                            }

                                        }

                                        @Override
                                        public void onZipFinish(ZipProgress zipProgress) {
                                            LogUtils.i("解压缩完成");
                                            AnalyticsUtils.trackEventWithPairs(
                                                    "946f12bbcf284cc2a16ecf29cca39ae7",
                                                    "DownloadStatus",
                                                    tableBean.getUnitCode().concat("-专项试题解压完成"));
                                            // This local file shadows the downloaded archive
                                            // parameter. Its last-modified time is saved under its
                                            // path before the file at that path is deleted.
                                            String filePath = zipProgress.filePath;
                                            File file = new File(filePath);
                                            if (file.exists()) {
                                                long lastModified = file.lastModified();
                                                LogUtils.i("修改时间的地址：" + filePath +
                                                        "记录修改时间：" + lastModified);
                                                AppUtils.putLastModifyTime(filePath, lastModified);
                                            }
                                            zipProgress.position = (Integer) progress.extra2;
                                            FileHelper.deleteFile(file.getPath());
                                            if (getView() != null) {
                                                getView().onZipFinish(zipProgress);
                                                // The view receives the File built from
                                                // zipProgress.filePath, not the downloaded archive.
                                                getView().onFinish(file, progress);
                                            }

                                        }
                                    });
                            zipFileController.start();
                        } catch (Exception e) {
                            // If building or starting the zip task throws, the task and its
                            // downloaded file are removed.
                            e.printStackTrace();
                            OkDownload.getInstance().getTask(progress.tag).remove(true);
                        } finally {
                            try {
                                if (getView() != null) {
                                    OkDownload.getInstance().getTask(progress.tag)
                                            .unRegister(progress.tag);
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
        // These values are set before save() so the stored record keeps them. extra1 is the unit
        // code, extra2 the list position read back in the zip callbacks, and extra3 the file hash.
        task.folder(getRootPath(ucode, itemID))
                .fileName(tableBean.getUnitCode().concat(".zip"))
                .extra1(tableBean.getUnitCode())
                .extra2(position)
                .extra3(tableBean.getFileHash())
                .save();
        String folder = task.progress.folder;
        // Deletes any earlier extraction, the task folder plus the unit code, so old content does
        // not remain beside the new download.
        String concat = folder.concat(tableBean.getUnitCode());
        IOUtils.delFileOrFolder(concat);
        // A task left in ERROR or FINISH is restarted so the unit downloads again; new or paused
        // tasks use start().
        if (task.progress.status == Progress.ERROR || task.progress.status == Progress.FINISH) {
            task.restart();
        } else {
            task.start();
        }
        if (!downloadTagList.contains(tag)) {
            downloadTagList.add(tag);
        }
    }

    private String getRootPath(String ucode, String bookCode) {
        // The folder comes from ListenConstant.getDownloadPath with ucode and the current itemID.
        return ListenConstant.getDownloadPath(ucode, bookCode);
    }

    /**
     * 暂停正在下载的所有任务
     */
    public void pauseCurrentAllTask() {
        // Pauses each tracked task that still exists and detaches its listener; tags with no task
        // are skipped. The list is then emptied, so any later onPause has nothing left to remove.
        for (String tag : downloadTagList) {
            DownloadTask task = OkDownload.getInstance().getTask(tag);
            if (task != null) {
                task.pause();
                task.unRegister(tag);
            }
        }
        downloadTagList.clear();
        downloadTagList = new ArrayList<>();

    }
}
