/*
 * Shows the feedback screen with the app's version name and a button that opens a chat in an
 * external messaging app when its package is installed. FeedbackPresenter is attached in
 * initPresenter and reports back through MineMessageView. showNotice and showError only display
 * text, while showMessage displays the result and then closes the screen. Every notice, including
 * the missing-app one, goes through the base showMessage with a null state.
 */
package com.gardavio.eng100.listening.pro.mine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.StateValue;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.pro.mine.presenter.FeedbackPresenter;
import com.gardavio.eng100.listening.pro.mine.view.MineMessageView;

/**
 * 用户反馈意见建议
 */

public class SuggestActivity extends BaseActivity implements MineMessageView {
    TextView titleView;
    ConstraintLayout toolbar, backButton;
    Button qqButton;

    private FeedbackPresenter presenter;
    private TextView versionView;

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.toolbarTitle);
        backButton = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        toolbar = (ConstraintLayout) findViewById(R.id.toolbar);
        qqButton = (Button) findViewById(R.id.btnQQ);
        versionView = (TextView) findViewById(R.id.tvAppVersion);
        backButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {
        presenter = new FeedbackPresenter(activity);
        presenter.setTitle(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    protected void onLoadData() {
    }

    @Override
    protected void onLoadComplete() {

    }

    @Override
    protected void initEvents() {
        setTranslucentStatusBar(true);
        titleView.setText("意见反馈");
        backButton.setVisibility(View.VISIBLE);
        // The package's versionName gets a "V " prefix; concat throws if versionName is null.
        final String packageName = AppUtils.getPackageInfo().versionName;
        versionView.setText("V ".concat(packageName));
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_suggest;
    }

    @Override
    public void showNotice(String message) {
        showMessage((StateValue) null, message);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cons_toolbar_Back:
                onBackPressed();
                break;
            case R.id.btnQQ:
                // The package is checked before firing the intent, since no app would handle the
                // custom-scheme VIEW intent and startActivity would throw
                // ActivityNotFoundException.
                final boolean qq = isAppInstalled(this, "com.tencent.mobileqq");
                if (qq) {
                    final String url = "mqqwpa://im/chat?chat_type=wpa&uin=100000001";
                    final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    startActivity(intent);
                } else {
                    showMessage((StateValue) null, "您没有安装QQ");
                }
                break;
        }
    }

    @Override
    public void showMessage(String message) {
        // For the feedback result, the message is shown and the screen closes 800 ms later so it
        // can still be read. showError and showNotice show text without closing.
        showMessage((StateValue) null, message);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        }, 800);
    }

    @Override
    public void showError(String error) {
        showMessage((StateValue) null, error);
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
    public void onRetry() {

    }

    /**
     * Only defers to the base behaviour. The toolbar back button and the delayed close in
     * showMessage both end here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 判断是否安装了某个应用程序
     *
     * @return true 已经安装该应用程序
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // getPackageInfo with flags 0 succeeds only for an installed package.
        // NameNotFoundException means not installed, so it is logged and mapped to false.
        final PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
