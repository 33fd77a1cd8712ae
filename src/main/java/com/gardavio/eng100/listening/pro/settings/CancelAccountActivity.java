/*
 * Shows a plain screen titled 注销, reached through the "/main/cancelaccount" router path. It binds
 * the toolbar title and back button, colours the status bar to match the window background, and
 * closes when the back button is tapped; it creates no presenters and loads no data.
 */
package com.gardavio.eng100.listening.pro.settings;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.listening.R;

/**
 * SettingsActivity.showLogOutSuccess navigates to this path after recording that the cancellation
 * request was sent.
 */
@Route(path = "/main/cancelaccount")
public class CancelAccountActivity extends BaseActivity {

  private TextView toolbarTitleView;
  private ConstraintLayout toolbarBackLayout;

  @Override
  protected void initEvents() {
    toolbarTitleView.setText("注销");
  }

  @Override
  protected boolean useStatusBar() {
    return true;
  }

  @Override
  protected void initStatusBar() {
    super.initStatusBar();
    immersionBar.titleBar(R.id.toolbar)
        .statusBarColor(R.color.windowBackground_daylight)
        .init();
  }


  @Override
  protected void initPresenters() {

  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_cancel_account;
  }

  @Override
  protected void initViews() {
    toolbarTitleView = (TextView) findViewById(R.id.toolbarTitle);
    toolbarBackLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
    // onClick handles taps from this listener and maps the back row to onBackPressed.
    toolbarBackLayout.setOnClickListener(this);
  }

  @Override
  protected void createPresenters() {

  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    int id = v.getId();
    if (id == R.id.cons_toolbar_Back) {
      onBackPressed();
    }
  }

  @Override
  protected void onLoadData() {

  }

  @Override
  protected void onLoadComplete() {

  }
}
