/*
 * Fetches a per-user list of file URLs through DownloadUserFileApi and then downloads those files
 * one at a time with OkDownload, reporting each stage to a WordListView. Control runs from
 * loadUrls through fetchUrlList, which parses the reply and starts downloadFile at currentIndex.
 * The download listener's onFinish and 404 branch advance currentIndex and call downloadFile
 * again, so the files form a sequential chain that ends in onDownloadSuccess. urlList,
 * currentIndex, retryCount and downloadTask are shared by all these callbacks, and each task is
 * removed before the next is requested under the same tag. unzipFile extracts an archive into the
 * user's data folder and deletes it.
 */
package com.gardavio.eng100.word.pro.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonArray;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.bean.BaseInfo;
import com.gardavio.eng100.base.ui.ActivityPresenter;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.zip.UnzipThread;
import com.gardavio.eng100.base.utils.zip.ZipException;
import com.gardavio.eng100.base.utils.zip.ZipProgress;
import com.gardavio.eng100.base.utils.zip.ZipProgressListener;
import com.gardavio.eng100.word.bean.UrlData;
import com.gardavio.eng100.word.data.Dir;
import com.gardavio.eng100.word.pro.api.DownloadUserFileApi;
import com.gardavio.eng100.word.pro.view.WordListView;

import java.io.File;
import java.util.List;

public class DownloadPresenter extends ActivityPresenter<WordListView> {
    private final DownloadUserFileApi dataModel;
    private DownloadTask downloadTask;
    /**
     * Fixed tag given both to the OkDownload task and to its listener, so every file in the chain
     * uses the same tag.
     */
    private String downloadTag = "com.gardavio.eng100.word_downloadAsyncTag";
    /**
     * Replaced by each successful list fetch and read by the listener callbacks to find the next
     * URL.
     */
    private List<UrlData> urlList;
    /**
     * Position of the file being downloaded; it outlives a single loadUrls call, so a failed run
     * resumes at the file that failed.
     */
    private int currentIndex = 0;
    /**
     * Attempt counter for the current file, starting at 1 and reset to 1 only when a file
     * finishes.
     */
    int retryCount = 1;

    public DownloadPresenter(AppCompatActivity activity) {
        super(activity);
        dataModel = new DownloadUserFileApi();
    }

    /**
     * Entry point: without a connection it only reports the error to an attached view and never
     * calls the API.
     */
    public void loadUrls(String tel, String pwd) {
        if (NetworkUtils.isNetworkConnected()) {
            fetchUrlList(tel, pwd);
        } else if (getView() != null) {
            getView().onSyncError("请检查网络！");
        }
    }

    private void fetchUrlList(String tel, String pwd) {
        dataModel.downloadUserFile(tel, pwd, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                LevelLogger.info(body);
                BaseInfo baseInfo = JsonHelper.fromJson(body, BaseInfo.class);
                String code = baseInfo.getCode();
                if ("0000".equals(code)) {
                    JsonArray dataArr = baseInfo.getDataArr();
                    urlList = JsonHelper.fromJsonArray(dataArr, UrlData.class);
                    // A null or empty list skips downloading and reports success straight away.
                    if (urlList != null && urlList.size() > 0) {
                        // currentIndex is kept, so a later call starts from the index the previous
                        // run reached, unless that index is past the end of the list.
                        if (currentIndex >= urlList.size()) {
                            currentIndex = 0;
                        }
                        UrlData urlData = urlList.get(currentIndex);
                        // The first download is started before the view is told onDownloadStart;
                        // later files are chained from the listener.
                        downloadFile(tel, urlData);
                        if (getView() != null) {
                            getView().onDownloadStart();
                        }
                    } else if (getView() != null) {
                        getView().onDownloadSuccess();
                    }
                } else if ("0001".equals(code)) {
                    if (getView() != null) {
                        getView().onDownloadSuccess();
                    }
                } else {
                    if (getView() != null) {
                        getView().onSyncError(baseInfo.getMsg());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (getView() != null) {
                    getView().onSyncError("请检查网络！");
                }
            }
        });
    }

    private void downloadFile(String tel, UrlData urlData) {

        LevelLogger.info("NetWordAsyncUrl", urlData.getUrl());
        GetRequest<File> request = OkGo.get(urlData.getUrl());
        // The saved file keeps the name FileHelper.lastPathSegment takes from the URL; only the
        // parent folder of the path Dir.getPropUrl builds is used.
        String fileName = FileHelper.lastPathSegment(urlData.getUrl());
        String propUrl = Dir.getPropUrl(tel, fileName);
        File file = new File(propUrl);
        downloadTask = OkDownload.request(downloadTag, request);
        downloadTask.folder(file.getParent())
                .fileName(fileName)
                .save()
                .register(new DownloadListener(downloadTag) {
                    // Only the start of each file reaches the view; byte-level progress in
                    // onProgress is ignored.
                    @Override
                    public void onStart(Progress progress) {
                        if (getView() != null) {
                            getView().onDownloadProgress(progress.fileName, urlData.getDescript(), currentIndex + 1 / urlList.size());
                        }
                    }

                    @Override
                    public void onProgress(Progress progress) {

                    }

                    // A missing file (404) is skipped; other errors are retried up to three times.
                    @Override
                    public void onError(Progress progress) {
                        // After a 404 the chain still reaches onDownloadSuccess if the missing
                        // file was the last one.
                        if (progress.responseCode == 404) {
                            downloadTask.remove();
                            currentIndex++;
                            if (currentIndex < urlList.size()) {
                                downloadFile(tel, urlList.get(currentIndex));
                            } else {
                                if (getView() != null) {
                                    getView().onDownloadSuccess();
                                }
                            }
                        } else if (retryCount < 3) {
                            retryCount++;
                            downloadTask.restart();
                        } else {
                            if (getView() != null) {
                                getView().onSyncError("请检查网络！");
                                getView().onDownloadFailed();
                            }
                        }
                    }

                    @Override
                    public void onFinish(File file, Progress progress) {
                        onDownloadComplete(file, progress);
                    }

                    // Example with three URLs: files 0, 1 and 2 finish, currentIndex becomes 3 and
                    // success is reported; the next run sees 3 >= 3 and restarts at 0.
                    public void onDownloadComplete(File file, Progress progress) {
                        LevelLogger.info("AsyncServicePresenter", "同步下载完成！");
                        // Resetting here gives the next file its own full set of attempts.
                        retryCount = 1;
                        // remove() drops the finished task so the shared tag is free for the next
                        // file, while leaving the downloaded file on disk, unlike remove(true) in
                        // unzipFile.
                        downloadTask.remove();
                        currentIndex++;
                        if (currentIndex < urlList.size()) {
                            downloadFile(tel, urlList.get(currentIndex));
                        } else {
                            if (getView() != null) {
                                getView().onDownloadSuccess();
                            }
                        }
                    }

                    @Override
                    public void onRemove(Progress progress) {

                    }
                });
        downloadTask.start();
    }

    /**
     * Extracts into root_path/tel/data/; the archive path comes from the caller.
     */
    private void unzipFile(String tel, final String filePath) {
        File dirs = new File(Dir.root_path.concat(File.separator).concat(tel).concat(File.separator).concat(Dir.data).concat(File.separator));
        String targetPath = dirs.getPath();
        UnzipThread unzipThread = new UnzipThread(filePath, targetPath, false, new ZipProgressListener() {
            @Override
            public void onStart(ZipProgress zipProgress) {
                LevelLogger.info("解压缩开始");
            }

            @Override
            public void onProgress(ZipProgress zipProgress) {
                LevelLogger.info("AsyncServicePresenter", "解压中。。。");
            }

            @Override
            public void onFinish(ZipProgress zipProgress) {
                LevelLogger.info("AsyncServicePresenter", "解压中完成");
                // Uses whatever task downloadTask holds when extraction ends, deleting it with its
                // file before the archive path is deleted too.
                downloadTask.remove(true);
                FileHelper.deleteFile(filePath);
                if (getView() != null) {
                    getView().onDownloadSuccess();
                }
            }

            @Override
            public void onError(ZipProgress zipProgress, ZipException e) {
                if (getView() != null) {
                    getView().onDownloadFailed();
                }
            }
        });
        unzipThread.start();
    }
}
