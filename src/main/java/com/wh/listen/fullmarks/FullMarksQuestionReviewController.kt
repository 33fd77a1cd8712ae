/*
 * Displays a review web page in a Tencent X5 WebView and hands off to the answer screen through
 * ARouter. Route extras are injected into the annotated fields. loadData then either loads
 * reviewUrl directly or, when it is empty, calls the presenter's submitAnswer; the showTitle
 * callback stores the url it receives and loads it. The WebView client callbacks share the
 * hasError and cacheError flags, and onPageFinished reads them to choose between showing the page
 * and putting NetWorkLayout into an error state. Taps on that layout either retry loadData or open
 * wireless settings, and back presses walk the WebView history before leaving.
 */
package com.wh.listen.fullmarks

import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.gardavio.eng100.base.constant.AppDirs
import com.gardavio.eng100.base.utils.LevelLogger
import com.gardavio.eng100.base.utils.NetworkUtils
import com.gardavio.eng100.base.utils.ToastUtils
import com.gardavio.eng100.base.view.NetWorkLayout
import com.gardavio.eng100.base.view.ProgressWebView
import com.wh.listen.fullmarks.presenter.QuestionPresenter
import com.wh.tlbfb.qv.data.AnswerTypeEntry
import com.wh.tlbfb.qv.data.BookCateEntry
import com.wh.tlbfb.qv.data.BookTypeEntry
import com.wh.tlbfb.qv.data.QuestionExecuteOrder
import com.wh.tlbfb.qv.data.QuestionPagerModel
import com.wh.tlbfb.qv.question.view.ExecuteOrderView
import com.wh.tlbfb.qv.ui.base.BaseController
import kotlinx.android.synthetic.main.controller_full_marks_question_review.*
import kotlin.jvm.JvmField
import com.wh.tlbfb.qv.common.singleClick

/**
 * 满分听力回顾界面
 */
@Route(path = "/fullmarks/questionreview")
class FullMarksQuestionReviewController : BaseController(), ExecuteOrderView<QuestionPagerModel> {

    /**
     * Created in initPresenter and attached to this view, so its callbacks arrive through the
     * ExecuteOrderView overrides below; it is null until then, hence the ?. calls.
     */
    private var presenter: QuestionPresenter? = null

    override fun getLayoutId(): Int {
        return R.layout.controller_full_marks_question_review
    }

    override fun initPresenter() {
        presenter = QuestionPresenter(activity)
        presenter?.title = this.javaClass.name
        attachPresenter(presenter, this)
    }

    /**
     * 当前第几张
     */
    @JvmField
    @Autowired
    var currentPager = 0

    @JvmField
    @Autowired
    var isTestReview = false

    @JvmField
    @Autowired
    var actionType = 0

    @JvmField
    @Autowired
    var isPromptQuestion = false

    @JvmField
    @Autowired
    var bookCode: String? = ""

    @JvmField
    @Autowired
    var bookTitle: String? = ""

    var bookCateType = BookCateEntry.listening_question.type

    @JvmField
    @Autowired
    var bookType = BookTypeEntry.model_test.type

    @JvmField
    @Autowired
    var answerType = AnswerTypeEntry.TEST.type

    @JvmField
    @Autowired
    var answerCode: String? = ""

    @JvmField
    @Autowired
    var resultData: String? = ""

    @JvmField
    @Autowired
    var qPCode: String? = ""

    @JvmField
    @Autowired
    var qPTitle: String? = ""

    @JvmField
    @Autowired
    var version = "1"

    /**
     * Empty by default. When it is non-empty, loadData skips the presenter request and loads it
     * directly, and showTitle overwrites it with the url it receives.
     */
    @JvmField
    @Autowired
    var reviewUrl = ""

    @JvmField
    @Autowired
    var workID = ""

    @JvmField
    @Autowired
    var workType = ""

    @JvmField
    @Autowired
    var cell: Int? = 0

    @JvmField
    @Autowired
    var partID: Int? = 0

    @JvmField
    @Autowired
    var partSign: Int? = 1

    @JvmField
    @Autowired
    var specialID: String? = ""

    @JvmField
    @Autowired
    var specialTitle: String? = ""

    @JvmField
    @Autowired
    var level: Int? = 0

    @JvmField
    @Autowired
    var levelName: String? = ""

    /**
     * 类别
     */
    @JvmField
    @Autowired
    var questionType: String? = ""

    @JvmField
    @Autowired
    var typeName: String? = ""

    /**
     * Both flags are reset before every load, because onPageFinished reads whatever the previous
     * load left in them.
     */
    override fun loadData() {
        hasError = false
        cacheError = false
        // isNullOrEmpty covers the empty default; with no url, the page address has to arrive
        // later through showTitle.
        if (reviewUrl.isNullOrEmpty()) {
            presenter?.submitAnswer(userId, bookCode, qPCode, userToken)
        } else {
            netWorkLayout.currentState = NetWorkLayout.NetState.NET_NORMAL
            reviewQuestionWebView.loadUrl(reviewUrl)
        }
    }

    /**
     * Sets the toolbar title from qPTitle, wires the back and action buttons and the network
     * layout, then configures the WebView; it reads injected fields, so injection must already
     * have happened.
     */
    override fun initView() {
        immersionBar?.titleBar(R.id.toolbar)?.init()
        val toolbarTitle = toolbar?.findViewById<TextView>(R.id.toolbarTitle)
        toolbar?.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)?.let {
            it.singleClick {
                onBackPressed()
            }
        }
        toolbarTitle?.text = qPTitle
        actionBtn?.let {
            it.singleClick {
                goToAnswer()
            }
        }
        // NET_NULL means there is no connection, so a tap opens wireless settings. NET_ERROR means
        // a load failed, so a tap reruns loadData, which reuses reviewUrl if showTitle has already
        // filled it.
        netWorkLayout.setOnNetWorkClickListener(object : NetWorkLayout.OnNetWorkClickListener {
            override fun onNetWorkClick(view: View, state: NetWorkLayout.NetState) {
                if (state == NetWorkLayout.NetState.NET_NULL) {
                    val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
                    startActivity(intent)
                } else if (state == NetWorkLayout.NetState.NET_ERROR) {
                    loadData()
                }
            }
        })

        setupWebView()
    }

    //-------------------------------Webview -------------------------------------

    //webview 是否加载出错
    private var hasError: Boolean = false

    //是否读取缓存失败
    private var cacheError: Boolean = false

    /**
     * 初始化Webview设置
     */
    private fun setupWebView() {
        reviewQuestionWebView.isHorizontalScrollBarEnabled = false//水平不显示小方块
        reviewQuestionWebView.isVerticalScrollBarEnabled = false //垂直不显示小方块
        reviewQuestionWebView.scrollBarStyle = View.SCROLLBARS_INSIDE_INSET
        val webSetting = reviewQuestionWebView.settings
        // MIXED_CONTENT_NEVER_ALLOW stops an HTTPS page from loading HTTP subresources; this mode
        // exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            reviewQuestionWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        webSetting.defaultTextEncodingName = "utf-8"//设置编码格式
        webSetting.displayZoomControls = false//隐藏原生的缩放控件
        webSetting.setSupportZoom(true)//支持缩放
        // SINGLE_COLUMN with useWideViewPort off lays the page out to the WebView's own width, and
        // textZoom 100 keeps text at 100 percent.
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSetting.useWideViewPort = false
        webSetting.loadWithOverviewMode = true // 缩放至屏幕的大小
        webSetting.javaScriptEnabled = true//支持js
        webSetting.blockNetworkImage = false//加载网络图片
        webSetting.loadWithOverviewMode = true//加载的页面适合webview大小

        webSetting.textZoom = 100

        //缓存
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH)// 提高渲染的优先级
        webSetting.pluginState = WebSettings.PluginState.ON
        val appCachePath = AppDirs.cacheDir
        webSetting.setDatabasePath(appCachePath)
        webSetting.setAppCachePath(appCachePath)
        webSetting.domStorageEnabled = true
        webSetting.setAppCacheEnabled(true)
        webSetting.allowFileAccess = true
        reviewQuestionWebView.isDrawingCacheEnabled = true
        // Chosen once, from the connection state at setup. Connected uses LOAD_DEFAULT; offline
        // prefers cached copies, so a page visited earlier can still be shown without a network.
        webSetting.cacheMode = if (NetworkUtils.isNetworkConnected()) {
            WebSettings.LOAD_DEFAULT
        } else {
            WebSettings.LOAD_CACHE_ELSE_NETWORK
        }

        // The flags start clear before the client is attached; the callbacks below only ever set
        // them to true, and loadData clears them again.
        hasError = false
        cacheError = false
        reviewQuestionWebView.setWebViewClient(object : WebViewClient() {

            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                return super.shouldOverrideUrlLoading(webView, url)
            }

            override fun onPageStarted(webView: WebView?, s: String?, bitmap: Bitmap?) {

            }

            // Newer error callback: it marks only hasError, so on its own it never brings up the
            // error layout in onPageFinished.
            override fun onReceivedError(
                webView: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                super.onReceivedError(webView, request, error)

                hasError = true
                hideLoading()

                LevelLogger.info("读取网络失败")
            }

            // Older error callback: it sets both flags, and it is the only place where cacheError
            // becomes true.
            override fun onReceivedError(
                webView: WebView,
                errorCode: Int,
                description: String,
                failingUrl: String
            ) {
                super.onReceivedError(webView, errorCode, description, failingUrl)
                hasError = true
                cacheError = true

                LevelLogger.info("读取缓存失败")
            }

            override fun onPageFinished(webView: WebView, url: String) {
                super.onPageFinished(webView, url)
                // For example, a failure reported only by the newer callback, or only by an error
                // title, leaves cacheError false, so the page stays shown. The error state is
                // chosen only when the older callback has also fired.
                if (hasError && cacheError) { // 如果2个都读取不到，才显示 error 页面
                    ToastUtils.showShortToast("网页加载失败!")
                    // If the device is connected, the load itself failed, so NET_ERROR is set and
                    // a tap retries; otherwise NET_NULL is set and a tap opens settings. INVISIBLE
                    // hides the failed content but keeps the view's layout space.
                    netWorkLayout.currentState = if (com.gardavio.eng100.base.utils.NetworkUtils.isNetworkConnected()) {
                        NetWorkLayout.NetState.NET_ERROR
                    } else {
                        NetWorkLayout.NetState.NET_NULL
                    }

                    reviewQuestionWebView.visibility = View.INVISIBLE
                    return
                }

                // Success path: clears any earlier error state and shows the WebView again if a
                // previous failure hid it.
                netWorkLayout.currentState = NetWorkLayout.NetState.NET_NORMAL
                if (reviewQuestionWebView.visibility == View.INVISIBLE) {
                    reviewQuestionWebView.visibility = View.VISIBLE
                }
            }
        })
        reviewQuestionWebView.setWebkitChromeClient(object : ProgressWebView.ProgressListener() {
            override fun onTitle(view: WebView, title: String) {
                //title 含有 error 时标记加载出错
                if (!TextUtils.isEmpty(title)) {
                    // A page title that contains "error" in any letter case counts as a load
                    // failure. It sets only hasError, so cacheError must also be set before the
                    // error layout appears.
                    if (title.toLowerCase().contains("error")) {
                        hasError = true
                    }
                }
            }
        })
    }
    //-------------------------------- webview -------------------------------------------------

    override fun showResult(model: QuestionPagerModel) {

    }

    override fun showExecuteOrders(executeList: List<QuestionExecuteOrder>) {

    }

    /**
     * Failure messages are toasted and put the layout into NET_ERROR, so a tap calls loadData
     * again.
     */
    override fun showToast(msg: String?) {
        ToastUtils.showShortToast(msg)
        netWorkLayout.currentState = NetWorkLayout.NetState.NET_ERROR
    }

    /**
     * Storing the url in reviewUrl means a later loadData, such as a retry tap, loads it without
     * another submitAnswer request.
     */
    override fun showTitle(url: String) {
        reviewUrl = url
        LevelLogger.info(url)
        netWorkLayout.currentState = NetWorkLayout.NetState.NET_NORMAL
        reviewQuestionWebView.loadUrl(url)
    }

    /**
     * Handled like showToast: the message is toasted and NET_ERROR is set, so the retry tap
     * becomes available.
     */
    override fun showSubtitle(msg: String) {
        ToastUtils.showShortToast(msg)
        netWorkLayout.currentState = NetWorkLayout.NetState.NET_ERROR
    }

    /**
     * The toolbar back button also calls this, so both routes step back through pages inside the
     * WebView before closing the screen.
     */
    override fun onBackPressed() {
        if(reviewQuestionWebView.canGoBack()){
            reviewQuestionWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Forwards the screen's lifecycle so the WebView resumes and pauses together with it.
     */
    override fun onResume() {
        super.onResume()
        if (reviewQuestionWebView != null) {
            reviewQuestionWebView.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (reviewQuestionWebView != null) {
            reviewQuestionWebView.onPause()
        }
    }

    override fun onDestroy() {
        // Held once: the id lookup finds nothing after the view is removed below.
        val reviewQuestionWebView = reviewQuestionWebView
        // The WebView is detached from its parent first. Then loading stops, JavaScript is turned
        // off, history, content and child views are cleared, and destroy releases it;
        // super.onDestroy runs last.
        val parent = reviewQuestionWebView.parent
        if (parent != null) {
            (parent as ViewGroup).removeView(reviewQuestionWebView)
        }
        if (reviewQuestionWebView != null) {
            reviewQuestionWebView.stopLoading()
            reviewQuestionWebView.settings.javaScriptEnabled = false
            reviewQuestionWebView.clearHistory()
            reviewQuestionWebView.clearView()
            reviewQuestionWebView.removeAllViews()
            reviewQuestionWebView.destroy()
        }
        super.onDestroy()
    }

    /**
     * Opens the answer route, passing this screen's book, part, level, question-type and work
     * extras, then finishes this screen.
     */
    private fun goToAnswer() {
        if("1" == workType || "2" == workType) {
            if("1" != version) {
                if("2" == version) {

                }
            }
        }
        ARouter.getInstance().build("/fullmarks/answer").withString("bookCode", bookCode)
            .withString("bookTitle", bookTitle).withInt("partSign", partSign!!)
            .withString("qPCode", qPCode).withString("qPTitle", qPTitle)
            .withInt("partID", partID!!).withInt("partSign", partSign!!)
            .withInt("answerType", answerType)
            .withString("specialID", specialID).withString("specialTitle", specialTitle)
            .withInt("level", level!!).withString("levelName", levelName!!)
            .withString("questionType", questionType!!).withString("typeName", typeName!!)
            .withString("questionType", questionType)
            .withString("workID", workID).withInt("cell", cell!!).withString("workType", workType)
            .navigation()
        // finish runs after navigation has started, so this review screen is removed from the back
        // stack.
        finish()
    }
}
