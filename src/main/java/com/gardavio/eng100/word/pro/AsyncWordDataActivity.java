/*
 * Screen that shows when word data was last synced and lets the user start a sync. initPresenter
 * creates a SyncPresenter bound to this view. onLoadComplete asks it for the last sync time using
 * cachedValue, and the sync button calls syncRecords with cachedValue and userId. The
 * WordDetailView callbacks carry results back: showToast writes the last-sync label, while
 * showTitle and showHint show a message and re-enable the button that the click disabled.
 * showTitle also reloads the time.
 */
package com.gardavio.eng100.word.pro;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.StateValue;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.pro.presenter.SyncPresenter;
import com.gardavio.eng100.word.pro.view.WordDetailView;

public class AsyncWordDataActivity extends BaseActivity implements WordDetailView {

    private ConstraintLayout toolbarContainer, backContainer;
    private TextView titleView, lastSyncView;
    private ImageView backIcon, netIcon;
    private RoundTextView syncButton;
    private View toolbarLine;
    private SyncPresenter presenter;

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.toolbarTitle);
        lastSyncView = findViewById(R.id.tvLastAsyncTime);
        toolbarLine = findViewById(R.id.view_toolbar_line);
        backContainer = findViewById(R.id.cons_toolbar_Back);
        toolbarContainer = findViewById(R.id.toolbar);
        backIcon = findViewById(R.id.toolbarImageBack);
        backContainer.setVisibility(View.VISIBLE);
        backContainer.setOnClickListener(this);
        syncButton = findViewById(R.id.btnSync);
        netIcon = findViewById(R.id.imageNet);
        syncButton.setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {
        // cachedValue is inherited from BaseActivity and is the same key later passed to
        // syncRecords.
        presenter.loadLastAsyncTime(cachedValue);
    }

    @Override
    protected void initEvents() {
        // The status bar is tinted with statusBarColor, and the toolbar view is offset so it is
        // not drawn under it.
        immersionBar.titleBar(R.id.toolbar).barColor(R.color.statusBarColor).init();
        //Activity界面的标题
        titleView.setText("同步数据");
        // The size is read in pixels from the x13 dimension, so COMPLEX_UNIT_PX keeps it from
        // being scaled a second time as sp.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                AndroidUtils.getDimensionPixelSize(R.dimen.x13));
        titleView.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
        //back图标
        backIcon.setImageResource(R.drawable.vector_drawable_black_back);
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_async_word_data;
    }

    @Override
    protected void initPresenter() {
        presenter = new SyncPresenter(this);
        presenter.setTitle(getClass().getSimpleName());
        bindPresenter(presenter, this);
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void showLoading() {
        startLoading();
    }

    @Override
    public void hideLoading() {
        stopLoading();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btnSync) {
            // Disabling the button blocks repeat taps while a sync runs. It is re-enabled only in
            // showTitle or showHint.
            syncButton.setEnabled(false);
            presenter.syncRecords(cachedValue, userId);
        } else if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }


    @Override
    public void showTitle(String title) {
        // The last sync time is re-queried before the message is shown, so the label can change
        // after a completed run.
        presenter.loadLastAsyncTime(cachedValue);
        showMessage((StateValue) null, title);
        syncButton.setEnabled(true);
    }

    @Override
    public void showHint(String hint) {
        showMessage((StateValue) null, hint);
        syncButton.setEnabled(true);
    }

    @Override
    public void showToast(String text) {
        // This callback fills the last-sync label: a non-empty value is shown after the "上次同步时间："
        // prefix, and null or an empty string shows "还没有同步".
        if (!TextUtils.isEmpty(text))
            lastSyncView.setText("上次同步时间：" + text);
        else lastSyncView.setText("还没有同步");
    }

    @Override
    public void showMessage(String title, String message) {

    }
}
