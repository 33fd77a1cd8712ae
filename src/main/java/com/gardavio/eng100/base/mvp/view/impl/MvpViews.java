package com.gardavio.eng100.base.mvp.view.impl;

import com.gardavio.eng100.base.mvp.presenter.MvpPresenter;
import com.gardavio.eng100.base.mvp.presenter.Presenter;
import com.gardavio.eng100.base.mvp.view.MvpView;

import java.util.Map;

/**
 * Presenter - View 映射的公共操作
 */
public final class MvpViews {
    private MvpViews() {
    }

    /**
     * 解除映射中所有 Presenter 的视图依附并清空映射
     */
    public static void detachAll(Map<Object, MvpView> presenterViewMap) {
        for (Object presenter : presenterViewMap.keySet()) {
            if (presenter instanceof Presenter) {
                ((Presenter) presenter).detachView();
            } else if (presenter instanceof MvpPresenter) {
                ((MvpPresenter) presenter).detachView();
            }
        }
        presenterViewMap.clear();
    }
}
