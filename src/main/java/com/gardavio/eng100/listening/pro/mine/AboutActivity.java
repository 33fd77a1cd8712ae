/*
 * Shows the about screen: initViews binds the toolbar and four link rows and sends their taps to
 * onClick, and initEvents sets the title and shows the back control. onClick sends back taps to
 * onBackPressed, opens the introduction and public-account screens through startActivityAndFinish,
 * and opens the two agreement pages in LoadWebActivity with a url and a title extra. No presenter
 * or data loading is involved, so those lifecycle hooks stay empty.
 */
package com.gardavio.eng100.listening.pro.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.web.LoadWebActivity;
import com.gardavio.eng100.listening.R;

public class AboutActivity extends BaseActivity {
    ConstraintLayout toolbarLayout;
    ConstraintLayout backLayout;
    TextView titleView;
    private RelativeLayout rootView;
    private ImageView logoImage;
    private LinearLayout companyIntroLayout;
    private LinearLayout weixinPublicLayout;
    private LinearLayout userPolicyLayout;
    private LinearLayout privacyPolicyLayout;

    @Override
    protected void createPresenter() {

    }

    @Override
    protected void initViews() {
        toolbarLayout = findViewById(R.id.toolbar);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        titleView = findViewById(R.id.toolbarTitle);
        rootView = findViewById(R.id.rlRootView);
        logoImage = findViewById(R.id.imageLogo);
        companyIntroLayout = findViewById(R.id.llCompanyIntroduce);
        weixinPublicLayout = findViewById(R.id.llWeiXinPublic);
        userPolicyLayout = findViewById(R.id.llUserPolicy);
        privacyPolicyLayout = findViewById(R.id.llPrivacyPolicy);
        // The activity itself is the listener for all five controls, and onClick tells them apart
        // by view id, so a new row needs both a listener here and a branch there.
        backLayout.setOnClickListener(this);
        companyIntroLayout.setOnClickListener(this);
        weixinPublicLayout.setOnClickListener(this);
        userPolicyLayout.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {

    }

    @Override
    protected void initEvents() {
        titleView.setText("关于我们");
        backLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected boolean useStatusBar() {
        return true;
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // Marks the toolbar as the title bar for the immersive status bar and tints the status bar
        // with the daylight window background colour; init applies the settings.
        immersionBar.titleBar(R.id.toolbar).
                statusBarColor(R.color.windowBackground_daylight).
                init();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // The base class sees each click first, then the id picks the action; an id with no branch
        // does nothing here.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.llCompanyIntroduce) {
            startActivityAndFinish(IntroductionActivity.class, true);
        } else if (id == R.id.llWeiXinPublic) {
            startActivityAndFinish(PublicCommunityActivity.class, true);
        } else if (id == R.id.llUserPolicy) {
            // The two policy rows differ only in the id query value (1 for the service agreement,
            // 2 for the privacy policy) and in the page title; LoadWebActivity reads both from the
            // url and title extras.
            String url = ApiUrls.prependBaseUrl("/AgreeMent/Index/?id=1");
            Intent intent = new Intent(context, LoadWebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "使用服务协议");
            startActivity(intent);
        } else if (id == R.id.llPrivacyPolicy) {
            String url = ApiUrls.prependBaseUrl("/AgreeMent/Index/?id=2");
            Intent intent = new Intent(context, LoadWebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "隐私政策");
            startActivity(intent);
        }
    }
}
