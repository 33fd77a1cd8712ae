/*
 * Shows a messages screen that has no data source. It sets the toolbar title, turns on the
 * translucent status bar and routes the back area to onBackPressed. Once loading completes, it
 * puts NetWorkLayout straight into the empty-data state.
 */
package com.gardavio.eng100.listening.pro.mine;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NetWorkLayout.NetState;
import com.gardavio.eng100.listening.R;

public class NewsActivity extends BaseActivity {

    TextView titleView;
    ConstraintLayout backLayout;
    ConstraintLayout toolbarLayout;
    NetWorkLayout netWorkLayout;

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.toolbarTitle);
        backLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        toolbarLayout = (ConstraintLayout) findViewById(R.id.toolbar);
        netWorkLayout = (NetWorkLayout) findViewById(R.id.netWorkLayout);
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void createPresenter() {

    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {
        // createPresenter is empty and nothing is loaded, so the empty-data state is the only
        // content the screen ever shows.
        netWorkLayout.setCurrentState(NetState.NET_DATA_EMPTY);
    }

    @Override
    protected void initEvents() {
        setTranslucentStatusBar(true);
        titleView.setText("消息");
        backLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_news;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // After the base-class handling, only the back area's id triggers a back press; other
        // views do nothing here.
        switch (v.getId()) {
            case R.id.cons_toolbar_Back:
                onBackPressed();
                break;
        }
    }
}
