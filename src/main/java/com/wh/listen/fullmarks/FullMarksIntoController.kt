/*
 * Shows a book's intro page in a WebView above a bottom pay or practise button whose state comes
 * from course info. loadData asks CoursePartPresenter for the course info, and showCourseInfo puts
 * it into the FullMarksViewModel LiveData, whose observer sets the button texts and visibility.
 * Tapping btnPay either routes to /fullmarks/main when isPay is "1" or asks PayPresenter for pay
 * info, which showPayInfo forwards to PayOrderActivity. Sticky EventBus events update isPay on
 * that same LiveData value, so the observer redraws the buttons. Two local flags, shared by the
 * WebView's two clients, decide whether a finished page shows the network error layout.
 */
package com.wh.listen.fullmarks

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.flyco.roundview.RoundTextView
import com.gardavio.eng100.base.bean.PayInfo
import com.gardavio.eng100.base.constant.AppDirs
import com.gardavio.eng100.base.mvp.view.PayView
import com.gardavio.eng100.base.utils.AndroidUtils
import com.gardavio.eng100.base.utils.LevelLogger
import com.gardavio.eng100.base.utils.NetworkUtils
import com.gardavio.eng100.base.utils.NumberFormatUtils
import com.gardavio.eng100.base.utils.ToastUtils
import com.gardavio.eng100.base.view.BaseWebView
import com.gardavio.eng100.base.view.NetWorkLayout
import com.gardavio.eng100.listentest.bean.EventBusPay
import com.gardavio.eng100.listentest.pro.sample.PayOrderActivity
import com.gardavio.eng100.listentest.pro.sample.presenter.PayPresenter
import com.wh.listen.fullmarks.data2.CourseInfo
import com.wh.listen.fullmarks.data2.PartInfo
import com.wh.listen.fullmarks.data2.QuestionData
import com.wh.listen.fullmarks.data2.SpecialData
import com.wh.listen.fullmarks.download.CoursePartView
import com.wh.listen.fullmarks.presenter.CoursePartPresenter
import com.wh.listen.fullmarks.viewmodel.FullMarksViewModel
import com.wh.tlbfb.qv.ui.base.BaseController
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale
import com.wh.tlbfb.qv.common.singleClick

@Route(path = "/fullmarks/into")
class FullMarksIntoController : BaseController(), PayView, CoursePartView {
    @JvmField
    @Autowired
    var bookCode: String? = ""

    @JvmField
    @Autowired
    var bookName: String? = ""

    /**
     * Must be non-null by initView, where it is loaded with !! and a null throws.
     */
    @JvmField
    @Autowired
    var bookUrl: String? = ""

    private var ivBack: AppCompatImageView? = null
    private var tvTitle: TextView? = null

    private var clBack: ConstraintLayout? = null
    private var clRight: ConstraintLayout? = null
    private var vLine: View? = null

    private var presenter: CoursePartPresenter? = null
    private var samplePresenter: PayPresenter? = null

    private var viewModel: FullMarksViewModel? = null
    /**
     * True from the moment a pay request is sent until a pay callback or an EventBusPay event
     * clears it.
     */
    private var payProcessing = false

    override fun getLayoutId(): Int = R.layout.controller_full_marks_into

    /**
     * Both presenters report back to this controller: CoursePartPresenter through the
     * CoursePartView callbacks and PayPresenter through the PayView callbacks.
     */
    override fun initPresenter() {
        presenter = CoursePartPresenter(activity)
        attachPresenter(presenter, this)

        samplePresenter = PayPresenter(activity)
        samplePresenter?.setTitle(this.javaClass.name)
        attachPresenter(samplePresenter, this)
    }

    override fun initView() {
        immersionBar?.titleBar(findViewById<View>(R.id.toolbar))?.init()

        ivBack = findViewById(R.id.toolbarImageBack)
        vLine = findViewById(R.id.view_toolbar_line)
        // The title and back area are looked up inside the toolbar and stay null when the layout
        // has no toolbar, so the later calls on them are skipped.
        tvTitle = if (findViewById<View>(R.id.toolbar) != null) findViewById<View>(R.id.toolbar).findViewById<View>(R.id.toolbarTitle) as TextView? else null
        clBack = if (findViewById<View>(R.id.toolbar) != null) findViewById<View>(R.id.toolbar).findViewById<View>(R.id.cons_toolbar_Back) as ConstraintLayout? else null
        clRight = findViewById(R.id.cons_toolbar_Right)
        clRight?.setVisibility(View.GONE)
        clBack?.setVisibility(View.VISIBLE)
        vLine?.setVisibility(View.GONE)
        clBack?.let {
            // The back tap goes through onBackPressed, so it steps back in WebView history before
            // leaving the screen.
            it.singleClick {
                this@FullMarksIntoController.onBackPressed()
            }
        }
        tvTitle?.setText(bookName)
        // The pay button stays blank until the courseInfo observer gives it a label.
        findViewById<RoundTextView>(R.id.btnPay)?.setText("")
        findViewById<View>(R.id.btnPay).singleClick {
            // Null until showCourseInfo has run; a tap in that state takes the pay branch.
            val value: CourseInfo? = viewModel?.courseInfo?.getValue()
            if (null != value && value.isPay == "1") {
                // Spaces are removed from the title before routing, so "Book One" is passed as
                // "BookOne".
                ARouter.getInstance().build("/fullmarks/main")
                    .withString("bookCode", value.bookCode)
                    .withString("bookTitle", value.bookName?.replace(" ", ""))
                    .withString("bookPicture", value.picture)
                    .withString("isPay", value.isPay)
                    .navigation()
            } else {
                // Blocks repeat taps while a pay request is pending. The flag is cleared by
                // showWarning, showPayError, showPayResult and any EventBusPay event.
                if (payProcessing) {
                    return@singleClick
                }
                payProcessing = true
                samplePresenter?.requestPay(userId, bookCode, userToken)
            }
        }

        setupWebView()
        // setupWebView runs first so the first load already uses the cache mode and clients set
        // there.
        findViewById<BaseWebView>(R.id.fullMarksWebView).loadUrl(bookUrl!!)

        viewModel = ViewModelProviders.of(this).get(FullMarksViewModel::class.java)
        // Runs on every setValue, whether from showCourseInfo, a CourseInfo event or markPaid, and
        // each run redraws both buttons.
        viewModel?.courseInfo?.observe(this@FullMarksIntoController, object : Observer<CourseInfo?> {
            override fun onChanged(info: CourseInfo?) {
                // The preview click handler is registered again on each change, so it always
                // routes with the latest info.
                findViewById<View>(R.id.btnPreview).singleClick {
                    ARouter.getInstance().build("/fullmarks/main")
                        .withString("bookCode", info!!.bookCode)
                        .withString("bookTitle", info.bookName?.replace(" ", ""))
                        .withString("bookPicture", info.picture)
                        .withString("isPay", info.isPay)
                        .navigation()
                }

                // "1" leaves only the pay button, relabelled 去练习, whose click handler then routes
                // to /fullmarks/main. Any other value, null included, shows both preview and
                // purchase.
                if (info!!.isPay == "1") {
                    findViewById<RoundTextView>(R.id.btnPreview)?.setVisibility(View.GONE)
                    findViewById<RoundTextView>(R.id.btnPay)?.setVisibility(View.VISIBLE)
                    findViewById<RoundTextView>(R.id.btnPay)?.setText("去练习")
                } else {
                    findViewById<RoundTextView>(R.id.btnPreview)?.setVisibility(View.VISIBLE)
                    findViewById<RoundTextView>(R.id.btnPay)?.setVisibility(View.VISIBLE)
                    findViewById<RoundTextView>(R.id.btnPreview)?.setText("预览")

                    // If the formatted price is "29", price is "¥ 29" (4 chars) and the label is
                    // "¥ 29  立即购买".
                    val price = "¥ " + NumberFormatUtils.formatNumericString(info.soldPrice)
                    val textSpanned = SpannableStringBuilder("$price  立即购买")
                    // Only the price part, chars 0 to price.length, gets the x17 size; false means
                    // that size is in pixels. EXCLUSIVE_EXCLUSIVE keeps text inserted at either
                    // edge out of the span.
                    textSpanned.setSpan(
                        AbsoluteSizeSpan(AndroidUtils.getDimensionPixelSize(R.dimen.x17), false),
                        0, price.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    findViewById<RoundTextView>(R.id.btnPay)?.setText(textSpanned)
                }
            }
        })
    }

    /**
     * 页面获取到数据
     */
    override fun loadData() {
        // The loading view is hidden again by showCourseInfo, showToast, a finished page without
        // error, or a resource error.
        showLoading()
        presenter?.loadCourseInfo(userId, userToken, bookCode, "4")
    }

    override fun showLoading() {
        super.showLoading()
    }

    override fun hideLoading() {
        super.hideLoading()
    }

    /**
     * Clearing the flag lets the next tap send a new pay request.
     */
    override fun showWarning(message: String?) {
        payProcessing = false
        ToastUtils.showShortToast(message)
    }

    override fun showPayError(message: String?) {
        payProcessing = false
        ToastUtils.showShortToast(message)
    }

    /**
     * Re-enables pay taps once the pay request reports back.
     */
    override fun showPayResult(code: String?, message: String?) {
        payProcessing = false
    }

    /**
     * LiveData.setValue must be called on the main thread; it notifies the observer registered in
     * initView.
     */
    override fun showCourseInfo(courseInfo: CourseInfo) {
        hideLoading()
        viewModel?.courseInfo?.setValue(courseInfo)
    }

    /**
     * The remaining CoursePartView callbacks leave this screen unchanged.
     */
    override fun showPartList(partInfoList: List<PartInfo>) {
    }

    override fun showSpecialList(list: List<SpecialData>?) {
    }

    override fun showQuestions(list: List<QuestionData>?) {
    }

    override fun showQuestionList(type: Int?, title: String?, subtitle: String?, list: List<QuestionData>?) {
    }

    override fun showSpecialMap(map: MutableMap<String, MutableList<SpecialData>>?) {
    }

    override fun showQuestionMap(map: MutableMap<String, MutableList<QuestionData>>?) {
    }

    override fun showCourseCount(mutableListDataCount: Int) {
    }


    override fun showToast(message: String?) {
        hideLoading()
        ToastUtils.showShortToast(message)
    }

    override fun onRetry() {
    }

    /**
     * Merges the cached course info with the returned pay info into PayOrderActivity extras. info
     * must be non-null because of the !!, while the course fields become null extras if no course
     * info has arrived yet.
     */
    override fun showPayInfo(info: PayInfo?) {
        val value = viewModel?.courseInfo?.getValue()
        val intent = Intent(activity, PayOrderActivity::class.java)
        intent.putExtra("BookCode", value?.bookCode)
        intent.putExtra("BookTitle", value?.bookName)
        intent.putExtra("BookImage", value?.picture)
        intent.putExtra("PayPrice", info!!.payPrice)
        intent.putExtra("Price", info.price)
        intent.putExtra("UserCouponID", info.userCouponID)
        intent.putExtra("DiscountPrice", info.discountPrice)
        intent.putExtra("CouponValue", info.couponValue)
        intent.putExtra("CouponID", info.couponID)
        intent.putExtra("UserBalance", info.userBalance)
        startActivity(intent)
    }

    /**
     * Removing the sticky copy stops it from being delivered again. If no course info is stored
     * yet, the method returns and the event has no effect.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventBusPay(courseInfo: CourseInfo) {
        EventBus.getDefault().removeStickyEvent(courseInfo)
        // ViewModelProviders returns the same instance for this owner, so this gives the ViewModel
        // created in initView.
        viewModel = ViewModelProviders.of(this).get(FullMarksViewModel::class.java)
        val value: CourseInfo = viewModel?.courseInfo?.getValue() ?: return
        // The stored object is changed in place and set again so the observer runs; a null isPay
        // in the event throws on the !!.
        value.isPay = courseInfo.isPay!!
        viewModel?.courseInfo?.setValue(value)
    }

    /**
     * Sets isPay to "1" on the stored course info so the observer switches to the practise button;
     * does nothing if no course info is stored.
     */
    fun markPaid() {
        viewModel = ViewModelProviders.of(this).get(FullMarksViewModel::class.java)
        val value: CourseInfo = viewModel?.courseInfo?.getValue() ?: return
        value.isPay = "1"
        viewModel?.courseInfo?.setValue(value)
    }

    /**
     * Every event clears payProcessing, but only type 0 marks the course as paid.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventBusPay(eventBusPay: EventBusPay) {
        EventBus.getDefault().removeStickyEvent(eventBusPay)
        val type: Int = eventBusPay.getType()
        payProcessing = false
        when (type) {
            0 -> markPaid()
            else -> {}
        }
    }

    /**
     * Configures the WebView once, before its first load; the cache mode is chosen from
     * connectivity at this moment and is not re-checked later.
     */
    fun setupWebView() {
        //WebView背景色透明
        findViewById<BaseWebView>(R.id.fullMarksWebView).setBackgroundColor(Color.TRANSPARENT)
        //WebView横向滚动条是否显示(下侧)
        findViewById<BaseWebView>(R.id.fullMarksWebView).setHorizontalScrollBarEnabled(false)
        //WebView纵向滚动条是否显示(右侧)
        findViewById<BaseWebView>(R.id.fullMarksWebView).setVerticalScrollBarEnabled(false)
        //WebView滚动条的风格
        findViewById<BaseWebView>(R.id.fullMarksWebView).setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET)

        val settings = findViewById<BaseWebView>(R.id.fullMarksWebView).getSettings()
        // MIXED_CONTENT_COMPATIBILITY_MODE only exists from API 21, and the hardware layer call below is
        // guarded for API 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //允许加载混合内容
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //开启硬件加速
            findViewById<BaseWebView>(R.id.fullMarksWebView).setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
        // 允许通过js打开新的窗口
        settings.javaScriptCanOpenWindowsAutomatically = true
        // 设置默认文本编码
        settings.defaultTextEncodingName = "utf-8"

        // 隐藏内置的变焦手势
        settings.displayZoomControls = false
        // 是否支持自定义可伸缩的缩放控件
        settings.setSupportZoom(true)
        //缩放至屏幕的大小
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        //自适应屏幕
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        // 是否启用JavaScript本地接口。默认值为false
        settings.javaScriptEnabled = true
        // 不阻止加载网络图片
        settings.blockNetworkImage = false
        settings.loadWithOverviewMode = true
        //优先级
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        settings.pluginState = WebSettings.PluginState.ON

        // Web database and app cache files go to the app's shared cache directory.
        val cacheDir: String = AppDirs.cacheDir
        settings.databasePath = cacheDir
        settings.setAppCachePath(cacheDir)
        settings.domStorageEnabled = true

        settings.setAppCacheEnabled(true)
        settings.allowFileAccess = false

        findViewById<BaseWebView>(R.id.fullMarksWebView).isDrawingCacheEnabled = true
        // Online pages load normally; offline, cached copies are used even when stale, and the
        // network only when no copy exists.
        if (NetworkUtils.isNetworkConnected()) {
            settings.cacheMode = WebSettings.LOAD_DEFAULT
        } else {
            //没有网络的情况下使用缓存
            settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }

        // Both flags are captured by the clients below and reset when each page starts loading,
        // including pages reached through links and goBack().
        var mWebViewError = false
        // Set only by the errorCode-based onReceivedError, while mWebViewError is set by both
        // overloads and by an error title.
        var mException = false
        findViewById<BaseWebView>(R.id.fullMarksWebView).setWebViewClient(object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                mWebViewError = false
                mException = false
            }
            // Called for failures of any resource, sub-resources included. On newer platforms the
            // base call forwards main-frame errors to the errorCode overload, which then also sets
            // mException.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                mWebViewError = true
                hideLoading()
                LevelLogger.info("读取网络失败")
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                mWebViewError = true
                mException = true
                LevelLogger.info("读取缓存失败")
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Both flags are needed, so a failed sub-resource or an "error" title alone still
                // shows the page. A failed main page sets both and shows the error layout.
                if (mWebViewError && mException) {
                    ToastUtils.showShortToast("网页加载失败!")
                    // The layout shows NET_ERROR when a connection exists and NET_NULL when
                    // offline.
                    if (NetworkUtils.isNetworkConnected()) {
                        findViewById<NetWorkLayout>(R.id.netWorkLayout).currentState = NetWorkLayout.NetState.NET_ERROR
                    } else {
                        findViewById<NetWorkLayout>(R.id.netWorkLayout).currentState = NetWorkLayout.NetState.NET_NULL
                    }
                    // INVISIBLE keeps the WebView in layout so a later successful load can show it
                    // again, as in the branch below.
                    findViewById<BaseWebView>(R.id.fullMarksWebView).setVisibility(View.INVISIBLE)
                } else {
                    findViewById<NetWorkLayout>(R.id.netWorkLayout).currentState = NetWorkLayout.NetState.NET_NORMAL
                    if (findViewById<BaseWebView>(R.id.fullMarksWebView).getVisibility() == View.INVISIBLE) {
                        findViewById<BaseWebView>(R.id.fullMarksWebView).setVisibility(View.VISIBLE)
                    }
                    hideLoading()
                }
            }
        })

        findViewById<BaseWebView>(R.id.fullMarksWebView).setWebChromeClient(object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                if (!TextUtils.isEmpty(title)) {
                    // Compared in lower case, so a title like "404 Error" sets mWebViewError.
                    if (title?.lowercase(Locale.getDefault())?.contains("error") == true) {
                        mWebViewError = true
                    }
                }
            }
        })
    }

    /**
     * Pages visited inside the WebView are left one by one before the controller itself closes.
     */
    override fun onBackPressed() {
        if (findViewById<BaseWebView>(R.id.fullMarksWebView).canGoBack()) {
            findViewById<BaseWebView>(R.id.fullMarksWebView).goBack()
        } else {
            super<BaseController>.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Forwards the controller's lifecycle so the page is paused and resumed with the screen.
        if (findViewById<BaseWebView>(R.id.fullMarksWebView) != null) {
            findViewById<BaseWebView>(R.id.fullMarksWebView).onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (findViewById<BaseWebView>(R.id.fullMarksWebView) != null) {
            findViewById<BaseWebView>(R.id.fullMarksWebView).onPause()
        }
    }

    /**
     * Detaches the WebView from its parent, stops loading, clears it and only then destroys it, so
     * no load or callback runs after destroy. super.onDestroy comes last so the view lookup above
     * still finds it.
     */
    override fun onDestroy() {
        val webView: BaseWebView? = findViewById<BaseWebView?>(R.id.fullMarksWebView)
        val parent: ViewParent? = webView?.getParent()
        if (parent != null) {
            (parent as ViewGroup?)?.removeView(webView)
        }
        if (webView != null) {
            webView.stopLoading()
            webView.getSettings().setJavaScriptEnabled(false)
            webView.clearHistory()
            webView.clearView()
            webView.removeAllViews()
            webView.destroy()
        }
        super.onDestroy()
    }
}
