/*
 * Shows a bottom-anchored dialog that cannot be cancelled and that downloads the word database as
 * soon as its view is built. The version, user code, save path and URL setters must therefore be
 * called before the view is initialised, because startDownload reads them at once. The presenter
 * reports back through the status callbacks. A failure shows the retry button and the back button.
 * A finished unzip passes the extracted file to installDatabase, and setDownloadEnabled records an
 * analytics event and closes the dialog.
 */
package com.gardavio.eng100.word.pro;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.flyco.roundview.RoundTextView;
import com.lzy.okgo.model.Progress;
import com.gardavio.eng100.base.mvp.presenter.impl.WeakViewPresenter;
import com.gardavio.eng100.base.ui.BaseDialog;
import com.gardavio.eng100.base.utils.AnalyticsUtils;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.zip.ZipProgress;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.pro.presenter.DatabaseDownloadPresenter;
import com.gardavio.eng100.word.pro.view.ResourceDownloadStatusView;

import java.io.File;

public class UpdateWordSQLiteDialog extends BaseDialog<DatabaseDownloadPresenter> implements ResourceDownloadStatusView {

    private AppCompatImageView toolbarBack;
    private TextView messageText;
    private ProgressBar downloadProgress;
    private RoundTextView btnSync;

    private DatabaseDownloadPresenter presenter;
    private String savePath;
    private String downloadUrl;
    private String userCode;
    private String version;
    private AppCompatActivity activity;

    public UpdateWordSQLiteDialog(Context context) {
        super(context);
        // The context must be an AppCompatActivity, otherwise the cast throws. The activity is
        // kept to build the presenter.
        activity = (AppCompatActivity) context;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    protected void initView() {

        // The window gets an empty background and no dim. It cannot be closed by touching outside
        // or by the back key, so the back image, hidden until an error, is the only way to dismiss
        // it.
        this.getWindow().setBackgroundDrawable(new ColorDrawable());
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.windowAnimations = R.style.Dialog_Bottom_Animator;
        wl.gravity = Gravity.BOTTOM;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);

        toolbarBack = (AppCompatImageView) findViewById(R.id.toolbarImageBack);
        messageText = (TextView) findViewById(R.id.tvAsyncMessage);
        downloadProgress = (ProgressBar) findViewById(R.id.downloadProgress);
        btnSync = (RoundTextView) findViewById(R.id.btnSync);

        btnSync.setOnClickListener(this);
        toolbarBack.setOnClickListener(this);
        // The back image and retry button start hidden. They are shown only by the error and
        // unzip-start callbacks.
        toolbarBack.setVisibility(View.GONE);
        btnSync.setVisibility(View.GONE);
        startDownload();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_update_word_message;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.toolbarImageBack) {
            dismiss();
        } else if (v.getId() == R.id.btnSync) {
            startDownload();
        }
    }

    private void startDownload() {
        btnSync.setVisibility(View.GONE);
        downloadProgress.setVisibility(View.VISIBLE);
        messageText.setText(AndroidUtils.getString(R.string.update_wordSQLite_message));


        // The tag includes the version, so a null version yields "downloadSQLite-null".
        String downloadTag = "downloadSQLite-" + version;
        presenter.downloadDatabase(downloadTag, downloadUrl, userCode, savePath);

    }

    @Override
    public void onStatusProgress(Progress progress) {
        LevelLogger.info("onStart");
    }

    @Override
    public void onStatusStart(Progress progress) {
        // The fraction is scaled to a percent and truncated, so 0.375 becomes 37.
        float percent = progress.fraction * 100;
        downloadProgress.setProgress((int) percent);
    }


    @Override
    public void onStatusError(Progress progress) {
        LevelLogger.info("onError");
        toolbarBack.setVisibility(View.VISIBLE);
        btnSync.setVisibility(View.VISIBLE);
        downloadProgress.setVisibility(View.GONE);
        messageText.setText(AndroidUtils.getString(R.string.update_wordSQLite_error_message));
    }

    @Override
    public void onStatusFinished(File file, Progress progress) {
        LevelLogger.info("onFinish" + file.length());

    }

    @Override
    public void onStatusPause(Progress progress) {
        LevelLogger.info("onRemove");
    }


    @Override
    public void onStatusUnzipped(ZipProgress progress) {

    }

    @Override
    public void onStatusUnzipStart(ZipProgress progress) {
        toolbarBack.setVisibility(View.VISIBLE);
        btnSync.setVisibility(View.VISIBLE);
        downloadProgress.setVisibility(View.GONE);
        messageText.setText(AndroidUtils.getString(R.string.update_wordSQLite_error_message));
    }

    @Override
    public void onStatusUnzipFinish(ZipProgress progress) {
        // The installed path is targetDir plus the platform separator plus currentName, for
        // example "dir" and "a.db" give "dir/a.db" on Android.
        presenter.installDatabase(progress.targetDir + File.separator + progress.currentName);

    }

    @Override
    public void setDownloadEnabled(boolean enabled) {
        LevelLogger.info("数据库更新成功");
        // The event records the user code and version as pairs before the dialog closes.
        AnalyticsUtils.trackEventWithPairs("f854118336c3485fad08ad6fac7cc90c", "userCode", userCode, "version", version);
        dismiss();
    }

    @Override
    public WeakViewPresenter createMvpPresenter() {
        // The presenter is also kept in a field, because startDownload and onStatusUnzipFinish
        // call it directly.
        presenter = new DatabaseDownloadPresenter(activity);
        return presenter;
    }

}
