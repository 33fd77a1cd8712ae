/*
 * Drives the download-and-unpack cycle for listening test papers shown in a list. A click goes to
 * handleDownloadClick. It either opens an item that is already unpacked or calls loadQuestions.
 * loadQuestions fetches the paper's metadata, stores it through StudyRecordDao and then calls
 * startDownload. startDownload's OkDownload task saves the zip, unpacks it on an UnzipThread and
 * marks its Progress status 7. Every stage reports to the DownloadView and updates the row's
 * TableBean, both its loading flag and its ZipProgress. pendingTags holds the tags of downloads
 * started here so that pauseDownload and pauseAll can pause them.
 */
package com.gardavio.eng100.listentest.pro.sample.presenter;

import android.database.sqlite.SQLiteFullException;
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
import com.gardavio.eng100.base.constant.AppDirs;
import com.gardavio.eng100.base.db.StudyRecordDao;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AnalyticsUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.base.utils.zip.UnzipThread;
import com.gardavio.eng100.base.utils.zip.ZipException;
import com.gardavio.eng100.base.utils.zip.ZipProgress;
import com.gardavio.eng100.base.utils.zip.ZipProgressListener;
import com.gardavio.eng100.listentest.bean.QuestionInfo;
import com.gardavio.eng100.listentest.bean.SampleInfo;
import com.gardavio.eng100.listentest.pro.sample.api.QuestionPaperApi;
import com.gardavio.eng100.listentest.pro.sample.view.DownloadView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadPresenter extends ActivityPresenter<DownloadView> {
    /**
     * Tags of downloads this presenter has started. The contains() checks keep each tag once, so
     * the list behaves like an ordered set. pauseDownload removes a tag; pauseAll iterates the
     * list but leaves its entries in place.
     */
    private List<String> pendingTags = new ArrayList<>();

    private final QuestionPaperApi repository;

    public DownloadPresenter(AppCompatActivity activity) {
        super(activity);

        repository = new QuestionPaperApi();
        // Sets the core size of the shared OkDownload thread pool to three. The setting belongs to
        // the OkDownload singleton, not to this presenter instance.
        OkDownload.getInstance().getThreadPool().setCorePoolSize(3);
        // Rebuilds DownloadTask objects from every Progress row OkDownload keeps in its database.
        // This lets the getTask(tag) lookups throughout this class find tasks saved in earlier
        // sessions.
        OkDownload.restore(DownloadManager.getInstance().getAll());
    }

    /**
     * Joins the listening book directory, a separator, the book code, "/Subject" and a final
     * separator. With base "D" and bookCode "B1" on Android the result is "D/B1/Subject/".
     * startDownload passes the row's own book code here, not its bookCode argument.
     */
    private String buildFolder(String bookCode) {
        return AppDirs.listenUploadBookDir.concat(File.separator).concat(bookCode).concat("/Subject").concat(File.separator);
    }

    /**
     * 处理下载点击事件
     *
     * @param download  progress信息
     * @param userId    用户Id
     * @param paperType 卷类型
     * @param bookCode  教材编号
     * @param table     试题对象
     * @param index     试题索引
     */
    public void handleDownloadClick(View view, Progress download, String userId, String paperType, String bookCode, SampleInfo.TableBean table, int index, String highLight) {
        // Decision order: no record or an ERROR record reloads, and a changed file hash drops the
        // old task and reloads. A FINISH record is also dropped and reloaded. Status 7, written
        // after unpacking, opens the item. Any other status goes through loadQuestions, which ends
        // in startDownload.
        if (download != null) {
            if (download.status == Progress.ERROR) {
                loadQuestions(view, index, download, userId, paperType, bookCode, table, highLight);
            } else {
                String newHash = table.getFileHash();
                // The hash saved as extra3 when the task was created is compared with the one now
                // on the row. Old "a1" with new "b2" reloads, and an empty old hash with new "b2"
                // reloads. An empty new hash skips the check whatever the old value is.
                String oldHash = (String) download.extra3;
                if (!TextUtils.isEmpty(newHash) && (TextUtils.isEmpty(oldHash) || (!TextUtils.isEmpty(oldHash) && !newHash.equals(oldHash)))) {
                    DownloadTask task = OkDownload.getInstance().getTask(download.tag);
                    if (task != null) {
                        // remove(true) also deletes the downloaded file, so the next download does
                        // not resume from the outdated archive.
                        task.remove(true);
                    }
                    loadQuestions(view, index, download, userId, paperType, bookCode, table, highLight);
                    return;
                }

                // FINISH means the archive arrived but the unpack step never wrote status 7. The
                // archive is discarded and fetched again rather than unpacked from here.
                if (download.status == Progress.FINISH) {
                    DownloadTask task = OkDownload.getInstance().getTask(download.tag);
                    if (task != null) {
                        task.remove(true);
                    }
                    loadQuestions(view, index, download, userId, paperType, bookCode, table, highLight);
                } else if (download.status == 7) {
                    // 7：解压缩已完成
                    if (getView() != null) {
                        // This is the only branch that opens content without a network request
                        // first.
                        getView().onItemClick(view, index);
                    }
                } else {
                    loadQuestions(view, index, download, userId, paperType, bookCode, table, highLight);
                }
            }
        } else {
            loadQuestions(view, index, download, userId, paperType, bookCode, table, highLight);
        }
    }

    /**
     * The task is paused only while it is loading or waiting. The pause is reported to the view
     * through onDownloadError. The tag leaves pendingTags even when the task was in another state
     * or was not found.
     */
    public void pauseDownload(Progress download) {
        if (download != null) {
            if (download.status == Progress.LOADING || download.status == Progress.WAITING) {
                DownloadTask task = OkDownload.getInstance().getTask(download.tag);
                if (task != null) {
                    task.pause();
                    if (getView() != null) {
                        getView().onDownloadError(download);
                    }

                    // After unregistering, any later callbacks for this tag no longer reach the
                    // listener that startDownload attached.
                    task.unRegister(download.tag);
                }
            }

            String tag = download.tag;
            if (pendingTags.contains(tag)) {
                pendingTags.remove(tag);
            }
        }
    }

    /**
     * Creates the task through the repository, configures folder, file name and extras, saves it,
     * and clears the old unpacked directory. It then resets the row's ZipProgress and starts or
     * restarts the task. loadQuestions wraps this call in a catch for SQLiteFullException because
     * the task is written to OkDownload's database here.
     */
    public void startDownload(String url, SampleInfo.TableBean table, String userId, int position, String paperType, String bookCode, String highLight) {
        String qCode = table.getQCode();
        String subjectCode = table.getBookCode();
        // Example: userId "u1" and qCode "Q5" give tag "u1Q5". The same user and paper always map
        // to the same tag, so handleDownloadClick and the pause methods find the task again.
        final String tag = userId.concat(qCode);

        if (!pendingTags.contains(tag)) {
            pendingTags.add(tag);
        }

        final DownloadTask downloadTask = repository.downloadQuestionPaper(
                url,
                qCode,
                userId,
                highLight,
                new DownloadListener(tag) {
                    @Override
                    public void onStart(Progress progress) {
                    }

                    @Override
                    public void onProgress(Progress progress) {
                        // Callbacks are ignored once the view is detached. The first progress
                        // update clears the loading flag that loadQuestions set.
                        if (getView() != null) {
                            LevelLogger.info("下载中。。。" + progress.fraction);
                            if (table.isLoading()) {
                                table.setLoading(false);
                            }

                            getView().onDownloadProgress(progress);
                        }
                    }

                    @Override
                    public void onError(Progress progress) {
                        // The task and its partial file are removed, but only while the view is
                        // attached. A later click then goes through the no-record branch of
                        // handleDownloadClick and fetches metadata again.
                        if (getView() != null) {
                            table.setLoading(false);
                            getView().onDownloadError(progress);
                            try {
                                DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                                if (task != null) {
                                    task.remove(true);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish(File t, Progress progress) {
                        // Unpacking starts from the finish callback. The stored status keeps its
                        // finished value until the unzip listener writes 7.
                        unzip(t, progress);
                    }

                    public void unzip(final File zip, final Progress progress) {
                        try {
                            // The archive is unpacked into the path FileHelper derives from the
                            // zip path with its archive extension stripped. start() runs the
                            // extraction apart from this callback, and the listener below reports
                            // each stage.
                            new UnzipThread(
                                    zip.getPath(),
                                    FileHelper.stripArchiveExtension(zip.getPath()),
                                    true,
                                    new ZipProgressListener() {
                                        @Override
                                        public void onStart(ZipProgress zipProgress) {
                                            LevelLogger.info("解压缩开始");
                                            // extra2 holds the list position given to
                                            // startDownload, so errorCode in every unzip callback
                                            // carries the row's position for the view.
                                            zipProgress.errorCode = (Integer) progress.extra2;

                                            table.setZipProgress(zipProgress);
                                            if (getView() != null) {
                                                getView().onUnzipStart(zipProgress);
                                            }
                                        }

                                        @Override
                                        public void onProgress(ZipProgress zipProgress) {
                                            float percent = zipProgress.progress;

                                            zipProgress.errorCode = (Integer) progress.extra2;
                                            table.setZipProgress(zipProgress);
                                            if (getView() != null) {
                                                getView().onUnzipProgress(zipProgress);
                                            }
                                        }

                                        @Override
                                        public void onError(ZipProgress zipProgress, ZipException e) {
                                            zipProgress.errorCode = (Integer) progress.extra2;
                                            table.setZipProgress(zipProgress);
                                            // A failed unpack drops the task and its archive, so
                                            // handleDownloadClick finds neither a FINISH nor a 7
                                            // record and downloads again.
                                            DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                                            if (task != null) {
                                                task.remove(true);
                                            }

                                            if (getView() != null) {
                                                getView().onUnzipError(zipProgress);
                                            }
                                        }

                                        @Override
                                        public void onFinish(ZipProgress zipProgress) {
                                            LevelLogger.info("解压缩完成");
                                            AppUtils.getQDir(subjectCode, qCode);

                                            zipProgress.errorCode = (Integer) progress.extra2;
                                            //解压缩完成之后
                                            DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                                            // Status 7 is the marker handleDownloadClick checks to
                                            // open an item without downloading. updateDatabase
                                            // persists it so it survives OkDownload.restore on the
                                            // next launch. The write is skipped if no task is
                                            // registered under the tag.
                                            progress.status = 7;
                                            if (task != null) {
                                                task.updateDatabase(progress);
                                            }

                                            table.setZipProgress(zipProgress);
                                            // The zip is deleted only after status 7 is stored.
                                            FileHelper.deleteFile(zip.getPath());

                                            if (getView() != null) {
                                                getView().onUnzipSuccess(zipProgress);

                                                getView().onDownloadFinished(zip, progress);

                                                String title = table.getTitleText();
                                                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(bookCode)) {
                                                    // Paper type "1" sends the title with a fixed
                                                    // prefix; any other type prefixes the book code
                                                    // instead. The event is sent only with a non-empty
                                                    // title and bookCode while the view is attached.
                                                    if ("1".equals(paperType)) {
                                                        AnalyticsUtils.trackEventWithPairs("e5832ffe236e437db39c7af8a2455f61", "BookType", "真题试题".concat(title));
                                                    } else {
                                                        AnalyticsUtils.trackEventWithPairs("e5832ffe236e437db39c7af8a2455f61", "BookType", bookCode.concat(title));
                                                    }
                                                }
                                            }
                                        }
                                    }
                            ).start();
                        } catch (Exception e) {
                            // Only exceptions thrown while constructing or starting the thread
                            // land here. Failures during extraction go to the listener's onError.
                            e.printStackTrace();

                            DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                            if (task != null) {
                                task.remove(true);
                            }
                        } finally {
                            // This block runs as soon as start() returns, while extraction may
                            // still be going. It clears the loading flag and unregisters the
                            // download listener, so from here on only the unzip listener updates
                            // the row.
                            try {

                                if (getView() != null) {
                                    table.setLoading(false);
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

        String hash = table.getFileHash();
        // extra1 stores qCode, extra2 the list position and extra3 the file hash that
        // handleDownloadClick later compares. save() writes the record so restore can rebuild it
        // on the next launch.
        downloadTask.folder(buildFolder(subjectCode))
                .fileName(qCode.concat(".zip"))
                .extra1(qCode)
                .extra2(position)
                .extra3(hash)
                .save();

        // Deletes folder plus qCode, a path named like the archive without ".zip", before the new
        // download begins.
        IOUtils.delFileOrFolder(downloadTask.progress.folder.concat(qCode));
        // 记录解压缩相关信息
        ZipProgress zipProgress = new ZipProgress();
        // The row's unpack state is reset to state 160 with zero progress before any data arrives.
        zipProgress.state = 160;
        zipProgress.progress = 0f;

        table.setZipProgress(zipProgress);
        // The status is read after save(). Values 4 through 7 go through restart(), which begins
        // the file again. Any other value uses start().
        int status = downloadTask.progress.status;
        if (status != 4 && status != 5 && status != 6 && status != 7) {
            downloadTask.start();
        } else {
            downloadTask.restart();
        }
    }

    /**
     * Requests the paper's metadata, stores it locally, then starts the download. The loading flag
     * and showProgress are set both here and in onStart. section is passed on as startDownload's
     * highLight argument. Every failure branch clears the loading flag and calls
     * setItemStatus(index) when the view is attached.
     */
    public void loadQuestions(View view, int index, Progress download, String userId, String paperType, String bookCode, SampleInfo.TableBean table, String section) {

        String subjectCode = table.getBookCode();
        String paperCode = table.getQCode();
        table.getTitleText();
        String paperName = table.getTitleAudio();
        String literalName = table.getTitleText();
        String version = table.getVersion();
        if (getView() != null) {
            table.setLoading(true);
            getView().showProgress(index);
        }

        repository.getQuestionData(userId, paperCode, section, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                BaseInfo baseInfo = JsonHelper.fromJson(response.body(), BaseInfo.class);
                String code = baseInfo.getCode();
                if ("0000".equals(code)) {
                    String data = baseInfo.getData();
                    QuestionInfo qsInfo = JsonHelper.fromJson(data, QuestionInfo.class);

                    StudyRecordDao studyRecordDao = new StudyRecordDao(AndroidUtils.getAppContext());

                    // An empty version or "1" stores the whole data string through
                    // saveSampleTitle. Any other version, for example "2", stores the questionData
                    // and audioData fields separately together with the version.
                    if (TextUtils.isEmpty(version) || "1".equals(version)) {
                        studyRecordDao.saveSampleTitle(
                                paperCode,
                                paperName,
                                literalName,
                                userId,
                                paperType,
                                subjectCode,
                                bookCode,
                                data
                        );
                    } else {
                        String questionData = qsInfo.getQuestionData();
                        String audioData = qsInfo.getAudioData();

                        studyRecordDao.saveSampleAudio(
                                paperCode,
                                userId,
                                paperType,
                                subjectCode,
                                version,
                                questionData,
                                audioData
                        );
                    }

                    String url = qsInfo.getDownLoadFileUrl();
                    try {

                        // The download begins only after the metadata has been written.
                        startDownload(url, table, userId, index, paperType, bookCode, section);

                    } catch (SQLiteFullException e) {
                        // The toast appears only when the message contains the disk-full text, but
                        // the row is reset either way.
                        e.printStackTrace();
                        String exp = e.getMessage();
                        if (exp != null && exp.contains("database or disk is full")) {
                            ToastUtils.showShortToast("手机磁盘空间不足，无法下载试题！");
                        }
                        if (getView() != null) {
                            table.setLoading(false);
                            getView().setItemStatus(index);
                        }
                    }
                } else if ("9001".equals(code)) {
                    // Code "9001" resets the row after hideLoading4 without showing the server's
                    // msg, unlike other non-"0000" codes.
                    if (getView() != null) {
                        getView().hideLoading4();
                        table.setLoading(false);
                        getView().setItemStatus(index);
                    }
                } else {
                    String msg = baseInfo.getMsg();
                    if (getView() != null) {
                        getView().showMessage(msg);
                        table.setLoading(false);
                        getView().setItemStatus(index);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    table.setLoading(false);
                    getView().setItemStatus(index);
                }
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                if (getView() != null) {
                    table.setLoading(true);
                    getView().showProgress(index);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Pauses and detaches each task started here, skipping tags whose task is no longer
     * registered. The tags stay in pendingTags, so a later call visits them again.
     */
    public void pauseAll() {
        for (String tag : pendingTags) {
            DownloadTask task = OkDownload.getInstance().getTask(tag);
            if (task != null) {
                task.pause();
                task.unRegister(tag);
            }
        }
    }
}
