/*
 * Modal dialog that downloads one unit's test material and shows progress as a ring and a
 * percentage. initData reads the unit bean, codes, device token and list position from the
 * arguments, then calls checkAndDownload. That method reuses, restarts or skips an OkDownload task
 * whose tag joins the two unit codes. The presenter drives the download and unzip and calls back
 * through the SpecialDownloadView methods. A task that is already finished closes the dialog, as
 * does a successful unzip when a listener is set; both report (1, position) to the
 * PositionListener if one is set. Errors switch the label to a retry prompt and set canRetry, so a
 * tap on the label reruns the check.
 */
package com.wh.listen.special;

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
import com.wh.listen.special.bean.ListenSpecialUnit;
import com.wh.listen.special.presenter.ListenDownloadPresenter;
import com.wh.listen.special.view.SpecialDownloadView;

import java.io.File;

/**
 * 下载弹窗
 */
public class DownloadListenDialog extends BaseDialogFragment implements SpecialDownloadView {

    private CircleProgressView progressView;
    private TextView fractionText;
    private TextView downloadText;
    private Button cancelButton;
    private ListenSpecialUnit.TableBean specialUnitBean;
    private String unitCode;
    private String itemId;
    private String deviceToken;
    private int position;
    private PositionListener listener;
    /**
     * Gates retry taps. The error callbacks set it, and incoming progress clears it, so taps
     * during an active download do nothing.
     */
    private boolean canRetry = false;
    private ListenDownloadPresenter presenter;


    @Override
    protected Dialog createDialog() {
        Dialog dialog = new Dialog(activity, R.style.BackWindowDialog_style);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_sample);
        // Outside taps are ignored, so the dialog can only be left through the cancel button or by
        // completing.
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        //设置弹出动画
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
        // Arguments are read without a null check, so the dialog needs a bundle holding these
        // keys. A missing unit bean or Ucode makes checkAndDownload throw.
        specialUnitBean = arguments.getParcelable("ListenSpecialUnit");
        unitCode = arguments.getString("Ucode");
        itemId = arguments.getString("ItemID");
        deviceToken = arguments.getString("DeviceToken");
        position = arguments.getInt("Position");

        // checkAndDownload uses presenter and downloadText, so it depends on initView and
        // initPresenter having run before this point.
        checkAndDownload();
    }

    private void checkAndDownload() {
        // The task tag is the Ucode argument followed by the bean's unit code; for example, "U1"
        // and "A2" give "U1A2". onUnzipError builds the same key.
        String downloadUrl = unitCode.concat(specialUnitBean.getUnitCode());
        DownloadTask task = OkDownload.getInstance().getTask(downloadUrl);
        if (task != null) {
            Progress progress = task.progress;
            // extra3 of the stored progress is read as a string and checked against the bean's
            // hash through AppUtils.isFileHash.
            String tag = (String) progress.extra3;
            //更新了课本
            if (!TextUtils.isEmpty(specialUnitBean.getFileHash()) && (!AppUtils.isFileHash(specialUnitBean.getFileHash(), tag)
                    || task.progress.status == Progress.ERROR)) {
                // A stale task is removed together with its file when the bean has a hash and
                // either isFileHash rejects the stored tag or the task ended in ERROR. With an
                // empty bean hash this branch is skipped, even for an errored task.
                task.remove(true);
                //重新下载
                downloadText.setText("下载试题");
                presenter.setItemId(itemId);
                presenter.download(position, specialUnitBean, unitCode, deviceToken);
                return;
            } else if (progress.status == Progress.FINISH){
                //有任务,更新课本handler
                if (listener != null) {
                    listener.onPositionChanged(1, position);
                }
                // Closes whether or not a listener is set. dismissAllowingStateLoss avoids an
                // exception if this runs after the host has saved its state.
                dismissAllowingStateLoss();
                return;
            }
        }
        // Reached when there is no task, or when the task is neither stale nor finished, for
        // example still running or paused. In each case the download starts through the presenter.
        downloadText.setText("下载试题");
        presenter.setItemId(itemId);
        presenter.download(position, specialUnitBean, unitCode, deviceToken);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initPresenter() {
        // Created here and released in onDestroyView; it is passed to bindPresenter with this
        // dialog as the view.
        presenter = new ListenDownloadPresenter(activity);
        bindPresenter(presenter, this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnCancelDownload) {
            dismiss();
        } else if (v.getId() == R.id.tvDownload) {
            // Taps on the label restart the check only after an error has set canRetry; otherwise
            // they are ignored.
            if (canRetry) {
                checkAndDownload();
            }
        }
    }

    @Override
    public void showMessage(String msg) {
        activity.showToast(null, msg);
    }

    @Override
    public void showProgress(int progress) {

    }

    @Override
    public void hideLoading4() {

    }

    @Override
    public void setItemStatus(int status) {

    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onDownloadProgress(Progress progress) {
        // Any progress means the download is live again, so retry taps are disabled.
        canRetry = false;
        progressView.setProgress(progress.fraction, true);
        // fraction runs from 0 to 1 and is truncated, so 0.456 shows as "45%".
        fractionText.setText(String.valueOf((int) (progress.fraction * 100f)).concat("%"));
    }

    @Override
    public void onDownloadStart(Progress progress) {
    }

    @Override
    public void onDownloadFinished(File file, Progress progress) {
        progressView.setProgress(progress.fraction, true);
    }

    @Override
    public void onDownloadError(Progress progress) {
        canRetry = true;
        downloadText.setText("下载错误，点击重试");
        //删除任务
        try {
            // The task is looked up by the failed progress's tag. A missing task throws inside the
            // try and is only logged.
            OkDownload.getInstance().getTask(progress.tag).remove(true);
        } catch (Exception e) {
            e.printStackTrace();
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
        // Dismissal sits inside the listener check, so with no listener set the dialog stays open
        // after unzipping.
        if (listener != null) {
            listener.onPositionChanged(1, position);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onUnzipError(ZipProgress zipProgress) {
        canRetry = true;
        downloadText.setText("下载错误，点击重试");
        try {
            // Rebuilds the tag from the same two codes used in checkAndDownload and removes that
            // task and its file, so a retry starts from scratch.
            String downloadUrl = unitCode.concat(specialUnitBean.getUnitCode());
            OkDownload.getInstance().getTask(downloadUrl).remove(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadRetry() {
        // Handled like an error: the retry label is shown and the no-network prompt is toasted.
        canRetry = true;
        downloadText.setText("下载错误，点击重试");
        activity.showToast(null, AppUtils.getNoNetworkPrompt());
    }

    public void setOnClickActionListener(PositionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        // The null check skips release when no presenter was created.
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroyView();
    }
}
