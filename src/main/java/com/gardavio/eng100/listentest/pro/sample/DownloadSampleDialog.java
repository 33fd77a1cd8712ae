/*
 * Shows a modal progress dialog that makes sure a book's shared audio and one sample's audio are
 * on the device, then reports the result to a DownloadActionListener. initData reads the arguments
 * and starts checkAndDownload. Unless the book type is "1", the book package is handled first
 * (stage 1) through BookDownloadPresenter, and its successful unzip moves on to the sample package
 * (stage 2) through DownloadPresenter. An existing OkDownload task is reused when its stored hash
 * matches and its status is 7, and removed when the hash differs or its status is ERROR or FINISH.
 * Errors show a retry text and report false; tapping that text reruns the whole check.
 */
package com.gardavio.eng100.listentest.pro.sample;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.ui.BaseDialogFragment;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.base.utils.zip.ZipProgress;
import com.gardavio.eng100.base.view.CircleProgressView;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.BookInfo;
import com.gardavio.eng100.listentest.bean.SampleInfo;
import com.gardavio.eng100.listentest.pro.book.download.BookDownloadView;
import com.gardavio.eng100.listentest.pro.book.presenter.BookDownloadPresenter;
import com.gardavio.eng100.listentest.pro.sample.presenter.DownloadPresenter;
import com.gardavio.eng100.listentest.pro.sample.view.DownloadView;

import java.io.File;

public class DownloadSampleDialog extends BaseDialogFragment implements BookDownloadView, DownloadView {

    private CircleProgressView progressView;
    private TextView fractionText;
    private TextView downloadText;
    private Button cancelButton;

    /**
     * All of these are filled from the arguments in initData; bookCode is also the OkDownload tag
     * of the book task.
     */
    private String bookCode, sampleCode, bookFileUrl, bookFileHash, bookTitle, sampleFileHash, titleAudio, titleText, bookType;
    private BookDownloadPresenter bookDownloadPresenter;
    private DownloadPresenter sampleDownloadPresenter;
    private String deviceToken, uCode, version;
    private int position;
    /**
     * Holds 1 while the book's shared audio is handled and 2 while the sample audio is.
     * onUnzipSuccess and onUnzipError branch on it to choose the next step or the task to delete.
     */
    private int downloadStage = 1;
    /**
     * Gates the status-text tap in onClick. checkAndDownload sets it, so after initData a tap
     * always restarts the check.
     */
    private boolean retryEnabled = false;
    private DownloadActionListener listener;
    private int actionType;

    @Override
    protected void initView(Dialog dialog) {
        progressView = (CircleProgressView) dialog.findViewById(R.id.downloadView);
        fractionText = (TextView) dialog.findViewById(R.id.tvFraction);
        downloadText = (TextView) dialog.findViewById(R.id.tvDownload);
        cancelButton = (Button) dialog.findViewById(R.id.btnCancelDownload);
        cancelButton.setOnClickListener(this);
        progressView.setShowArrow(false);
        // The status text doubles as the retry button, so both views route their clicks to
        // onClick.
        downloadText.setOnClickListener(this);
    }

    @Override
    protected Dialog createDialog() {
        Dialog dialog = new Dialog(activity, R.style.BackWindowDialog_style);
        // A ColorDrawable with no color is transparent, which leaves only the layout's own
        // background visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_sample);
        dialog.setCanceledOnTouchOutside(false);

        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.windowAnimations = R.style.Dialog_Bottom_Animator;
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);
        return dialog;
    }

    @Override
    protected void initData() {
        // getArguments must not be null here. Missing int keys read as 0 and missing strings as
        // null.
        Bundle bundle = getArguments();
        bookCode = bundle.getString("BookCode");
        sampleCode = bundle.getString("SampleCode");
        bookFileUrl = bundle.getString("BookFileUrl");
        bookFileHash = bundle.getString("BookFileHash");
        bookTitle = bundle.getString("BookTitle");
        sampleFileHash = bundle.getString("SampleFileHash");
        titleAudio = bundle.getString("TitleAudio");
        titleText = bundle.getString("TitleText");
        bookType = bundle.getString("BookType");

        position = bundle.getInt("Position");
        deviceToken = bundle.getString("DeviceToken");
        uCode = bundle.getString("UCode");
        actionType = bundle.getInt("ActionType");
        version = bundle.getString("Version");
        // Runs last so the download starts with all arguments in place. It also needs the views
        // and presenters from initView and initPresenter.
        checkAndDownload();
    }

    private void checkAndDownload() {
        retryEnabled = true;
        // Book type "1" skips the shared audio stage and goes straight to the sample audio.
        if ("1".equals(bookType)) {
            downloadSampleAudio();
        } else {
            DownloadTask bookDownloadTask = OkDownload.getInstance().getTask(bookCode);
            if (bookDownloadTask != null) {
                String version = (String) bookDownloadTask.progress.extra3;
                // Compares the expected hash with the one stored in the task's progress.extra3.
                // Example: if the hashes match and the status is 7, the sample stage starts at
                // once. If they match and the status is anything other than 7, ERROR or FINISH,
                // control falls through to a fresh book download without removing the task.
                if (AppUtils.isFileHash(bookFileHash, version) && bookDownloadTask.progress.status != Progress.ERROR
                        && bookDownloadTask.progress.status != Progress.FINISH) {
                    if (bookDownloadTask.progress.status == 7) {
                        downloadSampleAudio();
                        return;
                    }
                } else {
                    // remove(true) deletes the task together with its file, so the package is
                    // downloaded again from scratch.
                    bookDownloadTask.remove(true);
                    downloadPublicAudio();
                    return;
                }
            }
            downloadPublicAudio();
        }
    }

    private void downloadPublicAudio() {
        downloadStage = 1;
        // When offline, no presenter call is made, and the dialog stays open showing the retry
        // text.
        if (NetworkUtils.isNetworkConnected()) {
            BookInfo.TableBean bookBean = new BookInfo.TableBean();
            bookBean.setBookCode(bookCode);
            bookBean.setBookName(bookTitle);
            bookBean.setBookType(bookType);
            bookBean.setFileHash(bookFileHash);
            bookBean.setFileUrl(bookFileUrl);
            downloadText.setText("下载公共音频");
            // This dialog is attached as the presenter's view in initPresenter, so progress,
            // errors and unzip results arrive in the callbacks below.
            bookDownloadPresenter.onDownloadClicked(progressView, null, bookBean, 0, deviceToken);
        } else {
            retryEnabled = true;
            downloadText.setText("下载错误，请点击重试");
            activity.showPrompt(null, AppUtils.getNoNetworkPrompt());
        }
    }

    private void downloadSampleAudio() {
        downloadStage = 2;
        SampleInfo.TableBean sampleBean = new SampleInfo.TableBean();
        sampleBean.setBookCode(bookCode);
        sampleBean.setFileHash(sampleFileHash);
        sampleBean.setQCode(sampleCode);
        sampleBean.setTitleAudio(titleAudio);
        sampleBean.setTitleText(titleText);
        sampleBean.setVersion(version);
        // Sample tasks are keyed per user: uCode "u1" with sampleCode "S9" gives "u1S9". uCode
        // must be non-null, since concat is called on it.
        String key = uCode.concat(sampleCode);
        DownloadTask sampleDownloadTask = OkDownload.getInstance().getTask(key);
        if (sampleDownloadTask != null) {
            String storedFileHash = (String) sampleDownloadTask.progress.extra3;
            if (AppUtils.isFileHash(sampleFileHash, storedFileHash) && sampleDownloadTask.progress.status != Progress.ERROR
                    && sampleDownloadTask.progress.status != Progress.FINISH) {
                // Status 7 with a matching hash counts as already done: success is reported and
                // the dialog closes without downloading.
                if (sampleDownloadTask.progress.status == 7) {
                    if (listener != null) {
                        listener.onActionResult(true, actionType, position);
                    }
                    dismissAllowingStateLoss();
                    return;
                }
            } else {
                sampleDownloadTask.remove(true);
                downloadText.setText("下载试题音频");
                sampleDownloadPresenter.loadQuestions(progressView, position, null, uCode,
                        bookType, bookTitle, sampleBean, deviceToken);
                return;
            }
        }
        downloadText.setText("下载试题音频");
        // Reached when no task exists, or when one exists with a matching hash and a status other
        // than 7, ERROR or FINISH; in that case the existing task is left in place.
        sampleDownloadPresenter.loadQuestions(progressView, position, null, uCode, bookType,
                bookTitle, sampleBean, deviceToken);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void restoreState(Bundle bundle) {

    }

    @Override
    protected void initPresenter() {
        bookDownloadPresenter = new BookDownloadPresenter(activity);
        attachPresenter(bookDownloadPresenter, this);

        sampleDownloadPresenter = new DownloadPresenter(activity);
        attachPresenter(sampleDownloadPresenter, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Cancel only closes the dialog; onDestroyView then pauses the downloads through both
        // presenters.
        if (v.getId() == R.id.btnCancelDownload) {
            dismissAllowingStateLoss();
        } else if (v.getId() == R.id.tvDownload) {
            if (retryEnabled) {
                checkAndDownload();
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onDownloadProgress(Progress progress) {
        progressView.setProgress(progress.fraction, true);
        // The fraction is truncated, not rounded: 0.456 becomes 45 and shows as "45%".
        fractionText.setText(String.valueOf((int) (progress.fraction * 100)).concat("%"));
    }

    @Override
    public void onDownloadFinished(File file, Progress progress) {
        progressView.setProgress(progress.fraction, true);
    }

    @Override
    public void onDownloadError(Progress progress) {
        retryEnabled = true;
        downloadText.setText("下载错误，点击重试");
        try {
            // Removes the task under the failing progress's tag, whichever stage it belongs to, so
            // a retry downloads it in full. Any exception here is only printed, so the failure is
            // still reported below.
            DownloadTask downloadTask = OkDownload.getInstance().getTask(progress.tag);
            if (downloadTask != null) {
                downloadTask.remove(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listener != null) {
            // Passing false tells the listener the action failed, and the dialog stays open for a
            // retry.
            listener.onActionResult(false, actionType, position);
        }
    }

    @Override
    public void onUnzipStart(ZipProgress zipProgress) {

    }

    @Override
    public void onUnzipProgress(ZipProgress zipProgress) {

    }

    @Override
    public void onUnzipSuccess(ZipProgress zipProgress) {
        // Stage 2 finishing ends the flow, while stage 1 finishing chains into the sample
        // download. In stage 2, reporting and dismissing both happen only when a listener is set.
        if (downloadStage == 2) {
            if (listener != null) {
                listener.onActionResult(true, actionType, position);
                dismissAllowingStateLoss();
            }
        } else if (downloadStage == 1) {
            downloadSampleAudio();
        }
    }

    @Override
    public void onDownloadSuccess(Progress progress) {

    }

    @Override
    public void showProgress(int actionType) {

    }

    @Override
    public void hideLoading4() {

    }

    @Override
    public void onDownloadRetry() {
        retryEnabled = true;
        downloadText.setText("下载错误，点击重试");
        ToastUtils.showShortToast("请检查网络");
    }

    @Override
    public void showMessage(String content) {
        ToastUtils.showShortToast(content);
    }

    public void setOnDownloadActionListener(DownloadActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setItemStatus(int status) {

    }

    @Override
    public void onUnzipError(ZipProgress zipProgress) {
        retryEnabled = true;
        downloadText.setText("下载错误，点击重试");
        //解压资源错误删除任务
        try {
            // An unzip failure deletes the task of the current stage, keyed the same way as in
            // checkAndDownload and downloadSampleAudio, so the package is fetched again on retry.
            if (downloadStage == 1) {
                DownloadTask downloadTask = OkDownload.getInstance().getTask(bookCode);
                if (downloadTask != null) {
                    downloadTask.remove(true);
                }
            } else if (downloadStage == 2) {
                String key = uCode.concat(sampleCode);
                DownloadTask downloadTask = OkDownload.getInstance().getTask(key);
                if (downloadTask != null) {
                    downloadTask.remove(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.onActionResult(false, actionType, position);
        }
    }

    @Override
    public void onDestroyView() {
        // Both presenters are paused before the views go away, because their callbacks write into
        // those views.
        if (bookDownloadPresenter != null) {
            bookDownloadPresenter.pauseAllDownloads();
        }
        if (sampleDownloadPresenter != null) {
            sampleDownloadPresenter.pauseAll();
        }
        super.onDestroyView();
    }

    public interface DownloadActionListener {
        /**
         * The first argument is true on success and false on failure; actionType and position are
         * the values passed in the arguments.
         */
        void onActionResult(boolean isForDownload, int actionType, int position);
    }
}
