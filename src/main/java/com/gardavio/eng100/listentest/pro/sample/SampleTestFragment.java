/*
 * Shows the download and unzip state of one book and starts its download when the fragment
 * finishes loading. initOnce reads the book from the arguments, initPresenter wires a
 * BookDownloadPresenter to this view, and onLoadComplete checks any existing OkDownload task for
 * the book, draws its state, then calls startDownload to hand the book to the presenter. The
 * presenter's callbacks (the BookDownloadView methods) then update the progress ring and text. The
 * redownload button removes the task and runs onLoadComplete again, so the same path restarts from
 * a clean state.
 */
package com.gardavio.eng100.listentest.pro.sample;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.bean.eventbus.EventActionDownload;
import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.zip.ZipProgress;
import com.gardavio.eng100.base.view.CircleProgressView;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.BookInfo;
import com.gardavio.eng100.listentest.pro.book.download.BookDownloadView;
import com.gardavio.eng100.listentest.pro.book.presenter.BookDownloadPresenter;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class SampleTestFragment extends BaseFragment implements BookDownloadView {

    private CircleProgressView progressView;
    private TextView fractionView;
    private Button   redownloadButton;

    /**
     * Read once in initOnce. It also holds the latest ZipProgress from the unzip callbacks, which
     * is how onLoadComplete restores the unzip state when it runs again.
     */
    private BookInfo.TableBean bookInfo;

    private boolean needsRedownload = false; //如果图书的fileHash出现问题，需要重新下载

    private BookDownloadPresenter presenter;

    @Override
    protected void initView(View root) {

        progressView = root.findViewById(R.id.downloadView);
        fractionView = root.findViewById(R.id.tvFraction);
        redownloadButton = root.findViewById(R.id.btnRedownload);

        // The redownload button stays hidden until there is no network, the download fails or
        // unzipping fails.
        progressView.setShowArrow(false);
        redownloadButton.setOnClickListener(this);
        redownloadButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDataLoaded() {

    }

    @Override
    protected void onLoadComplete() {

        // A missing book stops here, before any task lookup or download starts.
        if (bookInfo == null) {
            showMessage(null, "数据错误！");
            return;
        }
        // The book code is the key for both the OkDownload task lookup and the DownloadManager
        // record in startDownload.
        String bookCode = bookInfo.getBookCode();
        DownloadTask task = OkDownload.getInstance().getTask(bookCode);
        if (task != null) {
            ZipProgress zipProgress = bookInfo.getZipProgress();
            String fileHash = bookInfo.getFileHash();
            // 记录的fileHash为空或者和图书的fileHash不匹配，那么这本书需要重新下载
            String oldFileHash = (String) task.progress.extra3;
            // A blank book hash never forces a redownload. Otherwise a missing or different stored
            // hash does: with fileHash "a1" and extra3 null or "b2", the status becomes ERROR.
            if (!TextUtils.isEmpty(fileHash) && (TextUtils.isEmpty(oldFileHash) || (!TextUtils.isEmpty(oldFileHash) && !fileHash.equals(oldFileHash)))) {
                // This overwrites the status on the task's progress object so that the switch
                // below takes the ERROR branch.
                task.progress.status = Progress.ERROR;
                needsRedownload = true;
            }
            // Applies only when no unzip is recorded. A finished download whose common directory
            // check fails is also treated as an error.
            if (task.progress.status == Progress.FINISH && (zipProgress == null) && !AppUtils.isCommonDirLastModifySame(bookCode)) {
                task.progress.status = Progress.ERROR;
                needsRedownload = true;
            }

            // Read after the two checks above, so it reflects any forced ERROR.
            int status = task.progress.status;
            float fraction = task.progress.fraction;

            switch (status) {
                //下载已经完成，文件解压
                case Progress.FINISH:
                    if (zipProgress != null) {
                        // Any state other than these four leaves the text and ring unchanged.
                        switch (zipProgress.state) {
                            case 160:
                                LevelLogger.info("ZIP_NONE");
                                fractionView.setText("等待解压");
                                break;
                            case 41217:
                                LevelLogger.info("ZIP_ZIPPING");
                                progressView.setVisibility(View.VISIBLE);
                                progressView.setProgress(zipProgress.progress, true);
                                break;
                            case 41218:
                                LevelLogger.info("ZIP_ERROR");
                                progressView.setVisibility(View.VISIBLE);
                                fractionView.setText("下载失败");
                                break;
                            case 41219:
                                LevelLogger.info("ZIP_FINISH");
                                // Clearing the record means the next onLoadComplete treats the
                                // book as finished with nothing to unzip, and the directory check
                                // above applies again.
                                bookInfo.setZipProgress(null);
                                progressView.setVisibility(View.VISIBLE);
                                fractionView.setText("解压完成");
                                break;
                        }
                    } else {
                        progressView.setVisibility(View.VISIBLE);
                    }
                    break;
                //如果下载完成时没执行目录更新，或者改变fileHash重下，再次进来时会执行该下载状态
                case Progress.ERROR:
                    progressView.setVisibility(View.VISIBLE);
                    break;
                //正在下载中
                case Progress.LOADING:
                    progressView.setVisibility(View.VISIBLE);
                    progressView.stopLoading();
                    progressView.setProgress(fraction, true);
                    // The float is printed as is, so a fraction of 0.5 shows "50.0%", unlike the
                    // whole numbers from onDownloadProgress.
                    fractionView.setText(String.valueOf(fraction * 100).concat("%"));
                    break;
                case Progress.PAUSE://暂停下载
                    progressView.setVisibility(View.VISIBLE);
                    progressView.stopLoading();
                    progressView.setProgress(fraction, false);
                    fractionView.setText(String.valueOf(fraction * 100).concat("%"));
                    break;
                case Progress.WAITING://等待下载
                    progressView.setVisibility(View.VISIBLE);
                    progressView.startLoading();
                    fractionView.setText(String.valueOf(0).concat("%"));
                    break;
                case Progress.NONE:
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setProgress(0, true);
                    fractionView.setText(String.valueOf(0).concat("%"));
                    break;
                default:
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setProgress(0, true);
                    break;
            }
        } else {
            // With no task the ring starts at zero, and startDownload below creates the download.
            progressView.setVisibility(View.VISIBLE);
            progressView.setProgress(0, true);
        }
        // Reached on every path after the null check, including finished downloads.
        startDownload(progressView);
    }

    /**
     * 开始或继续下载图书，没有网络时显示重新下载按钮
     *
     * @param downloadView 用户看到的下载按钮
     */
    private void startDownload(View downloadView) {
        String bookCode = bookInfo.getBookCode();
        // Null when the book has never been recorded. It is then passed on as null.
        Progress progress = DownloadManager.getInstance().get(bookCode);
        if (progress != null && progress.status == Progress.FINISH) {
            // A finished download goes to the presenter even without a network, so it can still be
            // handled offline.
            presenter.onDownloadClicked(downloadView, progress, bookInfo, 0, userId);
        } else if (NetworkUtils.isNetworkConnected()) {
            presenter.onDownloadClicked(downloadView, progress, bookInfo, 0, userId);
        } else {
            // hostActivity and userId are inherited from BaseFragment.
            hostActivity.showMessage(null, "请连接网络后再下载！");
            redownloadButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            //点击重新下载
            case R.id.btnRedownload:
                String bookCode = bookInfo.getBookCode();
                DownloadTask task = OkDownload.getInstance().getTask(bookCode);
                if (task != null) {
                    // With true, OkDownload removes the task and deletes its downloaded file, so
                    // onLoadComplete below finds no task and starts from zero.
                    task.remove(true);
                }
                redownloadButton.setVisibility(View.GONE);
                onLoadComplete();
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_test_sample;
    }

    @Override
    protected void initOnce() {
        // The key must match the one the caller puts in the arguments, or bookInfo stays null.
        bookInfo = getArguments().getParcelable("bookInfo");
    }

    @Override
    protected void initPresenter() {
        presenter = new BookDownloadPresenter(hostActivity);
        presenter.setTitle(getClass().getName());
        // Attaching this fragment as the view routes the presenter's download and unzip callbacks
        // to the methods below.
        attachPresenter(presenter, this);
    }





    @Override
    public void onDownloadProgress(Progress progress) {
        float fraction = progress.fraction;
        progressView.setProgress(fraction, true);
        // The cast truncates, so 0.456 shows "45%".
        fractionView.setText(String.valueOf((int) (fraction * 100)).concat("%"));
    }

    @Override
    public void onDownloadFinished(File folder, Progress progress) {
        float fraction = progress.fraction;
        progressView.setProgress(fraction, true);
        // The text is fixed at 100% whatever fraction the final progress carries.
        fractionView.setText(String.valueOf(100).concat("%"));
    }

    @Override
    public void onDownloadSuccess(Progress progress) {
        // BookDownloadPresenter reports a failed download here, after removing its task.
        fractionView.setText("下载失败");
        redownloadButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDownloadError(Progress progress) {

    }

    @Override
    public void onUnzipStart(ZipProgress zipProgress) {
        fractionView.setText("等待解压");
    }

    @Override
    public void onUnzipSuccess(ZipProgress zipProgress) {
        // Stored so that a later onLoadComplete can show the unzip result.
        bookInfo.setZipProgress(zipProgress);
        progressView.setProgress(zipProgress.progress, true);
        fractionView.setText("解压完成");
        // Posts on the default EventBus so that other subscribers learn the book is ready.
        EventBus.getDefault().post(new EventActionDownload(0));
    }

    @Override
    public void onUnzipError(ZipProgress zipProgress) {
        redownloadButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUnzipProgress(ZipProgress zipProgress) {
        // Keeps the latest unzip state on the book for onLoadComplete.
        bookInfo.setZipProgress(zipProgress);
        progressView.setProgress(zipProgress.progress, true);
    }

    @Override
    public void onItemClick(View itemView, int position) {

    }

    @Override
    public void onDownloadRetry() {

    }
}
