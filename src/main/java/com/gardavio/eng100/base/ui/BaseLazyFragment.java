/*
 * Base fragment that inflates getLayoutId, registers with the default EventBus, and runs its setup
 * hooks in onCreateView. It calls loadData at most once per created view: when the view is created
 * if preloading is on or the fragment is already visible, otherwise on the first visible hint
 * after the view exists. onDestroyView unregisters from EventBus and drops the root view, so a
 * recreated view loads its data again.
 */
package com.gardavio.eng100.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardavio.eng100.base.mvp.view.impl.MvpMapFragment;
import com.gardavio.eng100.base.ui.event.StateValue;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * <p>描述：懒加载 Fragment 基类</p>
 * 视图创建后，第一次对用户可见时才调用 loadData（isPreloadEnabled 为 true 时创建后即加载）<br/>
 */
public abstract class BaseLazyFragment extends MvpMapFragment {

    /**
     * 宿主Activity
     */
    protected BaseActivity activity;

    /**
     * 设备标识，请求参数 devicetoken
     */
    protected String deviceToken = "";

    /**
     * 是否对用户可见
     */
    protected boolean visibleToUser;

    private View rootView;
    private boolean dataLoaded;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity; any other host makes this cast throw.
        activity = (BaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The isRegistered check avoids a second registration when the view is created again for
        // the same instance.
        if (isEventBusEnabled() && !EventBus.getDefault().isRegistered(this)) {
            try {
                // EventBus throws this exception when the class has no subscriber methods; such
                // fragments simply stay unregistered.
                EventBus.getDefault().register(this);
            } catch (EventBusException ignored) {
                // 未声明订阅方法时不注册
            }
        }
        rootView = inflater.inflate(getLayoutId(), container, false);
        // deviceToken is refreshed on each view creation, before the setup hooks run, so they can
        // use it.
        deviceToken = AppUtils.getUPID();
        // Setup order: find views, create the presenter, initialise views, restore state, then
        // initialise data.
        bindViews(rootView);
        initPresenter();
        initViews(rootView);
        onInitState(savedInstanceState);
        initData();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The reset is needed because each new view must load once, even if this fragment instance
        // loaded for an earlier view.
        dataLoaded = false;
        if (isPreloadEnabled() || visibleToUser) {
            lazyLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        // With no view yet, loading waits for onViewCreated. For example, a hint of true before
        // the view exists only sets visibleToUser, and onViewCreated then sees it and loads once.
        if (isVisibleToUser && rootView != null) {
            lazyLoad();
        }
    }

    private void lazyLoad() {
        // The flag makes repeated visible hints on the same view call loadData only the first
        // time.
        if (!dataLoaded) {
            dataLoaded = true;
            loadData();
        }
    }

    /**
     * 显示Toast消息，msg 为空时显示 resultSort 的提示
     */
    public void showMessage(StateValue resultSort, String msg) {
        if (TextUtils.isEmpty(msg)) {
            // If both msg and the state's text are empty, or resultSort is null, no toast is
            // shown.
            msg = resultSort != null ? resultSort.getStateValue() : null;
        }
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShortToast(msg);
        }
    }

    /**
     * 创建视图后即加载数据
     */
    public boolean isPreloadEnabled() {
        return false;
    }

    /**
     * 是否注册 EventBus
     */
    protected boolean isEventBusEnabled() {
        return true;
    }

    protected void onInitState(Bundle savedState) {
    }

    @Override
    public void onDestroyView() {
        // The check is needed because registration may have been skipped or may have failed in
        // onCreateView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // A null rootView makes later visible hints skip loading until a new view is created.
        rootView = null;
        super.onDestroyView();
    }

    /** 获取布局的id */
    protected abstract int getLayoutId();

    /** 查找控件 */
    protected abstract void bindViews(View view);

    /** 创建 Presenter */
    public abstract void initPresenter();

    /** 初始化控件 */
    protected abstract void initViews(View view);

    /** 初始化数据 */
    protected abstract void initData();

    /** 第一次可见时加载数据 */
    protected abstract void loadData();
}
