/*
 * Registry of presenter–view pairs shared by the MVP base classes. bind attaches the view at once
 * and records the pair; detachAll detaches every recorded presenter and clears the registry, so
 * the same registry can be reused afterwards.
 */
package com.gardavio.eng100.base.mvp.view.impl;

import com.gardavio.eng100.base.mvp.presenter.MvpPresenter;
import com.gardavio.eng100.base.mvp.presenter.Presenter;
import com.gardavio.eng100.base.mvp.view.MvpView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Presenter - View 映射：绑定时依附视图，页面销毁时解除所有 Presenter 的依附。
 * Presenter 可以是 {@link Presenter} 或 {@link MvpPresenter}。
 */
public final class MvpViews {

    /**
     * Insertion order is kept, so detachAll detaches presenters in the order they were first
     * bound. Binding the same presenter again replaces its view but keeps its place.
     */
    private final Map<Object, MvpView> presenterViewMap = new LinkedHashMap<>();

    /**
     * 写入Presenter<->View映射
     */
    @SuppressWarnings("unchecked")
    public void bind(Object presenter, MvpView view) {
        // Presenter is checked first, so an object implementing both types is attached as a
        // Presenter. Any other object throws before anything is stored.
        if (presenter instanceof Presenter) {
            ((Presenter) presenter).attachView(view);
        } else if (presenter instanceof MvpPresenter) {
            ((MvpPresenter) presenter).attachView(view);
        } else {
            throw new IllegalArgumentException("not a presenter: " + presenter);
        }
        presenterViewMap.put(presenter, view);
    }

    /**
     * 解除所有 Presenter 的视图依附并清空映射
     */
    public void detachAll() {
        for (Object presenter : presenterViewMap.keySet()) {
            // Keys that are not Presenter must be MvpPresenter, because bind rejects everything
            // else.
            if (presenter instanceof Presenter) {
                ((Presenter) presenter).detachView();
            } else {
                ((MvpPresenter) presenter).detachView();
            }
        }
        presenterViewMap.clear();
    }
}
