/*
 * Shows the activity_download layout and nothing else: every lifecycle hook is empty, so there are
 * no views, presenter or data to set up.
 */
package com.gardavio.eng100.listening.pro.mine;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.listening.R;

public class DownloadActivity extends BaseActivity {
    @Override
    protected void createPresenter() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download;
    }
}
