/*
 * Syncs word data through DownloadPresenter, shows its progress, and then hands off to
 * WordMainActivity. onLoadComplete starts presenter.loadUrls with cachedValue and userId, and the
 * presenter reports back through the WordListView callbacks. Progress callbacks move the bar and
 * status text. An error shows a toast and reveals a retry button that repeats the same loadUrls
 * call. Success fills the bar, then after one second sets the isWordDataSync preference to false,
 * starts the main screen and finishes. That delayed hand-off is posted on the activity's own
 * handler, which onDestroy clears.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.pro.presenter.DownloadPresenter;
import com.gardavio.eng100.word.pro.view.WordListView;

public class WordSplashActivity extends BaseActivity implements WordListView {

    private ConstraintLayout toolbarLayout, backLayout;
    private TextView titleView, statusView;
    private RoundTextView syncButton;
    private ProgressBar progressBar;
    private DownloadPresenter presenter;
    /**
     * Created with the activity, so it runs on the thread that built it; it holds only the delayed
     * hand-off from onDownloadSuccess.
     */
    private final Handler handler = new Handler();

    @Override
    protected void findViews() {

    }

    @Override
    protected void onPreInit() {

    }

    @Override
    protected void onLoadComplete() {
        statusView.setText("数据同步加载中...");
        // First sync attempt; the retry button's click listener repeats exactly this call with the
        // same arguments.
        presenter.loadUrls(cachedValue, userId);
    }

    @Override
    protected void initView() {
        toolbarLayout = (ConstraintLayout) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.toolbarTitle);
        backLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        statusView = (TextView) findViewById(R.id.tvAsyncData);
        syncButton = (RoundTextView) findViewById(R.id.btnSync);
        progressBar = (ProgressBar) findViewById(R.id.downloadProgress);

        immersionBar.titleBar(toolbarLayout).init();
        // The back control is hidden, so the user cannot leave from the toolbar while syncing; the
        // listener still routes to onClick if it is ever shown.
        backLayout.setVisibility(View.GONE);
        backLayout.setOnClickListener(this);
        // Progress values from onDownloadProgress are treated as percentages, so 100 means a full
        // bar.
        progressBar.setMax(100);

        titleView.setText("同步数据");

        // Stays hidden until onSyncError reveals it as a retry control.
        syncButton.setVisibility(View.GONE);
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusView.setText("数据同步加载中...");
                // Hiding the button before reloading means it cannot be tapped again while this
                // attempt is running.
                syncButton.setVisibility(View.GONE);
                presenter.loadUrls(cachedValue, userId);
            }
        });
    }

    @Override
    protected void onPostInit() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_word_splash;
    }

    @Override
    protected void createPresenter() {
        presenter = new DownloadPresenter(activity);
        attachPresenter(presenter, this);
    }

    @Override
    protected void onDestroy() {
        // A null token drops every pending callback, so a hand-off still waiting its one second
        // never starts WordMainActivity after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    @Override
    public void onDownloadSuccess() {
        LevelLogger.info("下载成功");
        progressBar.setProgress(100);
        statusView.setText("同步完成");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is written before the main screen starts; finish then removes this
                // splash from the back stack.
                SpUtils.put(PrefKeys.cacheName, PrefKeys.isWordDataSync, false);
                Intent intent = new Intent(WordSplashActivity.this, WordMainActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        }, 1000);
    }

    @Override
    public void onDownloadFailed() {
        // A failure only logs here; the visible retry path is driven by onSyncError.
        LevelLogger.info("下载失败");
    }

    @Override
    public void onDownloadStart() {

    }

    @Override
    public void onSyncError(String msg) {
        ToastUtils.showCenteredToast(msg);
        statusView.setText(msg);
        syncButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDownloadProgress(String filename, String status, int progress) {
        LevelLogger.info("下载：" + filename + "," + "进度：" + progress + "%");
        progressBar.setProgress(progress);
        statusView.setText(status);
    }
}
