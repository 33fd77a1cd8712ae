/*
 * Shows a centred dialog that drives a download presenter for one sample paper and mirrors its
 * progress. initData reads the paper, ucode, device token and position from the arguments and
 * hands the paper's part to the presenter. It then calls checkAndDownload, which reuses a finished
 * OkDownload task, removes a stale or failed one, or starts a new download. Presenter callbacks
 * redraw the circle and the percent text, and the end of unzipping calls onLoadFinish. Any error
 * sets canRetry, so a tap on the status text runs checkAndDownload again.
 */
package com.wh.listen.talk.pro;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.ui.BaseDialogFragment;
import com.gardavio.eng100.base.ui.event.PositionListener;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.zip.ZipProgress;
import com.gardavio.eng100.base.view.CircleProgressView;
import com.wh.listen.talk.R;
import com.wh.listen.talk.bean.ListenTalkSampleBean;
import com.wh.listen.talk.pro.presenter.ListenTalkSampleDownloadPresenter;
import com.wh.listen.talk.pro.view.ListenTalkSampleDownloadView;

import java.io.File;

/**
 * 下载听说试题弹窗: downloads and unzips one oral paper, then reports (1, position) to the listener.
 */
public class DownloadSampleDialog extends BaseDialogFragment implements ListenTalkSampleDownloadView {

    private CircleProgressView progressView;
    private TextView fractionText;
    private TextView downloadText;
    private Button cancelButton;
    private ListenTalkSampleBean.TableBean sampleBean;
    private String ucode;
    private String deviceToken;
    private int position;
    private PositionListener listener;
    /**
     * True only after a download, unzip or network error; taps on tvDownload then retry.
     */
    private boolean canRetry = false;
    private ListenTalkSampleDownloadPresenter presenter;

    @Override
    protected Dialog createDialog() {
        Dialog dialog = new Dialog(activity, R.style.BackWindowDialog_style);
        // A ColorDrawable built with no colour is transparent, so only the layout's own background
        // shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_sample);
        // A touch outside does not close the dialog; the cancel button dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.windowAnimations = R.style.Dialog_Bottom_Animator;
        wlp.gravity = Gravity.CENTER;
        wlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        return dialog;
    }

    @Override
    protected void initView(Dialog dialog) {
        progressView = dialog.findViewById(R.id.downloadView);
        fractionText = dialog.findViewById(R.id.tvFraction);
        downloadText = dialog.findViewById(R.id.tvDownload);
        cancelButton = dialog.findViewById(R.id.btnCancelDownload);
        // Both the cancel button and the status text route their clicks to onClick.
        cancelButton.setOnClickListener(this);
        progressView.setShowArrow(false);
        downloadText.setOnClickListener(this);
    }

    @Override
    protected void restoreState(@Nullable Bundle savedInstanceState) {
    }

    @Override
    protected void initData() {
        Bundle arguments = getArguments();
        // The arguments must carry these keys. If the paper is missing, sampleBean.getQPart() on
        // the next lines throws.
        sampleBean = arguments.getParcelable("ListenTalkSample");
        ucode = arguments.getString("Ucode");
        deviceToken = arguments.getString("DeviceToken");
        position = arguments.getInt("Position");
        // Relies on initPresenter having already created the presenter.
        presenter.setPart(sampleBean.getQPart());
        checkAndDownload();
    }

    private void checkAndDownload() {
        // Same key as the presenter's download tag: ucode followed by the paper's QCode.
        DownloadTask task = OkDownload.getInstance().getTask(ucode.concat(sampleBean.getQCode()));
        // With no task under this key, control falls through and a new download starts.
        if (task != null) {
            Progress progress = task.progress;
            // When the paper has a hash and the stored file's hash (kept in progress.extra3) does
            // not match it, or the task ended in error, the task is removed with its file and
            // downloaded again. An empty hash skips the check. A matching task that is neither
            // finished nor failed also falls through to a new download call.
            if (!TextUtils.isEmpty(sampleBean.getQHash()) && (!AppUtils.isFileHash(sampleBean.getQHash(), (String) progress.extra3)
                    || progress.status == Progress.ERROR)) {
                task.remove(true);
            } else if (progress.status == Progress.FINISH) {
                onLoadFinish(position);
                return;
            }
        }
        // Replaces any earlier error prompt before the new attempt starts.
        downloadText.setText("下载试题");
        presenter.download(position, sampleBean, ucode, deviceToken);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initPresenter() {
        presenter = new ListenTalkSampleDownloadPresenter(activity);
        bindPresenter(presenter, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnCancelDownload) {
            dismiss();
        } else if (v.getId() == R.id.tvDownload && canRetry) {
            checkAndDownload();
        }
    }

    public void setOnClickActionListener(PositionListener listener) {
        this.listener = listener;
    }

    /**
     * Reached from checkAndDownload and from onZipFinish, and the listener always gets 1 as its
     * first value. dismissAllowingStateLoss lets the dialog close even after the host has saved
     * its state.
     */
    @Override
    public void onLoadFinish(int position) {
        if (listener != null) {
            listener.onPositionChanged(1, position);
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void loadPayFor() {
    }

    @Override
    public void onLoading(int position) {
    }

    /**
     * Only shows a toast and leaves canRetry unchanged.
     */
    @Override
    public void onSampleFailure(String info) {
        activity.showToast(null, info);
    }

    @Override
    public void registerItemClickListener(View itemView, int position) {
    }

    @Override
    public void onDownloading(Progress progress) {
        // Fresh progress ends the error state, so taps stop retrying.
        canRetry = false;
        progressView.setProgress(progress.fraction, true);
        // The percentage is truncated, not rounded: a fraction of 0.456 gives (int) 45.6 = 45,
        // shown as "45%".
        fractionText.setText(String.valueOf((int) (progress.fraction * 100f)).concat("%"));
    }

    @Override
    public void onZipStart(ZipProgress progress) {
    }

    @Override
    public void onZipping(ZipProgress progress) {
    }

    @Override
    public void onZipFinish(ZipProgress progress) {
        // Completion comes from the end of unzipping, not the end of the download.
        onLoadFinish(position);
    }

    @Override
    public void onZipError(ZipProgress progress) {
        showFailure();
    }

    @Override
    public void onFinish(File file, Progress progress) {
        // Only draws the final progress. The dialog stays open until unzipping finishes.
        progressView.setProgress(progress.fraction, true);
    }

    @Override
    public void onPause(Progress progress) {
    }

    @Override
    public void onError(Progress progress) {
        showFailure();
    }

    @Override
    public void onNetWorkFailure() {
        // Also shows the platform's no-network prompt.
        showFailure();
        activity.showToast(null, AppUtils.getNoNetworkPrompt());
    }

    private void showFailure() {
        // checkAndDownload later puts the text back to the download label.
        canRetry = true;
        downloadText.setText("下载错误，点击重试");
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Pauses the presenter's tasks when the view goes away, such as after cancel. The null
            // check covers a view destroyed before initPresenter ran.
            presenter.pauseCurrentAllTask();
        }
        super.onDestroyView();
    }
}
