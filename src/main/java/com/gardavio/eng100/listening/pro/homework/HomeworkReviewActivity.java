/*
 * Shows a homework review web page and sends the user from its action button to the matching
 * answer screen. initData first injects the Intent extras into the @Autowired fields, then titles
 * the toolbar and configures and loads reviewUrl. pageError and httpError are reset when a page
 * starts, set by the web view callbacks, and read when the page finishes. Together they decide
 * whether the web view or the network-state layout is shown. The click handler picks the
 * destination from workType and version, then finishes this screen with a fade.
 */
package com.gardavio.eng100.listening.pro.homework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.gardavio.eng100.base.constant.AppDirs;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.ProgressButton;
import com.gardavio.eng100.base.view.ProgressWebView;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listentest.pro.question.QuestionRealModelActivity;

import kotlin.jvm.JvmField;

@Route(path = "/homework/review")
public class HomeworkReviewActivity extends BaseActivity {

    // toolbar
    private ConstraintLayout toolbarLayout;
    private TextView toolbarTitleView;
    private ConstraintLayout backLayout;

    // 主要内容
    private ProgressWebView reviewWebView;
    private ProgressButton actionButton;

    // 页面错误
    private NetWorkLayout netWorkLayout;

    // 传递的参数
    @Autowired
    @JvmField
    public String bookCode = "";
    // 书籍名称
    @Autowired
    @JvmField
    public String bookTitle = "";
    @Autowired
    @JvmField
    public String titleText = "";
    @Autowired
    @JvmField
    public String titleAudio = "";

    // 书籍类型
    @Autowired
    @JvmField
    public String bookType = "";
    // 题型
    @Autowired
    @JvmField
    public String questionType = "";
    @Autowired
    @JvmField
    public String qCode = "";
    @Autowired
    @JvmField
    public String workID = "";
    @Autowired
    @JvmField
    public String workType = "";
    @Autowired
    @JvmField
    public String Status = "";
    /**
     * Kept as 1 if the extra is absent. It is forwarded as a string to the v1 screen (1 becomes
     * "1") and as an int to the other two routes.
     */
    @Autowired
    @JvmField
    public int answerType = 1;
    @Autowired
    @JvmField
    public int modelType = 1;

    /**
     * Only read when workType is "1" or "2": "1" opens the v1 screen, "2" the v2 route, and any
     * other value makes the button do nothing.
     */
    @Autowired
    @JvmField
    public String version = "";

    @Autowired
    @JvmField
    public String qPCode = "";
    @Autowired
    @JvmField
    public String qPTitle = "";
    @Autowired
    @JvmField
    public String userRanking = "";

    @Autowired
    @JvmField
    public String reviewUrl = "";

    /**
     * Set by either error callback, or when the page title contains "error". On its own it does
     * not switch to the failure layout.
     */
    boolean pageError = false;
    /**
     * Set only by the four-argument onReceivedError. The failure layout needs both this and
     * pageError.
     */
    boolean httpError = false;

    @Override
    protected int getLayoutId() {
        return R.layout.controller_homework_question_review;
    }

    @Override
    protected void initView() {
        toolbarLayout = findViewById(R.id.toolbar);
        toolbarTitleView = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);

        reviewWebView = findViewById(R.id.reviewQuestionWebView);
        actionButton = findViewById(R.id.actionBtn);

        netWorkLayout = findViewById(R.id.netWorkLayout);

        backLayout.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initArgs() {

    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.titleBar(R.id.toolbar).init();
    }

    @Override
    protected void initData() {
        // Must run before any injected field is read; until then every field holds its declared
        // default. toolbarTitleView must already be bound by initView.
        ARouter.getInstance().inject(this);

        // The toolbar shows qPTitle, not bookTitle or titleText.
        toolbarTitleView.setText(qPTitle);
        loadUserInfo();
    }

    @Override
    protected void refreshData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.actionBtn) {
            // 做答展示界面
            if ("1".equals(workType) || "2".equals(workType)) {
                // v1
                if ("1".equals(version)) {
                    // The v1 screen is started by class with capitalised keys. ModelType is fixed
                    // at 5 and CurrentAnswerType at "2", whatever was injected.
                    Intent intent = new Intent(context, QuestionRealModelActivity.class);
                    intent.putExtra("BookCode", bookCode);
                    intent.putExtra("BookTitle", bookTitle);
                    intent.putExtra("TitleText", qPTitle);
                    intent.putExtra("TitleAudio", titleAudio);
                    intent.putExtra("BookType", bookType);
                    intent.putExtra("QCode", qPCode);
                    intent.putExtra("WorkID", workID);
                    intent.putExtra("WorkType", workType);
                    intent.putExtra("AnswerType", answerType + "");
                    intent.putExtra("ModelType", 5);
                    intent.putExtra("CurrentAnswerType", "2");
                    intent.putExtra("Version", version);
                    startActivity(intent);
                } else if ("2".equals(version)) { //v2
                    // Integer.valueOf(bookType) throws NumberFormatException when bookType is not
                    // a number; the "" default or a null from a missing extra both count.
                    ARouter.getInstance().build("/question/answer")
                            .withString("bookCode", bookCode)
                            .withInt("bookType", Integer.valueOf(bookType))
                            .withInt("answerType", answerType)
                            .withString("qPCode", qPCode)
                            .withString("qPTitle", qPTitle)
                            .withString("version", version)
                            .withString("workID", workID)
                            .withString("workType", workType)
                            .navigation();
                } else {
                    // Returning here skips the transition and finish(), so the review screen stays
                    // visible.
                    return;
                }
                // 淡入淡出动画
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                // Finishing after the launch means pressing back on the answer screen does not
                // come back to this review.
                finish();
            } else if ("11".equals(workType) || "12".equals(workType) || "13".equals(workType) || "14".equals(workType)) {
                // The full-marks answer route gets bookTitle and questionType, but not bookType or
                // version.
                ARouter.getInstance().build("/fullmarks/answer")
                        .withString("bookCode", bookCode)
                        .withString("bookTitle", bookTitle)
                        .withString("qPCode", qPCode)
                        .withString("qPTitle", qPTitle)
                        .withString("questionType", questionType)
                        .withString("workID", workID)
                        .withString("workType", workType)
                        .withInt("answerType", answerType)
                        .navigation();
                // 淡入淡出动画
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                finish();
            }
        }
    }

    /**
     * 配置WebView并加载回顾页面
     */
    private void loadUserInfo() {
        // Configures the web view, installs both clients and then loads reviewUrl. The clients are
        // attached before loadUrl so the first load's start, error and finish events are caught.
        reviewWebView.setHorizontalScrollBarEnabled(false);//水平不显示
        reviewWebView.setVerticalScrollBarEnabled(false); //垂直不显示
        reviewWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        WebSettings webSettings = reviewWebView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(1);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            reviewWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setTextZoom(100);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // This later call overrides the setUseWideViewPort(false) a few lines above, so the wide
        // viewport ends up enabled.
        webSettings.setUseWideViewPort(true);//调整到适合webView大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小

        webSettings.setJavaScriptEnabled(true);       //是否允许执行js
        webSettings.setBlockNetworkImage(false);         //不阻塞网络图片

        //提高网页渲染的优先级
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        //支持插件
        webSettings.setPluginState(WebSettings.PluginState.ON);

        //开启DOM缓存存储及数据库存储并设置路径
        webSettings.setDatabasePath(AppDirs.cacheDir);
        webSettings.setAppCachePath(AppDirs.cacheDir);
        webSettings.setDomStorageEnabled(true);
        //开启应用缓存
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        //判断是否有网络连接
        reviewWebView.setDrawingCacheEnabled(true);
        // Connectivity is checked once, at setup. A connection gained or lost later does not
        // change the cache mode for later loads.
        if (NetworkUtils.isNetworkConnected()) {
            //有网络时候使用Default
            webSettings.setCacheMode(-1);
        } else {
            //没网络的时候使用webView本地加载
            webSettings.setCacheMode(1);
        }
        // Errors are recorded as flags during loading and only acted on in onPageFinished.
        reviewWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                // Resetting on every page start stops a failure from an earlier load from hiding a
                // later successful one.
                pageError = false;
                httpError = false;
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                pageError = true;
                // The resource-level error sets only pageError and also calls the base class's
                // registerNetReceiver.
                registerNetReceiver();
            }


            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                pageError = true;
                httpError = true;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Both flags are required. A title of "Error 404" sets only pageError and leaves
                // the normal state. The four-argument error callback sets both, which shows the
                // toast and the error layout.
                if (pageError && httpError) {
                    ToastUtils.showShortToast("网页加载失败!");
                    // Connectivity at finish time chooses the layout state: NET_ERROR when a
                    // network exists but the page failed, NET_NULL when there is none.
                    if (NetworkUtils.isNetworkConnected()) {
                        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
                    } else {
                        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
                    }
                    // INVISIBLE rather than GONE keeps the web view's space in the layout while
                    // the error state is shown.
                    reviewWebView.setVisibility(View.INVISIBLE);
                } else {
                    netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
                    // Restores the web view after a successful reload that follows an earlier
                    // failure.
                    if (reviewWebView.getVisibility() == View.INVISIBLE) {
                        reviewWebView.setVisibility(View.VISIBLE);
                    }
                }
            }

        });

        // The chrome client inspects each page title as a further error signal.
        reviewWebView.setWebkitChromeClient(new ProgressWebView.ProgressListener() {
            @Override
            public void onTitle(WebView view, String title) {
                super.onTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    // Lower-casing makes the check case-insensitive, so a title such as "Server
                    // ERROR" also sets pageError.
                    if (title.toLowerCase().contains("error")) {
                        pageError = true;
                    }
                }
            }
        });
        reviewWebView.loadUrl(reviewUrl);
    }

}
