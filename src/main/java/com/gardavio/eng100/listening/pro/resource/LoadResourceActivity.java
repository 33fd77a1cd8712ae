/*
 * Shows one web page, named by the intent's url extra, in an X5WebView created at runtime below
 * the toolbar, and offers a share board for it. initViews binds toolbar views, initPresenters
 * reads the intent extras, and initEvents styles the toolbar and then posts initWebView, which
 * expects url to be set by then. The WebViewClient callbacks, the Chrome client and netEventBus
 * share the loadError and cacheError flags: a finished page with both set is hidden behind the
 * NetWorkLayout's no-network state, and a connected NetEvent clears both and reloads. onDestroy
 * detaches and destroys the web view.
 */
package com.gardavio.eng100.listening.pro.resource;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.gardavio.eng100.base.bean.eventbus.NetEvent;
import com.gardavio.eng100.base.constant.AppDirs;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.X5WebView;
import com.gardavio.eng100.listening.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The context, handler, showMessage, startLoading, stopLoading, registerNetReceiver and
 * unregisterNetReceiver members used below are inherited, not declared in this class.
 */
public class LoadResourceActivity extends BaseActivity {
    ConstraintLayout toolbarLayout;
    AppCompatImageView rightImage;
    ConstraintLayout rightContainer;
    ConstraintLayout backContainer;
    TextView titleView;
    RelativeLayout rootView;
    /**
     * Bound from the layout in initViews, then replaced by the NetWorkLayout that initWebView
     * creates; every state change made by the web callbacks goes to that newer view.
     */
    NetWorkLayout networkLayout;
    /**
     * Null until the posted initWebView runs, which is why onResume and onPause check it before
     * use.
     */
    private X5WebView webView;
    // 地址
    private String url;
    // 标题
    private String title = "";
    // 网络是否加载失败
    private boolean loadError = false;
    // 本地是否读取失败
    private boolean cacheError = false;
    // 图片地址
    private String imageUrl;
    // 分享地址
    private String shareUrl;
    private String forum;

    @Override
    protected void initViews() {
        toolbarLayout = (ConstraintLayout) findViewById(R.id.toolbar);
        rightImage = (AppCompatImageView) findViewById(R.id.toolbarImageRight);
        rightContainer = (ConstraintLayout) findViewById(R.id.consToolbarRight);
        backContainer = (ConstraintLayout) findViewById(R.id.consToolbarBack);
        titleView = (TextView) findViewById(R.id.toolbarTitle);
        rootView = (RelativeLayout) findViewById(R.id.rlRootView);
        networkLayout = (NetWorkLayout) findViewById(R.id.netWorkLayout);

        // Both containers route to onClick: the back container navigates back and the right
        // container opens the share board.
        rightContainer.setOnClickListener(this);
        backContainer.setOnClickListener(this);
    }

    @Override protected void createPresenter() {

    }

    @Override
    protected void initPresenters() {
        // A missing extra leaves the field null, so title can become null even though it starts as
        // empty; loadUserInfo treats null and empty alike.
        Intent intent = getIntent();
        if (intent!=null){
            url = intent.getStringExtra("url");
            title = intent.getStringExtra("title");
            imageUrl = intent.getStringExtra("imageUrl");
            forum = intent.getStringExtra("forum");
            shareUrl = intent.getStringExtra("shareUrl");
        }
    }

    @Override
    protected void onLoadData() {

    }

    @Override protected void onLoadComplete() {

    }

    @Override
    protected void initEvents() {
        // Toolbar styling runs at once; initWebView is posted through handler so it runs on a
        // later pass of the message loop, after initEvents returns.
        loadUserInfo();
        handler.post(new Runnable() {
            @Override
            public void run() {
                initWebView();
            }
        });

    }

    private void loadUserInfo(){
        toolbarLayout.setBackgroundColor(AndroidUtils.getColor(R.color.white));
        setTranslucentStatusBar(true);
        // TextUtils.isEmpty covers both null and the empty string, so a missing title extra falls
        // back to the fixed text.
        if (!TextUtils.isEmpty(title)) titleView.setText(title);
        else titleView.setText("听力资源");
        backContainer.setVisibility(View.VISIBLE);
        rightContainer.setVisibility(View.VISIBLE);
        rightImage.setImageResource(R.drawable.ic_share);
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        // 网络布局
        networkLayout = new NetWorkLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Added before the web view, so the full-size web view added next is drawn over it; hiding
        // the web view is what reveals this layout.
        rootView.addView(networkLayout, params);

        webView = new X5WebView(this);
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Placing it BELOW the toolbar keeps the page off the toolbar, and MATCH_PARENT lets it
        // fill the rest of rootView.
        webViewParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        rootView.addView(webView, webViewParams);

        // With no url nothing is configured or loaded; only a message is shown and the blank web
        // view stays in place.
        if (TextUtils.isEmpty(url)) {
            showMessage(null,"Url地址为空");
        } else {
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);

            WebSettings setting = webView.getSettings();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Applied only from API 21, where mixed-content mode exists; an HTTPS page then
                // never loads HTTP subresources.
                setting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From API 19 the web view is drawn in a software layer rather than with hardware
                // acceleration.
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            setting.setJavaScriptCanOpenWindowsAutomatically(true);
            setting.setDefaultTextEncodingName("utf-8");
            setting.setDisplayZoomControls(false); // 隐藏原生的缩放控件
            setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            setting.setUseWideViewPort(true);//将图片调整到适合webview的大小
            setting.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
            setting.setJavaScriptEnabled(true);// 支持js
            setting.setBlockNetworkImage(false);
            setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
            setting.setPluginState(WebSettings.PluginState.ON);
            // 设置数据缓存
            final String cacheDirPath = AppDirs.cacheDir;
            setting.setDatabasePath(cacheDirPath);// 设置数据缓存的路径
            setting.setAppCachePath(cacheDirPath);// 设置 Application Caches 缓存目录
            setting.setDomStorageEnabled(true);   // 开启 DOM storage API 功能
            setting.setAppCacheEnabled(true);     // 开启 Application Caches 功能
            setting.setAllowFileAccess(true);     // 允许访问文件
            webView.setDrawingCacheEnabled(true); // 设置生成缓存
            // 网络是否可用
            if (NetworkUtils.isNetworkConnected()) {
                // Online: cached responses follow normal HTTP caching rules.
                setting.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                // Offline: any cached copy is used even if expired, and the network only when
                // nothing is cached.
                setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            // Cleared before the load so a failure recorded for an earlier load cannot mark this
            // one as failed.
            loadError = false;
            cacheError = false;
            // 将全角冒号替换为半角冒号
            url = url.replace("：", ":");
            webView.loadUrl(ApiUrls.prependBaseUrl(url));
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    // Every link is loaded in this same view and true is returned, so navigation
                    // stays here and builds the history that onBackPressed walks back through.
                    webView.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                    super.onPageStarted(webView, s, bitmap);
                    // Pairs with stopLoading in onPageFinished.
                    startLoading();
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    loadError = true;
                    registerNetReceiver();
                    LevelLogger.info("读取网络失败");
                }

                @Override
                public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(webView, errorCode, description, failingUrl);
                    loadError = true;
                    cacheError = true;
                    LevelLogger.info("读取缓存失败");
                }

                @Override
                public void onPageFinished(WebView webView, String s) {
                    super.onPageFinished(webView, s);
                    stopLoading();
                    // Failure needs both flags: loadError true with cacheError false keeps the
                    // page visible at NET_NORMAL, while true and true shows a message, switches to
                    // NET_NULL and hides the web view.
                    if (loadError && cacheError) {
                        showMessage(null,"网页加载失败!");
                        networkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
                        LoadResourceActivity.this.webView.setVisibility(View.INVISIBLE);
                    } else {
                        networkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
                        // Brings back a web view hidden by an earlier failed load once a later
                        // load finishes without both flags set.
                        if (LoadResourceActivity.this.webView.getVisibility() == View.INVISIBLE)
                            LoadResourceActivity.this.webView.setVisibility(View.VISIBLE);
                    }
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView webView, String s) {
                    super.onReceivedTitle(webView, s);
                    // 网页版本的错误
                    if (!TextUtils.isEmpty(s) && s.toLowerCase().contains("error")) {
                        loadError = true;
                    }
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_load_web;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // super.onClick runs first; back and share are then chosen by the clicked view's id.
        switch (view.getId()) {
            case R.id.consToolbarBack:
                onBackPressed();
                break;
            case R.id.consToolbarRight:
                share();
                break;

        }
    }

    /**
     * 分享
     */
    private void share() {
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{SHARE_MEDIA.QQ
                , SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE};
        ShareAction shareAction = new ShareAction(context)
                .setDisplayList(displaylist)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        LevelLogger.info(share_media.toString());
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        showMessage(null,"分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        LevelLogger.info(share_media.toString());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        showMessage(null,"取消分享");
                    }
                });
        // The thumbnail comes from imageUrl passed through ApiUrls.prependBaseUrl like the page
        // url, while shareUrl is used as given, with the intent's title and a fixed description.
        UMImage image = new UMImage(context, ApiUrls.prependBaseUrl(imageUrl));

        UMWeb web = new UMWeb(shareUrl, title, "汇集英语学习资料，学习英语更轻松。", image);
        shareAction.withMedia(web);
        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);

        shareAction.open(config);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netEventBus(NetEvent netEvent){
        if (netEvent.isNetConnected()){
            loadError = false;
            cacheError = false;
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.reload();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share SDK receives the results of screens it opened for sharing.
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The network receiver and share SDK are released before the web view is torn down and
        // before super.onDestroy.
        unregisterNetReceiver();
        UMShareAPI.get(this).release();
        if (webView != null) {
            // Detached from its parent first so the view tree no longer holds it when destroy
            // runs.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            // Loading is stopped and JavaScript disabled before history and child views are
            // cleared; destroy comes last because the view cannot be used after it.
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web view's own history; the activity closes only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
