/*
 * Shows the page named by the intent's "url" extra in a full-screen web view without a toolbar,
 * and lets that page ask the app to share a link or go back. initPresenters reads the extra, and
 * initEvents sets a transparent status bar and posts initWebView. That method removes the toolbar,
 * stacks a network-state view under a ProgressWebView, configures the view and loads the URL. Two
 * error flags are set by the WebViewClient error callbacks and the title listener, read in
 * onPageFinished to choose between the page and the network-state view, and cleared by netEventBus
 * before a reload. Links with the app: scheme are parsed instead of loaded.
 */
package com.gardavio.eng100.base.ui.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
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
import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.bean.eventbus.NetEvent;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.constant.AppDirs;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.ProgressWebView;

import java.net.URLDecoder;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoadNoToolbarWebActivity extends BaseActivity {

    RelativeLayout rootLayout;
    ConstraintLayout toolbarLayout;
    /**
     * Starts as the raw intent extra, which can be null, and is rewritten in initWebView to the
     * URL actually loaded. Inside shouldOverrideUrlLoading a parameter of the same name hides this
     * field.
     */
    private String url;
    private ProgressWebView webView;

    /**
     * Set by both onReceivedError overloads and by any page title containing "error". On its own
     * it does not hide the page, because onPageFinished also needs receivedHttpError.
     */
    private boolean receivedError = false;//资源错误
    /**
     * Set only by the onReceivedError overload that takes an int error code. A load counts as
     * failed only when this flag and receivedError are both true.
     */
    private boolean receivedHttpError = false;//网络错误

    NetWorkLayout netWorkLayout;

    @Override
    protected void initPresenters() {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
        }
    }

    @Override
    protected void initViews() {
        rootLayout = findViewById(R.id.rlRootView);
        toolbarLayout = findViewById(R.id.toolbar);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {

    }

    @Override
    protected void initEvents() {
        loadUserInfo();
        // initWebView runs in a later message on the handler's queue, after initEvents returns, so
        // webView stays null until then. The lifecycle overrides below check for null for this
        // reason.
        handler.post(new Runnable() {
            @Override
            public void run() {
                initWebView();

            }
        });

    }

    private void loadUserInfo() {
        // Keeps the builder in the inherited immersionBar field. The init() call must come after
        // the builder calls, because that is the step that applies the transparent status bar and
        // the navigation bar alpha.
        immersionBar = ImmersionBar.with(this).transparentStatusBar()
                .navigationBarAlpha(1.0f);
        immersionBar.init();
    }

    private void initWebView() {
        // Taking the toolbar out of the root is what makes this screen toolbar-less. The web view
        // added below uses MATCH_PARENT with no BELOW rule, so it covers the whole root.
        rootLayout.removeView(toolbarLayout);
        //网络错误提示
        netWorkLayout = new NetWorkLayout(activity);
        //定义网络错误提示信息的布局参数
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        //将网络错误提示信息添加到布局中
        rootLayout.addView(netWorkLayout, layoutParams);
        // Added after netWorkLayout, so RelativeLayout draws the web view on top of it. The
        // centered network-state view can be seen only while the web view is INVISIBLE.
        webView = new ProgressWebView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(webView, params);
        // With a null or empty URL only a message is shown. No settings, client or load are
        // applied, so the blank web view stays on top and neither the error flags nor app:
        // handling ever come into play.
        if (TextUtils.isEmpty(url)) {
            showMessage(null, "");
        } else {
            webView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
            webView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

            //开启JavaScript支持
            WebSettings settings = webView.getSettings();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //设置混合内容模式
                settings.setMixedContentMode(1);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //webview使用软件层绘制页面
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setDefaultTextEncodingName("utf-8");
            settings.setDisplayZoomControls(false);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setJavaScriptEnabled(true);
            settings.setBlockNetworkImage(false);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setPluginState(WebSettings.PluginState.ON);
            String appCachePath = AppDirs.cacheDir;
            settings.setDatabasePath(appCachePath);
            settings.setAppCachePath(appCachePath);
            settings.setDomStorageEnabled(true);
            settings.setAppCacheEnabled(true);
            settings.setAllowFileAccess(true);
            webView.setDrawingCacheEnabled(true);
            // Connectivity is checked once, here. Online loads use normal caching, while offline
            // loads prefer any cached copy so a page loaded before can still appear; netEventBus
            // switches back to LOAD_DEFAULT when the network returns.
            if (NetworkUtils.isNetworkConnected()) {
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }

            // Cleared just before the load so that onPageFinished judges only this load's errors.
            receivedError = false;
            receivedHttpError = false;

            url = url.replace("：", ":");
            // Anything ApiUrls.isHttpUrl rejects, such as a relative path, is passed to
            // ApiUrls.prependBaseUrl before loading.
            if (!ApiUrls.isHttpUrl(url)) {
                url = ApiUrls.prependBaseUrl(url);
            }
            //加载页面
            webView.loadUrl(url);
            // The loading indicator started here is stopped in onPageFinished, whether or not the
            // load failed.
            startLoading();

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                    super.onPageStarted(webView, s, bitmap);
                }// 页面开始加载调用的方法

                @Override
                public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                    super.onReceivedError(webView, webResourceRequest, webResourceError);
                    //网络连接错误时重写加载
                    receivedError = true;
                    registerNetReceiver();
                    LevelLogger.info("");
                }

                @Override
                public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(webView, errorCode, description, failingUrl);
                    receivedError = true;
                    receivedHttpError = true;
                    LevelLogger.info("");
                }

                // 页面加载完成调用的方法。
                @Override
                public void onPageFinished(WebView webView, String s) {
                    super.onPageFinished(webView, s);
                    stopLoading();
                    // Suppose only the title contained "error": receivedError is true but
                    // receivedHttpError is false, so the else branch runs and the page stays
                    // visible. Only when both flags are set does the NET_NULL view appear, with
                    // the web view made INVISIBLE.
                    if (receivedError && receivedHttpError) {
                        showMessage(null, "");
                        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
                        LoadNoToolbarWebActivity.this.webView.setVisibility(View.INVISIBLE);
                    } else {
                        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
                        if (LoadNoToolbarWebActivity.this.webView.getVisibility() == View.INVISIBLE) {
                            LoadNoToolbarWebActivity.this.webView.setVisibility(View.VISIBLE);
                        }
                    }

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    LevelLogger.info("shareAppClick", url);
                    //拦截页面通过 app: 协议发起的调用
                    if (url.startsWith("app:")) {
                        // Holds everything after the scheme, e.g.
                        // "action/shareAppClick?data=%7B%7D" for
                        // "app:action/shareAppClick?data=%7B%7D". A bare "app:" leaves an empty
                        // string, and the link is dropped.
                        String substring = url.substring("app:".length());
                        if (!TextUtils.isEmpty(substring) && url.startsWith("app:")) {
                            // A share needs a non-empty data part. The text after the last
                            // "?data=" is URL-decoded and parsed as JSON into a map, then each of
                            // the four fields is URL-decoded again, with a missing field becoming
                            // "".
                            if (substring.contains("action/shareAppClick") && url.contains("?data=") && !url.endsWith("?data=")) {
                                Map<String, String> params = JsonHelper.jsonToMap(URLDecoder.decode(url.substring(url.lastIndexOf("?data=") + "?data=".length(), url.length())));
                                String linkAppUrl = params.get("LinkAppUrl") != null ? URLDecoder.decode(params.get("LinkAppUrl")) : "";
                                String Title = params.get("Title") != null ? URLDecoder.decode(params.get("Title")) : "";
                                String Content = params.get("Content") != null ? URLDecoder.decode(params.get("Content")) : "";
                                String ImageUrl = params.get("ImageUrl") != null ? URLDecoder.decode(params.get("ImageUrl")) : "";
                                share(linkAppUrl, Title, Content, ImageUrl);
                            } else if (substring.contains("action/backClick")) {
                                onBackPressed();
                            }
                        }
                    } else {
                        LoadNoToolbarWebActivity.this.webView.loadUrl(url);
                    }
                    return true;
                }
            });
            // A non-empty title containing "error" in any letter case, e.g. "404 Error", sets only
            // receivedError, so by itself it does not hide the page.
            webView.setWebkitChromeClient(new ProgressWebView.ProgressListener() {
                @Override
                public void onTitle(WebView view, String title) {
                    if (!TextUtils.isEmpty(title)) {
                        if (title.toLowerCase().contains("error")) {
                            receivedError = true;
                        }
                    }
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_load_web;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netEventBus(NetEvent event) {
        if (event.isNetConnected()) {
            receivedError = false;
            receivedHttpError = false;
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.reload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The web view is created in a posted runnable, so it can still be null here. When it
        // exists, it is paused and resumed along with the activity.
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
        // Tears down in order: network receiver, then share API, then the web view is detached
        // from its parent before being stopped, cleared and destroyed. super.onDestroy is called
        // last.
        unregisterNetReceiver();
        UMShareAPI.get(this).release();
        ViewParent parent = webView != null ? webView.getParent() : null;
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }

        if (webView != null) {

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }


    /**
     * 友盟分享回调
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to UMShareAPI so the listener set in share() gets its outcome after
        // the user returns from the platform app.
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        // Back walks the web history first and leaves the activity only when the page has no
        // earlier entry.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens a share panel listing QQ, QZONE, WEIXIN and WEIXIN_CIRCLE with a web link card built
     * from the given url, title, summary and image URL. Here these values come from the page's
     * shareAppClick JSON, with missing ones as "".
     */
    private void share(String url, String title, String summary, String imageUrl) {
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE};

        //分享面板
        ShareAction shareAction = new ShareAction(activity).setDisplayList(displaylist)
                .setCallback(new UMShareListener() {
                    /**
                     * 分享开始的回调
                     * @param platform 平台类型
                     */
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        LevelLogger.info(platform.toString());
                        // Starts the loading indicator, and onResult, onError and onCancel each
                        // stop it, so it ends however the share turns out.
                        startLoading();
                    }

                    /**
                     * 分享成功的回调
                     * @param platform 平台类型
                     */
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        stopLoading();
                        showMessage(null, "");
                    }

                    /**
                     * 分享失败的回调
                     * @param platform 平台类型
                     * @param t 错误原因
                     */
                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        LevelLogger.info(platform.toString());
                        stopLoading();
                    }

                    /**
                     * 分享取消的回调
                     * @param platform 平台类型
                     */
                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        showMessage(null, "");
                        stopLoading();
                    }

                });

        UMImage image = new UMImage(activity, imageUrl);
        // SCALE compression applies to the thumbnail built from imageUrl.
        image.compressStyle = UMImage.CompressStyle.SCALE;
        UMWeb web = new UMWeb(url);
        web.setTitle(title);//标题
        web.setDescription(summary);//描述
        web.setThumb(image);  //缩略图
        shareAction.withMedia(web);


        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);
        shareAction.open(config);
    }

}
