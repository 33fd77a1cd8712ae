/*
 * Shows the offline audio pack screen and drives its download and unzip through
 * DownloadAudioService instead of downloading here. On load it restores saved OkDownload tasks
 * and, when online, calls AudioVersionPresenter.checkVersion with 0; a button press calls it with
 * 1. saveRecord, the WordSaveView callback, passes results to updateDownloadView, which draws the
 * wave view and button from the stored task's Progress status. For any tag other than 0,
 * saveRecord also calls handleDownloadStatus to act on the status. Service progress arrives as
 * broadcasts that DownloadAudioReceiver turns into listener calls here, updating the view and the
 * shared fields downloadState and currentStatus, which netEventBus reads when connectivity
 * changes.
 */
package com.gardavio.eng100.word.pro;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.bean.eventbus.NetEvent;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.DownloadPromptDialog;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.utils.ScreenUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.CacheUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;
import com.gardavio.eng100.base.utils.TextFileHelper;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.data.Sp;
import com.gardavio.eng100.word.pro.presenter.AudioVersionPresenter;
import com.gardavio.eng100.word.pro.presenter.AudioDownloadPresenter;
import com.gardavio.eng100.word.pro.view.WordSaveView;
import com.gardavio.eng100.word.view.WaveLoadingView;

import io.reactivex.functions.Action;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadAudioActivity extends BaseActivity implements WordSaveView {

    private TextView titleView, audioSizeView;
    private ConstraintLayout toolbarBackLayout, toolbarLayout;
    private ImageView toolbarBackImage;
    private View toolbarLine;
    private Button downloadButton;
    private LinearLayout topCircleLayout;
    private WaveLoadingView waveLoadingView;
    private long audioFileSize = 0;

    private DownloadAudioReceiver downloadReceiver;// 下载广播接收器
    private AudioVersionPresenter presenter;
    private int intentStatus = 0;
    /**
     * Set to 1 by the start, waiting, loading and pause callbacks and to 0 by the finish, error
     * and unzip callbacks; netEventBus reads it to decide whether a switch to a non-Wi-Fi network
     * needs a prompt.
     */
    private int downloadState = 0;
    /**
     * Progress of the stored task found by updateDownloadView; it stays null when no task exists
     * for the version, which is why onDownloadFinish checks it before use.
     */
    private Progress downloadProgress;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download_audio;
    }

    @Override
    protected void initPresenter() {
        presenter = new AudioVersionPresenter(this);
        presenter.setTitle(getClass().getName());
        bindPresenter(presenter, this);
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.toolbarTitle);
        toolbarBackLayout = findViewById(R.id.cons_toolbar_Back);
        toolbarLine = findViewById(R.id.view_toolbar_line);
        toolbarBackImage = findViewById(R.id.toolbarImageBack);
        toolbarLayout = findViewById(R.id.toolbar);
        audioSizeView = findViewById(R.id.tvAudioSize);
        downloadButton = findViewById(R.id.btnDownloadAudio);
        toolbarBackLayout.setOnClickListener(this);
        waveLoadingView = findViewById(R.id.waveLoadingView);
        topCircleLayout = findViewById(R.id.llTopCircle);
        // The wave starts empty and flat until updateDownloadView draws the real state after the
        // version check or the offline fallback.
        waveLoadingView.setProgressValue(0);
        waveLoadingView.setWaterLevelRatio(0);
        downloadButton.setOnClickListener(this);
    }

    @Override
    protected void initEvents() {

        // Makes the status bar transparent and pads the toolbar below it; the toolbar itself is
        // then made transparent with a white back arrow.
        immersionBar.titleBar(R.id.toolbar)
                .transparentStatusBar().init();
        titleView.setText("");
        toolbarLayout.setBackgroundColor(AndroidUtils.getColor(R.color.translate));
        toolbarBackLayout.setVisibility(View.VISIBLE);
        toolbarLine.setVisibility(View.GONE);
        toolbarBackImage.setImageResource(R.drawable.vector_drawable_white_back);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing "status" extra leaves the field at its current value of 0.
            intentStatus = intent.getIntExtra("status", intentStatus);
        }
        // Registered once here and unregistered in onDestroy, so broadcasts reach this screen only
        // while it exists.
        initReceiver();
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {
        // Lets OkDownload run up to three download threads at once.
        OkDownload.getInstance().getThreadPool().setCorePoolSize(3);
        // Rebuilds OkDownload tasks from the progress records saved in OkGo's database, so getTask
        // in updateDownloadView can find a download begun in an earlier session.
        OkDownload.restore(DownloadManager.getInstance().getAll());
        if (NetworkUtils.isNetworkConnected()) {
            presenter.checkVersion(cachedValue, userId, 0);
        } else {
            // Offline, the version check is skipped and the screen is drawn from the version
            // cached in shared preferences, with no URL and size "0"; that size makes
            // showAudioSize fall back to loadAudioSize.
            updateDownloadView(SpUtils.getString(Sp.CACHE_SHARED_NAME, Sp.AUDIO_FILE_VERSION_KEY),
                    "", "0", false);
        }
    }

    /**
     * 更新进度等信息
     */
    private void updateDownloadView(String version, String downloadUrl, String totalFileSize, boolean isUpdateVersion) {
        // Tasks are tagged with AudioDownloadPresenter.downloadAudioTag plus the version, so a
        // version with no task of its own gets no task here and takes the else branch, which shows
        // a fresh 0% state.
        DownloadTask task = OkDownload.getInstance().getTask(AudioDownloadPresenter.downloadAudioTag + version);
        if (task != null) {
            downloadProgress = task.progress;
            // Statuses 6 and 7 are compared as raw numbers next to the named Progress constants.
            if (downloadProgress.status == 6) {
                waveLoadingView.setCenterTitle("0%");
                waveLoadingView.setCenterTitleColor(AndroidUtils.getColor(R.color.white));
                waveLoadingView.setBottomTitleColor(AndroidUtils.getColor(R.color.white));
                waveLoadingView.setProgressValue(100);
                waveLoadingView.cancelWaveAnimation();
                downloadButton.setText("立即下载");
            } else if (downloadProgress.status == Progress.FINISH) {//下载完成
                waveLoadingView.setCenterTitle("100%");
                waveLoadingView.setCenterTitleColor(AndroidUtils.getColor(R.color.white));
                waveLoadingView.setBottomTitleColor(AndroidUtils.getColor(R.color.white));
                waveLoadingView.setProgressValue(100);
                waveLoadingView.cancelWaveAnimation();
                downloadButton.setText("立即解压");
            } else if (downloadProgress.status == Progress.PAUSE) {//暂停
                downloadButton.setText("继续下载");
                // The fraction from 0 to 1 is shown as a percent with two decimals, for example
                // 0.4567 gives "45.67%" and a wave level of 45.67; String.format uses the default
                // locale, so the decimal mark follows it.
                waveLoadingView.setCenterTitle(String.format("%.2f",  downloadProgress.fraction * 100).concat("%"));
                waveLoadingView.setProgressValue(downloadProgress.fraction * 100);
                waveLoadingView.startWaveAnimation();
            } else if (downloadProgress.status == Progress.LOADING) { //下载中
                downloadButton.setText("暂停下载");
                waveLoadingView.setCenterTitle(String.format("%.2f",  downloadProgress.fraction * 100).concat("%"));
                waveLoadingView.setProgressValue(downloadProgress.fraction * 100);
                waveLoadingView.startWaveAnimation();
                //开始下载任务
                startDownload(downloadUrl, version);
            } else if (downloadProgress.status == Progress.ERROR) {//下载失败
                downloadButton.setText("继续下载");
                waveLoadingView.setCenterTitle(String.format("%.2f",  downloadProgress.fraction * 100).concat("%"));
                waveLoadingView.setProgressValue(downloadProgress.fraction * 100);
                waveLoadingView.cancelWaveAnimation();
            } else if (downloadProgress.status == 7) {//已下载
                waveLoadingView.setCenterTitle("100%");
                waveLoadingView.setBottomTitle("下载完毕");
                waveLoadingView.setCenterTitleColor(AndroidUtils.getColor(R.color.white));
                waveLoadingView.setBottomTitleColor(AndroidUtils.getColor(R.color.white));
                waveLoadingView.setProgressValue(100);
                waveLoadingView.cancelWaveAnimation();
                downloadButton.setText("已下载");
                downloadButton.setTextColor(AndroidUtils.getColor(R.color.edit_text_hint_gray_color_daylight));
                downloadButton.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_circle_corner_border_grey));
                showAudioSize(totalFileSize);
            }
            String allAudioSize = CacheUtils.formatFileSize(audioFileSize);
            if (audioFileSize > 0 && !TextUtils.isEmpty(allAudioSize)) {
                audioSizeView.setText("语音包大小".concat(allAudioSize));
            }
            // An update overrides whatever status was just drawn, resetting the wave to 0% with
            // the update label even when the stored task had finished.
            if (isUpdateVersion) {
                waveLoadingView.setCenterTitle("0%");
                waveLoadingView.setProgressValue(0);
                waveLoadingView.startWaveAnimation();
                downloadButton.setText("更新离线语音包");
            }
        } else {
            // With no stored task, the label depends only on whether this is an update, and the
            // size comes from totalFileSize in either case.
            if (isUpdateVersion) {
                waveLoadingView.setCenterTitle("0%");
                waveLoadingView.setProgressValue(0);
                waveLoadingView.startWaveAnimation();
                downloadButton.setText("更新离线语音包");
            } else {
                waveLoadingView.setCenterTitle("0%");
                waveLoadingView.setProgressValue(0);
                waveLoadingView.startWaveAnimation();
                downloadButton.setText("下载离线语音包");
            }
            showAudioSize(totalFileSize);
        }
    }

    /**
     * 初始化广播
     */
    private void initReceiver() {
        // The null check keeps a second call from registering another receiver that onDestroy
        // would not unregister.
        if (downloadReceiver == null) {
            // These callbacks run on the main thread because the receiver is registered without a
            // handler, so they can touch views directly.
            downloadReceiver = new DownloadAudioReceiver(new DownloadListener() {
                @Override
                public void onZipping(String filePath, float progress) {
                    waveLoadingView.updateCenterTitle("解压中...".concat(String.format("%.2f",progress * 100).concat("%")), true);
                    waveLoadingView.updateBottomTitle(filePath, true);
                }

                @Override
                public void onZipFinish(String filePath) {
                    waveLoadingView.updateCenterTitle("100%", true);
                    waveLoadingView.updateBottomTitle("下载完毕", true);
                    downloadButton.setText("已下载");
                    downloadButton.setTextColor(AndroidUtils.getColor(R.color.edit_text_hint_gray_color_daylight));
                    downloadButton.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_circle_corner_border_grey));
                    // Once unzipping is finished, this broadcast asks DownloadAudioService to
                    // stop.
                    Intent intent = new Intent(DownloadAudioService.stopDownloadAudioServiceAction);
                    mActivity.sendBroadcast(intent);
                    downloadState = 0;
                }

                @Override
                public void onDownloadError() {
                    waveLoadingView.setProgressValue(downloadProgress.fraction * 100);
                    waveLoadingView.setCenterTitle(String.format("%.2f",  downloadProgress.fraction * 100).concat("%"));
                    downloadState = 0;
                }

                @Override
                public void onDownloadStart() {
                    // Shows "0.00%" when the service reports the start.
                    waveLoadingView.setCenterTitle(String.format("%.2f",  0f).concat("%"));
                    downloadButton.setText("暂停下载");
                    downloadState = 1;
                }

                @Override
                public void onDownloadWaiting() {
                    downloadState = 1;
                }

                @Override
                public void onDownloadPause(float progress) {
                    waveLoadingView.setCenterTitle(String.format("%.2f",  progress * 100).concat("%"));
                    waveLoadingView.setProgressValue(progress * 100);
                    waveLoadingView.startWaveAnimation();
                    downloadButton.setText("继续下载");
                    downloadState = 1;
                    // Recording PAUSE here makes the next button press, through
                    // handleDownloadStatus, resume with the "pause" label.
                    currentStatus = Progress.PAUSE;
                }

                @Override
                public void onDownloadFinish(String filePath) {
                    // downloadProgress is null when no stored task existed at draw time; then only
                    // the state fields are reset.
                    if (downloadProgress != null) {
                        waveLoadingView.setProgressValue(downloadProgress.fraction * 100);
                        waveLoadingView.setCenterTitle(String.format("%.2f",  downloadProgress.fraction * 100).concat("%"));
                        waveLoadingView.cancelWaveAnimation();
                        waveLoadingView.setCenterTitleColor(AndroidUtils.getColor(R.color.white));
                        waveLoadingView.setBottomTitleColor(AndroidUtils.getColor(R.color.white));
                    }
                    downloadState = 0;
                    currentStatus = Progress.NONE;
                }

                @Override
                public void onZipStart() {
                    waveLoadingView.updateCenterTitle("解压中...", true);
                    waveLoadingView.updateBottomTitle(" ", true);
                    downloadState = 0;
                }

                @Override
                public void onZipError() {
                    downloadButton.setText("继续下载");
                    downloadState = 0;
                }

                @Override
                public void onDownloadLoading(long totalSize, float fraction) {
                    waveLoadingView.setProgressValue(fraction * 100);
                    waveLoadingView.setCenterTitle(String.format("%.2f",  fraction * 100).concat("%"));
                    downloadState = 1;
                    // Besides drawing progress, LOADING here is what netEventBus checks before
                    // pausing on network loss.
                    currentStatus = Progress.LOADING;
                }
            });
            // Only the actions added here are delivered to this receiver; its listener callbacks
            // for other actions are not reached from this registration.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(DownloadAudioReceiver.ACTION_DOWNLOAD_START);
            intentFilter.addAction(DownloadAudioReceiver.ACTION_DOWNLOAD_WAITING);
            intentFilter.addAction(DownloadAudioReceiver.ACTION_DOWNLOAD_LOADING);
            intentFilter.addAction(DownloadAudioReceiver.ACTION_DOWNLOAD_PAUSE);
            intentFilter.addAction(DownloadAudioReceiver.ACTION_DOWNLOAD_FINISH);
            intentFilter.addAction(DownloadAudioReceiver.ACTION_ZIPPING);
            intentFilter.addAction(DownloadAudioReceiver.ACTION_ZIP_ERROR);
            intentFilter.addAction(DownloadAudioReceiver.ACTION_ZIP_FINISH);
            registerReceiver(downloadReceiver, intentFilter);
        }
    }

    /**
     * Parses the size as a double; a positive value is formatted and shown, while zero, a negative
     * value, null (NullPointerException) or text that is not a number (NumberFormatException)
     * falls back to loadAudioSize. For example, the offline path passes "0" and ends up asking the
     * server.
     */
    private void showAudioSize(String totalFileSize) {
        try {
            double fileSize = Double.parseDouble(totalFileSize);
            if (fileSize > 0) {
                String allAudioSize = CacheUtils.formatFileSize(fileSize);
                if (!TextUtils.isEmpty(allAudioSize)) {
                    audioSizeView.setText("语音包大小".concat(allAudioSize));
                }
            } else {
                loadAudioSize();
            }
        } catch (Exception e) {
            loadAudioSize();
        }
    }

    private void loadAudioSize() {//加载语音包大小
        // Gets the size from the remote content length of the audio file URL; if that throws,
        // nothing is emitted and the label keeps its previous text.
        RxHelper.subscribeActivitySimple(emitter -> {
            try {
                String allAudioSize = CacheUtils.formatFileSize(
                        TextFileHelper.getRemoteContentLength(
                                ApiUrls.prependBaseUrl("/Word/DownloadAudioFile/")));
                emitter.onNext(allAudioSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, new ProgressObserver<String>() {
            @Override
            public void onNext(String allAudioSize) {
                super.onNext(allAudioSize);
                // An empty formatted size is ignored, so a failed lookup never blanks the label.
                if (!TextUtils.isEmpty(allAudioSize)) {
                    audioSizeView.setText("语音包大小".concat(allAudioSize));
                }
            }
        }, this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.btnDownloadAudio) {//下载语音包
            // A press starts nothing directly; it re-runs the version check with 1, and the action
            // follows from saveRecord through handleDownloadStatus.
            presenter.checkVersion(cachedValue, userId, 1);
        } else if (id == R.id.cons_toolbar_Back) {//返回
            onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The header circle is made 40dp wider than the screen and is recomputed on each focus
        // change.
        int width = ScreenUtils.getScreenWidth((Context) mActivity);
        topCircleLayout.getLayoutParams().width = width + AndroidUtils.dpToPx(40);
        topCircleLayout.requestLayout();
    }

    /**
     * 开始下载
     */
    protected void startDownload(String downloadUrl, String version) {
        // Wi-Fi starts at once, mobile data asks first, and no network shows a message and the
        // "continue" label.
        if (NetworkUtils.isNetworkConnected()) {
            if (NetworkUtils.isWifiConnected()) {
                startDownloadIfIdle(downloadUrl, version);
            } else {
                showDownloadPrompt(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Connectivity is checked again because the network may drop while the
                        // dialog is open.
                        if (NetworkUtils.isNetworkConnected()) {
                            startDownloadIfIdle(downloadUrl, version);
                        } else {
                            downloadButton.setText("继续下载");
                            showMessage(null, "请检查网络！");
                        }
                    }
                });
            }
        } else {
            showMessage(null, "请检查网络！");
            downloadButton.setText("继续下载");
        }
    }

    /**
     * 显示下载语音包提示信息
     */
    protected void showDownloadPrompt(final Action action) {
        // The dialog is added through a transaction committed with commitAllowingStateLoss, so it
        // does not throw if the activity's state is already saved; declining only resets the
        // button label.
        FragmentManager fm = mActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        DownloadPromptDialog promptDialog = new DownloadPromptDialog();
        ft.add(promptDialog, "downloadpromptdialog");
        promptDialog.setOnActionEventListener(new ActionListener() {
            @Override
            public void onPrimary() {
                try {
                    action.run();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onSecondary() {
                downloadButton.setText("继续下载");
            }
        });
        ft.commitAllowingStateLoss();
    }

    /**
     * Unlike handleDownloadClick, this never pauses; if the service is already running it does
     * nothing.
     */
    private void startDownloadIfIdle(String downloadUrl, String version) {
        if (!DownloadAudioService.running) {
            startDownloadService(downloadUrl, version);
        }
    }

    /**
     * 点击开始下载
     */
    protected void handleDownloadClick(String downloadUrl, String version) {
        // When the service is already running, the press sends the start-or-stop broadcast instead
        // of starting it again, so the button acts as a toggle.
        if (NetworkUtils.isNetworkConnected()) {
            if (NetworkUtils.isWifiConnected()) {
                if (!DownloadAudioService.running) {
                    startDownloadService(downloadUrl, version);
                } else {
                    sendPauseBroadcast();
                }
            } else {
                showDownloadPrompt(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (NetworkUtils.isNetworkConnected()) {
                            if (!DownloadAudioService.running) {
                                startDownloadService(downloadUrl, version);
                            } else {
                                sendPauseBroadcast();
                            }
                        } else {
                            showMessage(null, "请检查网络！");
                            downloadButton.setText("继续下载");
                        }
                    }
                });
            }
        } else {
            showMessage(null, "请检查网络！");
            downloadButton.setText("继续下载");
        }
    }

    /**
     * 开始下载Service
     */
    private void startDownloadService(String downloadUrl, String version) {
        Intent intent = new Intent(DownloadAudioActivity.this, DownloadAudioService.class);
        intent.putExtra("downloadUrl", downloadUrl);
        intent.putExtra("version", version);
        // From Android O a service started from the app must use startForegroundService, which
        // requires the service to call startForeground soon after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * 发送暂停广播
     */
    private void sendPauseBroadcast() {
        // The broadcast carries no extras; the service decides whether it starts or stops the
        // transfer.
        Intent intent = new Intent(DownloadAudioService.startOrStopDownloadAction);
        mActivity.sendBroadcast(intent);
    }

    /**
     * Mirrors the last download status reported by the listener callbacks: LOADING, PAUSE or NONE.
     * It starts at 0, which handleDownloadStatus compares with Progress.NONE.
     */
    private int currentStatus = 0;

    /**
     * Every matched branch except status 7 calls handleDownloadClick and differs from the others
     * only in the label it sets; status 7 only shows a message, and a status matching no branch
     * does nothing.
     */
    private void handleDownloadStatus(String downloadUrl, String version) {
        if (currentStatus == Progress.NONE) {
            waveLoadingView.startWaveAnimation();
            handleDownloadClick(downloadUrl, version);
            downloadButton.setText("暂停下载");
        } else if (currentStatus == Progress.WAITING) {
            waveLoadingView.startWaveAnimation();
            handleDownloadClick(downloadUrl, version);
            downloadButton.setText("暂停下载");
        } else if (currentStatus == Progress.LOADING) {
            waveLoadingView.startWaveAnimation();
            handleDownloadClick(downloadUrl, version);
            downloadButton.setText("继续下载");
        } else if (currentStatus == Progress.PAUSE) {
            waveLoadingView.startWaveAnimation();
            handleDownloadClick(downloadUrl, version);
            downloadButton.setText("暂停下载");
        } else if (currentStatus == Progress.ERROR) {
            waveLoadingView.startWaveAnimation();
            handleDownloadClick(downloadUrl, version);
            downloadButton.setText("解压中...");
        } else if (currentStatus == 6) {
            waveLoadingView.startWaveAnimation();
            handleDownloadClick(downloadUrl, version);
            downloadButton.setText("解压中...");
        } else if (currentStatus == 7) {
            showMessage(null, "已下载！");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netEventBus(NetEvent event) {
        if (event.isNetworkAvailable()) {
            // Moving to a non-Wi-Fi network while a download is active asks first; confirming
            // re-runs the version check with 1, which resumes the download through saveRecord.
            if (!event.isWifi() && downloadState == 1) {
                showDownloadPrompt(new Action() {
                    @Override
                    public void run() throws Exception {
                        presenter.checkVersion(cachedValue, userId, 1);
                    }
                });
            } else {
                if (currentStatus == Progress.LOADING) {

                }
            }
        } else {
            // Losing the network while loading pauses the service through the toggle broadcast.
            if (currentStatus == Progress.LOADING) {
                showMessage(null, "请检查网络！");
                sendPauseBroadcast();
            }
        }

    }

    @Override
    public void saveRecord(String version, String status,
                           String downloadUrl, boolean isStartDown, int tag) {
        // Both tag branches draw the same way: isStartDown picks the given version with the update
        // styling, otherwise the cached version. The status string is what updateDownloadView uses
        // as the file size.
        if (tag == 0) {
            if (isStartDown) {
                updateDownloadView(version, downloadUrl, status, true);
            } else {
                updateDownloadView(SpUtils.getString(Sp.CACHE_SHARED_NAME, Sp.AUDIO_FILE_VERSION_KEY),
                        downloadUrl, status, false);
            }
        } else {
            if (isStartDown) {
                updateDownloadView(version, downloadUrl, status, true);
            } else {
                updateDownloadView(SpUtils.getString(Sp.CACHE_SHARED_NAME, Sp.AUDIO_FILE_VERSION_KEY),
                        downloadUrl, status, false);
            }
            // The action uses the given version even when the view was drawn for the cached one.
            handleDownloadStatus(downloadUrl, version);
        }
    }

    @Override
    public void loadUserInfo() {
        ToastUtils.showShortToast(AndroidUtils.getString(R.string.NoNetWorkPrompt));
    }

    @Override
    protected void onDestroy() {
        // The wave animation is stopped before the view goes away.
        if (waveLoadingView != null) {
            waveLoadingView.cancelWaveAnimation();
            waveLoadingView.clearAnimation();
        }
        if (downloadReceiver != null) {
            // Clearing the field after unregistering keeps it paired with the null check in
            // initReceiver.
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        super.onDestroy();
    }
}
