/*
 * Shows a web page whose URL, toolbar title and inner heading come from the injected title,
 * loadUrl and specialTitle fields. initView sets up the toolbar and ends by calling setupWebView.
 * setupWebView configures the WebView, starts loading loadUrl and installs a WebViewClient and a
 * chrome client. Their callbacks share two local flags, loadError and cacheError. When a page
 * finishes, those flags decide whether the network-state layout shows an error with the WebView
 * hidden, or the page is shown. Back presses walk WebView history first, and every view is reached
 * through a lazily created id-to-view cache.
 */
package com.wh.listen.fullmarks

import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.flyco.roundview.RoundTextView
import com.gardavio.eng100.base.constant.AppDirs
import com.gardavio.eng100.base.utils.LevelLogger
import com.gardavio.eng100.base.utils.NetworkUtils
import com.gardavio.eng100.base.utils.ToastUtils
import com.gardavio.eng100.base.view.BaseWebView
import com.gardavio.eng100.base.view.NetWorkLayout
import com.wh.listen.fullmarks.R
import com.wh.tlbfb.qv.ui.base.BaseController
import java.util.Locale
import com.wh.tlbfb.qv.common.singleClick

@Route(path = "/fullmarks/killsweb")
class ListenSkillsWebController : BaseController() {
    /**
     * Empty because everything this screen shows comes from loading loadUrl in setupWebView.
     */
    override fun loadData() {

    }
    /**
     * Shown in the webTitle view above the page, while specialTitle goes to the toolbar; both are
     * empty strings when their extra is missing.
     */
    @Autowired
    @JvmField
    var title = ""
    /**
     * Passed unchanged to WebView.loadUrl; the injector sets it to an empty string when the intent
     * lacks the extra.
     */
    @Autowired
    @JvmField
    var loadUrl = ""
    @Autowired
    @JvmField
    var specialTitle = ""

    /**
     * Both titles are read here, so they need their injected values before this runs; setupWebView
     * is called last, after the toolbar is ready.
     */
    override fun initView() {
        (immersionBar)?.apply {
            titleBar(R.id.toolbar)?.apply {
                init()
            }
        }
        // Hides the toolbar's bottom divider; the ?. call skips this when the layout has no such
        // view.
        findViewById<View>(R.id.view_toolbar_line)?.visibility = View.GONE
        findCachedViewById(R.id.toolbar)?.findViewById<TextView>(R.id.toolbarTitle)?.apply {

            text = specialTitle
        }
        val toolbar = findCachedViewById(R.id.toolbar)
        // The toolbar back button goes through onBackPressed, so it also steps back through
        // WebView history before closing the screen.
        toolbar?.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)?.let {
            it.singleClick { onBackPressed() }
        }
        (findCachedViewById(R.id.webTitle) as RoundTextView).text = title
        setupWebView()
    }

    fun setupWebView() {
        (findCachedViewById(R.id.webView) as BaseWebView).setBackgroundColor(0)
        (findCachedViewById(R.id.webView) as BaseWebView).isHorizontalScrollBarEnabled = false
        (findCachedViewById(R.id.webView) as BaseWebView).isVerticalScrollBarEnabled = false
        (findCachedViewById(R.id.webView) as BaseWebView).scrollBarStyle = WebView.SCROLLBARS_INSIDE_INSET

        val webSetting: WebSettings = (findCachedViewById(R.id.webView) as BaseWebView).settings
        // Mixed content mode exists only from API 21; compatibility mode lets an HTTPS page load
        // some HTTP resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            (findCachedViewById(R.id.webView) as BaseWebView).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true)
        webSetting.defaultTextEncodingName = "utf-8"
        webSetting.displayZoomControls = false
        webSetting.setSupportZoom(true)
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // Wide viewport together with overview mode zooms the page out to fit the screen width.
        webSetting.useWideViewPort = true
        webSetting.loadWithOverviewMode = true
        webSetting.javaScriptEnabled = true
        webSetting.blockNetworkImage = false
        webSetting.loadWithOverviewMode = true
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webSetting.pluginState = WebSettings.PluginState.ON
        webSetting.databasePath = AppDirs.cacheDir
        webSetting.setAppCachePath(AppDirs.cacheDir)
        webSetting.domStorageEnabled = true
        webSetting.setAppCacheEnabled(true)
        webSetting.allowFileAccess = true
        (findCachedViewById(R.id.webView) as BaseWebView).isDrawingCacheEnabled = true
        // The cache mode is chosen once, at setup. Online, normal HTTP caching applies; offline, a
        // cached copy is served even if expired, and the network is tried only when nothing is
        // cached.
        if (NetworkUtils.isNetworkConnected()) {
            webSetting.cacheMode = WebSettings.LOAD_DEFAULT
        } else {
            webSetting.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }
        // set by the error callbacks, checked once the page has finished
        var loadError = false
        var cacheError = false
        (findCachedViewById(R.id.webView) as BaseWebView).loadUrl(loadUrl)
        (findCachedViewById(R.id.webView) as BaseWebView).webViewClient = object : WebViewClient() {

            // Called for failed resource requests, subresources included; it sets loadError and
            // hides the loading indicator but leaves cacheError alone, so on its own it never
            // triggers the failure branch.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // On newer APIs this super call forwards main-frame errors to the older callback
                // below, so a failed main document sets both flags.
                super.onReceivedError(view, request, error)
                loadError = true
                this@ListenSkillsWebController.hideLoading()
                LevelLogger.info("读取网络失败")
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                loadError = true
                cacheError = true
                LevelLogger.info("读取缓存失败")
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Example: a broken image sets only loadError, so the page is still shown; a
                // failed main document sets both flags, and the page is hidden behind the error
                // state.
                if ((loadError && cacheError)) {
                    ToastUtils.showShortToast("网页加载失败!")
                    // Separates a page or server error while connected (NET_ERROR) from having no
                    // network at all (NET_NULL).
                    if (NetworkUtils.isNetworkConnected()) {
                        (findCachedViewById(R.id.netWorkLayout) as NetWorkLayout).setCurrentState(NetWorkLayout.NetState.NET_ERROR)
                    } else {
                        (findCachedViewById(R.id.netWorkLayout) as NetWorkLayout).setCurrentState(NetWorkLayout.NetState.NET_NULL)
                    }
                    (findCachedViewById(R.id.webView) as BaseWebView).visibility = View.INVISIBLE
                } else {
                    (findCachedViewById(R.id.netWorkLayout) as NetWorkLayout).setCurrentState(NetWorkLayout.NetState.NET_NORMAL)
                    // Brings the WebView back when an earlier failed load had hidden it.
                    if ((findCachedViewById(R.id.webView) as BaseWebView).visibility == View.INVISIBLE) {
                        (findCachedViewById(R.id.webView) as BaseWebView).visibility = View.VISIBLE
                    }
                    hideLoading()
                }
                // Reset so the next page load, such as a followed link or goBack, starts with
                // clear flags.
                loadError = false
                cacheError = false
            }
        }
        (findCachedViewById(R.id.webView) as BaseWebView).webChromeClient = WebErrorTitleChromeClient {
            loadError = true
        }
    }

    /**
     * Steps back in WebView history first; the screen closes only when there is nothing to go back
     * to.
     */
    override fun onBackPressed() {
        if ((findCachedViewById(R.id.webView) as BaseWebView).canGoBack()) (findCachedViewById(R.id.webView) as BaseWebView).goBack() else super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        if (findCachedViewById(R.id.webView)!=null){
            (findCachedViewById(R.id.webView) as BaseWebView).onPause()
        }

    }

    override fun onResume() {
        super.onResume()
        if (findCachedViewById(R.id.webView)!=null){
            (findCachedViewById(R.id.webView) as BaseWebView).onResume()
        }

    }

    override fun onDestroy() {
        (findCachedViewById(R.id.webView) as BaseWebView).parent?.let {
            (it as ViewGroup).removeView(findCachedViewById(R.id.webView) as BaseWebView)
        }
        // The view cache still holds the WebView after it is removed from its parent, so these
        // calls reach the same instance.
        if (findCachedViewById(R.id.webView) != null) {
            (findCachedViewById(R.id.webView) as BaseWebView).stopLoading()
            (findCachedViewById(R.id.webView) as BaseWebView).settings.javaScriptEnabled = false
            (findCachedViewById(R.id.webView) as BaseWebView).clearHistory()
            (findCachedViewById(R.id.webView) as BaseWebView).clearView()
            (findCachedViewById(R.id.webView) as BaseWebView).removeAllViews()
            (findCachedViewById(R.id.webView) as BaseWebView).destroy()
        }
        super.onDestroy()
    }

    /**
     * Lowercases the title with the default locale before the substring check, so "Error" or
     * "ERROR" also match; null or empty titles are skipped.
     */
    internal class WebErrorTitleChromeClient(private val onError: () -> Unit) : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            if (!TextUtils.isEmpty(title)) {
                if (title!!.lowercase(Locale.getDefault()).contains("error")) {   // 判断当前网页标题中是否包含error，是则认为加载失败
                    onError.invoke()
                }
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.controller_listen_skills_web
    }

    override fun initPresenter() {

    }


    /**
     * Null until the first lookup; maps view ids to views, and a null result is stored too.
     */
    private var viewCache: HashMap<Int,View?>? = null

     /**
      * Only empties the map, so later lookups call findViewById again.
      */
     fun clearFindViewByIdCache(){
        viewCache?.clear()
     }

    /**
     * Looks the id up in the cache, calls findViewById on a miss and stores the result. A stored
     * null counts as a miss, so an id that is not found is searched again on each call. The run
     * branch handles the first call by creating the map.
     */
    fun findCachedViewById(i: Int): View?{
        viewCache?.let {
            var view = it[i]
            if (view == null) {
                view = findViewById(i)
                it[i] = view
            }
            return view
        } ?: run {
            viewCache = HashMap()
            var view = viewCache!![i]
            if (view == null) {
                view = findViewById(i)
                viewCache!![i] = view
            }
            return view
        }
    }

}
