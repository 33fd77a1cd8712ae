/*
 * Shows a web page in a ProgressWebView under a toolbar whose buttons, title and share entry are
 * turned on by a URL-encoded BarInfo JSON passed in the intent. The BaseActivity hooks read the
 * intent, find the views and look up the school name. initContent then builds the toolbar and
 * posts creation of the web view, which resolves the url, picks a cache mode and loads it. Pages
 * call back through app: links caught in shouldOverrideUrlLoading, which share, close, go back, or
 * open the grade or rank screens behind a login check; onEventAllMain replays that request after a
 * login event. The two failure flags are shared by the web view callbacks, the title listener and
 * the network event handler, which reloads the page once the connection returns.
 */
package com.gardavio.eng100.listening.pro.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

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
import com.gardavio.eng100.base.bean.BarInfo;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.bean.eventbus.NetEvent;
import com.gardavio.eng100.base.constant.AppDirs;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.event.StateValue;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AnalyticsUtils;
import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.ProgressWebView;
import com.gardavio.eng100.game.GameGradeActivity;
import com.gardavio.eng100.game.GameRankActivity;
import com.gardavio.eng100.listening.R;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoadBannerWebActivity extends BaseActivity {
    /**
     * Toolbar views looked up in initView; loadUserInfo attaches the click listener to a button
     * only when that button is shown.
     */
    ConstraintLayout toolbarLayout;
    ConstraintLayout backLayout;
    ConstraintLayout secondBackLayout;
    ConstraintLayout rightLayout;
    TextView titleView;
    ImageView rightImage;
    RelativeLayout rootLayout;
    /**
     * Created in setupWebView and added to rootLayout before the web view, so it sits underneath
     * it and can be seen only while the web view is INVISIBLE after a failed load.
     */
    NetWorkLayout networkLayout;
    private ProgressWebView webView;
    private String url;
    private String barInfoJson;
    /**
     * Parsed from barInfoJson in getIntentData; loadUserInfo and shareFromBarInfo read it without
     * a null check, so the "barInfo" extra is effectively required.
     */
    private BarInfo barInfo;
    /**
     * Toolbar title, also reported in the onStop analytics event; it stays empty when no BarInfo
     * was passed.
     */
    private String title = "";
    /**
     * loadFailed is set by either onReceivedError overload or by a page title containing "error",
     * while cacheFailed is set only by the int-based overload; onPageFinished shows the failure
     * view only when both are true, and netEventBus clears both.
     */
    private boolean loadFailed = false;
    private boolean cacheFailed = false;
    /**
     * Read from the "from" extra, default 0: value 1 shares data supplied by the page, 0 shares
     * BarInfo.shareData, and any other value makes a share request do nothing.
     */
    private int fromType;
    /**
     * Keeps the parsed loginclick parameters so the join or rank request can be replayed in
     * onEventAllMain after the user returns from LoginActivity.
     */
    private Map<String, String> loginParams;
    private String pendingAction = "";
    /**
     * Set in every onResume; onStop subtracts it from the current time to get how long the page
     * was on screen.
     */
    private long resumeTime = 0;
    /**
     * Placeholder kept when no user is logged in or before initData replaces it from the local
     * database.
     */
    private String schoolName = "未知学校";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_load_web;
    }

    @Override
    protected void getIntentData() {
        // Reads the "url", "barInfo" and "from" extras. barInfo arrives URL-encoded, so it is
        // decoded first and then parsed as JSON; title is copied from it for the toolbar and
        // analytics.
        Intent intent = getIntent();
        if (intent != null) {
            this.url = intent.getStringExtra("url");
            this.barInfoJson = intent.getStringExtra("barInfo");
            this.fromType = intent.getIntExtra("from", 0);
            if (!TextUtils.isEmpty(barInfoJson)) {
                this.barInfoJson = URLDecoder.decode(barInfoJson);
                this.barInfo = JsonHelper.fromJson(barInfoJson, BarInfo.class);
                this.title = barInfo.getTitle();
            }
        }
    }

    @Override
    protected void initView() {
        toolbarLayout = findViewById(R.id.toolbar);
        backLayout = findViewById(R.id.consToolbarBack);
        secondBackLayout = findViewById(R.id.consToolbarSecondBack);
        rightImage = findViewById(R.id.toolbarRightImage);
        rightLayout = findViewById(R.id.consToolbarRight);
        titleView = findViewById(R.id.toolbarTitle);
        rootLayout = findViewById(R.id.rlRootView);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initData() {
        // cachedValue equal to defaultValue is the not-logged-in state, the same test the login
        // links use, so the database is queried only for a real user code.
        if (!defaultValue.equals(cachedValue)) {
            LocalDbDao localDbDao = new LocalDbDao(AndroidUtils.getAppContext());
            schoolName = localDbDao.getStudentSchoolName(cachedValue);
        }
    }

    @Override
    protected void initContent() {
        // Toolbar and status bar are set up immediately, while web view creation is posted to
        // handler so it runs in a later message after initContent returns.
        loadUserInfo();
        handler.post(new Runnable() {
            @Override
            public void run() {
                setupWebView();
            }
        });
    }

    private void loadUserInfo() {
        // With a title bar, each flag shows or hides one control, and only visible controls get a
        // click listener; without one the toolbar is removed and the status bar made transparent.
        if (barInfo.isTitleBar()) {
            toolbarLayout.setVisibility(View.VISIBLE);
            toolbarLayout.setBackgroundColor(AndroidUtils.getColor(R.color.white));
            initStatusBar();
            immersionBar.titleBar(toolbarLayout).statusBarColor(
                    R.color.windowBackground_daylight).init();
            if (barInfo.isShowFinish()) {
                backLayout.setOnClickListener(this);
                backLayout.setVisibility(View.VISIBLE);
            } else {
                backLayout.setVisibility(View.GONE);
            }
            if (barInfo.isShowBackLoad()) {
                secondBackLayout.setOnClickListener(this);
                secondBackLayout.setVisibility(View.VISIBLE);
            } else {
                secondBackLayout.setVisibility(View.GONE);
            }
            if (barInfo.isShowTitle()) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(barInfo.getTitle());
            } else {
                titleView.setVisibility(View.GONE);
            }
            if (barInfo.isShare()) {
                rightLayout.setOnClickListener(this);
                rightLayout.setVisibility(View.VISIBLE);
            } else {
                rightLayout.setVisibility(View.GONE);
            }
        } else {
            toolbarLayout.setVisibility(View.GONE);
            immersionBar.transparentStatusBar().init();
        }
        // Sets the text again outside the branch, with title, which equals barInfo.getTitle() when
        // BarInfo was parsed, so the value is the same whether isShowTitle was true or false.
        titleView.setText(title);
    }

    private void setupWebView() {
        // Both views are built in code; the web view is added second, so it is drawn on top of
        // networkLayout and fills the area below the toolbar.
        networkLayout = new NetWorkLayout(activity);
        RelativeLayout.LayoutParams noNetParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        noNetParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(networkLayout, noNetParams);
        webView = new ProgressWebView(this);
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        webParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        rootLayout.addView(webView, webParams);
        // With no url the page is never loaded and no WebViewClient is installed; only the message
        // is shown.
        if (TextUtils.isEmpty(url)) {
            showMessage((StateValue) null, "Url地址为空");
        } else {
            webView.setBackgroundColor(AndroidUtils.getColor(R.color.white));
            //隐藏水平滚动条
            webView.setHorizontalScrollBarEnabled(false);
            //隐藏垂直滚动条
            webView.setVerticalScrollBarEnabled(false);
            //设置滚动条样式
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
            WebSettings webSettings = webView.getSettings();
            // Mixed content mode exists only from Lollipop, hence the version check; the platform
            // constant is passed to the SDK settings object.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            //开启window.open()功能
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            //设置编码
            webSettings.setDefaultTextEncodingName("utf-8");
            //设置页面是否显示缩放按钮
            webSettings.setDisplayZoomControls(false);
            // Single-column layout with a wide viewport and overview mode makes pages fit the
            // screen width.
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            // 开启JavaScript支持
            webSettings.setJavaScriptEnabled(true);
            //设置页面自动加载图片
            webSettings.setBlockNetworkImage(false);
            //设置加载优先级
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            //支持插件
            webSettings.setPluginState(WebSettings.PluginState.ON);
            // Database and app cache share the app cache directory, which keeps pages available to
            // LOAD_CACHE_ELSE_NETWORK when offline.
            String cacheDirPath = AppDirs.cacheDir;
            webSettings.setDatabasePath(cacheDirPath);
            webSettings.setAppCachePath(cacheDirPath);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAppCacheEnabled(true);
            //设置访问文件权限
            webSettings.setAllowFileAccess(true);
            //开启绘图缓存
            webView.setDrawingCacheEnabled(true);
            //进行网络缓存
            if (NetworkUtils.isNetworkConnected()) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            // Flags are reset before the load so failures from an earlier attempt do not make this
            // one show the error view.
            this.loadFailed = false;
            this.cacheFailed = false;
            //替换全角冒号
            url = url.replace("：", ":");
            // Links without an http scheme are treated as paths on the app's server and get the
            // base URL added, for example a relative path becomes the base URL followed by that
            // path.
            if (!ApiUrls.isHttpUrl(url)) {
                url = ApiUrls.prependBaseUrl(url);
            }
            webView.loadUrl(url);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                    super.onPageStarted(webView, s, bitmap);
                }

                @Override
                public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                    super.onReceivedError(webView, webResourceRequest, webResourceError);
                    loadFailed = true;
                    registerNetReceiver();
                    LevelLogger.info("读取网络失败");
                }

                @Override
                public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(webView, errorCode, description, failingUrl);
                    loadFailed = true;
                    cacheFailed = true;
                    LevelLogger.info("读取缓存失败");
                }

                @Override
                public void onPageFinished(WebView view, String s) {
                    super.onPageFinished(view, s);
                    // Both flags true means the page failed even from cache: show a message,
                    // switch networkLayout to NET_NULL and hide the web view so the layout beneath
                    // shows; otherwise restore the normal state and reveal the web view if an
                    // earlier failure hid it.
                    if (loadFailed && cacheFailed) {
                        showMessage((StateValue) null, "网页加载失败!");
                        networkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
                        webView.setVisibility(View.INVISIBLE);
                    } else {
                        networkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
                        if (webView.getVisibility() == View.INVISIBLE) {
                            webView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LevelLogger.info("shareAppClick", url);
                    String originalUrl = url;
                    // Matching is done on a lower-cased copy, so "App:Action/ShareAppClick"
                    // matches too, while parameter parsing uses originalUrl so values keep their
                    // case.
                    url = url.toLowerCase();
                    if (!TextUtils.isEmpty(url) && url.startsWith("app:")) {
                        //打开app的某个界面
                        if (url.contains("app:action/shareappclick")) {
                            // For fromType 1 the share content comes from the link: its data
                            // parameter is URL-decoded JSON whose keys are lower-cased, then
                            // linkappurl, title, content and imageurl are each decoded again; a
                            // missing data parameter leaves every field null.
                            if (fromType == 1) {
                                Map<String, String> paramsMap = parseUrlParams(originalUrl, "app:action/shareappclick");
                                String data = paramsMap.get("data");
                                data = decodeOrNull(data);
                                Map<String, String> jsonMap = data == null ? null : JsonHelper.jsonToMap(data);
                                Map<String, String> dataMap = new HashMap<>();
                                if (jsonMap != null) {
                                    for (Map.Entry<String, String> entry : jsonMap.entrySet()) {
                                        dataMap.put(entry.getKey().toLowerCase(), entry.getValue());
                                    }
                                }
                                String linkUrl = dataMap.get("linkappurl");
                                linkUrl = decodeOrNull(linkUrl);
                                String shareTitle = dataMap.get("title");
                                shareTitle = decodeOrNull(shareTitle);
                                String shareContent = dataMap.get("content");
                                shareContent = decodeOrNull(shareContent);
                                String imageUrl = dataMap.get("imageurl");
                                imageUrl = decodeOrNull(imageUrl);
                                LevelLogger.info("imageUrl", imageUrl);
                                showShareBoard(linkUrl, shareTitle, shareContent, imageUrl);
                            } else {
                                shareFromBarInfo();
                            }
                        } else if (url.contains("app:action/backclick")) {
                            finish();
                        } else if (url.contains("app:action/backprevwebpageclick")) {
                            onBackPressed();
                        } else if (url.contains("app:action/loginclick")) {
                            // Only the action value is lower-cased, so Join and join match alike;
                            // activitycode is passed on unchanged.
                            loginParams = parseUrlParams(originalUrl, "app:action/loginclick");
                            if (loginParams.get("action") != null) {
                                loginParams.put("action", loginParams.get("action").toLowerCase());
                            }
                            String action = loginParams.get("action");
                            String activitycode = loginParams.get("activitycode");
                            //未登录，跳转到登录页面
                            if ("join".equals(action)) {
                                // When not logged in, LoginActivity is opened with this class's
                                // simple name as the page to return to, and loginParams stays set
                                // so onEventAllMain can finish the request after login; when
                                // logged in the grade or rank screen opens at once.
                                if (defaultValue.equals(cachedValue)) {
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    intent.putExtra("toPageName", activity.getClass().getSimpleName());
                                    activity.startActivity(intent);
                                    pendingAction = action;
                                } else {
                                    openGradeActivity(activitycode);
                                }
                            } else if ("rank".equals(action)) {
                                if (defaultValue.equals(cachedValue)) {
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    intent.putExtra("toPageName", activity.getClass().getSimpleName());
                                    activity.startActivity(intent);
                                    pendingAction = action;
                                } else {
                                    openRankActivity(activitycode);
                                }
                            }
                        }
                    } else {
                        // Any non-app link is loaded in this same web view, and returning true for
                        // every url stops the system from handling navigation.
                        webView.loadUrl(originalUrl);
                    }
                    return true;
                }
            });

            webView.setWebkitChromeClient(new ProgressWebView.ProgressListener() {
                @Override
                public void onTitle(WebView view, String title) {
                    // An error page can load without an error callback, so a title containing
                    // "error" in any case marks loadFailed; without cacheFailed this alone does
                    // not bring up the failure view.
                    if (!TextUtils.isEmpty(title) && title.toLowerCase().contains("error")) {
                        loadFailed = true;
                    }
                }
            });

        }
    }

    /**
     * Expects url to begin with paramsKey followed by "?". The key is cut from url itself, so it
     * keeps url's casing. For "app:action/loginClick?action=Join&activityCode=A1" the 22-character
     * prefix is found, the rest splits into action=Join and activitycode=A1, and keys are
     * lower-cased but values are not.
     */
    private Map<String, String> parseUrlParams(String url, String paramsKey) {
        paramsKey = paramsKey + "?";
        // Spaces are dropped from both strings so the prefix lengths line up when a link contains
        // spaces.
        paramsKey = paramsKey.replaceAll(" ", "");
        url = url.replaceAll(" ", "");
        Map<String, String> paramsMap = new HashMap<>();
        String key = url.substring(0, paramsKey.length());
        int indexOf = url.lastIndexOf(key);
        String paramsStr = url.substring(indexOf + key.length(), url.length());
        String[] singleParams = paramsStr.split("&");
        for (int i = 0; i < singleParams.length; i++) {
            String[] split = singleParams[i].split("=");
            // A pair with no value or no '=' is skipped, and text after a second '=' in a value is
            // lost because only split[1] is kept.
            if (split.length > 1) {
                paramsMap.put(split[0].toLowerCase(), split[1]);
            }
        }
        return paramsMap;
    }

    /**
     * Keeps null as null so missing keys flow through to showShareBoard, which skips empty fields.
     */
    private String decodeOrNull(String value) {
        return value == null ? null : URLDecoder.decode(value);
    }

    private void shareFromBarInfo() {
        // Shares the static shareData from BarInfo only when fromType is 0; nothing happens if
        // shareData is absent.
        if (fromType == 0) {
            BarInfo.ShareData shareData = barInfo.getShareData();
            if (shareData != null) {
                String linkAppUrl = shareData.getLinkAppUrl();
                String sharecontent = shareData.getShareContent();
                String pictureUrl = shareData.getShareImage();
                String shareTitle = shareData.getShareTitle();
                showShareBoard(linkAppUrl, shareTitle, sharecontent, pictureUrl);
            }
        }
    }


    @Override
    public void onEventAllMain(EventBusType busType) {
        super.onEventAllMain(busType);
        // Runs after login succeeds and replays the stored join or rank request; if no loginclick
        // link was handled, loginParams is null and nothing opens.
        if (busType == EventBusType.LGOIN) {
            if (loginParams != null) {
                String action = loginParams.get("action");
                String activitycode = loginParams.get("activitycode");
                if ("join".equals(action)) {
                    openGradeActivity(activitycode);
                } else if ("rank".equals(action)) {
                    openRankActivity(activitycode);
                }
            }
        }
    }

    private void openGradeActivity(String activitycode) {
        Intent intent = new Intent(this, GameGradeActivity.class);
        intent.putExtra("ActivityCode", activitycode);
        startActivity(intent);
    }

    private void openRankActivity(String activitycode) {
        Intent intent = new Intent(this, GameRankActivity.class);
        intent.putExtra("ActivityCode", activitycode);
        startActivity(intent);
    }

    /**
     * Reads parameters from the character at paramsKey.length() - 1 onward and keeps pairs that
     * contain '=' with their original key case; no method in this class calls it.
     */
    private Map<String, String> parseQueryParams(String url, String paramsKey) {
        String paramsStr = url.substring(paramsKey.length() - 1, url.length());
        String[] singleParams = paramsStr.split("&");
        Map<String, String> paramsMap = new HashMap<>();
        for (int i = 0; i < singleParams.length; i++) {
            String singleParam = singleParams[i];
            if (!TextUtils.isEmpty(singleParam) && singleParam.contains("=")) {
                String[] split = singleParam.split("=");
                paramsMap.put(split[0], split[1]);
            }
        }
        return paramsMap;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The first back button goes back in web history via onBackPressed, while the second
        // always closes the activity.
        if (id == R.id.consToolbarBack) {
            onBackPressed();
        } else if (id == R.id.consToolbarSecondBack) {
            finish();
        } else if (id == R.id.consToolbarRight) {
            shareFromBarInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netEventBus(NetEvent event) {
        // When the connection returns, both flags are cleared, the web view is shown again and the
        // page reloads with normal caching in place of the offline cache mode.
        if (event.isNetConnected()) {
            loadFailed = false;
            cacheFailed = false;
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.reload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            /*webView也有onPause和onResume,同样在Activity的onPause和onResume中调用*/
            webView.onResume();
        }
        // Recorded on each resume, so the onStop duration covers only the latest visible period.
        resumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            /*webView也有onPause和onResume,同样在Activity的onPause和onResume中调用*/
            webView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The time on screen since the last onResume is formatted as hours, minutes and seconds
        // and sent with the page title, user code and school name.
        long currentTimeMillis = System.currentTimeMillis();
        long diff = currentTimeMillis - resumeTime;
        String hms = DateTimeHelper.formatHourMinuteSecond(diff);
        AnalyticsUtils.trackEventWithPairs("73fcced0c4cd4b19ac446e3d0289ed78",
                "Title", title,
                "UserCode", cachedValue,
                "SchoolName", schoolName,
                "Time", hms);
    }

    @Override
    protected void onDestroy() {
        // The network receiver is unregistered first, and the web view is detached from its parent
        // before destroy is called on it.
        unregisterNetReceiver();
        //从父布局中移除webView
        ViewParent viewParent = webView != null ? webView.getParent() : null;
        if (viewParent != null) {
            ViewGroup parent = (ViewGroup) viewParent;
            parent.removeView(webView);
        }
        // Loading is stopped, JavaScript turned off, history and content cleared and child views
        // removed before destroy frees the engine; super.onDestroy runs last.
        if (webView != null) {
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            //释放资源
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so it gets the callback when a share target app
        // returns to this activity.
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        // Steps back through the page's own history before leaving the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void showShareBoard(String linkUrl, String shareTitle, String shareContent,
                                String imageUrl) {
        // The board lists four share targets, and the callback shows the loading indicator when
        // sharing starts and hides it on result, error or cancel.
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE};
        ShareAction shareAction = new ShareAction(activity)
                .setDisplayList(displaylist)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        LevelLogger.info(share_media.toString());
                        startLoading();
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        stopLoading();
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        LevelLogger.info(share_media.toString());
                        stopLoading();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        stopLoading();
                    }
                });
        // The thumbnail is built only for a non-empty image URL and is scaled when compressed.
        UMImage thumb = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            thumb = new UMImage(activity, imageUrl);
            thumb.compressStyle = UMImage.CompressStyle.SCALE;
        }
        UMWeb umWeb = null;
        // A web link is attached only when linkUrl is non-empty, with title, description and
        // thumbnail each added only if present; without a link the board opens with no media
        // attached.
        if (!TextUtils.isEmpty(linkUrl)) {
            umWeb = new UMWeb(linkUrl);
            if (!TextUtils.isEmpty(shareTitle)) {
                umWeb.setTitle(shareTitle);
            }
            if (!TextUtils.isEmpty(shareContent)) {
                umWeb.setDescription(shareContent);
            }
            if (thumb != null) {
                umWeb.setThumb(thumb);
            }
        }
        if (umWeb != null) {
            shareAction.withMedia(umWeb);
        }
        // The board opens with menu item backgrounds set to the centre position.
        ShareBoardConfig mShareBoardConfig = new ShareBoardConfig();
        mShareBoardConfig.setMenuItemBackgroundShape(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);
        shareAction.open(mShareBoardConfig);
    }

}
