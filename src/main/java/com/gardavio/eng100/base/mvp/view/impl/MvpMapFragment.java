/*
 * Base fragment that registers presenter–view pairs in an MvpViews registry and detaches them all
 * in onDestroy. It also offers an overridable back-press hook.
 */
package com.gardavio.eng100.base.mvp.view.impl;

import androidx.fragment.app.Fragment;

import com.gardavio.eng100.base.mvp.view.MvpView;

/**
 * <p>描述：MVP Fragment 基类</p>
 * 存放 Presenter - View 映射，Fragment 销毁时解除所有 Presenter 的视图依附<br/>
 */
public abstract class MvpMapFragment extends Fragment implements MvpView {

    private final MvpViews presenters = new MvpViews();

    /**
     * 绑定 Presenter 与 View（Presenter 或 MvpPresenter）；attachPresenter、registerPresenter 同此
     */
    public void bindPresenter(Object presenter, MvpView view) {
        presenters.bind(presenter, view);
    }

    public void attachPresenter(Object presenter, MvpView view) {
        bindPresenter(presenter, view);
    }

    public void registerPresenter(Object presenter, MvpView view) {
        bindPresenter(presenter, view);
    }

    /**
     * 返回事件处理，返回 true 表示已处理
     */
    public boolean onBackPressed() {
        // By default the back press is unhandled. Subclasses override only this method, because
        // handleBackPressed, handleBack, interceptBackPressed and isBackHandled all return its
        // result.
        return false;
    }

    /**
     * 同 onBackPressed
     */
    public boolean handleBackPressed() {
        return onBackPressed();
    }

    public boolean handleBack() {
        return onBackPressed();
    }

    public boolean interceptBackPressed() {
        return onBackPressed();
    }

    public boolean isBackHandled() {
        return onBackPressed();
    }

    @Override
    public void onDestroy() {
        // This runs in onDestroy, not onDestroyView, so bindings outlive view recreation while the
        // fragment instance remains.
        presenters.detachAll();
        super.onDestroy();
    }
}
