/*
 * Gives screens a fixed onCreate sequence. The window is set up and the layout set, routing fields
 * are injected, then the status bar is styled and EventBus is registered. After that the
 * presenter, the view and the user data are set up, and loadData runs last. The user id and token
 * are refreshed both by that load and by a sticky login event. The loading dialog, a network
 * receiver and an Rx disposable are held for subclasses, and EventBus and the disposable are
 * released in onDestroy.
 */
package com.wh.tlbfb.qv.ui.base

import android.annotation.SuppressLint
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.view.Window
import androidx.appcompat.app.AppCompatDelegate
import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.immersionbar.ImmersionBar
import com.gardavio.eng100.base.bean.eventbus.EventBusType
import com.gardavio.eng100.base.db.LocalDbDao
import com.gardavio.eng100.base.mvp.view.impl.MvpMapActivity
import com.gardavio.eng100.base.ui.LoadingDialog
import com.gardavio.eng100.base.ui.NetReceiver
import com.gardavio.eng100.base.utils.AppUtils
import com.wh.tlbfb.qv.R
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import com.wh.tlbfb.qv.util.appContext
import com.wh.tlbfb.qv.util.toObserable

/**
 * BaseController 基类
 */
@SuppressLint("Registered")
abstract class BaseController : MvpMapActivity() {

    /**
     * Runs once when the class loads, before any screen inflates vector drawables.
     */
    companion object {
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    /**
     * 状态栏管理
     */
    var immersionBar: ImmersionBar? = null

    /**
     * 加载框
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Disposed in onDestroy when it has not already been disposed.
     */
    var disposable: Disposable? = null

    /**
     * 网络变化广播接收者
     */
    protected var netReceiver: NetReceiver? = null

    /**
     * Defaults until loadUserData finishes; read them after loadData.
     */
    var userId: String? = "0"
    var userToken: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This has to come before setContentView, because window features cannot be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        loadingDialog = LoadingDialog.create(context)
        setContentView(getLayoutId())

        // Injection runs before initView, so injected fields are ready for it.
        ARouter.getInstance().inject(this)

        supportActionBar?.hide()

        if (useImmersionBar()) {
            initImmersionBar()
        }

        // 设置屏幕方向
        AppUtils.setShieldEyeMode(this)

        // 注册EventBus
        registerEventBus()

        // The presenter is created before initView, so views can use it.
        initPresenter()

        // 初始化视图
        initView()

        // 加载用户数据
        loadUserData()
    }

    /**
     * Values are read off the main thread; loadData runs on success and on failure, always
     * after initView.
     */
    private fun loadUserData() {
        // The block's empty-string result only signals completion; onNext ignores it.
        toObserable<Any>({

            // 当前登录的用户账号
            val userDao = LocalDbDao(appContext())
            userId = userDao.lastLoginUserCode
            userToken = AppUtils.getUPID()
            ""
        },object : ObserverImpl<Any>() {
            override fun onNext(result: Any) {
                super.onNext(result)

                loadData()
            }

            override fun onError(e: Throwable) {
                super.onError(e)

                // Only the token is read again here; userId keeps whatever value was assigned
                // before the failure, which can be the "0" default.
                userToken = AppUtils.getUPID()
                loadData()
            }
        })
    }

    open fun loadData() {}

    abstract fun getLayoutId():Int

    open fun initPresenter() {}

    abstract fun initView()

    open fun showLoading() {
        loadingDialog?.showLoading()
    }

    open fun hideLoading() {
        loadingDialog?.hide()
    }

    /**
     * 是否使用沉浸式状态栏
     */
    fun useImmersionBar(): Boolean {
        // This is fixed to true and not open, so every subclass gets the immersion bar.
        return true
    }

    /**
     * 初始化沉浸式状态栏
     */
    fun initImmersionBar() {
        immersionBar = ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true)
            .flymeOSStatusBarFontColor(R.color.statusBarFontColor)

        // The navigation bar colour is applied only on API 26 and above; older devices keep the
        // system default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 如果是8.0以上的手机
            immersionBar?.navigationBarColor(R.color.navigationBarColor)
        }
        immersionBar?.init()
    }

    /**
     * 处理所有事件
     *
     * @param type EventBusType
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    open fun onEventAllMain(type: EventBusType) {
        // Because the subscription is sticky, a login posted before this screen registered is
        // still delivered on registration.
        when (type) {
            // 登录后，userId TOKEN 处理
            EventBusType.LGOIN -> {
                val userDao = LocalDbDao(appContext())
                this.userId = userDao.lastLoginUserCode
                this.userToken = AppUtils.getUPID()

                // The sticky event is removed after handling, so screens that register later do
                // not receive this login.
                EventBus.getDefault().removeStickyEvent(type)
            }
            else -> {
            }
        }
    }


    /**
     * 注册网络变化广播接收者
     */
    protected open fun registerNetReceiver() {
        // The null check prevents registering a second receiver when this is called twice.
        if (netReceiver == null) {
            netReceiver = NetReceiver(false)
            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            registerReceiver(netReceiver, filter)
        }
    }

    /**
     * 注销网络变化广播接收者
     */
    protected open fun unregisterNetReceiver() {
        // Unregistering only a receiver that is held avoids the exception thrown for a receiver
        // that was never registered.
        if (netReceiver != null) {
            unregisterReceiver(netReceiver)
            netReceiver = null
        }
    }


    private fun registerEventBus() {
        // Registration errors are printed and onCreate continues without event delivery.
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }


    override fun onBackPressed() {
        // Clears the saved-state flag so back navigation is not rejected as happening after
        // onSaveInstanceState.
        onStateNotSaved()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops events from reaching a destroyed screen.
        unregisterEventBus()
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }
}
