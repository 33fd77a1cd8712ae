/*
 * Base screen that runs a fixed chain of overridable setup hooks in onCreate, in the order window,
 * intent arguments, presenters, layout and views, status bar, data, listeners and finally a
 * background load through loadData. It registers itself on the ActivityStack and, from onStart
 * until onDestroy, on the default EventBus, where a sticky login event refreshes the cached user
 * code and userId that loadData also fills. The loading dialog, Handler, network receiver and
 * ImmersionBar are held in fields that subclasses drive through the helper methods. onDestroy
 * unwinds the stack entry, tagged OkGo requests, the EventBus registration and pending Handler
 * messages.
 */
package com.gardavio.eng100.base.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengCallback;
import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.app.activity.ActivityStack;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.mvp.view.impl.MvpMapActivity;
import com.gardavio.eng100.base.mvp.view.impl.MvpMapFragment;
import com.gardavio.eng100.base.ui.event.MapReadyListener;
import com.gardavio.eng100.base.ui.event.StateValue;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>描述：BaseActivity</p>
 * 1、统一实现 Activity 依赖于dialog的刷新显示 <br/>
 * 2、统一设定 屏幕旋转的全局设定 <br/>
 * 3、统一管理 Activity  堆栈<br/>
 * 4、统一管理 Activity  接收/反注册广播<br/>
 * 5、统一管理 Activity  接收/反注册EventBus的订阅事件/上报事件<br/>
 * 6、统一实现 Activity  间切换与返回<br/>
 */
public abstract class BaseActivity extends MvpMapActivity implements Handler.Callback, View.OnClickListener, MapReadyListener

{
    /**
     * 加载框
     */
    protected LoadingDialog loader;

    /**
     * 消息处理，用于消息在主线程中回调
     */
    protected Handler handler;

    /**
     * Cached by the reflective lookup after the first save, so later calls to onSaveInstanceState
     * invoke noteStateNotSaved directly; both stay null until that lookup succeeds.
     */
    private Method noteStateNotSavedMethod;
    private Object fragmentManagerHolder;

    /**
     * Evaluated per instance, so getClass() yields the concrete subclass name; used as the tag in
     * EventBus log lines.
     */
    protected String simpleClassName = getClass().getSimpleName();

    /**
     * 同 context / activity
     */
    protected Context mContext = this;
    protected BaseActivity appContext = this;
    protected BaseActivity mActivity = this;

    /**
     * 用户登录信息
     */
    protected String userId = "";
    /**
     * Empty until enablePush gets a successful callback, and stays as it was if enabling fails.
     */
    protected String pushRegistrationId = "";

    protected String defaultValue = "0";
    /**
     * defaultValue must stay declared above: field initializers run top to bottom, so cachedValue
     * starts as "0"; declared below it, cachedValue would start as null.
     */
    protected String cachedValue = defaultValue;

    /**
     * 页面是否已销毁
     */
    public boolean destroyed = false;

    /**
     * 是否需要加载用户信息
     */
    protected boolean loadUserInfo = true;

    /**
     * Set by onMapReady; null until a map fragment reports ready, and replaced by each later call.
     */
    protected MvpMapFragment currentFragment;

    static {
        //启用兼容矢量资源
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @LayoutRes
    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Created in onCreate on the main thread, so messages sent to it are delivered there to
        // handleMessage through this Callback.
        handler = new Handler(this);
        loader = LoadingDialog.create(activity);
        initWindow();
        initBeforeLayout();
        onPreInit();
        //读取页面参数
        getIntentData();
        initArgs();
        initParams();
        // Presenter hooks all run before setContentView, so none of them may look up views.
        initPresenters();
        initPresenter();
        createPresenter();
        createPresenters();
        onInitPresenter();
        attachPresenters();
        bindPresenter();
        // requestWindowFeature above has to come before this call, because Android rejects window
        // features requested once content has been added.
        setContentView(getLayoutId());
        // 页面在 initView 中就设置标题栏，状态栏工具需先于控件初始化
        immersionBar = ImmersionBar.with(this);
        //设置页面屏幕方向
        AppUtils.setShieldEyeMode(this);
        // The title is removed twice: by the no-title window feature and by hiding any support
        // action bar the theme still supplies.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // View hooks run after setContentView, so view lookups work, and after immersionBar is
        // assigned, so they may configure it.
        initViews();
        findViews();
        initView();
        setupViews();
        //状态栏
        if (useStatusBar() && isImmersionBarEnabled()) {
            initImmersionBar();
        }
        // onInitData receives the saved state bundle, which is null on a fresh start; the data
        // hooks that follow run without it.
        onInitData(savedInstanceState);
        initData();
        afterInitData();
        initContent();
        initOther();
        //将页面加入堆栈
        ActivityStack.getInstance().push(this);
        //添加自身的监听
        initEvents();
        // Listener hooks run after the page has been pushed onto the ActivityStack; onDestroy
        // removes it again.
        initListener();
        setListener();
        onPostInit();
        //数据加载页面
        beforeLoadData();
        // Loading starts last, once views, data and listeners are ready, so its callbacks can
        // update the UI.
        refreshData();
        loadData();
    }

    /**
     * 以下为页面初始化的各步骤，子类按需覆写，onCreate 按声明顺序调用：
     * 窗口 → 参数 → Presenter → 布局与控件 → 状态栏 → 数据 → 监听 → 加载数据
     */
    protected void initWindow() {
    }

    protected void initBeforeLayout() {
    }

    protected void onPreInit() {
    }

    /** 读取 Intent 参数 */
    protected void getIntentData() {
    }

    protected void initArgs() {
    }

    protected void initParams() {
    }

    /** 创建 Presenter（在设置布局之前） */
    protected void initPresenters() {
    }

    protected void initPresenter() {
    }

    protected void createPresenter() {
    }

    protected void createPresenters() {
    }

    protected void onInitPresenter() {
    }

    protected void attachPresenters() {
    }

    protected void bindPresenter() {
    }

    /** 查找控件（布局设置之后） */
    protected void initViews() {
    }

    protected void findViews() {
    }

    protected void initView() {
    }

    protected void setupViews() {
    }

    /** 是否使用沉浸式状态栏，需 useStatusBar 也为 true */
    protected boolean isImmersionBarEnabled() {
        return true;
    }

    protected void initImmersionBar() {
        initStatusBar();
    }

    /** 初始化数据 */
    protected void initData() {
    }

    protected void afterInitData() {
    }

    protected void initContent() {
    }

    protected void initOther() {
    }

    /** 设置监听 */
    protected void initEvents() {
    }

    protected void initListener() {
    }

    protected void setListener() {
    }

    protected void onPostInit() {
    }

    /** 开始加载数据之前 */
    protected void beforeLoadData() {
    }

    protected void refreshData() {
    }

    //初始化数据
    protected void onInitData(Bundle savedInstanceState) {
    }

    /**
     * 注册网络状态变化接受者
     */
    protected void registerNetReceiver() {
        // Guarded so a second call does not register another receiver; unregisterNetReceiver
        // clears the field, which allows a fresh registration later.
        if (netReceiver == null) {
            netReceiver = new NetReceiver(false);
            IntentFilter filter = new IntentFilter();
            // 接受网络变换的广播
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(netReceiver, filter);
        }
    }

    /**
     * 反注册网络状态变化接受者
     */
    protected void unregisterNetReceiver() {
        if (netReceiver != null) {
            unregisterReceiver(netReceiver);
            netReceiver = null;
        }
    }

    /**
     * 打开加载框
     */
    public void startLoading() {
        //没有执行Activity的销毁注销
        if (!activity.isFinishing()) {
            //检查加载框是否创建
            if (loader != null) {
                // Only reached while the activity is not finishing; if the loader is null, the
                // else branch recreates it before showing it.
                loader.showLoading();
            } else {
                loader = LoadingDialog.create(activity);
                loader.showLoading();
            }
        }
    }

    /**
     * 关闭加载框
     */
    public void stopLoading() {
        // Does nothing when no loader exists.
        if (loader != null) {
            loader.dismissLoading();
        }
    }

    /**
     * 同 startLoading / stopLoading
     */
    public void showLoading() {
        startLoading();
    }

    public void hideLoading() {
        stopLoading();
    }

    public void showLoadingDialog() {
        startLoading();
    }

    public void hideLoadingDialog() {
        stopLoading();
    }

    protected ImmersionBar immersionBar;

    protected NetReceiver netReceiver;

    /**
     * 初始化状态栏
     */
    protected void initStatusBar() {
        // Each call builds a fresh ImmersionBar and replaces the field, so the last status bar
        // method called wins; init() applies the settings.
        immersionBar = ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .flymeOSStatusBarFontColor(R.color.statusBarFontColor);
        //适配 API >= 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The navigation bar colour is set only on API 26 (O) and above; older devices keep
            // their default.
            immersionBar.navigationBarColor(R.color.navigationBarColor);
        }
        immersionBar.init();
    }

    /**
     * 开启推送并获取注册id
     */
    protected void enablePush() {
        AppUtils.getPushAgent().enable(new IUmengCallback() {
            @Override
            public void onSuccess() {
                pushRegistrationId = AppUtils.getPushAgent().getRegistrationId();
            }

            // Failure is ignored, leaving pushRegistrationId unchanged.
            @Override
            public void onFailure(String errCode, String errDesc) {

            }
        });
    }

    /**
     * 是否使用状态栏
     */
    protected boolean useStatusBar() {
        return true;
    }

    /**
     * 数据加载
     */
    protected void loadData() {
        // When loadUserInfo is true, userId is set in the work block and again in onComplete.
        // Subclasses therefore see the device id both in onLoadData and in onLoadComplete.
        RxHelper.subscribeUntilDestroy(emitter -> {
            // The last login user code is re-read on every load, so a login since onCreate is
            // picked up.
            cachedValue = new LocalDbDao(AndroidUtils.getAppContext()).getLastLoginUserCode();
            if (loadUserInfo) {
                userId = AppUtils.getUPID();
            }
            // onLoadData runs inside the work block after the user fields are read, before the
            // observer's onComplete.
            onLoadData();
        }, new ProgressObserver<String>() {
            @Override
            public void onComplete() {
                // ProgressObserver's own completion handling runs before the page callbacks, and
                // onLoadComplete always precedes afterLoadComplete.
                super.onComplete();
                if (loadUserInfo) {
                    userId = AppUtils.getUPID();
                }
                onLoadComplete();
                afterLoadComplete();
            }
        }, this);
    }

    /**
     * 初始化数据后
     */
    protected void onLoadData() {
    }

    /**
     * 加载完成后
     */
    protected void onLoadComplete() {
    }

    protected void afterLoadComplete() {
    }

    /**
     * 当收到消息时回调，此方法在主线程中执行
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Returning false reports the message as unhandled, so the Handler falls back to its own
        // handleMessage; subclasses override this to handle messages.
        return false;
    }

    protected void setTranslucentStatusBar(boolean fitSystemWindow) {
        immersionBar = ImmersionBar.with(this)
                .flymeOSStatusBarFontColor(R.color.statusBarFontColor)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.statusBarTranslateColor)
                .fitsSystemWindows(fitSystemWindow);
        //适配 API >= 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            immersionBar.navigationBarColor(R.color.navigationBarColor);
        }
        immersionBar.init();
    }

    /**
     * statusBarColor goes to the same ImmersionBar.statusBarColor call that initStatusBar feeds
     * with a colour resource, so pass a resource id.
     */
    protected void setStatusBarColor(boolean fitSystemWindow, int statusBarColor) {
        immersionBar = ImmersionBar.with(this)
                .flymeOSStatusBarFontColor(R.color.statusBarFontColor)
                .statusBarDarkFont(true)
                .statusBarColor(statusBarColor)
                .fitsSystemWindows(fitSystemWindow);
        //适配 API >= 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            immersionBar.navigationBarColor(R.color.navigationBarColor);
        }
        immersionBar.init();
    }

    /**
     * Sticky, so a login event posted before this page registered is still delivered on
     * registration; it is handled on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventAllMain(EventBusType eventBusType) {
        LevelLogger.info("EventBus", "：" + simpleClassName);
        if (eventBusType == EventBusType.LGOIN) {
            cachedValue = new LocalDbDao(AndroidUtils.getAppContext()).getLastLoginUserCode();
            userId = AppUtils.getUPID();
            // Once removed, pages that register afterwards no longer receive this login event;
            // pages already registered got it when it was posted.
            EventBus.getDefault().removeStickyEvent(eventBusType);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onMapReady(MvpMapFragment fragment) {
        this.currentFragment = fragment;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Right after the state is saved, noteStateNotSaved is called on the fragment manager
        // holder through the reflective helper below.
        loadUserInfo();
    }

    /**
     * 通过反射调用 FragmentManager 的 noteStateNotSaved
     */
    private void loadUserInfo() {
        try {
            // After the first successful lookup both cached fields are set, and the method is
            // invoked without searching again.
            if (noteStateNotSavedMethod != null && fragmentManagerHolder != null) {
                noteStateNotSavedMethod.invoke(fragmentManagerHolder);
            } else {
                Class superClass;
                superClass = getClass();
                // Walks up from the concrete class until the simple name is Activity or
                // FragmentActivity; if neither is found, getSuperclass eventually returns null,
                // the next getSimpleName throws, and the catch below prints it.
                do {
                    superClass = superClass.getSuperclass();
                } while (!activityClassNames[0].equals(superClass.getSimpleName())
                        && !activityClassNames[1].equals(superClass.getSimpleName()));
                // findField checks only the class found above and throws NoSuchFieldException when
                // it lacks mFragments, which also ends in the catch.
                Field fragmentMngField = findField(superClass, "mFragments");
                if (fragmentMngField != null) {
                    fragmentManagerHolder = fragmentMngField.get(this);
                    // Searches the holder's class chain for a no-argument noteStateNotSaved.
                    noteStateNotSavedMethod = findMethod(this.fragmentManagerHolder, "noteStateNotSaved", new Class[0]);
                    if (noteStateNotSavedMethod != null) {
                        noteStateNotSavedMethod.invoke(this.fragmentManagerHolder);
                    }
                }
            }

        } catch (Exception e) {
            // Any reflection failure is only printed; saving the state has already completed by
            // then.
            e.printStackTrace();
        }

    }

    /**
     * Returns the named field declared on exactly this class, made accessible; a null class, or
     * one without the field, throws NoSuchFieldException.
     */
    private Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        if (clazz != null) {
            try {
                Field e = clazz.getDeclaredField(name);
                e.setAccessible(true);
                return e;
            } finally {
                clazz.getSuperclass();
            }
        } else {
            throw new NoSuchFieldException();
        }
    }

    /**
     * Tries the target's class and each superclass in turn, stopping before Object, for a declared
     * method of any visibility with these parameter types; returns null when none matches.
     */
    private Method findMethod(Object target, String name, Class<?>... parameterTypes) {
        Class clazz;
        for (clazz = target.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                return clazz.getDeclaredMethod(name, parameterTypes);
            } catch (Exception e) {
                // 未找到时继续查找父类
            }
        }
        return null;
    }

    /**
     * Simple names the superclass walk stops at; only indexes 0 and 1 are read.
     */
    private String[] activityClassNames = new String[]{"Activity", "FragmentActivity"};


    /**
     * 加载fragment
     */
    public void switchFragment(Bundle bundle, BaseFragment baseFragment, @IdRes int id, boolean addStack) {
        // A null bundle leaves the fragment's existing arguments untouched; replace removes
        // whatever fragment is in container id before adding this one.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (bundle != null)
            baseFragment.setArguments(bundle);
        fragmentTransaction.replace(id, baseFragment);

        // With addStack the replacement goes onto the back stack, so Back restores the previous
        // fragment.
        if (addStack)

            fragmentTransaction.addToBackStack(null);

        try {
            // commitAllowingStateLoss does not throw when called after the state is saved, but
            // such a change can be lost on restore; any other exception is printed.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //显示Toast消息
    public void showMessage(StateValue resultSort, String msg) {
        // Example: msg "" with a StateValue whose getStateValue is "Saved" shows "Saved"; msg ""
        // with a null resultSort shows nothing.
        if (TextUtils.isEmpty(msg)) {
            msg = resultSort != null ? resultSort.getStateValue() : "";
        }
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShortToast(msg);
        }
    }

    /**
     * 同 showMessage
     */
    public void showTip(StateValue resultSort, String msg) {
        showMessage(resultSort, msg);
    }

    public void showPrompt(StateValue resultSort, String msg) {
        showMessage(resultSort, msg);
    }

    public void showToast(StateValue resultSort, String msg) {
        showMessage(resultSort, msg);
    }

    public void showError(StateValue resultSort, String msg) {
        showMessage(resultSort, msg);
    }

    /**
     * 设置Fragment到Activity的动画效果
     */
    public void setFragmentAnimation(FragmentTransaction transaction) {
        // The first pair animates forward navigation and the second pair back-stack pops; apply it
        // to a transaction before committing it.
        transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);

    }


    public void startActivityAndFinish(Class activity, boolean finish) {
        Intent intent = new Intent(this, activity);
        startActivity(intent);

        // Called right after startActivity so this transition replaces the default one.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

        if (!finish) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the page returns to the foreground, so the isRegistered check
        // prevents a second registration; only onDestroy unregisters, so events still arrive while
        // stopped.
        if (isRegisterEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 是否注册 EventBus
     */
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //隐藏加载
        if (loader != null) {
            // Dismissed on every stop so no loading dialog stays up while the page is in the
            // background.
            loader.dismissLoading();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //添加友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume for Umeng session statistics.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Set first so code that checks destroyed during teardown sees true; OkGo requests tagged
        // with this class's full name are cancelled below.
        destroyed = true;
        //移除页面的堆栈
        ActivityStack.getInstance().remove(this);
        //取消网络请求
        OkGo.getInstance().cancelTag(getClass().getName());
        //取消EventBus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // 移除handler中待处理的消息
        if (handler != null) {
            // A null token removes every pending message and Runnable, so none reaches
            // handleMessage after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Marks fragment state as not saved before the default back handling, matching the
        // reflective noteStateNotSaved call made after onSaveInstanceState.
        onStateNotSaved();
        super.onBackPressed();
    }

}
