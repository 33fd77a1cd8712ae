/*
 * Base fragment that keeps its inflated root view for reuse, tied to a BaseActivity host stored in
 * onAttach. onCreateView registers it on EventBus and, when the cached view is missing or belongs
 * to another host, runs the presenter, view, state and listener hooks. onViewCreated then runs
 * initOnce and loadData once for each new view. Visibility hints drive onUserVisible,
 * onUserInvisible and lazyLoad, and both a sticky login event and loadData refresh the shared
 * cachedValue and userId. onDestroyView stops the host's loader and cancels tagged requests, and
 * onDetach unregisters from EventBus.
 */
package com.gardavio.eng100.base.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.umeng.analytics.MobclickAgent;
import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.mvp.view.impl.MvpMapFragment;
import com.gardavio.eng100.base.ui.event.MapReadyListener;
import com.gardavio.eng100.base.ui.event.StateValue;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.base.utils.rx.ProgressObserver;
import com.gardavio.eng100.base.utils.rx.RxHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>描述：BaseFragment</p>
 * 基本fragment继承自mvpFragment<br/>
 * 包含 EventBus 的公共功能<br/>
 */
public abstract class BaseFragment extends MvpMapFragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Evaluated per instance, so it holds the concrete subclass name; it is both the log tag and
     * the Umeng page name.
     */
    protected final String className = getClass().getSimpleName();


    /**
     * 填充页面
     */
    protected View rootView;

    /**
     * 宿主Activity，所有的Fragment的宿主Activity都是BaseActivity
     */
    protected BaseActivity hostActivity;

    /**
     * 布局数据是否加载
     */
    private boolean dataLoaded = false;

    /**
     * 用户是否可见
     */
    private boolean userVisible;

    /**
     * 用户登录信息
     */
    protected String defaultValue = "0";
    /**
     * Relies on defaultValue being declared above it, so it starts as "0" rather than null.
     */
    protected String cachedValue = defaultValue;
    protected String userId = "";

    /**
     * 页面配置完成
     */
    protected boolean viewCreated = false;


    /**
     * 处理onBackPress()方法监听
     */
    protected MapReadyListener backHandler;

    /**
     * 状态栏设置
     */
    protected ImmersionBar immersionBar;


    /**
     * rootView is inflated once per host activity and reused when the view is recreated; initView
     * runs and viewCreated is set only when it is inflated. The EventBus register is guarded because this
     * method runs every time the view is created.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LevelLogger.info(className, "onCreateView");
        try {
            //检测注册eventBus
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (rootView != null && rootView.getContext() != hostActivity) {
            rootView = null;
        }
        if (rootView == null) {
            // Presenter hooks run before inflation, so they must not touch views.
            initPresenter();
            initPresenters();
            createPresenter();
            attachPresenter();
            // Inflated with the host as context so the context check above matches next time;
            // attachToRoot is false because the framework adds the returned view itself.
            rootView = LayoutInflater.from(hostActivity).inflate(getLayoutId(), container, false);
            initView(rootView);
            // savedInstanceState is null on a fresh creation; both restore hooks receive it after
            // initView.
            restoreState(savedInstanceState);
            onRestoreState(savedInstanceState);
            setupView();
            initListener();
            initListeners();
            initEvents();
            // Never reset in this class, so once the first view is built, lazyLoad stays allowed
            // for the rest of the instance's life.
            viewCreated = true;
        }
        // A reused rootView can still sit in its old container, and returning a view that already
        // has a parent makes the framework throw when adding it.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * 设置透明状态栏
     *
     * @param fitSystemWindow 是否适应状态栏
     */
    protected void setTranslucentStatusBar(boolean fitSystemWindow) {
        // Each call replaces the field, and onHiddenChanged re-applies this last configuration
        // when the fragment is shown again.
        immersionBar = ImmersionBar.with(this)
                .addTag(getClass().getSimpleName())
                .statusBarDarkFont(true)
                .statusBarColor(R.color.statusBarTranslateColor)
                .fitsSystemWindows(fitSystemWindow);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            immersionBar.navigationBarColor(R.color.navigationBarColor);
        }
        immersionBar.init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause for Umeng page statistics.
        MobclickAgent.onPageStart(className);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(className);
    }

    /**
     * 设置状态栏
     */
    protected void setStatusBarColor(boolean fitSystemWindow, int statusBarColor) {
        immersionBar = ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(statusBarColor)
                .fitsSystemWindows(fitSystemWindow);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            immersionBar.navigationBarColor(R.color.navigationBarColor);
        }
        immersionBar.init();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Example: a visible hint that arrives before the first onCreateView calls onUserVisible
        // but not lazyLoad, since viewCreated is still false; hints after the view exists call
        // both.
        if (getUserVisibleHint()) {
            userVisible = true;
            onUserVisible();
            if (viewCreated) {
                lazyLoad();
            }
        } else {
            userVisible = false;
            onUserInvisible();

        }
    }

    /**
     * 用户不可见执行
     */
    protected void onUserInvisible() {
    }

    /**
     * 用户可见时执行的操作
     */
    protected void onUserVisible() {
    }

    /**
     * View 创建完成后进行一次数据初始化
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onTouch returns true, so every touch that reaches the root view is consumed and does not
        // fall through to views beneath it.
        view.setOnTouchListener(this);
        LevelLogger.info(className, "onCreateView" + dataLoaded);
        //仅初始化一次数据
        if (!dataLoaded) {
            // dataLoaded is reset in onDestroyView, so initOnce and loadData run again for each
            // new view, not once per instance.
            dataLoaded = true;
            initOnce();
            loadData();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventAllMain(EventBusType eventBusType) {
        LevelLogger.info("EventBus", "：" + className);
        // Unlike the activity, this handler leaves the sticky event in place and only re-reads the
        // cached user fields.
        if (eventBusType == EventBusType.LGOIN) {
            loadUserInfo();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        LevelLogger.info(className, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // The bundle variant runs first, then the no-argument hook, both after the host's
        // onCreate.
        initData(savedInstanceState);
        initData();
    }

    /**
     * 读取bundleState中的数据
     */
    protected void initData(Bundle savedInstanceState) {
    }

    protected void initData() {
    }

    /**
     * 读取固定的数据
     */
    protected void initOnce() {
    }

    /**
     * 以下为创建视图时的各步骤，子类按需覆写：Presenter → 控件 → 状态 → 监听
     */
    protected void initPresenter() {
    }

    protected void initPresenters() {
    }

    protected void createPresenter() {
    }

    public void attachPresenter() {
    }

    protected void restoreState(Bundle savedInstanceState) {
    }

    protected void onRestoreState(Bundle savedInstanceState) {
    }

    protected void setupView() {
    }

    protected void initListener() {
    }

    protected void initListeners() {
    }

    protected void initEvents() {
    }

    /**
     * 视图创建后每次对用户可见时
     */
    protected void lazyLoad() {
    }

    /**
     * setRetainInstance keeps this instance across configuration changes; the cached rootView is
     * inflated again for a new host. The check reads getActivity() but stores hostActivity, which onAttach has already
     * cast to BaseActivity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //在onCreate()时设置该属性
        setRetainInstance(true);

        if (!(getActivity() instanceof MapReadyListener)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            this.backHandler = hostActivity;
        }
    }

    /**
     * 显示Toast消息
     */
    public void showMessage(StateValue resultSort, String msg) {
        if (TextUtils.isEmpty(msg)) {
            // Falls back to the status text; null and empty both fail the isEmpty check below, so
            // nothing is shown.
            msg = resultSort != null ? resultSort.getStateValue() : null;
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

    /**
     * 数据加载方法
     */
    public void loadData() {
        // The work block reads the user fields through loadUserInfo, then calls onDataLoaded
        // before onLoadData; onLoadComplete follows in the observer.
        RxHelper.subscribeUntilDestroy(emitter -> {
            loadUserInfo();
            userId = AppUtils.getUPID();
            onDataLoaded();
            onLoadData();
        }, new ProgressObserver<String>() {
            @Override
            public void onComplete() {
                super.onComplete();
                onLoadComplete();
            }
        }, this);
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        // Also called by the login event, so both fields hold the most recent read.
        cachedValue = new LocalDbDao(AndroidUtils.getAppContext()).getLastLoginUserCode();
        userId = AppUtils.getUPID();
    }

    /**
     * 后台加载数据
     */
    protected void onDataLoaded() {
    }

    protected void onLoadData() {
    }

    /**
     * 数据加载完成
     */
    protected void onLoadComplete() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * 返回事件处理
     */
    @Override
    public boolean onBackPressed() {
        // false tells the caller that this fragment did not handle Back.
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        LevelLogger.info(className, "onAttach");
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a BaseActivity; onCreate and onDestroyView
        // use this reference.
        hostActivity = (BaseActivity) activity;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-applies the status bar when the fragment is shown after a hide; the field is null
        // until a status bar method has been called.
        if (!hidden && immersionBar != null) {
            immersionBar.init();
        }
    }

    /**
     * 关闭加载框、取消网络请求并解除视图的监听
     */
    @Override
    public void onDestroyView() {
        LevelLogger.info(className, "onDestroyView");
        // Dismisses the host's shared loader, whichever page started it; requests tagged with this
        // class's full name are then cancelled.
        hostActivity.stopLoading();
        OkGo.getInstance().cancelTag(getClass().getName());
        rootView.removeCallbacks(null);
        rootView.setOnTouchListener(null);
        super.onDestroyView();
        // Cleared after super so the next onViewCreated loads data again; rootView itself is kept
        // for reuse.
        dataLoaded = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        LevelLogger.info(className, "onDetach");
        // Undoes the registration made in onCreateView; guarded because that registration may have
        // failed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        backHandler = null;
        super.onDetach();
    }

    /** 初始化控件 */
    protected abstract void initView(View rootView);

    /** 获取布局的id */
    protected abstract int getLayoutId();
}
