/*
 * Holds the attached view only through a weak reference, so the presenter does not keep the view
 * alive. getView and isAttachView report null or false once the view has been detached or garbage
 * collected.
 */
package com.gardavio.eng100.base.mvp.presenter.impl;

import com.gardavio.eng100.base.mvp.presenter.MvpPresenter;
import com.gardavio.eng100.base.mvp.view.MvpView;

import java.lang.ref.WeakReference;

/**
 * UI相关层操作
 *
 */
public abstract class MvpViewPresenter<V extends MvpView> implements MvpPresenter<V> {
    /**
     * 关联的 View 层
     */
    private WeakReference<V> mRefView;

    /**
     * 依附一个视图
     *
     * @param view
     */
    @Override
    public void attachView(V view) {
        // Rejects null, so a null from getView can only mean the view was detached or collected.
        if (view == null) {
            throw new NullPointerException("view is null");
        }
        mRefView = new WeakReference<>(view);
    }

    /**
     * 解除一个视图依附
     */
    @Override
    public void detachView() {
        // Clears the referent before the reference is dropped; with no view attached, the
        // reference is just left null.
        if (mRefView != null) {
            mRefView.clear();
        }
        mRefView = null;
    }

    /**
     * 获得当前View
     *
     * @return View
     */
    @Override
    public V getView() {
        return mRefView != null ? mRefView.get() : null;
    }

    /**
     * 判断是否依附了一个View
     *
     * @return
     */
    @Override
    public boolean isAttachView() {
        // The view can be collected without detachView being called, so this checks the referent
        // as well as the reference.
        return mRefView != null && mRefView.get() != null;
    }
}
