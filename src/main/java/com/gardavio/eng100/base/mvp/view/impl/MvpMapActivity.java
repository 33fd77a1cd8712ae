/*
 * Base activity that keeps presenter–view pairs in an MvpViews registry. Each bind attaches at
 * once, and destroying the activity detaches every bound presenter and empties the registry.
 */
package com.gardavio.eng100.base.mvp.view.impl;


import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.mvp.view.MvpView;

/**
 * <p>描述：MVP Activity 基类</p>
 * 存放 Presenter - View 映射，页面销毁时解除所有 Presenter 的视图依附<br/>
 */
public abstract class MvpMapActivity extends AppCompatActivity implements MvpView {

    /**
     * Both fields refer to this same instance, so subclasses can use either name.
     */
    protected AppCompatActivity activity = this;
    protected AppCompatActivity context = this;

    private final MvpViews presenters = new MvpViews();

    /**
     * 绑定 Presenter 与 View（Presenter 或 MvpPresenter）；attachPresenter、addPresenter、attachView 同此
     */
    public void bindPresenter(Object presenter, MvpView view) {
        presenters.bind(presenter, view);
    }

    public void attachPresenter(Object presenter, MvpView view) {
        bindPresenter(presenter, view);
    }

    public void addPresenter(Object presenter, MvpView view) {
        bindPresenter(presenter, view);
    }

    public void attachView(Object presenter, MvpView view) {
        bindPresenter(presenter, view);
    }

    @Override
    protected void onDestroy() {
        // Detaching runs before the superclass teardown, so presenters let go of their views
        // before the activity finishes destroying.
        presenters.detachAll();
        super.onDestroy();
    }
}
