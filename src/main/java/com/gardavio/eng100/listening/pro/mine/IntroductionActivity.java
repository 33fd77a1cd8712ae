/*
 * Displays the introduction layout under a toolbar whose title is set in initEvents and whose back
 * area leaves through onBackPressed. initEvents uses views that initViews looks up and makes the
 * back area visible.
 */
package com.gardavio.eng100.listening.pro.mine;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.listening.R;

/**
 * 公司介绍: opened from AboutActivity, shows the introduction text.
 */
public class IntroductionActivity extends BaseActivity {
    TextView titleView;
    ConstraintLayout backLayout;

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void initEvents() {
        setTranslucentStatusBar(true);
        titleView.setText("公司介绍");
        backLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_introduction;
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; only the back area is then handled here.
        super.onClick(v);
        if (v.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }
}
