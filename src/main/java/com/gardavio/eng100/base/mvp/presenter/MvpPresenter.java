package com.gardavio.eng100.base.mvp.presenter;

import com.gardavio.eng100.base.mvp.view.MvpView;

/**
 * mvp Presenter层接口
 *
 */

public interface MvpPresenter<V extends MvpView> {

    /**
     * 依附一个视图
     *
     * @param view
     */
    public void attachView(V view);

    /**
     * 解除一个视图依附
     */
    public void detachView();

    /**
     * 获得当前View
     *
     * @return View
     */
    public V getView();

    /**
     * 判断是否依附了一个View
     *
     * @return
     */
    public boolean isAttachView();
}
